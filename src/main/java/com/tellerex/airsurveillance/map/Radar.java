/*
 * Simulates a rotating surveillance radar on the map: update() advances a sweep angle from
 * wall-clock time, adds a RadarPlot for each aircraft the beam passes over and sometimes a random
 * false plot, and ages plots from new to history to removed. The paint methods then draw the
 * station symbol, range circle, sweep and plots, using the Paint objects built by setColor() and
 * the same angle and plot list. Angles run clockwise from screen up, matching the sin/−cos drawing
 * of the sweep.
 */
package com.tellerex.airsurveillance.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.tellerex.airsurveillance.ASConstants;
import com.tellerex.airsurveillance.Appdata;
import com.tellerex.airsurveillance.R;
import com.tellerex.airsurveillance.aircraft.Aircraft;

import java.util.ArrayList;

public class Radar {

    private static final String TAG = "Radar";

    private MapVector mPos;

    /**
     * Plots are appended in creation order; update() ages and removes them and paintRadarPlots()
     * reads them.
     */
    private ArrayList<RadarPlot> mRadarPlots = new ArrayList<>();
    private double mSearchAngle;
    private double mRange;
    /**
     * Probability, per update call, of adding one false plot along the current sweep line.
     */
    private double mFakePlot;

    /**
     * Lifetime of a plot in ms after creation; 25 s by default.
     */
    private long mHistoryTime;
    /**
     * Time for one full revolution in ms; also the age at which a new plot turns into a history
     * plot.
     */
    private long mRotationTime;
    /**
     * Starting at 0 makes the first update() see a huge gap, which the 500 ms cap then limits.
     */
    private long mTimeStamp;

    private float mPlotSize;

    private Paint mRadarPaint;
    private Paint mNewPlot;
    private Paint mHistoryPlot;
    private Paint mRadarSweep;

    private int mRadarType;

    public Radar(double pos_x, double pos_y, double range, Context context, double fakePlot) {
        mPos = new MapVector(pos_x, pos_y);
        mSearchAngle = 0;
        mRange = range;
        mFakePlot = fakePlot;

        mHistoryTime = 25000;
        mRotationTime = 3000;
        mTimeStamp = 0;
        // Full side length of a drawn plot, so a range of 1100 gives plots 10 units across.
        mPlotSize = (float) (range / 110);

        setColor(context);
    }

    /**
     * Rebuilds all four paints for the radar type stored in app settings, so it can be called
     * again to switch styles; MODERN gets filled shapes and any other type the outlined old-school
     * look.
     */
    public void setColor(Context context) {
        mRadarType = Appdata.getRadarType(context);

        mRadarPaint = new Paint();
        mRadarPaint.setAntiAlias(true);

        mNewPlot = new Paint();
        mNewPlot.setAntiAlias(true);
        mNewPlot.setStyle(Paint.Style.FILL_AND_STROKE);

        mHistoryPlot = new Paint();
        mHistoryPlot.setColor(Color.GRAY);
        mHistoryPlot.setAntiAlias(true);
        mHistoryPlot.setStyle(Paint.Style.FILL_AND_STROKE);

        mRadarSweep = new Paint();
        mRadarSweep.setStyle(Paint.Style.STROKE);

        if (Appdata.getRadarType(context) == ASConstants.RADAR_TYPE.MODERN) {
            mRadarPaint.setColor(context.getResources().getColor(R.color.radar));
            mRadarPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            mNewPlot.setColor(Color.BLACK);
            mNewPlot.setAlpha(255);

            mRadarSweep.setColor(Color.BLACK);
            mRadarSweep.setAlpha(20);
        } else {
            mRadarPaint.setColor(context.getResources().getColor(R.color.radar_type_old_school));
            mRadarPaint.setStyle(Paint.Style.STROKE);

            mNewPlot.setColor(context.getResources().getColor(R.color.radar_type_old_school));

            mRadarSweep.setColor(context.getResources().getColor(R.color.radar_type_old_school));
            mRadarSweep.setStrokeWidth(5);
        }
    }

    public void update(ArrayList<Aircraft> aircraft) {
        long msSinceLastUpdate = System.currentTimeMillis() - mTimeStamp;
        mTimeStamp = System.currentTimeMillis();

        // Cap the elapsed time used for one sweep step at 500 ms.
        if (msSinceLastUpdate > 500) {
            msSinceLastUpdate = 500;
        }

        // Advance the sweep by the part of a full rotation that has passed since the last update
        if (msSinceLastUpdate <= 0 || mRotationTime <= 0) {
            return;
        } else {
            // The divisor is a long quotient, so with 3000 ms per turn and 500 ms elapsed the step
            // is 2π/6, and with 16 ms it is 2π/187.
            mSearchAngle += 2 * Math.PI / (mRotationTime / msSinceLastUpdate);
        }

        // Walks backwards so remove(i) does not shift plots still to be visited.
        for (int i = mRadarPlots.size() - 1; i >= 0; i--) {
            // Change alpha value of plot
            double newAlpha = mRadarPlots.get(i).getTime() + mHistoryTime - System.currentTimeMillis();
            // The remaining lifetime, mHistoryTime when just created and 0 at expiry, goes through
            // MapVector.map onto the 0..255 alpha range.
            newAlpha = MapVector.map(newAlpha, 0, mHistoryTime, 0, 255);
            mRadarPlots.get(i).setAlpha((int) newAlpha);

            if (!mRadarPlots.get(i).isHistory()) {
                // A new plot becomes history one rotation after creation, when the sweep comes
                // round again.
                if (mRadarPlots.get(i).getTime() + mRotationTime < System.currentTimeMillis()) {
                    mRadarPlots.get(i).setHistory(true);
                }
            } else {
                if (mRadarPlots.get(i).getTime() + mHistoryTime < System.currentTimeMillis()) {
                    mRadarPlots.remove(i);
                }
            }
        }

        // Calculate if aircraft is to be painted this update.
        for (int i = 0; i < aircraft.size(); i++) {
            double dx = aircraft.get(i).getPos().x - this.mPos.x;
            double dy = aircraft.get(i).getPos().y - this.mPos.y;
            // Absolute distance from the radar
            double distance = Math.sqrt(dx * dx + dy * dy);
            // The angle between its aircraft to this radar and the
            // vertical line from this radar.
            double angleToAircraft;
            // This gives 0 straight up (dy negative), π/2 to the right, π down and 3π/2 to the
            // left; an aircraft exactly at the radar gives NaN, so no comparison below holds and
            // it is not plotted.
            if (dx >= 0) {
                angleToAircraft = Math.PI - Math.acos(dy / distance);
            } else {
                angleToAircraft = Math.PI + Math.acos(dy / distance);
            }

            double currentAngle = mSearchAngle;

            // Determine if the aircraft should be paint in this radar rotation
            if (angleToAircraft < Math.PI && currentAngle > Math.PI * 2) {
                currentAngle -= 2 * Math.PI;
            }

            // Hits aircraft inside the slice swept on this call; aircraft outside it keep their
            // previous onRadar value.
            if (angleToAircraft <= currentAngle && angleToAircraft >= currentAngle - 2 * Math.PI / (mRotationTime / msSinceLastUpdate)) {
                // The aircraft is to be added unless it is below the horizon or in state 9
                if (aboveRadarHorizon(aircraft.get(i)) && aircraft.get(i).getState() != ASConstants.AIRCRAFT.FINISHED) {
                    mRadarPlots.add(new RadarPlot(aircraft.get(i).getPos().xf(), aircraft.get(i).getPos().yf()));
                    aircraft.get(i).setOnRadar(true);
                } else {
                    aircraft.get(i).setOnRadar(false);
                }
            }
        }

        // Create a fake plot if the dice roll is at a right level
        if (Math.random() < mFakePlot) {
            // Length is uniform in 0..mRange along the current sweep direction, made absolute by
            // addPlot().
            double length = Math.random() * mRange;
            double x = Math.sin(mSearchAngle) * length;
            double y = -length * Math.cos(mSearchAngle);
            addPlot(x, y);
        }

        // Wrapping only after one extra step past 2π lets the wrap check above catch aircraft just
        // past up before the angle resets.
        if (mSearchAngle > 2 * Math.PI + 2 * Math.PI / (mRotationTime / msSinceLastUpdate)) {
            mSearchAngle -= 2 * Math.PI;
        }
    }

    /**
     * Takes an offset from the radar and stores the plot in absolute map coordinates.
     */
    public void addPlot(double x, double y) {
        mRadarPlots.add(new RadarPlot((float) (x + this.mPos.x), (float) (y + this.mPos.y)));
    }

    /**
     * True when the aircraft is beyond 120 % of the range, or inside it but FINISHED with a
     * non-null track whose quality is 0 or below.
     */
    public boolean checkOutsideRadar(Aircraft aircraft) {
        if (mPos.dist(aircraft.getPos()) <= mRange * 1.20) {
            if (aircraft.getState() == ASConstants.AIRCRAFT.FINISHED) {
                if (aircraft.getTrack() != null) {
                    if (aircraft.getTrack().getQuality() <= 0) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }

    private boolean aboveRadarHorizon(Aircraft aircraft) {
        double altitude = aircraft.getAltitude();
        return mPos.dist(aircraft.getPos()) < getRadarHorizon(altitude);
    }

    /**
     * Altitude goes through MapVector.map from 0..200 onto range/2..range, and the result is
     * capped so high altitudes never reach beyond mRange.
     */
    public double getRadarHorizon(double altitude) {
        double range = this.mRange;
        double radarHorizon = MapVector.map(altitude, 0, 200, range / 2.0, range);

        if (radarHorizon > this.mRange) {
            radarHorizon = this.mRange;
        }

        return radarHorizon;
    }

    /**
     * The triangle's position follows zoom and offset but its size stays 20 pixels at every zoom.
     */
    public void paintRadarSymbol(Canvas canvas, MapVector offset, float zoom) {
        Path path = new Path();

        MapVector temppos = new MapVector(mPos);
        temppos.multi(zoom);
        temppos.add(offset);

        int radarSize = 20;

        path.reset();
        path.moveTo(temppos.xf(), temppos.yf() - radarSize);
        path.lineTo(temppos.xf() + radarSize, temppos.yf() + radarSize);
        path.lineTo(temppos.xf() - radarSize, temppos.yf() + radarSize);
        path.lineTo(temppos.xf(), temppos.yf() - radarSize);

        canvas.drawPath(path, mRadarPaint);
    }

    public void paintRadarPlots(Canvas canvas, MapVector offset, float zoom, boolean paintSearchRange) {
        // Plot area
        double plotrange = zoom * mRange;
        float pos_x = mPos.xf() * zoom + offset.xf();
        float pos_y = mPos.yf() * zoom + offset.yf();

        // Paint search range
        if (paintSearchRange) {
            canvas.drawCircle(pos_x, pos_y, (float) plotrange, mRadarSweep);
        }

        // Rotate
        if (mRadarType == ASConstants.RADAR_TYPE.OLD_FASHION) {
            // Draws 26 trail lines (i = 0, 5, …, 125) up to 0.0625 rad behind the beam, alpha
            // falling from 128 to 3.
            for (int i = 0; i <= 128; i += 5) {
                mRadarSweep.setAlpha(128 - i);
                double angle = (double) i / 2000;
                canvas.drawLine(pos_x, pos_y, pos_x + (float) (plotrange * Math.sin(mSearchAngle - angle)), pos_y - (float) (plotrange * Math.cos(mSearchAngle - angle)), mRadarSweep);
            }
            // Restores the shared sweep paint's alpha, since the range circle uses it on the next
            // frame.
            mRadarSweep.setAlpha(128);
            canvas.drawLine(pos_x, pos_y, pos_x + (float) (plotrange * Math.sin(mSearchAngle)), pos_y - (float) (plotrange * Math.cos(mSearchAngle)), mRadarSweep);
        }

        // Not scaled by zoom, so plots keep the same screen size when zooming.
        float plotSizePixels = mPlotSize / 2;

        for (int i = 0; i < mRadarPlots.size(); i++) {
            // Temp vector position for this plot
            MapVector temppos = new MapVector(mRadarPlots.get(i).getPos());
            temppos.multi(zoom);
            temppos.add(offset);

            // The modern style ignores per-plot alpha and only tells new (black) from history
            // (gray); the other style fades each plot by its alpha.
            if (mRadarType == ASConstants.RADAR_TYPE.MODERN) {
                Paint plotPaint;

                if (mRadarPlots.get(i).isHistory()) {
                    plotPaint = mHistoryPlot;
                } else {
                    plotPaint = mNewPlot;
                }

                canvas.drawRect(temppos.xf() - plotSizePixels, temppos.yf() - plotSizePixels, temppos.xf() + plotSizePixels, temppos.yf() + plotSizePixels, plotPaint);
            } else {
                // Mutates the shared paint, so its alpha keeps the last plot's value after the
                // loop.
                mNewPlot.setAlpha(mRadarPlots.get(i).getAlpha());

                canvas.drawRect(temppos.xf() - plotSizePixels, temppos.yf() - plotSizePixels, temppos.xf() + plotSizePixels, temppos.yf() + plotSizePixels, mNewPlot);
            }
        }
    }

    public double getRange() {
        return mRange;
    }

    public double getSearchAngle() {
        return mSearchAngle;
    }
}
