package com.tellerex.airsurveillance.aircraft;

import com.tellerex.airsurveillance.ASConstants;
import com.tellerex.airsurveillance.map.MapVector;

import java.util.ArrayList;

/**
 * Friendly fighter driven by actOnState. The states are 0 takeoff, 2 CAP, 3 engage, 4 lock-on, 5
 * missile, 6 kill, 7 RTB1 and 8 RTB2. State 9 is set on a finished landing approach and on a
 * killed target.
 */
public class FighterAircraft extends Aircraft {
	private static final String TAG = "FighterAircraft";
	//Constants
	private final long TAKEOFF_TIME = 5000;
	private final int ENGAGE_DIST = 250;
	private final int LOCKON_DIST = 120;
	private final int FIRE_DIST = 70;
	private final long MISSILE_TIME_OUT = 6000;
	private final long KILL_WAIT_TIME = 2000;

	private ArrayList<Aircraft> mAircraft;
	private Aircraft mTargetAircraft;
	private MapVector mCAPPos;
	private MapVector mMissilePos;
	private double mMissileHeading;
	private int mMissileStorage;
	private double mSpeedTarget;
	private double mAltitudeTarget;
	private long mTimer;

	//Constructor for aircraft spawned at game start
	public FighterAircraft(double xPos, double yPos, double angle) {
		// This path skips setFighterValues and leaves mMissileStorage at 0, so any call to setCAP
		// sends this fighter to RTB.
		super(xPos, yPos, angle);
		mAircraft = null;
	}

	//Constructor for fighters scrambled from base
	public FighterAircraft(ArrayList<Aircraft> aircraft, int fightersLeft, int fightersOut) {
		// Starts at the airbase with heading 30, in takeoff state, counted for score, and carrying
		// four missiles.
		super(ASConstants.AIRBASE.POS.x, ASConstants.AIRBASE.POS.y, ASConstants.AIRBASE.RUNWAY_HEADING);
		setFighterValues();
		setState(ASConstants.AIRCRAFT.TAKEOFF);
		setScore(true);
		mTimer = System.currentTimeMillis();
		mAircraft = aircraft;
		mCAPPos = null;
		mTargetAircraft = null;
		mMissilePos = null;
		mMissileHeading = 0;
		mMissileStorage = 4;
	}

	private void setFighterValues() {
		mType = ASConstants.TRACK.JS39;
		mIdentity = ASConstants.TRACK.FRIEND_FIGHTER;
		Track friendlyTrack = new Track(this);
		friendlyTrack.setId(ASConstants.TRACK.FRIEND_FIGHTER);
		setTrack(friendlyTrack);
		// The callsign suffix is 10 to 99.
		mCallsign = ASConstants.TRACK.CALLSIGN[6] + (int)(Math.random()*90 + 10);
		mSpeed = 150;
		mSpeedTarget = 500;
		mAltitude = 8;
		mAltitudeTarget = 200;
	}

	@Override
	protected void randomize() {}
	/**
	 * Overrides the base update, so there are no random turns and updateAI never runs.
	 */
	@Override
	public void update() {

		actOnState();
		speedAndAltitude();
		turn();
		move();
	}

	private void speedAndAltitude() {
		double speed = getSpeed();
		// Speed rises by 1 or falls by 1.5 per update. Altitude rises by 0.5 or falls by 1.
		if(speed < mSpeedTarget) speed = speed + 1;
		if(speed > mSpeedTarget) speed = speed - 1.5;
		setSpeed(speed);
		double altitude = getAltitude();
		if(altitude < mAltitudeTarget) altitude = altitude + 0.5;
		if(altitude > mAltitudeTarget) altitude = altitude - 1;
		setAltitude(altitude);
	}

	private void actOnState() {
		//Take off state, wait until it's ready to set up a CAP
		if(getState() == ASConstants.AIRCRAFT.TAKEOFF) {
			// The first CAP starts TAKEOFF_TIME (5000 ms) after the scramble.
			if(mTimer + TAKEOFF_TIME < System.currentTimeMillis()) setCAP();
		}
		//CAP state, aircraft is set up to move to a position around 100 nm out from home base
		else if(getState() == ASConstants.AIRCRAFT.CAP) {
			// The fighter only steers while more than 50 units from the CAP point. The bearing is
			// -2, 0 or 2, recomputed every update.
			if(getPos().dist(mCAPPos) > 50) setTurnBearing(turnToTarget(getPos(), mCAPPos)*2);
		}
		//Engage state, aircraft will go to the signature to try to reveal its identity
		else if(getState() == ASConstants.AIRCRAFT.ENGAGING) {
			if(mTargetAircraft == null) setCAP();
			else if(mTargetAircraft.isInsideIsland()) {
				setTurnBearing(turnToTarget(getPos(), mTargetAircraft.getPos())*2);
				//If it cant target the aircraft anymore, resume CAP
				if(mTargetAircraft.getTrack() == null || mTargetAircraft.getTrack().getId() != ASConstants.TRACK.HOSTILE) setCAP();
				//Check if the aircraft can now be tracked inside the island
				else if(insideFighterRadar(mTargetAircraft.getPos())) lockOnAircraft();
			}
			//If the engage order times out, set up a CAP
			else if(mTimer < System.currentTimeMillis()) setCAP();
		}
		//Lock on state, aircraft is moving towards a position to shoot a missile
		else if(getState() == ASConstants.AIRCRAFT.LOCKON) {
			if(mTargetAircraft == null) setCAP();
			else {
				double distToTarget = getPos().dist(mTargetAircraft.getPos());
				//While the target is tracked, turn towards it
				if(insideFighterRadar(mTargetAircraft.getPos())) {
					setTurnBearing(turnToTarget(getPos(), mTargetAircraft.getPos())*2);
					//If it can't track the target anymore, resume CAP
					if(mTargetAircraft.getTrack() == null || mTargetAircraft.getTrack().getId() != ASConstants.TRACK.HOSTILE) setCAP();
					//If the aircraft has fleed too far away, resume CAP
					else if(mTargetAircraft.getPos().getLength() > ENGAGE_DIST) setCAP();
					//If it is close enough, fire missiles
					else if(distToTarget < FIRE_DIST &&  insideFighterRadar(mTargetAircraft.getPos())) fireMissile();
				}
				//If it can't track the target anymore, go to engage state
				else engageAircraft(mTargetAircraft);
			}
		}
		//Missile state, missile is following the target to ensure the hit
		else if(getState() == ASConstants.AIRCRAFT.FIRE) {
			//If the missile has lost the lock, resume CAP
			if(mTargetAircraft == null || mTargetAircraft.getTrack() == null || mTargetAircraft.getTrack().getId() != ASConstants.TRACK.HOSTILE) setCAP();
			else {
				// The bearing is only ±1 here, so the fighter follows the target loosely while the
				// missile flies.
				setTurnBearing(turnToTarget(getPos(), mTargetAircraft.getPos()));
				moveMissile();
				//If it collides, the target is dead
				if(mMissilePos.dist(mTargetAircraft.getPos()) < 2) kill();
				//Else the missile lock is recalculated in a set time interval
				else if(mTimer < System.currentTimeMillis()) lockOnAircraft();
			}
		}
		//Kill state, target aircraft is being blasted from the sky
		else if(getState() == ASConstants.AIRCRAFT.MISSILE_MESSAGE) {
			if(mTimer + KILL_WAIT_TIME < System.currentTimeMillis()) setCAP();
		}
		//RTB 1 state, fighter returns from patrouille at level flight
		else if(getState() == ASConstants.AIRCRAFT.RTB) {
			setTurnBearing(turnToTarget(getPos(), mCAPPos));
			if(getPos().dist(mCAPPos) < 5) {
				// This is a reference comparison with the constant: RTB1 leads to RTB2, then RTB2
				// leads to landing.
				if(mCAPPos == ASConstants.AIRBASE.RTB1) { //Decrease speed and altitude and head to next position
					mCAPPos = ASConstants.AIRBASE.RTB2;
					mSpeedTarget = 250;
					mAltitudeTarget = 50;
				}
				else setLanding();
			}
		}
		//RTB 2 state, fighter aligns itself with the runway
		else if(getState() == ASConstants.AIRCRAFT.LANDING) {
			setTurnBearing(turnToTarget(getPos(), mCAPPos));
			// State 9 has no branch here, so the fighter keeps its last bearing.
			if(getPos().dist(mCAPPos) < 5) setState(ASConstants.AIRCRAFT.FINISHED);
		}
	}

	//If target is to the right of current heading, it returns 1
	//If target is at current heading, it returns 0
	//If target is to the left of current heading, it returns -1
	private int turnToTarget(MapVector fromPos, MapVector toPos) {
		// y is flipped to screen orientation. A 1 degree dead band returns 0. For example, heading
		// 350 and target 10 gives 1, a turn to the right across north.
		MapVector direction = MapVector.sub(toPos, fromPos);
		direction.y *= -1.0;
		double targetHeading = direction.getAngDeg();
		double myHeading = fromPos == mMissilePos ? mMissileHeading : getHeading();

		//Let it be heading if it is already targeting the entity
		if(targetHeading <= myHeading + 1 && targetHeading >= myHeading - 1) return 0;
		else if(myHeading < 180) if(targetHeading > myHeading && targetHeading < myHeading+180) return 1;
			else return -1;
		else if(targetHeading < myHeading && targetHeading > myHeading-180) return -1;
		else return 1;
	}

	private void setCAP() {
		//Set state, release engaged aircraft and reset target aircraft
		setState(ASConstants.AIRCRAFT.CAP);
		if(mTargetAircraft != null) mTargetAircraft.setEngaged(false);
		mTargetAircraft = null;
		//Set CAP position at the origin the first time, otherwise at the current position within 100 from the origin
		if(mCAPPos == null) mCAPPos = new MapVector(0, 0);
		else {
			// The point is clamped to radius 100 from the origin: (120, 160) with length 200
			// becomes (60, 80).
			mCAPPos = new MapVector(getPos());
			if(mCAPPos.getLength() > 100) mCAPPos.setLength(100);
		}
		//Target speed and height and standard values
		setTurnRate(1);
		mSpeedTarget = 500;
		mAltitudeTarget = 200;
		//If missiles have run out, return to base
		if(mMissileStorage <= 0) setRTB();
	}
	public void engageAircraft(Aircraft aircraft) {
		mTargetAircraft = aircraft;
		mTargetAircraft.setEngaged(true);
		setState(ASConstants.AIRCRAFT.ENGAGING);
		setTurnRate(2);
		//Speed up and climb to this aircraft height
		mSpeedTarget = 700;
		mAltitudeTarget = mTargetAircraft.getAltitude();
		// mTimer is a future deadline here, unlike in takeoff and kill where it holds a start
		// time.
		mTimer = System.currentTimeMillis() + 1000;
	}

	private void lockOnAircraft() {
		if(mTargetAircraft != null) {
			setState(ASConstants.AIRCRAFT.LOCKON);
			//Set speed higher to catch up
			mSpeedTarget = mTargetAircraft.getSpeed()*1.5;
			if(mSpeedTarget > 700) mSpeedTarget = 700;
		}
	}

	//Calculates if there is a lock available
	private boolean insideFighterRadar(MapVector targetPos) {
		// Lock cone of ±60 degrees (compared in radians) and range 132, measured against the
		// screen-flipped heading.
		MapVector myHeading = new MapVector(0, 1);
		myHeading.setAngDeg(getHeading());
		myHeading.y = -1*myHeading.y;
		double radarAngle = 60*Math.PI/180;
		double radarDist = 132; //Detection range of the fighter radar
		double angleToTarget = MapVector.angleBetween(myHeading, MapVector.sub(targetPos, getPos()));
		double distToTarget = getPos().dist(targetPos);
		return(angleToTarget < radarAngle && distToTarget < radarDist);
	}

	private void fireMissile() {
		// Firing with an empty store sends the fighter home instead.
		if(mMissileStorage <= 0) setRTB();
		else if(mTargetAircraft != null) {
			setState(ASConstants.AIRCRAFT.FIRE);
			mMissilePos = new MapVector(getPos());
			mMissileHeading = getHeading();
			mTimer = System.currentTimeMillis() + MISSILE_TIME_OUT;
			mMissileStorage--;
			//Set fighter speed 10% above target speed, max 700
			mSpeedTarget = mTargetAircraft.getSpeed()*1.1;
			if(mSpeedTarget > 700) mSpeedTarget = 700;
		}
	}

	private void moveMissile() {
		if(mTargetAircraft != null && mMissilePos != null) {
			//Turn towards target
			MapVector targetDirection = mTargetAircraft.getPos();
			double angle = turnToTarget(mMissilePos, targetDirection);
			// The missile heading changes by at most one degree per update. It moves one map unit
			// per update.
			mMissileHeading = (mMissileHeading + angle + 360) % 360;

			//Move missile
			MapVector translation = new MapVector(0, 1);
			double length = 1;
			translation.setAngDeg(mMissileHeading);
			translation.setLength(length);
			translation.y *= -1.0;
			mMissilePos.add(translation);
		}
	}

	private void kill() {
		if(mTargetAircraft != null) {
			// The target is marked state 9. The fighter stays in state 6 for KILL_WAIT_TIME (2000
			// ms) and then resumes CAP.
			mTargetAircraft.setState(ASConstants.AIRCRAFT.FINISHED);
			setState(ASConstants.AIRCRAFT.MISSILE_MESSAGE);
			mTargetAircraft = null;
			mMissilePos = null;
			mTimer = System.currentTimeMillis();
		}
	}
	private void setRTB() {
		//Release the target and head for the first return point
		if(mTargetAircraft != null) mTargetAircraft.setEngaged(false);
		mTargetAircraft = null;
		setState(ASConstants.AIRCRAFT.RTB);
		mCAPPos = ASConstants.AIRBASE.RTB1;
		mSpeedTarget = 500;
		mAltitudeTarget = 90;
	}

	private void setLanding() {
		setState(ASConstants.AIRCRAFT.LANDING);
		// The final approach point is the airbase position itself, with slow speed and low
		// altitude.
		mCAPPos = ASConstants.AIRBASE.POS;
		mSpeedTarget = 150;
		mAltitudeTarget = 10;
	}

	public Aircraft getTargetAircraft() {
		return mTargetAircraft;
	}
	public void setTargetAircraft(Aircraft aircraft) {
		mTargetAircraft = aircraft;
	}
	public MapVector getMissilePos() {
		return mMissilePos;
	}
}
