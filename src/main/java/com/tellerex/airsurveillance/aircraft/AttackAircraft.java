/*
 * Hostile attack aircraft of type SU24 with random speed from 400 up to 700 and altitude 30 to 120
 * in steps of ten, turning ten times as often as the base aircraft.
 */
package com.tellerex.airsurveillance.aircraft;

import com.tellerex.airsurveillance.ASConstants;

public class AttackAircraft extends Aircraft {

	public AttackAircraft(double xPos, double yPos, double angle) {
		super(xPos, yPos, angle);
		mIdentity = ASConstants.TRACK.HOSTILE;
	}
	protected void randomize() {
		mType = ASConstants.TRACK.SU24;
		mCallsign = "";
		mSpeed = Math.random()*300 + 400;
		mAltitude = (int)(Math.random()*10 + 3)*10;
	}

	@Override
	protected void generateTurn() { //Attack aircraft will make turns more often
		if(Math.random() < 0.025) mTurnBearing = mTurnBearing + Math.random()*50 - 25;
	}
}
