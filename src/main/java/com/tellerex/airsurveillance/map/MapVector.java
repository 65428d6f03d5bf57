/*
 * A mutable 2D vector of doubles with in-place and static arithmetic, length and angle helpers,
 * and a linear range mapping. Angles are measured from the +y axis toward +x: setAngRad puts the
 * sine into x and the cosine into y, and getAngRad reverses that. Instance methods change this
 * vector, while the static add and sub return new vectors.
 */
package com.tellerex.airsurveillance.map;

public class MapVector {
	public double x;
	public double y;

	public MapVector() {
		x = 0;
		y = 0;
	}

	public MapVector(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public MapVector(MapVector pos) {
		x = pos.x;
		y = pos.y;
	}

	public float xf() {
		return (float) x;
	}

	public float yf() {
		return (float) y;
	}

	public void setPos(MapVector pos) {
		x = pos.x;
		y = pos.y;
	}

	public void add(MapVector pos) {
		x += pos.x;
		y += pos.y;
	}

	public static MapVector add(MapVector pos, MapVector pos1) {
		return new MapVector(pos.x + pos1.x, pos.y + pos1.y);
	}

	public void sub(MapVector pos) {
		x -= pos.x;
		y -= pos.y;
	}

	public static MapVector sub(MapVector pos, MapVector pos1) {
		return new MapVector(pos.x - pos1.x, pos.y - pos1.y);
	}

	public void multi(double n) {
		x = x * n;
		y = y * n;
	}

	public void multi(MapVector pos) {
		x *= pos.x;
		y *= pos.y;
	}

	public double dist(MapVector pos1) {
		double dx = Math.abs(pos1.x - x);
		double dy = Math.abs(pos1.y - y);
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Sets a unit vector at a random angle; starting at length 1 lets setAngRad keep that length.
	 */
	public void random() {
		x = 1;
		y = 0;
		setAngRad(Math.random() * 2 * Math.PI);
	}

	public void limit(double max) {
		if (getLength() > max) {
			setLength(max);
		}
	}

	/**
	 * Keeps the current length, so a zero vector stays zero whatever the angle.
	 */
	public void setAngRad(double ang) {
		double len = getLength();
		x = Math.sin(ang) * len;
		y = Math.cos(ang) * len;
	}

	public void setAngDeg(double ang) {
		setAngRad(ang * Math.PI / 180);
	}

	public double getLength() {
		return Math.sqrt((x * x) + (y * y));
	}

	public double getAngRad() {
		if (x == 0 && y == 0) {
			return 0;
		}
		// acos alone covers only 0..π, so for x < 0 the result is π plus the acos of the mirrored
		// y, which gives π..2π. For example, (1, 0) gives π/2 and (-1, 0) gives 3π/2.
		return x >= 0 ? Math.acos(y / getLength()) : Math.PI + Math.acos(y * -1 / getLength());
	}

	// Angle in degrees, rounded to one decimal
	public double getAngDeg() {
		// π/2, for example, becomes 900 tenths and then 90.0.
		return Math.round(this.getAngRad() * 10 * 180 / Math.PI) / 10.0;
	}

	public void rotateRad(double ang) {
		setAngRad(getAngRad() + ang);
	}

	public void rotateDeg(double ang) {
		rotateRad(ang * Math.PI / 180);
	}

	/**
	 * A zero vector becomes (0, 1), the angle-0 direction, so setLength can still give it a
	 * length.
	 */
	public void normalize() {
		double len = getLength();
		if (len == 0) {
			x = 0;
			y = 1;
		} else {
			x /= len;
			y /= len;
		}

	}

	public void setLength(double len) {
		normalize();
		multi(len);
	}

	public MapVector copy() {
		return new MapVector(this);
	}

	public double dot(MapVector pos) {
		return this.x * pos.x + this.y * pos.y;
	}

	/**
	 * Returns an angle between 0 and π, worked out from the dot product; a zero-length input gives
	 * NaN.
	 */
	public static double angleBetween(MapVector pos, MapVector pos1) {
		return Math.acos(pos.dot(pos1) / (pos.getLength() * pos1.getLength()));
	}

	public void mapLength(double in, double inMin, double inMax, double outMin, double outMax) {
		setLength(map(in, inMin, inMax, outMin, outMax));
	}

	/**
	 * Maps a value linearly from one range to another without clamping; map(5, 0, 10, 0, 100)
	 * gives 50 and map(15, 0, 10, 0, 100) gives 150.
	 */
	public static double map(double in, double inMin, double inMax, double outMin, double outMax) {
		return (in - inMin) / (inMax - inMin) * (outMax - outMin) + outMin;
	}

}
