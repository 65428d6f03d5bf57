/*
 * Plays GameActivity through its views, buttons and touches after starting it from a menu button.
 * Helpers read game state straight from GameView fields (mAircraft, mGameState, mCenter,
 * mCurrentZoom) and skip type 8, which the scramble test treats as the fighter. Waits are built
 * from Screens.run, and runHeld freezes every non-fighter so that no aircraft reaches the island
 * by chance. Rounds end on purpose: intrude moves an untracked aircraft onto the radar at the
 * origin. Each test starts its own game.
 */
package com.tellerex.airsurveillance.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tellerex.airsurveillance.ASConstants;
import com.tellerex.airsurveillance.Appdata;
import com.tellerex.airsurveillance.MainActivity;
import com.tellerex.airsurveillance.R;
import com.tellerex.airsurveillance.Screens;
import com.tellerex.airsurveillance.aircraft.Aircraft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.List;

/**
 * Jobs J2 to J10 through the game's views, buttons and touches. A fade moves Robolectric's clock
 * on by its length, so waits are measured with SystemClock.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private GameActivity game;

    private void start(int button) {
        MainActivity menu = Screens.launch();
        menu.findViewById(button).performClick();
        // Screens.next fails unless the menu's last started activity is GameActivity, and builds
        // that activity from the same intent.
        game = Screens.next(menu, GameActivity.class);
    }

    private void click(int id) {
        game.findViewById(id).performClick();
    }

    private GameView view() {
        return game.findViewById(R.id.game_view);
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private String str(int id, Object... args) {
        return game.getString(id, args);
    }

    private int shown(int id) {
        return game.findViewById(id).getVisibility();
    }

    private float alpha(int id) {
        return game.findViewById(id).getAlpha();
    }

    private boolean hintGone() {
        // A fade can leave the hint VISIBLE at alpha 0, so either case counts as gone.
        return shown(R.id.help_text) != View.VISIBLE || alpha(R.id.help_text) == 0f;
    }

    /** Runs until the sweep shows an untracked aircraft (of that identity unless 0). */
    private Aircraft onRadar(int identity) {
        // Waits up to 20 s of app time in 1 s chunks; mAircraft may still be null early on.
        for (int tries = 0; tries < 20; tries++) {
            List<Aircraft> all = view().mAircraft;
            for (int i = 0; all != null && i < all.size(); i++) {
                Aircraft a = all.get(i);
                if (a.isOnRadar() && a.getTrack() == null && a.getType() != 8
                        && (identity == 0 || a.getIdentity() == identity)) return a;
            }
            Screens.run(game, 1000);
        }
        throw new AssertionError("no aircraft on the radar");
    }

    /** Puts an untracked aircraft onto the island, around the radar at (0,0). */
    private Aircraft intrude() {
        for (Aircraft a : view().mAircraft) {
            if (a.getTrack() == null && a.getType() != 8) {
                // The radar sits at map (0,0), so an aircraft moved there is over the island.
                a.getPos().x = 0;
                a.getPos().y = 0;
                return a;
            }
        }
        throw new AssertionError("no untracked aircraft");
    }

    private void tapOn(Aircraft a) {
        GameView v = view();
        // Map coordinates become view pixels as position × zoom + centre. For example, zoom 2,
        // centre (400,300) and aircraft (10,-5) give a tap at (420,290).
        Screens.tap(v, a.getPos().xf() * v.mCurrentZoom + v.mCenter.xf(),
                a.getPos().yf() * v.mCurrentZoom + v.mCenter.yf());
    }

    /** Runs until the help hint shows; gives the app time it was seen. */
    private long hintShown() {
        // Checks every 500 ms for up to 6 s, with aircraft held still.
        for (int t = 0; t < 6000 && shown(R.id.help_text) != View.VISIBLE; t += 500) {
            runHeld(500);
        }
        assertEquals(View.VISIBLE, shown(R.id.help_text));
        return SystemClock.uptimeMillis();
    }

    /** Runs with all aircraft but fighters kept still, so none reaches the island. */
    private Canvas runHeld(long millis) {
        Canvas canvas = null;
        // Speeds are set to zero again before every 500 ms chunk, which also holds aircraft added
        // since the last chunk. A length that is not a multiple of 500 is rounded up to whole
        // chunks.
        for (long t = 0; t < millis; t += 500) {
            for (Aircraft a : view().mAircraft) {
                if (a.getType() != 8) a.setSpeed(0);
            }
            canvas = Screens.run(game, 500);
        }
        return canvas;
    }

    private void clickRightId(Aircraft a) {
        // Identity 1 gets the friend button; any other identity gets the hostile one.
        click(a.getIdentity() == 1 ? R.id.friend : R.id.hostile);
    }

    private boolean drawn(Canvas canvas, String wanted) {
        // ShadowCanvas records each drawText call; only an exact string match counts.
        ShadowCanvas c = shadowOf(canvas);
        for (int i = 0; i < c.getTextHistoryCount(); i++) {
            if (wanted.equals(c.getDrawnTextEvent(i).text)) return true;
        }
        return false;
    }

    /** Makes one track (score 1), then lets an untracked aircraft reach the island. */
    private Aircraft endRound() {
        // The tap scores 1. After 1.5 s an untracked aircraft is put on the island, and 1 s later
        // the round must be over.
        tapOn(onRadar(0));
        Screens.run(game, 1500);
        Aircraft intruder = intrude();
        Screens.run(game, 1000);
        assertEquals(GameView.GAMEOVER, view().mGameState);
        return intruder;
    }

    @Test
    public void normalGameShowsTitleThenFadesIt() {
        start(R.id.start_normal_game);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // At 2.5 s the title and message are fully shown; by 6 s both have faded to alpha 0.
        Screens.run(game, 2500);
        assertEquals(str(R.string.normal_game_capital), text(R.id.title));
        assertEquals(str(R.string.normal_game_message), text(R.id.message));
        assertEquals(1f, alpha(R.id.title), 0f);
        assertEquals(1f, alpha(R.id.message), 0f);
        // A round starts with 10 aircraft and a score of 0.
        assertEquals(10, view().mAircraft.size());
        assertEquals("0", text(R.id.score));

        Screens.run(game, 3500);
        assertEquals(0f, alpha(R.id.title), 0f);
        assertEquals(0f, alpha(R.id.message), 0f);
    }

    @Test
    public void hardGameHidesCallsignTypeAndHints() {
        start(R.id.start_hard_game);
        assertEquals(str(R.string.hard_game_capital), text(R.id.title));
        assertEquals(str(R.string.hard_game_message), text(R.id.message));
        for (int id : new int[] {R.id.callsign, R.id.callsign_title, R.id.type, R.id.type_title}) {
            assertEquals(View.GONE, shown(id));
        }
        // After 6.5 s the hard game is active and no hint has appeared.
        Screens.run(game, 6500);
        assertEquals(GameView.ACTIVE, view().mGameState);
        assertTrue(shown(R.id.help_text) != View.VISIBLE);
    }

    @Test
    public void tapMakesHooksAndReleasesTracks() {
        start(R.id.start_normal_game);
        Aircraft aircraft = onRadar(0);
        tapOn(aircraft);
        // The first tap makes a track and scores 1, and the details show its number with identity
        // UNKNOWN.
        String trackNo = aircraft.getTrack().getTrackNo();
        assertEquals("1", text(R.id.score));
        assertEquals(View.VISIBLE, shown(R.id.track_details));
        assertEquals(trackNo, text(R.id.trackno));
        assertEquals("UNKNOWN", text(R.id.identity));

        tapOn(aircraft); // hooks the same track, no score
        assertEquals("1", text(R.id.score));
        assertEquals(View.VISIBLE, shown(R.id.track_details));
        assertEquals(trackNo, text(R.id.trackno));

        // A tap at (1,1), away from any aircraft, releases the hooked track and hides the details.
        Screens.tap(view(), 1, 1);
        assertEquals(View.GONE, shown(R.id.track_details));
    }

    @Test
    public void identifyTogglesAndRightIdScoresFiveOnce() {
        start(R.id.start_normal_game);
        Aircraft aircraft = onRadar(0);
        tapOn(aircraft);
        // The hostile button toggles: it sets HOSTILE and relabels itself unknown, and a second
        // click undoes both.
        click(R.id.hostile);
        assertEquals("HOSTILE", text(R.id.identity));
        assertEquals(str(R.string.unknown), text(R.id.hostile));
        click(R.id.hostile);
        assertEquals("UNKNOWN", text(R.id.identity));
        assertEquals(str(R.string.hostile), text(R.id.hostile));

        // The right id adds 5, giving 6. The aircraft is then stopped on the island, and because
        // it is tracked the game goes on and the 5 is not added again.
        clickRightId(aircraft);
        assertEquals(ASConstants.TRACK.ID[aircraft.getIdentity()], text(R.id.identity));
        aircraft.setSpeed(0);
        aircraft.getPos().x = 0;
        aircraft.getPos().y = 0;
        Screens.run(game, 200);
        assertEquals("6", text(R.id.score));
        Screens.run(game, 1000);
        assertEquals("6", text(R.id.score));
        assertEquals(GameView.ACTIVE, view().mGameState);
    }

    @Test
    public void hostileTrackScramblesFighterThatTakesOffThenFliesCap() {
        start(R.id.start_normal_game);
        // The right id for identity 2 is the hostile button, which clickRightId also chooses.
        tapOn(onRadar(2));
        runHeld(1500);
        click(R.id.hostile);
        long identified = SystemClock.uptimeMillis();

        Aircraft fighter = null;
        // Waits up to 16 s; the fighter must appear 5 to 15.6 s after the click and within 2 of
        // the airbase.
        while (fighter == null && SystemClock.uptimeMillis() - identified < 16000) {
            runHeld(500);
            for (Aircraft a : view().mAircraft) {
                if (a.getType() == 8) fighter = a;
            }
        }
        assertNotNull("no fighter within 16 s", fighter);
        long delay = SystemClock.uptimeMillis() - identified;
        assertTrue("scrambled after " + delay, delay >= 5000 && delay <= 15600);
        assertTrue(fighter.getPos().dist(ASConstants.AIRBASE.POS) < 2);
        // The takeoff text is drawn in the very next 50 ms frame.
        Canvas canvas = Screens.run(game, 50); // a new fighter is drawn from the next frame
        assertTrue(drawn(canvas, str(R.string.fighter_takeoff)));

        // After 5.5 s more the fighter's text shows CAP and no longer takeoff, and the game is
        // still active.
        canvas = runHeld(5500);
        assertEquals(GameView.ACTIVE, view().mGameState);
        assertTrue(drawn(canvas, str(R.string.fighter_cap)));
        assertFalse(drawn(canvas, str(R.string.fighter_takeoff)));
    }

    @Test
    public void dragPansAndPinchZooms() {
        start(R.id.start_normal_game);
        Screens.run(game, 500);
        GameView v = view();
        float x = v.mCenter.xf(), y = v.mCenter.yf();
        // A drag of (+30,-20) moves the map centre by the same amount.
        Screens.touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        Screens.touch(v, MotionEvent.ACTION_MOVE, 130, 80);
        Screens.touch(v, MotionEvent.ACTION_UP, 130, 80);
        assertEquals(x + 30, v.mCenter.xf(), 0.01f);
        assertEquals(y - 20, v.mCenter.yf(), 0.01f);

        long now = SystemClock.uptimeMillis();
        // The fingers start 20 to each side of the centre and spread to 120, so the gap grows from
        // 40 to 240. The expected zoom is 1 + 200·mScreenFactor/700.
        pinch(v, now, MotionEvent.ACTION_DOWN, 20, 1);
        // The second finger's pointer index, 1, is shifted into the action bits.
        pinch(v, now, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                20, 2);
        pinch(v, now, MotionEvent.ACTION_MOVE, 120, 2);
        assertEquals(1 + 200 * v.mScreenFactor / 700, v.mZoomLevel, 1e-4); // spread 40 -> 240, > 1
    }

    /** Fingers at centre +- dx. */
    private void pinch(View v, long down, int action, float dx, int count) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = v.getWidth() / 2f + (i == 0 ? -dx : dx);
            coords[i].y = v.getHeight() / 2f;
        }
        // The trailing arguments are metaState, buttonState, x and y precision, deviceId,
        // edgeFlags, source and flags.
        MotionEvent event = MotionEvent.obtain(down, down, action, count, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void untrackedAircraftOnIslandEndsGame() {
        start(R.id.start_normal_game);
        Aircraft intruder = endRound();
        String type = ASConstants.TRACK.TYPE[intruder.getType()], callsign = intruder.getCallsign();
        // The expected message uses the no-callsign wording when the callsign is empty.
        String description = callsign.equals("")
                ? str(R.string.message_aircraft_no_callsign, type)
                : str(R.string.message_aircraft_with_callsign, callsign, type);
        assertEquals("1", text(R.id.score));
        assertEquals(str(R.string.game_over), text(R.id.title));
        assertEquals(1f, alpha(R.id.title), 0f);
        assertEquals(str(R.string.message_aircraft_undetected, description),
                text(R.id.message));
        assertEquals(View.VISIBLE, shown(R.id.try_again));
        assertEquals(View.GONE, shown(R.id.change_identity));
        // The new high score shows here because 1 beats the stored best; in the second round a
        // stored 5 hides it.
        assertEquals(View.VISIBLE, shown(R.id.new_high_score));

        start(R.id.start_normal_game);
        Appdata.saveBestHighScore(game, ASConstants.GAME_LEVEL.NORMAL, 5);
        endRound();
        assertEquals("1", text(R.id.score));
        assertTrue(shown(R.id.new_high_score) != View.VISIBLE);
    }

    @Test
    public void tryAgainRestartsAfterAdThenAtOnce() {
        start(R.id.start_normal_game);
        endRound();
        List<Aircraft> old = view().mAircraft;
        // The first try again does not restart at once: score and game over stay until
        // Screens.idle runs the work posted to the main thread.
        click(R.id.try_again);
        assertEquals("1", text(R.id.score));
        assertEquals(GameView.GAMEOVER, view().mGameState);

        Screens.idle();
        assertEquals("0", text(R.id.score));
        assertEquals(View.GONE, shown(R.id.try_again));
        assertEquals(View.GONE, shown(R.id.track_details));
        assertEquals(GameView.ACTIVE, view().mGameState);
        List<Aircraft> fresh = view().mAircraft;
        // The restart brings a new list of 10 aircraft, none of them tracked.
        assertNotSame(old, fresh);
        assertEquals(10, fresh.size());
        for (Aircraft a : fresh) assertNull(a.getTrack());

        intrude();
        Screens.run(game, 500);
        assertEquals(GameView.GAMEOVER, view().mGameState);
        click(R.id.try_again); // 2nd try: no ad, restarts at once
        assertEquals(GameView.ACTIVE, view().mGameState);
        assertEquals("0", text(R.id.score));
    }

    @Test
    public void helpHintsForTrackAndIdGoWhenDone() {
        start(R.id.start_normal_game);
        Aircraft aircraft = onRadar(0);
        // The track hint appears while an aircraft is untracked, and tapping it clears the hint
        // within 1.5 s.
        hintShown();
        assertEquals(str(R.string.help_text_track), text(R.id.help_text));

        tapOn(aircraft);
        runHeld(1500);
        assertTrue(hintGone());

        // About 3 s later the identify hint follows, and the right id clears it.
        runHeld(3000);
        assertEquals(View.VISIBLE, shown(R.id.help_text));
        assertEquals(str(R.string.help_text_id), text(R.id.help_text));
        clickRightId(aircraft);
        runHeld(1500);
        assertTrue(hintGone());
        assertEquals(GameView.ACTIVE, view().mGameState);
    }

    @Test
    public void helpHintGoesByItselfAfterFifteenSeconds() {
        start(R.id.start_normal_game);
        runHeld(2500);
        assertEquals(View.GONE, shown(R.id.help_text));
        // Wait lengths are counted from the moment the hint showed: it is still there 13 s later
        // and gone by 17 s.
        long shownAt = hintShown();
        runHeld(shownAt + 13000 - SystemClock.uptimeMillis());
        assertFalse(hintGone());
        runHeld(shownAt + 17000 - SystemClock.uptimeMillis());
        assertTrue(hintGone());
        assertEquals(GameView.ACTIVE, view().mGameState);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpHintStaysAboveTheButtonsOnASmallScreen() {
        start(R.id.start_normal_game);
        hintShown();
        Rect hint = new Rect();
        Rect settings = new Rect();
        game.findViewById(R.id.help_text).getGlobalVisibleRect(hint);
        game.findViewById(R.id.settings).getGlobalVisibleRect(settings);
        assertTrue(hint.bottom <= settings.top);
    }
}
