/*
 * Tests the movement maths of Aircraft and the turn-back behaviour of hostile aircraft. Headings
 * are degrees clockwise from up, with y growing downward, so heading 0 lowers y. initAircraft is
 * static and its two arguments set a movement factor and a range. Each test sets what it needs,
 * because the values carry over to later tests.
 */
package com.tellerex.airsurveillance.aircraft;

import static org.junit.Assert.*;

import android.content.Context;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AircraftTest {
    private static final double E = 1e-9;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void moveAlongHeadingBySpeedTimesFactor() {
        Aircraft.initAircraft(context, 3200, 500); // factor 2
        // Each case is {heading, dx, dy}. At heading 30 with speed 5 and factor 2, one move is 10
        // long: x gains 10·sin 30 = 5 and y loses 10·cos 30 = 5√3.
        double[][] cases = {{0, 0, -10}, {90, 10, 0}, {180, 0, 10}, {270, -10, 0}, {30, 5, -5 * Math.sqrt(3)}};
        for (double[] c : cases) {
            Aircraft a = new JetAirliner(100, 200, c[0]);
            a.setSpeed(5);
            a.move();
            assertEquals("x at heading " + c[0], 100 + c[1], a.getPos().x, E);
            assertEquals("y at heading " + c[0], 200 + c[2], a.getPos().y, E);
        }
        // A speed of 400 moving 0.25 agrees with the factor being the first argument over 1600:
        // 3200 gives 2, and 1 gives 400/1600 = 0.25.
        Aircraft.initAircraft(context, 1, 500);
        Aircraft a = new JetAirliner(0, 0, 90);
        a.setSpeed(400);
        a.move();
        assertEquals(0.25, a.getPos().x, E);
    }

    /** Turns the given number of times and checks the heading. */
    private static void turn(Aircraft a, int times, double heading) {
        for (int i = 0; i < times; i++) a.turn();
        assertEquals(heading, a.getHeading(), E);
    }

    @Test
    public void turnStepsTowardTheBearingAndWraps() {
        Aircraft a = new JetAirliner(0, 0, 10);
        // Each turn moves the heading by at most the turn rate and takes that amount off the
        // remaining bearing: 10 becomes 13 then 16, and the last 1 degree is less than a step, so
        // it is not turned.
        a.setTurnRate(3);
        a.setTurnBearing(7);
        turn(a, 1, 13);
        turn(a, 1, 16);
        turn(a, 1, 16); // done: less than a step was left
        a = new JetAirliner(0, 0, 358);
        // With the default rate one step is 1 degree: 358, 359, 0, 1, then the bearing of 3 is
        // used up, and 359 wraps to 0.
        a.setTurnBearing(3);
        turn(a, 2, 0);
        turn(a, 2, 1);
        a = new JetAirliner(0, 0, 1);
        // A negative bearing turns left, and 0 wraps to 359.
        a.setTurnBearing(-2);
        turn(a, 2, 359);
        turn(a, 1, 359);
    }

    @Test
    public void hostilesFarOutTurnBackAfterTheAiInterval() {
        Aircraft.initAircraft(context, 0.001, 500); // hardly moving; 80% of the range is 400
        Aircraft[] far = {new HostileFighter(450, 0, 30), new AttackAircraft(-300, -300, 300),
                new HostileFighter(0, -450, 350), new AttackAircraft(0, 420, 90)};
        // Bearings from each start point to the origin: (450,0) needs 270, (-300,-300) needs 135,
        // (0,-450) needs 180 because y grows downward, and (0,420) needs 0. Every start point is
        // beyond 400.
        double[] back = {270, 135, 180, 0}; // bearings back to the centre
        Aircraft near = new HostileFighter(350, 0, 90);
        Aircraft friend = new JetAirliner(450, 0, 90);

        // At 4.9 s the AI interval has not passed, so heading plus pending turn must not yet point
        // home (within 1 degree).
        ShadowSystemClock.advanceBy(Duration.ofMillis(4900));
        for (int i = 0; i < far.length; i++) {
            far[i].update();
            assertNotEquals("before 5 s", back[i], (far[i].getHeading() + far[i].mTurnBearing + 360) % 360, 1);
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        for (int i = 0; i < far.length; i++) {
            far[i].update();
            // The turn is signed and at most 180 in size, so it takes the shorter way: heading 30
            // to 270 is -120, not +240.
            assertTrue("the shorter way: " + far[i].mTurnBearing, Math.abs(far[i].mTurnBearing) <= 180);
            assertEquals("turns to " + back[i], back[i], (far[i].getHeading() + far[i].mTurnBearing + 360) % 360, 1e-6);
        }
        // The near hostile is at 350, inside 400, and the friend is a JetAirliner at 450; neither
        // may get a turn back.
        near.update();
        friend.update();
        // Only random course changes (up to 25 degrees), no turn back (180).
        assertEquals("within 80%", 0, near.mTurnBearing, 25);
        assertEquals("not hostile", 0, friend.mTurnBearing, 25);
    }
}
