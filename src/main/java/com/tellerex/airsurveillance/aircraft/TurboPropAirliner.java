/*
 * Turboprop airliner aircraft created with friend identity; randomize picks its type (6 or 7),
 * callsign, speed and altitude.
 */
package com.tellerex.airsurveillance.aircraft;

import com.tellerex.airsurveillance.ASConstants;

public class TurboPropAirliner extends Aircraft {

    public TurboPropAirliner(double posX, double posY, double heading){

        super(posX, posY, heading);
        mIdentity = ASConstants.TRACK.FRIEND;

    }

    @Override
    protected void randomize() {

        mType = (int) ((Math.random() * 2) + 6);
        mCallsign = ASConstants.TRACK.CALLSIGN[(int) ((Math.random() * 2) + 4)];
        mCallsign += ((int) ((Math.random() * 900) + 100));
        mSpeed = (Math.random() * 150) + 200;
        mType = (int) ((Math.random() * 2) + 6);
        // Gives 110 to 240 in steps of 10.
        mAltitude = (int) ((Math.random() * 14) + 11) * 10;

    }

}
