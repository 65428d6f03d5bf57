/*
 * Draws one radar track per aircraft onto a canvas: a circle, a heading line, a two-character
 * track number, a blinking cross when quality has dropped, an info label and, for fighters on
 * modern radar, a lock-on line and a missile point. initTrack must run before any Track is
 * constructed or painted, because it creates the shared list of used track numbers and, through
 * setColor, the shared paints and radar type that every instance reuses. Each paint call recolours
 * those shared paints, so a paint that a branch leaves untouched keeps the colour from the
 * previous track drawn.
 */
package com.tellerex.airsurveillance.aircraft;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tellerex.airsurveillance.ASConstants;
import com.tellerex.airsurveillance.Appdata;
import com.tellerex.airsurveillance.R;
import com.tellerex.airsurveillance.map.MapVector;

import java.util.ArrayList;

public class Track {

    /**
     * Shared by all tracks; stroke widths and text sizes are fixed in setColor, while track and
     * text colours are reassigned on every paint call.
     */
    private static Paint sTrackPaint;
    private static Paint sLockOnPaint;
    private static Paint sMissilePaint;
    private static Paint sTextPaint;
    private static Paint sTextInfoPaint;
    private static float sScreenFactor;
    /**
     * Circle radius in pixels, 14 times the screen factor; a factor of 2 gives a 28 px radius,
     * which also sizes the label offsets and the cross.
     */
    private static float sTrackSize;
    /**
     * Every track number handed out so far; the constructor checks it to avoid reusing a number.
     */
    private static ArrayList<String> sTrackNoList;
    private String mTrackNo; // Track ID assigned by Air Surveillance
    private int mQuality; // 3 when refreshed, decreases towards 0
    private Aircraft mAircraft; // Aircraft which the Track refers to
    private int mId; // 0 = Unknown, 1 = Friend, 2 = Hostile, 3 = Friend Fighter
    private static int sRadarType;

    private Long mStartTime; // Creation time in milliseconds

    /**
     * Sets the screen factor before calling setColor because every stroke width and text size is
     * derived from it; calling this again also empties the used-number list.
     */
    public static void initTrack(Context context, float screenFactor){

        sScreenFactor = screenFactor;
        sTrackSize = sScreenFactor * 14;
        sTrackNoList = new ArrayList<String>();
        setColor(context);

    }

    /**
     * Reloads the radar type and rebuilds every paint, so calling it again applies a changed radar
     * setting; only the lock-on (red) and missile (yellow) colours are fixed here.
     */
    public static void setColor(Context context){

        sRadarType = Appdata.getRadarType(context);

        sTrackPaint = new Paint();
        sTrackPaint.setStyle(Paint.Style.STROKE);
        sTrackPaint.setStrokeWidth(sScreenFactor * 4);


        sTextPaint = new Paint();
        sTextPaint.setTextSize(sScreenFactor * 25);
        sTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The thin outline thickens the glyphs; a factor of 1.2 gives a 1 px stroke.
        sTextPaint.setStrokeWidth(sScreenFactor / 1.2f);

        sTextInfoPaint = new Paint();
        sTextInfoPaint.setTextSize(sScreenFactor * 20);
        sTextInfoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sTextInfoPaint.setStrokeWidth(sScreenFactor / 1.2f);

        sLockOnPaint = new Paint();
        sLockOnPaint.setStyle(Paint.Style.STROKE);
        sLockOnPaint.setStrokeWidth(sScreenFactor * 3);
        sLockOnPaint.setColor(Color.RED);

        sMissilePaint = new Paint();
        sMissilePaint.setStyle(Paint.Style.STROKE);
        sMissilePaint.setStrokeWidth(sScreenFactor * 3);
        sMissilePaint.setColor(Color.YELLOW);

    }

    /**
     * Draws a letter A–Z plus a digit 1–9, giving 234 possible numbers; once 100 attempts have all
     * collided, the last candidate is kept even if it is already taken.
     */
    public Track(Aircraft aircraft){

        int count = 0;
        boolean numberOK = false;
        int randomNo = 0;
        Character randomChar;

        do{
            count++;
            // Choose a random character from alphabet
            randomChar = ((char) ((Math.random() * 26) + 65));

            // Choose a random number between 1 and 9
            randomNo = (int) ((Math.random() * 9) + 1);

            // Combine character and number into a new ID
            mTrackNo = randomChar.toString() + randomNo;

            // Loop through the list and check if ID is already used
            numberOK = true;
            // Scans the whole list without stopping early, and any single match marks the
            // candidate as taken.
            for(int i = 0; i < sTrackNoList.size(); i++){

                if(mTrackNo.equals(sTrackNoList.get(i))){
                    numberOK = false;
                }
            }

            // Give up looking for an unused ID after 100 attempts
        } while(!numberOK && count < 100);

        // Registered even when the loop gave up, so the list can hold duplicates.
        sTrackNoList.add(mTrackNo);

        mAircraft = aircraft;
        // Default Identification is 0 = Unknown
        mId = ASConstants.TRACK.UNKNOWN;
        mQuality = 3;

        mStartTime = System.currentTimeMillis();

    }

    /*

    Getters

     */
    public String getTrackNo(){return mTrackNo;}
    public Aircraft getAircraft(){return mAircraft;}
    public int getId(){return mId;}
    public int getQuality(){return mQuality;}


    /*

    Setters

     */
    public void setId(int id){mId = id;}

    /**
     * Jumps straight back to full quality rather than adding one.
     */
    public void increaseQuality(){mQuality = 3;}

    /**
     * Steps down by one and clamps at zero, so successive calls give 3, 2, 1, 0, 0.
     */
    public void decreaseQuality(){
        mQuality--;
        if(mQuality < 0){
            mQuality = 0;
        }
    }

    public Long getStartTime(){return mStartTime;}



    /**
     * World positions become screen positions as position times scale plus offset; blink toggles
     * the quality cross and the lock-on line between frames.
     */
    public void paint(Context context, Canvas canvas, String selectedTrack,
                      MapVector offset, float scale, boolean blink){

        // Old-school radar uses one colour for all three paints whatever the identification.
        if(sRadarType == ASConstants.RADAR_TYPE.OLD_FASHION){
            sTrackPaint.setColor(context.getResources().getColor(R.color.radar_type_old_school));
            sTextPaint.setColor(context.getResources().getColor(R.color.radar_type_old_school));
            sTextInfoPaint.setColor(context.getResources().getColor(R.color.radar_type_old_school));
        } else{

            // The info paint is only recoloured for a friend fighter; for the other identities it
            // keeps its previous colour.
            if(mId == ASConstants.TRACK.UNKNOWN){
                sTrackPaint.setColor(context.getResources().getColor(R.color.unknown));
                sTextPaint.setColor(context.getResources().getColor(R.color.unknown));
            } else if(mId == ASConstants.TRACK.FRIEND){
                sTrackPaint.setColor(context.getResources().getColor(R.color.friend));
                sTextPaint.setColor(context.getResources().getColor(R.color.friend));
            } else if(mId == ASConstants.TRACK.HOSTILE){
                sTrackPaint.setColor(context.getResources().getColor(R.color.hostile));
                sTextPaint.setColor(context.getResources().getColor(R.color.hostile));
            } else if(mId == ASConstants.TRACK.FRIEND_FIGHTER){
                sTrackPaint.setColor(context.getResources().getColor(R.color.friend_fighter));
                sTextPaint.setColor(context.getResources().getColor(R.color.friend_fighter));
                sTextInfoPaint.setColor(context.getResources().getColor(R.color.friend_fighter));
            }

        }

        // Runs after the colour selection so the selected track's label turns white regardless of
        // identity.
        if(mTrackNo.equals(selectedTrack)){
            sTextPaint.setColor(Color.WHITE);
        }

        // Example: world position (100, 50), scale 2, offset (10, 10) gives screen point (210,
        // 110).
        MapVector pos = new MapVector(mAircraft.getPos());
        pos.multi(scale);
        pos.add(offset);

        canvas.drawCircle(pos.xf(), pos.yf(), sTrackSize, sTrackPaint);

        // Draw a heading line unless the aircraft is in state 9
        if(mAircraft.getState() != ASConstants.AIRCRAFT.FINISHED){

        MapVector heading = new MapVector(0, 1);
        heading.setAngDeg(mAircraft.getHeading());
        // Length in world units is 1.2 times the radius divided by scale, plus speed over 20; with
        // radius 14, scale 2 and speed 400 that is 8.4 + 20 = 28.4, or 56.8 px on screen.
        double headingLength = sTrackSize;
        headingLength *= 1.2;
        headingLength /= scale;
        headingLength += (mAircraft.getSpeed() / 20.0);
        heading.setLength(headingLength);
        // Flips the vertical component so the heading is drawn in canvas coordinates, where y
        // grows downward.
        heading.y *= -1;

        MapVector headingEnd = MapVector.add(mAircraft.getPos(), heading);
        headingEnd.multi(scale);
        headingEnd.add(offset);

        // Reuses the direction with length radius divided by scale, so after scaling the line
        // starts exactly on the circle's rim, 14 px out in the example, and ends 56.8 px out.
        heading.setLength(sTrackSize / scale);
        heading.add(mAircraft.getPos());
        heading.multi(scale);
        heading.add(offset);

        canvas.drawLine(heading.xf(), heading.yf(), headingEnd.xf(), headingEnd.yf(), sTrackPaint);

        }

        // Places the track number up and to the right of the circle.
        canvas.drawText(mTrackNo, pos.xf() + (sTrackSize * 0.8f),
                pos.yf() - (sTrackSize * 0.8f), sTextPaint);

        // A track below full quality flashes a cross over its circle as blink alternates.
        if(mQuality < 3 && blink){
            canvas.drawLine(pos.xf() - sTrackSize, pos.yf() - sTrackSize,
                    pos.xf() + sTrackSize, pos.yf() + sTrackSize, sTrackPaint);
            canvas.drawLine(pos.xf() + sTrackSize, pos.yf() - sTrackSize,
                    pos.xf() - sTrackSize, pos.yf() + sTrackSize, sTrackPaint);
        }

        // Stays empty when no case applies, so the final drawText shows nothing.
        String textInfo = "";

        if(sRadarType == ASConstants.RADAR_TYPE.OLD_FASHION){

            // Old school radar shows a short identification for friend and hostile
            if(mId == ASConstants.TRACK.FRIEND){
                textInfo = context.getResources().getString(R.string.old_friend_short);
            } else if(mId == ASConstants.TRACK.HOSTILE){
                textInfo = context.getResources().getString(R.string.old_hostile_short);
            }

        }

        // Check if Track is Friend Fighter
        if(mAircraft.getType() == ASConstants.TRACK.JS39){

            // Engaging, lock-on and fire labels require the target and its track; engaging and
            // lock-on quote the target's track number, and any fighter label overrides the
            // old-school short identification.
            Aircraft a = mAircraft.getTargetAircraft();

            if(getAircraft().getState() == ASConstants.AIRCRAFT.TAKEOFF){
                textInfo = context.getResources().getString(R.string.fighter_takeoff);
            } else if(getAircraft().getState() == ASConstants.AIRCRAFT.CAP){
                textInfo = context.getResources().getString(R.string.fighter_cap);
            } else if(getAircraft().getState() == ASConstants.AIRCRAFT.ENGAGING &&
                    a != null && a.getTrack() != null){
                textInfo = context.getResources().getString(R.string.fighter_engaging,
                        a.getTrack().getTrackNo());
            }
            else if(getAircraft().getState() == ASConstants.AIRCRAFT.LOCKON &&
                    a != null && a.getTrack() != null){
                textInfo = context.getResources().getString(R.string.fighter_lock_on,
                        a.getTrack().getTrackNo());
            }
            else if(getAircraft().getState() == ASConstants.AIRCRAFT.FIRE &&
                    a != null && a.getTrack() != null){
                textInfo = context.getResources().getString(R.string.fighter_missile_in_flight);
            }
            else if(getAircraft().getState() == ASConstants.AIRCRAFT.MISSILE_MESSAGE){
                textInfo = context.getResources().getString(R.string.fighter_splash_one);
            }
            else if(getAircraft().getState() == ASConstants.AIRCRAFT.RTB){
                textInfo = context.getResources().getString(R.string.fighter_rtb);
            }
            else if(getAircraft().getState() == ASConstants.AIRCRAFT.LANDING){
                textInfo = context.getResources().getString(R.string.fighter_landing);
            }

        }

        // Info label sits below and to the right of the circle.
        canvas.drawText(textInfo,
                pos.xf() + (sTrackSize * 1.2f), pos.yf() + (sTrackSize * 0.8f), sTextInfoPaint);


        // If Track is Friend Fighter in state of lockon, draw a line towards target
        // aircraft.
        if(mAircraft.getType() == ASConstants.TRACK.JS39 &&
                sRadarType == ASConstants.RADAR_TYPE.MODERN){

            Aircraft a = mAircraft.getTargetAircraft();
            if((getAircraft().getState() == ASConstants.AIRCRAFT.LOCKON ||
                    getAircraft().getState() == ASConstants.AIRCRAFT.FIRE)
                    && a != null && a.getTrack() != null) {

                MapVector targetPos = new MapVector(a.getPos());
                targetPos.multi(scale);
                targetPos.add(offset);

                // The lock-on line blinks, while during missile flight it is drawn steadily.
                if(getAircraft().getState() == ASConstants.AIRCRAFT.LOCKON && blink) {
                    canvas.drawLine(pos.xf(), pos.yf(), targetPos.xf(), targetPos.yf(), sLockOnPaint);
                }

                // If missile in flight draw a point representing missile
                if(getAircraft().getState() == ASConstants.AIRCRAFT.FIRE &&
                        getAircraft().getMissilePos() != null){

                    MapVector missilePos = new MapVector(mAircraft.getMissilePos());
                    missilePos.multi(scale);
                    missilePos.add(offset);

                    canvas.drawLine(pos.xf(), pos.yf(), targetPos.xf(), targetPos.yf(), sLockOnPaint);
                    // The point's size comes from the missile paint's stroke width, 3 times the
                    // screen factor.
                    canvas.drawPoint(missilePos.xf(), missilePos.yf(), sMissilePaint);


                }

            }

        }



    }



}
