/*
 * One radar return: its map position, creation time, and the history flag and alpha that
 * Radar.update() sets as it ages.
 */
package com.tellerex.airsurveillance.map;

public class RadarPlot {
    private MapVector mPos;
    private long mTime;
    private boolean mHistory;
    private int alpha;

    RadarPlot(float x, float y) {
        mPos = new MapVector(x, y);
        // Reference time for all aging done in Radar.update().
        mTime = System.currentTimeMillis();
        mHistory = false;
        alpha = 255;
    }

    public MapVector getPos() {
        return mPos;
    }

    public long getTime() {
        return mTime;
    }

    public boolean isHistory() {
        return mHistory;
    }

    public void setHistory(boolean history) {
        this.mHistory = history;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
