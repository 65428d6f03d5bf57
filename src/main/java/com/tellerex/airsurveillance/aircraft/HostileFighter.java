/*
 * Hostile fighter of type SU27 with random speed from 400 up to 700 and altitude 200 to 340 in
 * steps of ten, turning ten times as often as the base aircraft.
 */
package com.tellerex.airsurveillance.aircraft;

import com.tellerex.airsurveillance.ASConstants;

public class HostileFighter extends Aircraft {

	public HostileFighter(double xPos, double yPos, double angle) {
		super(xPos, yPos, angle);
		mIdentity = ASConstants.TRACK.HOSTILE;
	}

	protected void randomize() {
		mType = ASConstants.TRACK.SU27;
		mCallsign = "";
		mSpeed = Math.random()*300 + 400;
		mAltitude = (int)(Math.random()*15 + 20)*10;
	}

	@Override
	protected void generateTurn() { //Hostile airplanes will make turn more often 
		if(Math.random() < 0.025) mTurnBearing = mTurnBearing + Math.random()*50 - 25;
	}
}
