/*
 * Robolectric tests of Radar, stepping its clock with ShadowSystemClock. They check that aircraft
 * are plotted as the sweep passes their bearing, that the altitude-based horizon hides low
 * aircraft and finished ones and lowers their track quality, and when an aircraft counts as
 * outside the radar. The radar sits at the origin with range 500, and each sweep step is 50 ms of
 * app time.
 */
package com.tellerex.airsurveillance.map;

import static org.junit.Assert.*;

import android.content.Context;

import com.tellerex.airsurveillance.ASConstants;
import com.tellerex.airsurveillance.aircraft.Aircraft;
import com.tellerex.airsurveillance.aircraft.JetAirliner;
import com.tellerex.airsurveillance.aircraft.Track;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    private Radar radar;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Track.initTrack runs before any Track is created in these tests.
        Track.initTrack(context, 1f);
        // Range 500 sets the horizon numbers and distances used below.
        radar = new Radar(0, 0, 500, context, 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        radar.update(new ArrayList<>()); // a first, capped 500 ms step: the sweep is at 60 degrees
    }

    /** A tracked aircraft at a bearing (clockwise from screen-up) and distance from the radar. */
    private static Aircraft at(double bearingDeg, double dist, double altitude) {
        double b = Math.toRadians(bearingDeg);
        // Screen y grows downward, so bearing 90 gives (dist, 0) and bearing 180 gives (0, dist).
        Aircraft a = new JetAirliner(dist * Math.sin(b), -dist * Math.cos(b), 0);
        a.setAltitude(altitude);
        a.setTrack(new Track(a));
        return a;
    }

    /** One update 50 ms later (6 degrees of a 3 s rotation); returns the sweep in degrees. */
    private double sweep(ArrayList<Aircraft> list) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        radar.update(list);
        // The sweep angle is taken modulo 360 so it can be compared with bearings given in 0 to
        // 360 degrees.
        return Math.toDegrees(radar.getSearchAngle()) % 360;
    }

    @Test
    public void aircraftPlottedWhenTheSweepPassesItsBearing() {
        double[] bearings = {90, 135, 180, 225, 270, 315, 45, 10}; // both branches, all quadrants
        ArrayList<Aircraft> list = new ArrayList<>();
        for (double b : bearings) list.add(at(b, 200, 300));
        double[] seenAt = new double[bearings.length];
        Arrays.fill(seenAt, -1);
        for (int n = 0; n < 64; n++) { // a little over one rotation
            double angle = sweep(list);
            for (int i = 0; i < bearings.length; i++) {
                // Only the first update that plots an aircraft is recorded, as the sweep angle at
                // that moment.
                if (seenAt[i] < 0 && list.get(i).isOnRadar()) seenAt[i] = angle;
            }
        }
        for (int i = 0; i < bearings.length; i++) {
            // This is how far the sweep had gone past the bearing, with wrap-around: bearing 10
            // seen at 12 gives 2, and bearing 315 seen at 318 gives 3; it must stay under one
            // 6-degree step.
            double late = (seenAt[i] - bearings[i] + 360) % 360;
            assertTrue(bearings[i] + " seen at " + seenAt[i], seenAt[i] >= 0 && late < 6 + 1e-6);
        }
    }

    @Test
    public void horizonHidesLowAircraftAndLowersTheirTrack() {
        // The checked points fit 250 + 1.25 × altitude up to the 500 range, so altitude 100 gives
        // 375 and altitudes of 200 and above give 500.
        assertEquals(250, radar.getRadarHorizon(0), 1e-9);
        assertEquals(375, radar.getRadarHorizon(100), 1e-9);
        assertEquals(500, radar.getRadarHorizon(200), 1e-9);
        assertEquals(500, radar.getRadarHorizon(1000), 1e-9);
        // All four sit at bearing 120, inside the 60 to 180 degrees swept below. lowFar at 300 is
        // beyond its 250 horizon, lowNear at 200 is within it, and highFar at 450 is within 500.
        // shotDown is FINISHED.
        Aircraft lowFar = at(120, 300, 0), lowNear = at(120, 200, 0), highFar = at(120, 450, 200);
        Aircraft shotDown = at(120, 100, 300);
        shotDown.setState(ASConstants.AIRCRAFT.FINISHED);
        ArrayList<Aircraft> list = new ArrayList<>(Arrays.asList(lowFar, lowNear, highFar, shotDown));
        // All start plotted so the test can see which ones the sweep drops.
        for (Aircraft a : list) a.setOnRadar(true);
        for (int n = 0; n < 20; n++) sweep(list); // 60 to 180 degrees
        // Dropping an aircraft lowers its track quality from 3 to 2, whether the cause is the
        // horizon or the FINISHED state.
        assertFalse(lowFar.isOnRadar() || shotDown.isOnRadar());
        assertEquals(2, lowFar.getTrack().getQuality());
        assertEquals(2, shotDown.getTrack().getQuality());
        assertTrue(lowNear.isOnRadar() && highFar.isOnRadar());
        // An aircraft still seen keeps quality 3.
        assertEquals(3, lowNear.getTrack().getQuality());
    }

    @Test
    public void outsideRadar() {
        // An untracked aircraft at distance 601 counts as outside.
        Aircraft far = at(200, 601, 100);
        far.setTrack(null);
        assertTrue(radar.checkOutsideRadar(far));
        // A flying aircraft at 599 does not count as outside, even once three decreases have
        // brought its track to quality 0.
        Aircraft flying = at(200, 599, 100);
        for (int i = 0; i < 3; i++) flying.getTrack().decreaseQuality();
        assertFalse("flying, quality 0", radar.checkOutsideRadar(flying));

        // A FINISHED aircraft well inside the range is judged by its track quality instead.
        Aircraft finished = at(30, 100, 100);
        finished.setState(ASConstants.AIRCRAFT.FINISHED);
        finished.getTrack().decreaseQuality();
        finished.getTrack().decreaseQuality();
        // With quality 1 left it is not yet outside.
        assertFalse("state 9, quality 1", radar.checkOutsideRadar(finished));
        finished.getTrack().decreaseQuality();
        // At quality 0 it counts as outside.
        assertTrue("state 9, quality 0", radar.checkOutsideRadar(finished));
        finished.setTrack(null);
        // Without a track, a FINISHED aircraft does not count as outside.
        assertFalse("state 9 without track", radar.checkOutsideRadar(finished));
    }
}
