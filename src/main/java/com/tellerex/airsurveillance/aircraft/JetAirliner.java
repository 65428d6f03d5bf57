/*
 * Friendly airliner whose type is 2 or 3 and callsign one of the first four prefixes plus a number
 * 100 to 999, with speed from 300 up to 500 and altitude 200 to 340.
 */
package com.tellerex.airsurveillance.aircraft;

import com.tellerex.airsurveillance.ASConstants;

public class JetAirliner extends Aircraft {

	public JetAirliner(double xPos, double yPos, double angle) {
		super(xPos, yPos, angle);
		mIdentity = ASConstants.TRACK.FRIEND;
	}

	protected void randomize() {
		mType = (int)(Math.random()*2 + 2);
		mCallsign = ASConstants.TRACK.CALLSIGN[(int)(Math.random()*4)];
		mCallsign = mCallsign + (int)(Math.random()*900 + 100);
		mSpeed = Math.random()*200 + 300;
		mAltitude = (int)(Math.random()*15 + 20)*10;
	}
}
