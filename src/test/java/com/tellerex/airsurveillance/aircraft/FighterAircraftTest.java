/*
 * Steps one FighterAircraft through its states with a hostile AttackAircraft as target. The states
 * run takeoff, CAP, engaging, lock-on, fire, missile message, and then back to CAP, or to RTB,
 * landing and finished. Time moves only through ShadowSystemClock, and each update call is one
 * step. place sets the target at a chosen distance and angle off the fighter's nose, so each test
 * can land on either side of the cone and range limits.
 */
package com.tellerex.airsurveillance.aircraft;

import static com.tellerex.airsurveillance.ASConstants.AIRCRAFT.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.tellerex.airsurveillance.ASConstants.AIRBASE;
import com.tellerex.airsurveillance.ASConstants.TRACK;
import com.tellerex.airsurveillance.map.MapVector;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FighterAircraftTest {
    private FighterAircraft fighter;
    private Aircraft target;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Track.initTrack(context, 1f);
        Aircraft.initAircraft(context, 1, 500); // fighters move 0.1-0.4 per update
        fighter = new FighterAircraft(new ArrayList<>(), 8, 3);
        // The target starts hostile, on a track, over the island and fast; the tests switch these
        // off one at a time to make the fighter give up.
        target = new AttackAircraft(0, 0, 0);
        target.setSpeed(300);
        target.setTrack(new Track(target));
        target.getTrack().setId(TRACK.HOSTILE);
        target.setInsideIsland(true);
    }

    private static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    /** Target at a distance and angle off the fighter's nose. */
    private void place(double dist, double offDeg) {
        // The angle is taken from the fighter's own heading, with x from sin and y from minus cos,
        // the same clockwise-from-up convention that Aircraft.move follows.
        double h = Math.toRadians(fighter.getHeading() + offDeg);
        MapVector p = fighter.getPos();
        target.getPos().setPos(new MapVector(p.x + dist * Math.sin(h), p.y - dist * Math.cos(h)));
    }

    private void update(int expectedState) {
        fighter.update();
        assertEquals(expectedState, fighter.getState());
    }

    @Test
    public void scrambleCapEngageLockOnMissileSplash() {
        assertEquals(TAKEOFF, fighter.getState());
        assertEquals(0, fighter.getPos().dist(AIRBASE.POS), 1e-9);
        assertEquals(TRACK.FRIEND_FIGHTER, fighter.getTrack().getId());
        // Takeoff lasts between 4.9 and 5.1 s: it is still TAKEOFF at 4900 ms and CAP after 5100.
        advance(4900);
        update(TAKEOFF);
        advance(200);
        update(CAP);

        fighter.engageAircraft(target);
        assertEquals(ENGAGING, fighter.getState());
        // The limits tested here are a 60 degree cone (65 out, 55 in), a fighter radar reach of
        // 132 (140 out), and a missile range of 70 (100 too far, 60 fires).
        place(100, 65); // outside the 60 degree cone
        update(ENGAGING);
        place(140, 5); // beyond the fighter radar's 132
        update(ENGAGING);
        place(100, 55);
        update(LOCKON);
        place(100, 5);
        update(LOCKON); // not yet within 70
        place(60, 5);
        update(FIRE);
        assertNotNull(fighter.getMissilePos());
        // At most 150 updates of missile flight; the loop stops as soon as the state leaves FIRE,
        // which a hit turns into MISSILE_MESSAGE with the target FINISHED.
        for (int i = 0; i < 150 && fighter.getState() == FIRE; i++) fighter.update();
        assertEquals(MISSILE_MESSAGE, fighter.getState());
        assertEquals(FINISHED, target.getState());
        // The missile message lasts about 2 s: 1900 ms keeps it, and 200 more return the fighter
        // to CAP.
        advance(1900);
        update(MISSILE_MESSAGE);
        advance(200);
        update(CAP);
    }

    @Test
    public void missileSteersByItsOwnHeadingNotTheFighters() {
        advance(5100);
        update(CAP);
        fighter.engageAircraft(target);
        place(60, 5);
        // Inside the cone and radar reach, one update gives LOCKON; the next gives FIRE, because
        // 60 is within the 70 range.
        update(LOCKON);
        update(FIRE);
        // The fighter turns 90 degrees after launch, and the missile must still hit.
        fighter.setHeading((fighter.getHeading() + 90) % 360); // the fighter turns away
        for (int i = 0; i < 150 && fighter.getState() == FIRE; i++) fighter.update();
        assertEquals(FINISHED, target.getState());
    }

    @Test
    public void losingTheTargetReturnsToCap() {
        advance(5100);
        update(CAP);
        // Engaging a target that is not over the island times out after 1 s.
        target.setInsideIsland(false);
        fighter.engageAircraft(target);
        place(100, 5);
        update(ENGAGING);
        // More than the 1 s limit passes, so the fighter drops the target and goes back to CAP.
        advance(1100);
        update(CAP);
        target.setInsideIsland(true);

        // Each state in turn is reached, and then the target's id is set to something other than
        // hostile (1 in lock-on, 0 otherwise). The next update must return to CAP and release the
        // target.
        for (int state : new int[]{ENGAGING, LOCKON, FIRE}) {
            fighter.engageAircraft(target);
            place(state == FIRE ? 60 : 100, 5);
            // Stopping at getState() < state relies on the constants being ordered ENGAGING <
            // LOCKON < FIRE.
            for (int i = 0; i < 3 && fighter.getState() < state; i++) fighter.update();
            assertEquals(state, fighter.getState());
            target.getTrack().setId(state == LOCKON ? 1 : 0);
            update(CAP);
            assertFalse(target.isEngaged());
            target.getTrack().setId(TRACK.HOSTILE);
        }
        // In lock-on, a target that leaves the cone is engaged again.
        fighter.engageAircraft(target);
        place(100, 5);
        update(LOCKON);
        // At 120 degrees off the nose the target is out of the 60 degree cone.
        place(100, 120);
        update(ENGAGING);
    }

    @Test
    public void withoutMissilesReturnsToBaseAndLands() {
        advance(5100);
        update(CAP);
        // Each shot ends with the lock lost after launch; the first three return to CAP, and the
        // fourth sends the fighter home.
        for (int shot = 1; shot <= 4; shot++) {
            fighter.engageAircraft(target);
            place(60, 5);
            update(LOCKON);
            update(FIRE);
            target.getTrack().setId(TRACK.UNKNOWN); // the lock is lost, the missile spent
            update(shot < 4 ? CAP : RTB);
            target.getTrack().setId(TRACK.HOSTILE);
        }
        // The route home is RTB1, then RTB2, then the airbase. Reaching RTB2 before RTB1 changes
        // nothing, while RTB2 after RTB1 starts the landing.
        fighter.getPos().setPos(AIRBASE.RTB2);
        update(RTB); // RTB1 comes first
        fighter.getPos().setPos(AIRBASE.RTB1);
        update(RTB);
        fighter.getPos().setPos(AIRBASE.RTB2);
        update(LANDING);
        update(LANDING);
        fighter.getPos().setPos(AIRBASE.POS);
        update(FINISHED);
    }
}
