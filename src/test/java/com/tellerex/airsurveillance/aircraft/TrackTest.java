/*
 * Checks how Track numbers are made and how track quality rises and falls with radar sightings and
 * decides whether an aircraft keeps its track. Each test resets the static track and aircraft
 * settings first.
 */
package com.tellerex.airsurveillance.aircraft;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Track.initTrack(context, 1f);
        Aircraft.initAircraft(context, 1, 500);
    }

    @Test
    public void trackNumbersAreLetterDigitAndUnique() {
        Aircraft a = new JetAirliner(0, 0, 0);
        Set<String> numbers = new HashSet<>();
        // 120 new tracks all get a letter and a digit 1 to 9, and no number repeats; 26·9 = 234
        // numbers are possible.
        for (int i = 0; i < 120; i++) {
            String no = new Track(a).getTrackNo();
            assertTrue(no, no.matches("[A-Z][1-9]"));
            assertTrue("duplicate " + no, numbers.add(no));
        }
    }

    @Test
    public void qualityFollowsTheRadarAndDropsTheTrack() {
        Aircraft a = new JetAirliner(100, 0, 90);
        Track track = new Track(a);
        a.setTrack(track);
        // A new track starts at quality 3. Two misses bring it to 1, and one sighting brings it
        // back to 3.
        assertEquals(3, track.getQuality());
        a.setOnRadar(false);
        a.setOnRadar(false);
        assertEquals(1, track.getQuality());
        a.update();
        assertSame("quality 1 keeps the track", track, a.getTrack());
        a.setOnRadar(true);
        assertEquals(3, track.getQuality());
        // Five misses stop at 0, not below, and increaseQuality from 0 jumps straight to 3.
        for (int i = 0; i < 5; i++) a.setOnRadar(false);
        assertEquals(0, track.getQuality());
        track.increaseQuality();
        assertEquals(3, track.getQuality());
        // Three decreases take 3 to 0, and the next update drops the track, where quality 1 kept
        // it.
        for (int i = 0; i < 3; i++) track.decreaseQuality();
        a.update();
        assertNull("quality 0 drops the track", a.getTrack());
    }
}
