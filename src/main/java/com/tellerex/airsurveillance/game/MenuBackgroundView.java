/*
 * Runs a self-playing radar scene as a non-interactive background by subclassing GameView and
 * reusing its inherited state: aircraft list, radar, center, zoom, game state and paints.
 * startGame must run once the view has a size: it builds the radar, the aircraft list and five
 * aircraft, then sets the state to ACTIVE. Until then, draw only fills the sea. After that, each
 * draw call advances the simulation by one step: it starts and renames tracks at random, moves
 * aircraft and drops those that leave the radar, paints plots and tracks, and spawns aircraft up
 * to a cap. Touches are never handled.
 */
package com.tellerex.airsurveillance.game;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tellerex.airsurveillance.aircraft.Aircraft;
import com.tellerex.airsurveillance.aircraft.Track;
import com.tellerex.airsurveillance.map.Radar;

import java.util.ArrayList;

public class MenuBackgroundView extends GameView {
    private static final String TAG = "MenuBackgroundView";


    public MenuBackgroundView(Context context) {
        super(context);
    }
    public MenuBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Assigned after super.init, so this value replaces whatever the base initialisation left
        // in the field.
        mDoNotDraw = true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Filled first on every frame, so the plots and tracks painted below appear on top of the
        // sea.
        canvas.drawRect(0, 0, getWidth(), getHeight(), seaPaint);

        if (mGameState == ACTIVE) {
            // Walks backwards so that remove(z) only shifts entries that were already visited; a
            // forward loop would skip the entry after each removal.
            for (int z = mAircraft.size()-1; z >= 0; z--) {
                if (mAircraft.get(z).getTrack() == null) {
                    // Only untracked aircraft that have been on the radar for more than 10000 ms
                    // qualify. At a 1% chance per frame, about 37% (0.99^100) are still untracked
                    // after 100 more frames.
                    if (mAircraft.get(z).getStartTime() + 10000 < System.currentTimeMillis() &&
                            mAircraft.get(z).isOnRadar()) {
                        if (Math.random() < 0.01) {
                            Track track = new Track(mAircraft.get(z));
                            mAircraft.get(z).setTrack(track);
                        }
                    }
                }
                // Moved before the radar test, so removal is judged on the aircraft's new
                // position.
                mAircraft.get(z).update();

                if (mRadar.checkOutsideRadar(mAircraft.get(z))) {
                    mAircraft.remove(z);
                }
            }
        }
        // The radar data only advances while ACTIVE, but existing plots are painted in any state.
        if (mRadar != null) {
            if (mGameState == ACTIVE) {
                mRadar.update(mAircraft);
            }
            mRadar.paintRadarPlots(canvas, mCenter, mCurrentZoom, false);
        }

        if (mAircraft != null) {
            Track track;
            for (int z = 0; z < mAircraft.size(); z++) {
                track = mAircraft.get(z).getTrack();
                if (track != null) {
                    track.paint(getContext(), canvas, null, mCenter, mCurrentZoom, mFlashing);

                    // Change identity to real ID?
                    if (track.getId() != track.getAircraft().getIdentity()) {
                        if (track.getQuality() > 0) {
                            if (track.getStartTime() + 2000 < System.currentTimeMillis()) {
                                if (Math.random() < 0.02) {
                                    track.setId(track.getAircraft().getIdentity());
                                }
                            }
                        }
                    }
                }
            }
        }

        // Add random aircraft if not too many in blip list
        long now = System.currentTimeMillis();
        // At most one aircraft is added per frame, and only while the list holds fewer than 30.
        if (mGameState == ACTIVE && now > mLatestAircraftAdded + mAddAircraftInterval &&
                mAircraft.size() < 30) {
            createNewAircraft();
        }
    }

    @Override
    public void startGame() {
        mCenter.x = this.getWidth() / 2;
        mCenter.y = this.getHeight() / 2;

        // The radius is half the larger side, so the radar circle reaches the screen edges. For
        // example, 1080x1920 gives a radius of 960 and mScreenFactor 1.92.
        float radius = this.getWidth() / 2;
        if (this.getHeight() > this.getWidth()) {
            radius = this.getHeight() / 2;
        }
        mScreenFactor = radius / 500f;
        mRadar = new Radar(0, 0, radius, this.getContext(), 0);


        // Init pictures and size of aircrafts
        Aircraft.initAircraft(this.getContext(), mScreenFactor, radius);

        // Init list
        mAircraft = new ArrayList<>();

        // Set after the radar and list exist, because draw starts using both as soon as the state
        // is ACTIVE.
        mGameState = ACTIVE;


        // Generate 5 aircraft at startup
        for (int i = 0; i < 5; i++) {
            createNewAircraft();
        }

        Track.initTrack(this.getContext(), mScreenFactor);

        // Save starting time
        mGameStartTime = System.currentTimeMillis();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so the rest of the gesture goes to
        // whatever lies beneath.
        return false;
    }


}
