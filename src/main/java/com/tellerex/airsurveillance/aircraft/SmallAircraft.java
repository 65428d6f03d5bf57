/*
 * Friendly light aircraft of type 0 or 1 with speed from 100 up to 150 and altitude 10 to 50,
 * turning four times as often as the base aircraft.
 */
package com.tellerex.airsurveillance.aircraft;

import com.tellerex.airsurveillance.ASConstants;

public class SmallAircraft extends Aircraft {

	public SmallAircraft(double xPos, double yPos, double angle) {
		super(xPos, yPos, angle);
		mIdentity = ASConstants.TRACK.FRIEND;
	}

	protected void randomize() {
		mType = (int)(Math.random()*2);
		mCallsign = "SE";
		for(int i = 0; i < 3; i++) { //Set random letters as callsign
			// 65 plus a value below 26, truncated, gives codes 65 to 90, the letters A to Z, so
			// the callsign is SE plus three random capitals.
			Character letter = (char)(65 + Math.random()*26);
			mCallsign = mCallsign + letter.toString();
		}
		mSpeed = Math.random()*50 + 100;
		mAltitude = (int)(Math.random()*5 + 1)*10;
	}
	@Override
	protected void generateTurn() { //Small aircraft will make turns more often
		if(Math.random() < 0.01) mTurnBearing = mTurnBearing + Math.random()*50 - 25;
	}
}
