/*
 * Models one simulated aircraft on the radar map; subclasses choose its type, callsign, speed and
 * altitude through randomize, which the constructor calls. Each update adds a random pending turn,
 * steps the heading toward it at the turn rate, and moves the position along the heading by speed
 * times a shared factor. It records every new point in the history path. The same call drops a
 * track whose quality has fallen below 1 and, at most every five seconds, runs simple AI that can
 * steer SU27 and SU24 types back toward the origin. initAircraft or setColor must run before
 * paintHistoryPath, because they build the shared paint it draws with.
 */
package com.tellerex.airsurveillance.aircraft;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tellerex.airsurveillance.ASConstants;
import com.tellerex.airsurveillance.Appdata;
import com.tellerex.airsurveillance.R;
import com.tellerex.airsurveillance.map.MapVector;
import com.tellerex.airsurveillance.map.Radar;

import java.util.ArrayList;

public abstract class Aircraft {
	/**
	 * Default equals 1/1600, the value initAircraft sets for a speed factor of 1.
	 */
	private static double sSpeedFactor = 0.000625;
	private static float sRadarRange = 500;
	private static final long AI_UPDATE_TIME = 5000;

	private MapVector mPos;
	private int mState;
	protected double mHeading;
	protected double mSpeed;
	protected double mAltitude;
	protected double mTurnRate;
	protected double mTurnBearing;
	protected String mCallsign;
	protected int mIdentity; //How it appears on trackedAircraft
	protected int mType;
	private Track mTrack;
	private boolean mOnRadar;
	private boolean mInsideIsland;
	private boolean mScore;
	private boolean mEngaged;
	private ArrayList<MapVector> mHistoryPath;
	private long mStartTime, mAITime;
	private static Paint sHistoryPathPaint;

	public static void initAircraft(Context context, double speedFactor, float radarRange) {
		// Speed is divided by 1600, so with speedFactor 1.6 an aircraft at speed 500 moves
		// 500*0.001 = 0.5 map units per update.
		sSpeedFactor = speedFactor/1600.0;
		sRadarRange = radarRange;
		setColor(context);
	}

	public static void setColor(Context context) {
		sHistoryPathPaint = new Paint();
		sHistoryPathPaint.setAntiAlias(true);
		sHistoryPathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The modern radar type gets one history colour and every other type gets the older one;
		// calling this again replaces the paint shared by all aircraft.
		if(Appdata.getRadarType(context) == ASConstants.RADAR_TYPE.MODERN) sHistoryPathPaint.setColor(context.getResources().getColor(R.color.history_path));
		else sHistoryPathPaint.setColor(context.getResources().getColor(R.color.history_path_old));
	}

	public Aircraft(double xPos, double yPos, double angle) {
		mPos = new MapVector(xPos, yPos);
		mState = ASConstants.AIRCRAFT.ONROUTE;
		mHeading = angle;
		mTurnBearing = 0;
		mTurnRate = 1;
		// Runs inside the superclass constructor, before any subclass constructor body, so
		// subclasses set mIdentity afterwards in their own constructors.
		randomize();
		mTrack = null;
		mScore = false;
		mOnRadar = false;
		mInsideIsland = false;
		mEngaged = false;
		mHistoryPath = new ArrayList<MapVector>();
		mStartTime = System.currentTimeMillis();
		mAITime = System.currentTimeMillis();
	}

	protected abstract void randomize();

	//Moves the aircraft to the max range of the radar
	public void moveToMaxRange(Radar radar) {
		// The horizon distance depends on altitude, so this uses whatever altitude randomize
		// chose.
		double maxRange = radar.getRadarHorizon(mAltitude);
		mPos.setLength(maxRange);
	}

	public void update() {
		generateTurn();
		turn();
		move();

		//Drop the track once its quality has run out
		if(mTrack != null && mTrack.getQuality() < 1) mTrack = null;
		// Wall-clock gate: updateAI runs at most once per 5000 ms however often update is called,
		// and its first run comes at least 5000 ms after construction.
		if(mAITime + AI_UPDATE_TIME < System.currentTimeMillis()){
			mAITime = System.currentTimeMillis();
			updateAI();
		}
	}

	protected void generateTurn() {
		// With chance 0.0025 per update, adds a uniform offset between -25 and +25 degrees to any
		// turn still pending, so offsets can accumulate.
		if(Math.random() < 0.0025) mTurnBearing = mTurnBearing + Math.random()*50 - 25;
	}

	protected void turn() {
		// Spends the pending bearing one turn-rate step per update; with bearing 2.5 and rate 1
		// the heading moves 1 and then 1 again, leaving 0.5, which the next check clears.
		if(mTurnBearing > 0) {
			mHeading += mTurnRate;
			mTurnBearing -= mTurnRate;
		}
		else if(mTurnBearing < 0) {
			mHeading -= mTurnRate;
			mTurnBearing += mTurnRate;
		}
		// A remainder smaller than one step is discarded so the heading does not swing back and
		// forth around zero.
		if((mTurnBearing > -mTurnRate && mTurnBearing < mTurnRate)) mTurnBearing = 0;
		// Wraps the heading into 0 to 360, which holds as long as one step is smaller than 360
		// degrees.
		if(mHeading < 0) mHeading = mHeading + 360;
		if(mHeading >= 360) mHeading = mHeading - 360;
	}

	protected void move() {
		MapVector translation = new MapVector(0, 1);
		double angle = mHeading*Math.PI/180;
		// Distance per update is speed times the shared factor; for example, speed 500 with the
		// default factor moves 0.3125.
		double dist = mSpeed*sSpeedFactor;
		translation.setAngRad(angle);
		translation.setLength(dist);
		translation.y = -1*translation.y; //Because animation y is flipped, so is translation
		mPos.add(translation);
		// Adds one point per update; paintHistoryPath draws each stored point.
		mHistoryPath.add(new MapVector(mPos));
	}

	//Basic logic to determine what the AI-controlled aircraft will do next.
	//Since this function is not called each time step, the calculation is only performed every AI_UPDATE_TIME milliseconds
	protected void updateAI() {
		if(mType == ASConstants.TRACK.SU27 || mType == ASConstants.TRACK.SU24) { //Turn back towards the centre when beyond 80% of radar range
			// With the default range of 500 this triggers beyond 400 units from the origin, and
			// the turn is recomputed at each AI run.
			if(mPos.getLength() > sRadarRange*0.8) turnTowardsTarget();
		}
		if(mType == ASConstants.TRACK.SU24){ //Approach target
			if(mPos.getLength() < sRadarRange*0.3) { //Aircraft will turn away and try to sneak into the target
				//Not implemented yet
			}
		}
	}

	private void turnTowardsTarget() {
		// Negating y matches the flipped y used in move; adding 180 to the position's angle gives
		// the bearing back toward the origin.
		MapVector towardsTarget = new MapVector(mPos.x, -mPos.y);
		double bearing = towardsTarget.getAngDeg() + 180;
		if(bearing >= 360) bearing = bearing - 360;
		// Takes the shorter way round: target bearing 260 with heading 10 gives 250, adjusted to
		// -110, a negative turn that turn() spends by decreasing the heading.
		mTurnBearing = bearing - mHeading;
		if(mTurnBearing > 180) mTurnBearing = mTurnBearing - 360;
		if(mTurnBearing < -180) mTurnBearing = mTurnBearing + 360;
	}

	public void paintHistoryPath(Canvas canvas, MapVector radarPos, float radarRange) {
		for(int i = 0; i < mHistoryPath.size(); i++) {
			// Scales each stored point by radarRange and offsets it by radarPos, drawing a dot of
			// radius 2.
			canvas.drawCircle(radarPos.xf() + mHistoryPath.get(i).xf()*radarRange, radarPos.yf() + mHistoryPath.get(i).yf()*radarRange, 2, sHistoryPathPaint);
		}
	}

	public MapVector getPos() {
		return mPos;
	}

	public int getState() {
		return mState;
	}
	public void setState(int state) {
		mState = state;
	}

	public String getHeadingString() {
		// The cast truncates toward zero, so 359.7 shows as "359".
		return String.valueOf((int)mHeading);
	}
	public double getHeading() {
		return mHeading;
	}
	public String getSpeedString() {
		return String.valueOf((int)mSpeed);
	}
	public double getSpeed() {
		return mSpeed;
	}
	public String getAltitudeString() {
		return String.valueOf((int)mAltitude);
	}
	public double getAltitude() {
		return mAltitude;
	}
	public String getCallsign() {
		return mCallsign;
	}
	public int getType() {
		return mType;
	}
	public Track getTrack() {
		return mTrack;
	}
	public int getIdentity() {
		return mIdentity;
	}
	public void setType(int type) {
		mType = type;
	}
	public boolean isOnRadar() {
		return mOnRadar;
	}
	public void setTrack(Track track) {
		mTrack = track;
	}
	public void setIdentity(int ID) {
		mIdentity = ID;
	}
	public boolean isScore() {
		return mScore;
	}
	public void setScore(boolean value) {
		mScore = value;
	}
	public void setOnRadar(boolean onRadar) {
		// Each call made while a track is present raises or lowers its quality once, and update
		// drops the track when quality falls below 1.
		mOnRadar = onRadar;
		if(mTrack != null) {
			if(onRadar) mTrack.increaseQuality();
			else mTrack.decreaseQuality();
		}
	}
	public boolean isInsideIsland() {
		return mInsideIsland;
	}
	public void setInsideIsland(boolean value) {
		mInsideIsland = value;
	}
	public void setHeading(double heading) {
		mHeading = heading;
	}
	public void setSpeed(double speed) {
		mSpeed = speed;
	}
	public void setAltitude(double altitude) {
		mAltitude = altitude;
	}
	public void setTurnBearing(double turnBearing) {
		mTurnBearing = turnBearing;
	}
	public void setCallsign(String callsign) {
		mCallsign = callsign;
	}
	public double getTurnRate() {
		return mTurnRate;
	}
	public void setTurnRate(double turnRate) {
		mTurnRate = turnRate;
	}
	public boolean isEngaged() {
		return mEngaged;
	}
	public void setEngaged(boolean value) {
		mEngaged = value;
	}
	public ArrayList<MapVector> getHistoryPath(){
		// Returns the live list, so changes made by callers affect what paintHistoryPath draws.
		return mHistoryPath;
	}
	public long getStartTime() {
		return mStartTime;
	}
	//Overridden by FighterAircraft class
	public MapVector getMissilePos() {
		return null;
	}
	//Overridden by FighterAircraft class
	public Aircraft getTargetAircraft() {
		return null;
	}
}
