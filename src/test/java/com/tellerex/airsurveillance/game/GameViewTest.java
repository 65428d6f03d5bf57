/*
 * Robolectric tests that start a normal game from the menu and drive its GameView directly. They
 * change the view's aircraft list, tracks and positions, then run frames and read back the game
 * state, the score text, the fighter count and the zoom and pan fields. A change to an aircraft
 * only takes effect once frames run after it, so each test follows its edits with Screens.run or
 * idle time. Four behaviours are checked: game over on the island, fighters scrambled against
 * hostile tracks, pinch zoom and pan limits, and a pinch not counting as a tap.
 */
package com.tellerex.airsurveillance.game;

import static com.tellerex.airsurveillance.ASConstants.TRACK.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.tellerex.airsurveillance.ASConstants;
import com.tellerex.airsurveillance.MainActivity;
import com.tellerex.airsurveillance.R;
import com.tellerex.airsurveillance.Screens;
import com.tellerex.airsurveillance.aircraft.Aircraft;
import com.tellerex.airsurveillance.aircraft.JetAirliner;
import com.tellerex.airsurveillance.aircraft.Track;
import com.tellerex.airsurveillance.map.MapVector;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
    private GameActivity game;
    private GameView view;

    @Before
    public void startNormalGame() {
        MainActivity menu = Screens.launch();
        menu.findViewById(R.id.start_normal_game).performClick();
        game = Screens.next(menu, GameActivity.class);
        view = game.findViewById(R.id.game_view);
        // Running 100 ms lets the first frames happen; every test relies on the game already being
        // ACTIVE when it begins.
        Screens.run(game, 100);
        assertEquals(GameView.ACTIVE, view.mGameState);
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @Test
    public void wronglyIdentifiedAircraftOverTheIslandEndsTheGame() {
        Aircraft a = view.mAircraft.get(0);
        a.setTrack(new Track(a));
        // A FRIEND identity gives HOSTILE and any other identity gives FRIEND, so the track id
        // never matches the aircraft's real identity.
        int wrong = a.getIdentity() == FRIEND ? HOSTILE : FRIEND;
        a.getTrack().setId(wrong);
        // The map origin lies inside the island; the next test asserts isInsideIsland for that
        // spot.
        a.getPos().setPos(new MapVector(0, 0));
        Screens.run(game, 100);
        assertEquals(GameView.GAMEOVER, view.mGameState);
        String message = text(R.id.message);
        // The game-over message must name the real identity, the type and the callsign, and must
        // not name the wrong id the player set.
        assertTrue(message, message.contains("It was " + ID[a.getIdentity()] + "."));
        assertFalse(message, message.contains(ID[wrong]));
        assertTrue(message, message.contains(TYPE[a.getType()]) && message.contains(a.getCallsign()));
    }

    @Test
    public void finishedAircraftOverTheIslandNeitherScoresNorEndsTheGame() {
        Aircraft a = view.mAircraft.get(0);
        a.setState(ASConstants.AIRCRAFT.FINISHED); // e.g. shot down, its track already dropped
        a.getPos().setPos(new MapVector(0, 0));
        // 500 ms gives the island check several frames to fire, yet the game stays ACTIVE and the
        // score stays 0.
        Screens.run(game, 500);
        assertTrue(a.isInsideIsland());
        assertEquals(GameView.ACTIVE, view.mGameState);
        assertEquals("0", text(R.id.score));
    }

    private int fighters() {
        int n = 0;
        for (Aircraft a : view.mAircraft) if (a.getType() == JS39) n++;
        return n;
    }

    /** Adds still aircraft with hostile tracks, off the island and above the radar horizon. */
    private void addHostiles(int count) {
        // Three quarters of the radar range keeps the new aircraft in range, and altitude 300
        // keeps them above the radar horizon.
        double r = view.mRadar.getRange() * 0.75;
        for (int i = 0; i < count; i++) {
            // The bearing convention matches RadarTest: a bearing of 90 degrees gives (r, 0), and
            // 180 degrees gives (0, r).
            double b = Math.random() * 2 * Math.PI;
            Aircraft a = new JetAirliner(r * Math.sin(b), -r * Math.cos(b), 0);
            a.setSpeed(0);
            a.setAltitude(300);
            a.setTrack(new Track(a));
            a.getTrack().setId(HOSTILE);
            view.mAircraft.add(a);
        }
    }

    /**
     * Runs frames 500 ms of app time apart (untracked newcomers removed) for up to maxMillis,
     * checking that never more than maxFighters are up; stops when that many are up if asked.
     */
    private long run(long maxMillis, int maxFighters, boolean stopWhenUp) {
        long start = SystemClock.uptimeMillis();
        while (SystemClock.uptimeMillis() - start < maxMillis) {
            // Idling 450 ms and then running 50 ms gives one 500 ms step of app time per loop
            // pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
            Screens.run(game, 50);
            // Untracked aircraft are removed so that aircraft spawned by the game do not add
            // hostile tracks and shift the allowance under test.
            view.mAircraft.removeIf(a -> a.getTrack() == null);
            assertEquals(GameView.ACTIVE, view.mGameState);
            assertTrue("fighters: " + fighters(), fighters() <= maxFighters);
            if (stopWhenUp && fighters() == maxFighters) break;
        }
        // Returns the app time used, which the first scramble check compares against the 5 s
        // minimum delay.
        return SystemClock.uptimeMillis() - start;
    }

    @Test
    public void fighterAllowanceFollowsTheHostileTracks() {
        // 1 fighter for 1-4 hostile tracks, 2 for 5-9, 3 for 10+; each 5-15 s after the last.
        view.mAircraft.clear();
        addHostiles(4);
        // A 15.5 s limit covers the 15 s longest delay plus one step; with 4 hostile tracks the
        // allowance is 1.
        long delay = run(15500, 1, true);
        assertEquals(1, fighters());
        assertTrue("scrambled after " + delay, delay >= 5000);
        run(16000, 1, false); // a second one would have come by now
        // Five hostile tracks raise the allowance to 2.
        addHostiles(1);
        run(15500, 2, true);
        assertEquals(2, fighters());
        // Nine tracks still give 2, so the 16 s run must not bring up a third fighter.
        addHostiles(4);
        run(16000, 2, false);
        // Ten tracks reach the 3-fighter band.
        addHostiles(1);
        run(15500, 3, true);
        assertEquals(3, fighters());
    }

    private void touch(int action, float... xy) {
        // The xy values are read as x,y pairs, one pair per pointer, so two values give one
        // pointer and four give two.
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Pointer ids 0 and 1 are offered, but MotionEvent.obtain reads only the first
        // pointerCount of them.
        MotionEvent e = MotionEvent.obtain(now, now, action, coords.length, new int[]{0, 1}, coords, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        // The event is recycled once dispatched, since it came from the MotionEvent pool.
        e.recycle();
    }

    /** Two fingers on a horizontal line through the view centre; the last one lifts at lift. */
    private void pinch(float fromSpread, float toSpread, float liftX, float liftY) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, a = fromSpread / 2, b = toSpread / 2;
        // This puts pointer index 1 into the action, so the POINTER_DOWN and POINTER_UP below
        // apply to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, x - a, y);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, x - a, y, x + a, y);
        touch(MotionEvent.ACTION_MOVE, x - b, y, x + b, y);
        touch(MotionEvent.ACTION_POINTER_UP | second, x - b, y, x + b, y);
        // The UP event carries only the lift point, so a pinch can end on a chosen spot such as an
        // aircraft.
        touch(MotionEvent.ACTION_UP, liftX, liftY);
    }

    @Test
    public void zoomAndPanStayWithinLimits() {
        // Spreading the fingers from 20 px to 20000 px asks for far more zoom than allowed, so the
        // level is held at 3.0.
        pinch(20, 20000, 0, 0);
        assertEquals(3.0f, view.mZoomLevel, 0f);
        Screens.run(game, 100);
        // mZoomLevel is set as soon as the pinch ends, but mCurrentZoom only reaches it after a
        // frame.
        assertEquals(3.0f, view.mCurrentZoom, 0f);
        Aircraft a = view.mAircraft.get(0);
        a.getPos().setPos(new MapVector(10, 10));
        a.setOnRadar(true);
        // The last finger lifts on that aircraft (10 map units at zoom 0.4).
        pinch(20000, 1, (float) (4 + view.mCenter.x), (float) (4 + view.mCenter.y));
        assertEquals(0.4f, view.mZoomLevel, 0f);
        assertEquals(0.4f, view.mCurrentZoom, 0f);

        double range = view.mRadar.getRange();
        // A drag of about 1e6 px in either direction shows that the centre is held between -range
        // and the view size plus range on each axis.
        Screens.touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        Screens.touch(view, MotionEvent.ACTION_MOVE, 1e6f, 1e6f);
        assertEquals(view.getWidth() + range, view.mCenter.x, 1e-9);
        assertEquals(view.getHeight() + range, view.mCenter.y, 1e-9);
        Screens.touch(view, MotionEvent.ACTION_MOVE, -1e6f, -1e6f);
        assertEquals(-range, view.mCenter.x, 1e-9);
        assertEquals(-range, view.mCenter.y, 1e-9);
        Screens.touch(view, MotionEvent.ACTION_UP, -1e6f, -1e6f);

        // A pinch is not a tap: it made no track and scored nothing.
        assertNull("the pinch made a track", a.getTrack());
        // The score text also stays at 0.
        assertEquals("0", text(R.id.score));
    }
}
