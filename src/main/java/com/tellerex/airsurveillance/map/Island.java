/*
 * Holds one island outline, its land and airbase paints, and a test for whether a point lies on
 * the island. The constructor turns the fixed offsets in ISLAND into absolute positions around (x,
 * y), scaled by screenFactor, and inside tests positions against those converted points. paint
 * builds a path from the same array and draws it along with a short airbase line. setColor picks
 * filled or outline styling from the radar type Appdata returns, and it can be called again to
 * restyle the island.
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

public class Island {
	private int mRadarType;
	private Paint mLandPaint;
	private Paint mAirbasePaint;

	/**
	 * Offsets from the island centre in unscaled units. The first and last entries are equal so
	 * the drawn path closes. Each instance builds its own array, which the constructor then
	 * overwrites in place.
	 */
	private MapVector[] ISLAND = {
			new MapVector(37, -115),
			new MapVector(67, -104),
			new MapVector(95, -131),
			new MapVector(111, -123),
			new MapVector(101, -47),
			new MapVector(128, -19),
			new MapVector(120, 76),
			new MapVector(94, 116),
			new MapVector(6, 156),
			new MapVector(-54, 144),
			new MapVector(-114, 89),
			new MapVector(-140, 39),
			new MapVector(-133, -23),
			new MapVector(-97, -43),
			new MapVector(-69, -72),
			new MapVector(-66, -118),
			new MapVector(-50, -125),
			new MapVector(37, -115)
	};

	private MapVector mPos;
	private float mScreenFactor;

	@SuppressWarnings("deprecation")
	public Island(double x, double y, float screenFactor, Context context) {
		mPos = new MapVector(x, y);
		mScreenFactor = screenFactor;

		// With centre (500, 400) and factor 2, for example, the offset (37, -115) becomes (574,
		// 170).
		for (int i = 0; i < ISLAND.length; i++) {
			ISLAND[i].x = mPos.x + ISLAND[i].x * mScreenFactor;
			ISLAND[i].y = mPos.y + ISLAND[i].y * mScreenFactor;
		}

		setColor(context);
	}

	@SuppressWarnings("deprecation")
	public void setColor(Context context) {
		mRadarType = Appdata.getRadarType(context);

		mLandPaint = new Paint();
		mLandPaint.setAntiAlias(true);
		// Stroke width follows the screen factor, so a factor of 2 gives 6 px.
		mLandPaint.setStrokeWidth(3f * mScreenFactor);

		mAirbasePaint = new Paint();
		mAirbasePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mAirbasePaint.setStrokeWidth(3f * mScreenFactor);
		mAirbasePaint.setAntiAlias(true);

		// Modern radar draws filled land; any other type draws only the coastline in the
		// old-school colour.
		if (Appdata.getRadarType(context) == ASConstants.RADAR_TYPE.MODERN) {
			mLandPaint.setColor(context.getResources().getColor(R.color.land));
			mLandPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			mAirbasePaint.setColor(context.getResources().getColor(R.color.airbase));
		} else {
			mLandPaint.setColor(context.getResources().getColor(R.color.radar_type_old_school));
			mLandPaint.setStyle(Paint.Style.STROKE);

			mAirbasePaint.setColor(context.getResources().getColor(R.color.radar_type_old_school));
		}
	}

	public boolean inside(MapVector pos) {
		// The last point only closes the outline, so it is left out of the test
		int n = ISLAND.length - 1;

		if (insidePolygon(n, ISLAND, pos)) {
			return true;
		} else {
			return false;
		}
	}

	// Even-odd ray casting test over the first n points
	public boolean insidePolygon(int n, MapVector Xp[], MapVector z) {
		int i, j;
		boolean c = false;
		// j trails i, so each step tests the edge from point j to point i, starting with the edge
		// from the last counted point back to the first. The first condition keeps only edges that
		// straddle z.y, which also ensures their y values differ, so the division is never by
		// zero. The second condition checks that the crossing lies to the right of z.
		for (i = 0, j = n - 1; i < n; j = i++) {
			if (((Xp[i].y > z.y) != (Xp[j].y > z.y)) &&
					(z.x < (Xp[j].x - Xp[i].x) * (z.y - Xp[i].y) / (Xp[j].y - Xp[i].y) + Xp[i].x))
				c = !c;
		}
		return c;
	}

	/**
	 * Each outline point is copied before it is scaled and offset, so drawing leaves ISLAND
	 * unchanged.
	 */
	public void paint(Canvas c, MapVector pos, float screenFactor) {
		Path path = new Path();

		MapVector p = new MapVector(ISLAND[0]);
		p.multi(screenFactor);
		p.add(pos);

		path.reset();
		path.moveTo(p.xf(), p.yf());

		for (int i = 1; i < ISLAND.length; i++) {
			p = new MapVector(ISLAND[i]);
			p.multi(screenFactor);
			p.add(pos);

			path.lineTo(p.xf(), p.yf());
		}

		c.drawPath(path, mLandPaint);

		Paint airbasePaint = new Paint();
		airbasePaint.setColor(Color.BLACK);
		airbasePaint.setStrokeWidth(4f);
		airbasePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		airbasePaint.setAntiAlias(true);

		// The airbase is a short slanted line from (+5, -10) to (-5, +10) around AIRBASE.POS,
		// scaled and offset the same way as the outline.
		p = new MapVector(ASConstants.AIRBASE.POS);
		p.x += 5;
		p.y -= 10;
		p.multi(screenFactor);
		p.add(pos);
		MapVector p1 = new MapVector(ASConstants.AIRBASE.POS);
		p1.x -= 5;
		p1.y += 10;
		p1.multi(screenFactor);
		p1.add(pos);
		c.drawLine(p.xf(), p.yf(), p1.xf(), p1.yf(), mAirbasePaint);
	}
}
