/*
 * Robolectric tests of Island.inside against its outline at factor 1. They also check the outline
 * scaled by a screen factor and moved to a position, with each island keeping its own scale.
 */
package com.tellerex.airsurveillance.map;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IslandTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void insideFollowsTheOutline() {
        // An island at the origin with factor 1 uses the outline in raw units.
        Island island = new Island(0, 0, 1f, context);
        assertTrue(island.inside(new MapVector(0, 0)));
        // The east edge (128,-19)-(120,76) crosses y = 0 at x = 126.4.
        assertTrue(island.inside(new MapVector(126, 0)));
        assertFalse(island.inside(new MapVector(127, 0)));
        // The bay between (111,-123), (101,-47) and (128,-19) is sea.
        assertFalse(island.inside(new MapVector(115, -50)));
        // The outline reaches past y = 150 but not as far as y = 160; x = -500 is far outside.
        assertTrue(island.inside(new MapVector(0, 150)));
        assertFalse(island.inside(new MapVector(0, 160)));
        assertFalse(island.inside(new MapVector(-500, 0)));
    }

    @Test
    public void screenFactorScalesTheOutlineAroundItsPosition() {
        Island big = new Island(0, 0, 2f, context);
        // At factor 2 the east-edge crossing moves from 126.4 to 252.8, so x = 252 is inside and x
        // = 254 is outside.
        assertTrue(big.inside(new MapVector(252, 0)));
        assertFalse(big.inside(new MapVector(254, 0)));
        assertTrue(big.inside(new MapVector(0, 300)));
        // Each island scales its own outline: a later one at factor 1 is not scaled twice.
        Island small = new Island(0, 0, 1f, context);
        // At x = 200 only the factor-2 island contains the point, so making the small island did
        // not change the big one.
        assertFalse(small.inside(new MapVector(200, 0)));
        assertTrue(big.inside(new MapVector(200, 0)));
        Island moved = new Island(100, 200, 0.5f, context);
        // At factor 0.5 around (100, 200) the crossing lies at 100 + 63.2, so 163 is inside and
        // 164 is outside.
        assertTrue(moved.inside(new MapVector(163, 200)));
        assertFalse(moved.inside(new MapVector(164, 200)));
        // Halved and moved away, the outline no longer covers the origin.
        assertFalse(moved.inside(new MapVector(0, 0)));
    }
}
