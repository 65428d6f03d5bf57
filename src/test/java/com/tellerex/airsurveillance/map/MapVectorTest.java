/*
 * Unit tests of MapVector's maths: angles measured from +y toward +x, length changes including on
 * the zero vector, linear rescaling with map, rotation and the unsigned angle between two vectors.
 */
package com.tellerex.airsurveillance.map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapVectorTest {
    /**
     * This tolerance also applies to getAngDeg, which is rounded, so each expected degree value
     * must be given exactly as rounded.
     */
    private static final double E = 1e-9;

    private static void assertVec(double x, double y, MapVector v) {
        assertEquals("x", x, v.x, E);
        assertEquals("y", y, v.y, E);
    }

    @Test
    public void anglesInEveryQuadrantAndRoundTrip() {
        // From +y toward +x; x < 0 takes the second branch.
        double[][] cases = {{0, 1, 0}, {1, 1, 45}, {1, 0, 90}, {1, -1, 135}, {0, -1, 180},
                {-1, -1, 225}, {-1, 0, 270}, {-1, 1, 315}};
        for (double[] c : cases) {
            MapVector v = new MapVector(c[0], c[1]);
            assertEquals(c[0] + "," + c[1], c[2], v.getAngDeg(), E);
            assertEquals(c[0] + "," + c[1], Math.toRadians(c[2]), v.getAngRad(), E);
        }
        assertEquals(26.6, new MapVector(1, 2).getAngDeg(), E); // 26.565 to one decimal
        // The zero vector reports an angle of 0.
        assertEquals(0, new MapVector().getAngRad(), E);
        // Setting the angle of (0, 2) must keep its length 2 and read back the same angle, at
        // bearings from 5 to 345 degrees.
        for (int deg = 5; deg < 360; deg += 20) {
            MapVector v = new MapVector(0, 2);
            v.setAngRad(Math.toRadians(deg));
            assertEquals("length at " + deg, 2, v.getLength(), E);
            assertEquals("round trip " + deg, Math.toRadians(deg), v.getAngRad(), E);
        }
    }

    @Test
    public void lengthAndNormalizeIncludingZero() {
        MapVector v = new MapVector(3, -4);
        // (3, -4) has length 5, so a length of 10 scales it to (6, -8).
        v.setLength(10);
        assertVec(6, -8, v);
        v.normalize();
        assertVec(0.6, -0.8, v);
        MapVector zero = new MapVector();
        // Normalizing the zero vector gives the unit vector along +y instead of dividing by zero.
        zero.normalize();
        assertVec(0, 1, zero);
        zero = new MapVector();
        // Setting a length on the zero vector likewise points it along +y.
        zero.setLength(5);
        assertVec(0, 5, zero);
    }

    @Test
    public void mapRescalesLinearlyWithoutClamping() {
        // Values are rescaled linearly, so 5 in 0..10 becomes 50 in 0..100, and 100 in 0..200
        // becomes 375 in 250..500.
        assertEquals(50, MapVector.map(5, 0, 10, 0, 100), E);
        assertEquals(375, MapVector.map(100, 0, 200, 250, 500), E);
        // A value outside the source range is not clamped: 15 in 0..10 gives 150.
        assertEquals(150, MapVector.map(15, 0, 10, 0, 100), E);
        // A reversed target range also works: 2 in 0..10 gives 80 in 100..0.
        assertEquals(80, MapVector.map(2, 0, 10, 100, 0), E);
    }

    @Test
    public void rotateAndAngleBetween() {
        MapVector v = new MapVector(0, 2);
        // A positive angle turns from +y toward +x, so (0, 2) becomes (2, 0).
        v.rotateDeg(90);
        assertVec(2, 0, v);
        v.rotateDeg(300); // 390 wraps to 30
        // At 30 degrees with length 2 the vector is (2·sin 30°, 2·cos 30°) = (1, √3).
        assertVec(1, Math.sqrt(3), v);
        v = new MapVector(-1, 0);
        // A negative angle turns the other way: (-1, 0) at 270 degrees goes to 180 degrees, which
        // is (0, -1).
        v.rotateDeg(-90);
        assertVec(0, -1, v);

        // The result is unsigned, in radians, and does not depend on length: (1, 0) and (0, 3) are
        // π/2 apart.
        assertEquals(Math.PI / 2, MapVector.angleBetween(new MapVector(1, 0), new MapVector(0, 3)), E);
        assertEquals(Math.PI / 4, MapVector.angleBetween(new MapVector(1, 0), new MapVector(1, -1)), E);
        // Angles over π/2 are returned as they are: (-1, 0) and (1, 1) are 3π/4 apart.
        assertEquals(3 * Math.PI / 4, MapVector.angleBetween(new MapVector(-1, 0), new MapVector(1, 1)), E);
    }
}
