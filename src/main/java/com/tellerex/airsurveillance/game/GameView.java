/*
 * A custom Android view that runs an air-surveillance game and uses each draw() call as one game
 * tick. Each tick eases the zoom, paints the sea, island, radar, aircraft silhouettes, plots and
 * tracks. While the game is ACTIVE the same tick also moves aircraft, drops those that leave radar
 * range, spawns new ones on an interval that shrinks over time, manages friendly fighters, and
 * scores aircraft over the island or ends the game. Touch input pans and pinch-zooms through
 * mCenter and mZoomLevel, and a plain tap creates or hooks the track of the nearest aircraft. The
 * game starts only after the first layout, once the view's size is known, and results reach the
 * host through the listener interfaces.
 */
package com.tellerex.airsurveillance.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tellerex.airsurveillance.ASConstants;
import com.tellerex.airsurveillance.Appdata;
import com.tellerex.airsurveillance.R;
import com.tellerex.airsurveillance.aircraft.Aircraft;
import com.tellerex.airsurveillance.aircraft.AttackAircraft;
import com.tellerex.airsurveillance.aircraft.FighterAircraft;
import com.tellerex.airsurveillance.aircraft.HostileFighter;
import com.tellerex.airsurveillance.aircraft.JetAirliner;
import com.tellerex.airsurveillance.aircraft.SmallAircraft;
import com.tellerex.airsurveillance.aircraft.Track;
import com.tellerex.airsurveillance.aircraft.TurboPropAirliner;
import com.tellerex.airsurveillance.map.Island;
import com.tellerex.airsurveillance.map.MapVector;
import com.tellerex.airsurveillance.map.Radar;

import java.util.ArrayList;

public class GameView extends View {

    private static final String TAG = "GameView";


    // Game states
    protected static final int INITIATE = 0;
    protected static final int ACTIVE = 1;
    protected static final int GAMEOVER = 2;
    /**
     * Holds INITIATE, ACTIVE or GAMEOVER; init sets INITIATE, startGame sets ACTIVE, and gameOver
     * sets GAMEOVER.
     */
    protected int mGameState;
    /**
     * When true, draw returns right after super.draw. Because the simulation runs inside draw,
     * this also pauses the game.
     */
    protected boolean mDoNotDraw = false;
    /**
     * Static, so every instance shares it. It is reread in init and changeRadarType, picks the
     * colour palette, and decides whether silhouettes are drawn.
     */
    private static int sRadarType;
    /**
     * Wall-clock milliseconds set in startGame. It drives both the spawn-interval tiers and the
     * delay before the first help text.
     */
    protected long mGameStartTime;

    // Game objects
    protected Radar mRadar;
    private Island mIsland;

    /**
     * Every fighter is also added to mAircraft, which updates and paints it. This list is used
     * only to count fighters and choose engagers.
     */
    private ArrayList<FighterAircraft> mFighterAircraft;
    /**
     * Fighter creation has two phases: when a fighter is allowed, a random time is scheduled and
     * this flag is set. The fighter is built on the first tick after that time.
     */
    private boolean mCreateFighter;
    private long mCreateNextFighterTime;
    protected ArrayList<Aircraft> mAircraft;
    /**
     * The aircraft that ended the game; its history path and a blinking circle are drawn while
     * GAMEOVER.
     */
    private Aircraft mGameOverAircraft;
    private long mTimeStamp;
    /**
     * Track number of the selected track, passed to Track.paint on every frame; null means no
     * track is selected.
     */
    private String mHookedTrackNo;
    /**
     * The help flow advances in order: TRACK_SHOW waits 5 s, then shows the track hint and moves
     * to TRACK_HIDE. The first new track then moves to ID_SHOW, which 3 s later shows the identity
     * hint (ID_HIDE) or finishes (INACTIVE).
     */
    private static final int HELP_TEXT_INITIATE = 0;
    private static final int HELP_TEXT_TRACK_SHOW = 1;
    private static final int HELP_TEXT_TRACK_HIDE = 2;
    private static final int HELP_TEXT_ID_SHOW = 3;
    private static final int HELP_TEXT_ID_HIDE = 4;
    private static final int HELP_TEXT_INACTIVE = 5;
    /**
     * The first track created while the track hint is pending or shown; its id is compared with
     * the aircraft's identity to decide whether the identity hint is needed.
     */
    private Track mHelpTextTrack;
    /**
     * Time when mHelpTextTrack was created; the identity hint check starts counting from it.
     */
    private long mHelpTextTriggerTime;
    private final long HELP_TEXT_CREATE_TRACK_TRIGGER_TIME = 5000;
    private final long HELP_TEXT_SET_ID_TRIGGER_TIME = 3000;
    private int mHelpTextState;
    /**
     * Starts at 5000, so the first spawn comes 5 s after startGame. After each spawn draw resets
     * it to the 8, 6, 4 or 2 s tier.
     */
    protected long mAddAircraftInterval;
    protected long mLatestAircraftAdded;

    // Graphic parameters
    private AddScoreListener mAddScoreListener;
    /**
     * Pixels per map unit. For a 1080 px wide view, startGame computes 1080*5/12 = 450 px of radar
     * radius, and 450/500 gives 0.9.
     */
    protected float mScreenFactor;
    /**
     * mZoomLevel is the target zoom, and mCurrentZoom is the zoom actually used for painting and
     * hit-testing. updateCurrentZoom moves mCurrentZoom toward the target by 0.1 per frame.
     */
    protected float mCurrentZoom;
    protected float mZoomLevel;
    /**
     * Toggled by flashing(); tracks and the game-over circle use it to blink.
     */
    protected boolean mFlashing;
    private Vibrator mVibrator;
    protected Paint seaPaint;
    protected Paint gameOverTextPaint;
    protected Paint gameOverCirclePaint;
    protected Paint mTextPaint;

    // Map position and touch handling
    protected MapVector mCenter;
    /**
     * Finger positions at the moment a pinch starts; every later move measures its zoom against
     * their distance.
     */
    private MapVector mTouchPosition1;
    private MapVector mTouchPosition2;
    /**
     * Previous single-finger position or pinch midpoint, used to compute the pan delta. It is null
     * after a lift, so the next move only re-anchors instead of jumping.
     */
    private MapVector mMovePosition;
    /**
     * Tap radius in pixels, width/16 with integer division; a 1080 px view gives 67.
     */
    private double mClickSensitivity;
    private boolean mMultiTouch;
    /**
     * Stays true from the first extra pointer until the next ACTION_DOWN, so lifting fingers after
     * a pinch is never treated as a tap.
     */
    private boolean mPinched;
    /**
     * Zoom at the start of the current pinch; pinch distance changes are added to this baseline.
     */
    private float mSaveZoomLevel;

    // Help features
    private Drawable mHelpAircraftImage;
    private Drawable mHelpAircraftC172Image;
    /**
     * Cleared once the silhouettes begin to fade. After that, a tap no longer extends their
     * display time.
     */
    private boolean mDrawHelpAircraft;
    private final long HELP_AIRCRAFT_COUNTDOWN = 2000;
    /**
     * Silhouettes are shown until this time. They fade out over the final HELP_AIRCRAFT_COUNTDOWN
     * milliseconds.
     */
    private long mHelpAircraftTimer;
    /**
     * Half the side length, in pixels, of each silhouette's square bounds.
     */
    private int mHelpAircraftSize;

    // Connection to activity
    private OnHookedTrackListener mOnHookedTrackListener;
    public interface OnHookedTrackListener{
        /**
         * Receives the selected track. It receives null when a tap hits no aircraft or when the
         * game-ending aircraft had no track.
         */
        void hookedTrack(Track track);
    }
    public void setOnHookedTrackListener(OnHookedTrackListener listener){
        mOnHookedTrackListener = listener;
    }

    private OnGameOverListener mOnGameOverListener;
    public interface OnGameOverListener{
        void gameOver(String gameOverText);
    }
    public void setOnGameOverListener(OnGameOverListener listener){
        mOnGameOverListener = listener;
    }

    public interface AddScoreListener{
        /**
         * Called with 1 for each newly created track and with 5 for each correctly identified
         * aircraft that reaches the island.
         */
        void addScore(int score);
    }
    public void setAddScoreListener(AddScoreListener listener){
        mAddScoreListener = listener;
    }

    private HelpTextListener mHelpTextListener;
    public interface HelpTextListener{
        /**
         * show is true for a new hint; false asks the host to remove the current message.
         */
        void handleHelpText(String message, boolean show);
    }
    public void setHelpTextListener(HelpTextListener listener){
        mHelpTextListener = listener;
    }


    public GameView(Context context) {
        super(context);

        init(context);
    }

    public GameView(Context context, AttributeSet attr) {
        super(context, attr);

        init(context);
    }

    /**
     * Sets defaults only; radar, island and the aircraft list do not exist until startGame runs
     * after layout.
     */
    protected void init(Context context){

        sRadarType = Appdata.getRadarType(getContext());
        mGameState = INITIATE;
        mScreenFactor = 1;  // References the relation between the pixel dimensions of the screen and the radar range circle
        mCurrentZoom = 1;
        mZoomLevel = 1;
        mCenter = new MapVector();     // Center of the radar, relative to the view
        mMultiTouch = false;


        mTouchPosition1 = new MapVector();
        mTouchPosition2 = new MapVector();
        mMovePosition = new MapVector();

        mSaveZoomLevel = mZoomLevel;

        setColor();               // Colors are set according to appdata

        mHookedTrackNo = null;

        // Called again in startGame with the computed screen factor once the width is known.
        Track.initTrack(context, 500);

        mAddAircraftInterval = 5000;
        mFlashing = false;

        // Help features
        mHelpAircraftImage = context.getResources().getDrawable(R.drawable.aircraft_img);
        mHelpAircraftC172Image = context.getResources().getDrawable(R.drawable.aircraft_c172_img);
        mDrawHelpAircraft = false;
        mHelpAircraftSize = 20;
        mHelpAircraftTimer = 0;
        mHelpTextState = HELP_TEXT_INITIATE;
        mHelpTextTriggerTime = 0;
        mHelpTextTrack = null;


        mFighterAircraft = new ArrayList<FighterAircraft>();
        mCreateNextFighterTime = 0;
        mCreateFighter = false;
        mTimeStamp = 0;

        // Prepare for vibration
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Start the game once the view has been laid out and its size is known
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes startGame run once. Otherwise every later
                // layout pass would restart the game.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startGame();
            }
        });
    }


    /**
     * Rebuilds all four paints. The MODERN radar type uses the sea colour with black text; any
     * other type uses a black sea with the radar_type_old_school colour.
     */
    private void setColor(){
        seaPaint = new Paint();
        seaPaint.setStyle(Paint.Style.FILL);
        seaPaint.setAntiAlias(true);

        gameOverTextPaint = new Paint();
        gameOverTextPaint.setAntiAlias(true);
        gameOverTextPaint.setTextSize(100);
        gameOverTextPaint.setStrokeWidth(5);
        gameOverTextPaint.setTextAlign(Paint.Align.CENTER);
        gameOverTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        gameOverCirclePaint = new Paint();
        gameOverCirclePaint.setColor(Color.RED);
        gameOverCirclePaint.setAntiAlias(true);
        gameOverCirclePaint.setStyle(Paint.Style.STROKE);
        gameOverCirclePaint.setStrokeWidth(3);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextSize(24);

        if(sRadarType == ASConstants.RADAR_TYPE.MODERN) {
            seaPaint.setColor(getResources().getColor(R.color.sea));

            gameOverTextPaint.setColor(Color.BLACK);
            mTextPaint.setColor(Color.BLACK);

        } else {
            seaPaint.setColor(Color.BLACK);

            gameOverTextPaint.setColor(
                    getResources().getColor(R.color.radar_type_old_school));
            mTextPaint.setColor(
                    getResources().getColor(R.color.radar_type_old_school));
        }
    }


    /**
     * Applies a changed radar type to this view, to the radar and island if startGame has created
     * them, and to the static Aircraft and Track colours.
     */
    public void changeRadarType(){
        sRadarType = Appdata.getRadarType(getContext());

        setColor();

        if(mRadar != null) mRadar.setColor(getContext());
        if(mIsland != null) mIsland.setColor(getContext());
        Aircraft.setColor(getContext());
        Track.setColor(getContext());
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {


        final int action = event.getActionMasked();
        final int pointerCount = event.getPointerCount();


        switch(action) {
            case MotionEvent.ACTION_DOWN: {
                // Anchors the pan at the first finger and clears the pinch flag for the new
                // gesture.
                mMovePosition = new MapVector(event.getX(), event.getY());
                mPinched = false;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {

                // A tap counts only on the final lift of a gesture that never had a second
                // pointer; ACTION_POINTER_UP never selects.
                if(action == MotionEvent.ACTION_UP && !mMultiTouch && !mPinched){
                    final float x = event.getX();
                    final float y = event.getY();

                    MapVector touch = new MapVector(x, y);

                    touchOnMap(touch);
                }

                mMultiTouch = false;
                // Stores the zoom reached, so the next pinch continues from it instead of from the
                // older baseline.
                mSaveZoomLevel = mCurrentZoom;

                mMovePosition = null;

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN:{

                mPinched = true;
                // Only the first extra pointer records the baseline; a third finger does not
                // restart the pinch measurement.
                if(!mMultiTouch){

                    mMultiTouch = true;

                    mTouchPosition1.x = event.getX();
                    mTouchPosition1.y = event.getY();

                    mTouchPosition2.x = event.getX(1);
                    mTouchPosition2.y = event.getY(1);

                }

                // Clearing the anchor lets the fall-through pass below set the midpoint as the new
                // anchor without panning.
                mMovePosition = null;

                // Falls through to the move handling
            }

            case MotionEvent.ACTION_MOVE: {

                MapVector movePosition1;
                MapVector movePosition2;
                MapVector diffEndPositionOldPosition;
                MapVector center = null;

                movePosition1 = new MapVector(event.getX(), event.getY());


                // Zoom and create new center
                if(mMultiTouch && pointerCount > 1){

                    movePosition2 = new MapVector(event.getX(1), event.getY(1));

                    double oldDistance = mTouchPosition1.dist(mTouchPosition2);
                    double newDistance = movePosition1.dist(movePosition2);
                    double distanceDiff = newDistance - oldDistance;

                    // Zoom
                    distanceDiff *= mScreenFactor;
                    mZoomLevel = (float)(mSaveZoomLevel + distanceDiff / 700);
                    mCurrentZoom = (float)(mSaveZoomLevel + distanceDiff / 700);

                    zoomLimit();

                    // New center
                    diffEndPositionOldPosition = MapVector.sub(movePosition2, movePosition1);
                    diffEndPositionOldPosition.setLength(diffEndPositionOldPosition.getLength() / 2);
                    center = MapVector.add(movePosition1, diffEndPositionOldPosition);

                }

                // Move center
                if(mMovePosition != null){

                    // Pans by how far the pinch midpoint, or the single finger, moved since the
                    // previous event.
                    if(mMultiTouch && center != null){
                        diffEndPositionOldPosition = MapVector.sub(center, mMovePosition);
                    }
                    else{diffEndPositionOldPosition = MapVector.sub(movePosition1, mMovePosition); }

                    mCenter.add(diffEndPositionOldPosition);
                }

                if(mMultiTouch && center != null){
                    mMovePosition = new MapVector(center);
                }
                else { mMovePosition = new MapVector(movePosition1); }

                // Runs even when only the anchor changed, keeping mCenter inside the allowed band.
                moveLimit();

            }


        }
        return true;
    }


    /** Called when the view should render its content. */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if(mDoNotDraw) {
            return;
        }

        // The zoom is eased before anything is painted, so every layer uses the same mCurrentZoom.
        updateCurrentZoom();

        // Draw sea
        canvas.drawRect(0, 0, getWidth(), getHeight(), seaPaint);


        // Draw island
        if (mIsland != null)  mIsland.paint(canvas, mCenter, mCurrentZoom);


        // Draw Radar line
        if (mRadar != null) {
            mRadar.paintRadarSymbol(canvas, mCenter, mCurrentZoom);
        }


        // Silhouettes appear only with the MODERN radar type, and only during game over or until
        // mHelpAircraftTimer expires. Before startGame the timer is 0 and the state is INITIATE,
        // so mAircraft is never read while null.
        if(sRadarType == ASConstants.RADAR_TYPE.MODERN &&
                (mGameState == GAMEOVER || mHelpAircraftTimer > System.currentTimeMillis())){
            setHelpAircraftAlpha();

            for(int i = mAircraft.size() - 1; i >= 0; i--){

                if(mAircraft.get(i).isOnRadar()){
                    drawHelpAircraft(canvas, mAircraft.get(i));
                }

            }
        }


        // Draw aircraft history path
        if(mGameState == GAMEOVER && mGameOverAircraft != null){
            mGameOverAircraft.paintHistoryPath(canvas, mCenter, mCurrentZoom);
        }


        // Update aircraft & Remove aircraft from list if outside the radar
        if(mGameState == ACTIVE) {
            // Iterates backwards so that removing index i does not skip the next aircraft.
            for (int i = mAircraft.size() - 1; i >= 0; i--) {

                mAircraft.get(i).update();

                if (mRadar.checkOutsideRadar(mAircraft.get(i))) {
                    mAircraft.remove(i);
                }

            }
        }

        // Draw radar and plots
        if(mRadar != null) {
            // After game over the radar stops updating but its existing plots are still painted.
            if(mGameState == ACTIVE) mRadar.update(mAircraft);

            mRadar.paintRadarPlots(canvas, mCenter, mCurrentZoom, true);
        }

        // Draw tracks
        if(mAircraft != null) {
            for (int i = 0; i < mAircraft.size(); i++) {

                Track track = mAircraft.get(i).getTrack();

                if (track != null) {
                    track.paint(getContext(), canvas, mHookedTrackNo, mCenter, mCurrentZoom, mFlashing);
                }
            }
        }


        long currentTime = System.currentTimeMillis();

        if(mGameState == ACTIVE){

            // Each spawn picks the interval for the next one from the elapsed time: under 3 min 8
            // s, then 6 s, 4 s, and 2 s after 9 min. Example: a spawn at minute 4 sets 6000 ms.
            if(currentTime > mLatestAircraftAdded + mAddAircraftInterval){
                createNewAircraft();


                if(currentTime > mGameStartTime + 9*60*1000){
                    mAddAircraftInterval = 2 * 1000;
                }
                else if(currentTime > mGameStartTime + 6*60*1000){
                    mAddAircraftInterval = 4 * 1000;
                }
                else if(currentTime > mGameStartTime + 3*60*1000){
                    mAddAircraftInterval = 6 * 1000;
                }
                else{
                    mAddAircraftInterval = 8 * 1000;
                }

            }
        }


        if(mGameState == ACTIVE) {
            checkFighters();
        }


        // Check for aircraft entering island
        if(mGameState == ACTIVE) {
            for (int i = 0; i < mAircraft.size(); i++) {
                // The inside-island flag is also what checkFighters uses to decide which hostiles
                // fighters may engage.
                if(mIsland.inside(mAircraft.get(i).getPos())){
                    mAircraft.get(i).setInsideIsland(true);
                    // An aircraft scores 5 only once, and only if it has a track whose id equals
                    // its identity. An untracked or misidentified aircraft ends the game unless
                    // its state is 9, and only the first such aircraft of a frame is reported.
                    if(mAircraft.get(i).getTrack() != null &&
                            mAircraft.get(i).getTrack().getId() == mAircraft.get(i).getIdentity()){
                        if(!mAircraft.get(i).isScore()){
                            mAircraft.get(i).setScore(true);
                            if(mAddScoreListener != null){
                                mAddScoreListener.addScore(5);
                            }
                        }
                    }
                    else if(mAircraft.get(i).getState() != ASConstants.AIRCRAFT.FINISHED && mGameState == ACTIVE) {
                        gameOver(mAircraft.get(i));
                    }
                }
                else{
                    mAircraft.get(i).setInsideIsland(false);
                }
            }
        }


        // Draw game over circle
        if(mGameState == GAMEOVER && mGameOverAircraft != null && mFlashing){
            // Map positions become screen pixels as pos*zoom + center, the same transform used for
            // silhouettes and taps.
            canvas.drawCircle(mGameOverAircraft.getPos().xf()*mCurrentZoom + mCenter.xf(),
                    mGameOverAircraft.getPos().yf()*mCurrentZoom + mCenter.yf(),
                    50,
                    gameOverCirclePaint);
        }


        // Help messages
        if(mHelpTextState < HELP_TEXT_INACTIVE & mGameState == ACTIVE){

            // The track hint fires once, 5 s after start, and advances the state to TRACK_HIDE so
            // it is not sent again.
            if(mHelpTextState == HELP_TEXT_TRACK_SHOW &&
                    mGameStartTime + HELP_TEXT_CREATE_TRACK_TRIGGER_TIME < System.currentTimeMillis()){
                if(mHelpTextListener != null) {
                    mHelpTextListener.handleHelpText(getContext().getString(R.string.help_text_track),
                            true);
                }
                mHelpTextState++;
            }

            // Three seconds after the first track is created, the identity hint is shown only if
            // that track's id still differs from its aircraft's identity; otherwise the help flow
            // ends.
            if(mHelpTextState == HELP_TEXT_ID_SHOW &&
                    mHelpTextTriggerTime + HELP_TEXT_SET_ID_TRIGGER_TIME < System.currentTimeMillis()){

                if(mHelpTextTrack != null &&
                        mHelpTextTrack.getId() != mHelpTextTrack.getAircraft().getIdentity()){
                    if(mHelpTextListener != null){
                        mHelpTextListener.handleHelpText(getContext().getString(R.string.help_text_id),
                                true);
                    }
                    mHelpTextState = HELP_TEXT_ID_HIDE;
                }
                else{
                    mHelpTextState = HELP_TEXT_INACTIVE;
                }

            }

        }


    }



    // Prepare game
    public void startGame(){

            // Puts the radar origin in the view's centre; map positions are offsets from mCenter.
            mCenter.x = getWidth() / 2;
            mCenter.y = getHeight() / 2;

            mClickSensitivity = getWidth() / 16;

            // Worked example for a 1080 px wide view: radius 450, screen factor 0.9,
            // mHelpAircraftSize 18, and mClickSensitivity 67.
            mScreenFactor = (float)(getWidth() * 5 / 12) / 500; // Pixels per map unit, radar range is 500
            float radius = getWidth() * 5 / 12;

            mHelpAircraftSize = (int)(radius/25d);

            mRadar = new Radar(0, 0, radius, getContext(), 0.15d);
            mIsland = new Island(0, 0, mScreenFactor, getContext());
            Aircraft.initAircraft(getContext(), mScreenFactor, radius);

            mAircraft = new ArrayList<Aircraft>();

            // ACTIVE must be set before the spawn loop, because createNewAircraft returns early in
            // any other state.
            mGameState = ACTIVE;


            for(int i = 0; i < 10; i++){
                createNewAircraft();
            }

            Track.initTrack(getContext(), mScreenFactor);

            // Fighter aircraft
            mFighterAircraft = new ArrayList<FighterAircraft>();
            mCreateNextFighterTime = 0;
            mCreateFighter = false;

            mHookedTrackNo = null;

            mGameStartTime = System.currentTimeMillis();
            // Silhouettes show for 30 s at the start, fading during the last 2 s unless a tap
            // shortens this.
            mHelpAircraftTimer = System.currentTimeMillis() + 30 * 1000;
            mDrawHelpAircraft = true;
            mHelpTextState = HELP_TEXT_TRACK_SHOW;
            mHelpTextTrack = null;



    }

    /**
     * Builds the game-over message and selects the failing aircraft's track so it is highlighted.
     * It then switches to GAMEOVER, informs both listeners and vibrates for 500 ms. The aircraft's
     * type and identity index the ASConstants.TRACK.TYPE and ID tables.
     */
    public void gameOver(Aircraft aircraft){

        mGameOverAircraft = aircraft;
        String gameOverText;
        final Track track = mGameOverAircraft.getTrack();
        String aircraftDescription;

        // An empty callsign selects the message variant that names only the aircraft type.
        if(mGameOverAircraft.getCallsign().equals("")){
            aircraftDescription = getResources().getString(R.string.message_aircraft_no_callsign,
                    ASConstants.TRACK.TYPE[mGameOverAircraft.getType()]);
        }
        else {
            aircraftDescription = getResources().getString(R.string.message_aircraft_with_callsign,
                    mGameOverAircraft.getCallsign(),
                    ASConstants.TRACK.TYPE[mGameOverAircraft.getType()]);
        }

        // A tracked aircraft means it was misidentified, so the message gives its true identity;
        // an untracked one is reported as undetected.
        if(track != null){
            mHookedTrackNo = track.getTrackNo();
            gameOverText = getResources().getString(R.string.message_aircraft_wrong_id,
                    aircraftDescription,
                    ASConstants.TRACK.ID[mGameOverAircraft.getIdentity()]);
        }
        else{
            mHookedTrackNo = null;
            gameOverText = getResources().getString(R.string.message_aircraft_undetected,
                    aircraftDescription);
        }

        if(mOnHookedTrackListener != null){
            mOnHookedTrackListener.hookedTrack(track);
        }

        mGameState = GAMEOVER;

        if(mOnGameOverListener != null){
            mOnGameOverListener.gameOver(gameOverText);
        }

        mVibrator.vibrate(500);
    }


    /**
     * Selects the nearest candidate aircraft within mClickSensitivity pixels. Candidates are
     * aircraft on radar or already tracked. The touch is made relative to mCenter and compared
     * with each aircraft's position scaled by the current zoom.
     */
    private void touchOnMap(MapVector touchPosition){


        if(mGameState == ACTIVE) {


            MapVector aircraftPos;
            double distFromTouch;
            // Starting at 1000 px means aircraft farther than that are never chosen, although the
            // click-sensitivity test below is usually stricter.
            double closestAircraft = 1000;
            int indexClosestAircraft = -1;

            touchPosition.sub(mCenter);


            // Loop through aircraft and find closest one to touch
            for (int i = 0; i < mAircraft.size(); i++) {
                if (mAircraft.get(i).isOnRadar() || mAircraft.get(i).getTrack() != null) {
                    aircraftPos = new MapVector(mAircraft.get(i).getPos());
                    aircraftPos.multi(mCurrentZoom);
                    distFromTouch = aircraftPos.dist(touchPosition);


                    if (distFromTouch < closestAircraft) {
                        indexClosestAircraft = i;
                        closestAircraft = distFromTouch;
                    }
                }
            }

            // Hook or create a track if touch is close to any aircraft
            mHookedTrackNo = null;
            Track track = null;

            if(indexClosestAircraft >= 0 && closestAircraft < mClickSensitivity) {

                track = mAircraft.get(indexClosestAircraft).getTrack();

                // An aircraft without a track gets a new one, which is selected at once and scores
                // 1.
                if (track == null) {

                    track = new Track(mAircraft.get(indexClosestAircraft));
                    mAircraft.get(indexClosestAircraft).setTrack(track);
                    mHookedTrackNo = track.getTrackNo();
                    if(mAddScoreListener != null) mAddScoreListener.addScore(1);

                    // Show tip
                    if(mHelpTextTrack == null){ // Only show once
                        if(mHelpTextState == HELP_TEXT_TRACK_SHOW){
                            mHelpTextTriggerTime = System.currentTimeMillis();
                            mHelpTextState = HELP_TEXT_ID_SHOW;
                            mHelpTextTrack = track;
                        }
                        else if(mHelpTextState == HELP_TEXT_TRACK_HIDE){
                            mHelpTextTriggerTime = System.currentTimeMillis();
                            mHelpTextState = HELP_TEXT_ID_SHOW;
                            mHelpTextTrack = track;
                            if(mHelpTextListener != null){
                                mHelpTextListener.handleHelpText("Remove message", false);
                            }
                        }
                    }
                }

                else { mHookedTrackNo = track.getTrackNo(); }

                // Reset help aircraft timer
                if(mDrawHelpAircraft && mHelpAircraftTimer + HELP_AIRCRAFT_COUNTDOWN >
                        System.currentTimeMillis()){

                    // Only restore if not yet faded out
                    mHelpAircraftTimer = System.currentTimeMillis() + HELP_AIRCRAFT_COUNTDOWN;
                }
            }


            if(mOnHookedTrackListener != null){
                mOnHookedTrackListener.hookedTrack(track);
            }

        }

    }


    /**
     * Spawns one aircraft on the radar-range circle at a random angle, heading toward the centre.
     * The type is 12% small, 18% turboprop, 30% jet, 20% attack and 20% hostile fighter. The
     * aircraft is then passed to moveToMaxRange with the radar.
     */
    public void createNewAircraft(){

        if(mGameState != ACTIVE){
            return;
        }

        Aircraft aircraft;


        double posRadius = mRadar.getRange();

        double posAngle = Math.random()* Math.PI * 2;
        double posX = posRadius * Math.sin(posAngle);
        double posY = -posRadius * Math.cos(posAngle);

        // Degrees are truncated to an integer, and the heading is the spawn bearing reversed.
        // Example: angle 90° puts the aircraft at (r, 0), and the heading of -90 becomes 270,
        // pointing back toward the origin.
        double heading = (int)(posAngle/Math.PI*180) - 180;



        if(heading < 0){
            heading += 360;
        }

        double rand = Math.random();

        if(rand < 0.12){
            aircraft = new SmallAircraft(posX, posY, heading);
        }
        else if(rand < 0.30){
            aircraft = new TurboPropAirliner(posX, posY, heading);
        }
        else if(rand < 0.60){
            aircraft = new JetAirliner(posX, posY, heading);
        }
        else if(rand < 0.80){
            aircraft = new AttackAircraft(posX, posY, heading);
        }
        else {
            aircraft = new HostileFighter(posX, posY, heading);
        }

        aircraft.moveToMaxRange(mRadar);

        mAircraft.add(aircraft);
        mLatestAircraftAdded = System.currentTimeMillis();

    }


    /**
     * Runs every ACTIVE tick. Steps: cap fighters by the number of tracks the player marked
     * HOSTILE, schedule or build a fighter when under the cap, drop FINISHED fighters from the
     * fighter list, and send CAP fighters after hostiles over the island.
     */
    private void checkFighters(){

        int fightersAllowed;
        int hostileCounter = 0;

        for(int i = 0; i < mAircraft.size(); i++){
            if(mAircraft.get(i).getTrack() != null &&
                    mAircraft.get(i).getTrack().getId() == ASConstants.TRACK.HOSTILE){
                hostileCounter++;
            }
        }

        // The cap is 0 hostile tracks → 0 fighters, 1–4 → 1, 5–9 → 2, and 10 or more → 3. Fighters
        // returning to base do not count toward it.
        if(hostileCounter == 0){
            fightersAllowed = 0;
        }
        else if(hostileCounter < 5){
            fightersAllowed = 1;
        }
        else if(hostileCounter < 10){
            fightersAllowed = 2;
        }
        else{
            fightersAllowed = 3;
        }


        int fighterCounter = 0;

        for(int i = 0; i < mFighterAircraft.size(); i++){
            if(mFighterAircraft.get(i).getState() != ASConstants.AIRCRAFT.RTB){
                fighterCounter++;
            }
        }


        if(!mCreateFighter && fighterCounter < fightersAllowed &&
                mCreateNextFighterTime < System.currentTimeMillis()){

            // The next fighter appears 5 to 15 s after the cap first allows one.
            mCreateNextFighterTime = System.currentTimeMillis() + 5000 + (int)(Math.random() * 10000);
            mCreateFighter = true;
        }
        else if(mCreateFighter && mCreateNextFighterTime < System.currentTimeMillis()){
            createNewFighter();
        }


        // Remove landed aircraft from fighter list
        for(int i = mFighterAircraft.size() - 1; i >= 0; i--){
            if(mFighterAircraft.get(i).getState() == ASConstants.AIRCRAFT.FINISHED){
                mFighterAircraft.remove(i);
            }
        }


        // Engaging
        for (Aircraft aircraft: mAircraft) {
            // Engagement uses the aircraft's true identity, not the player's track id. It still
            // requires a track, position inside the island, not already engaged, and not FINISHED.
            if (aircraft.getTrack() != null && aircraft.getIdentity() == ASConstants.TRACK.HOSTILE &&
                    aircraft.isInsideIsland() & !aircraft.isEngaged() &&
                    aircraft.getState() != ASConstants.AIRCRAFT.FINISHED){
                FighterAircraft closestAircraft = null;
                double shortestDistance = 10000;
                // Picks the nearest fighter in CAP state. If none is in CAP, the hostile waits for
                // a later tick.
                for (FighterAircraft fighterAircraft: mFighterAircraft) {
                    if(fighterAircraft.getState() == ASConstants.AIRCRAFT.CAP &&
                            fighterAircraft.getPos().dist(aircraft.getPos())  < shortestDistance){
                        closestAircraft = fighterAircraft;
                        shortestDistance = fighterAircraft.getPos().dist(aircraft.getPos());
                    }
                }

                if(closestAircraft != null){
                    closestAircraft.engageAircraft(aircraft);
                }
            }
        }


    }

    /**
     * The new fighter goes into both lists; clearing mCreateFighter lets checkFighters schedule
     * the next one.
     */
    public void createNewFighter(){

        FighterAircraft aircraft = new FighterAircraft(mAircraft, 8, 3);
        mFighterAircraft.add(aircraft);
        mAircraft.add(aircraft);

        mCreateFighter = false;
    }


    /**
     * Moves the shown zoom 0.1 per frame toward the target and snaps once within 0.1. Example:
     * going from 1 to 1.4 takes about four frames.
     */
    private void updateCurrentZoom(){

        if(mCurrentZoom < mZoomLevel - 0.1f){
            mCurrentZoom += 0.1f;
        }
        else if(mCurrentZoom > mZoomLevel + 0.1f){
            mCurrentZoom -= 0.1f;
        }
        else{
            mCurrentZoom = mZoomLevel;
        }

    }


    /**
     * Cycles the target 1 → 1.4 → 0.65 → 1; any other value, such as one left by a pinch, returns
     * to 1. Only the target changes, and draw eases toward it.
     */
    public void changeZoomLevel() {
        if(mZoomLevel == 1) mZoomLevel = 1.4f;
        else if(mZoomLevel == 1.4f) mZoomLevel = 0.65f;
        else mZoomLevel = 1;
    }

    /**
     * Clamps zoom to 0.4–3 and sets the current zoom as well, so the clamp applies without easing.
     */
    public void zoomLimit(){
        if(mZoomLevel < 0.4f) {
            mZoomLevel = 0.4f;
            mCurrentZoom = 0.4f;
        }
        else if(mZoomLevel > 3) {
            mZoomLevel = 3.0f;
            mCurrentZoom = 3.0f;
        }
    }

    /**
     * Lets the radar centre go at most mRadar.getRange() beyond any edge of the view.
     */
    public void moveLimit(){


        // Limit mRadar edge to displayed area
        if(mCenter.x < -mRadar.getRange()){
            mCenter.x = -mRadar.getRange();
        }
        else if(mCenter.x > getWidth() + mRadar.getRange()){
            mCenter.x = getWidth() + mRadar.getRange();
        }

        if(mCenter.y < -mRadar.getRange()){
            mCenter.y = -mRadar.getRange();
        }
        else if(mCenter.y > getHeight() + mRadar.getRange()){
            mCenter.y = getHeight() + mRadar.getRange();
        }
    }

    public void flashing(){
        mFlashing = !mFlashing;
    }


    /**
     * During the final 2 s before mHelpAircraftTimer, the remaining time is passed to
     * MapVector.map with the ranges 2000→0 and 100→0 to get the alpha. Game over fixes the alpha
     * at 30, and any other case uses 100, on Drawable's 0–255 scale.
     */
    private void setHelpAircraftAlpha(){

        // Fade out if no touch and not gameover
        if(mHelpAircraftTimer - HELP_AIRCRAFT_COUNTDOWN < System.currentTimeMillis() &&
                mGameState != GAMEOVER){

            long currentTime = System.currentTimeMillis();
            int alpha = (int)(MapVector.map(mHelpAircraftTimer - currentTime, HELP_AIRCRAFT_COUNTDOWN, 0, 100, 0));

            mHelpAircraftImage.setAlpha(alpha);
            mHelpAircraftC172Image.setAlpha(alpha);
            mDrawHelpAircraft = false;
        }

        // Fade in GAMEOVER
        else if(mGameState == GAMEOVER){
            mHelpAircraftImage.setAlpha(30);
            mHelpAircraftC172Image.setAlpha(30);
        }

        // Full alpha
        else{
            mHelpAircraftImage.setAlpha(100);
            mHelpAircraftC172Image.setAlpha(100);
        }
    }


    /**
     * Skips FINISHED aircraft, then rotates the canvas by the heading around the aircraft's screen
     * position. A SmallAircraft gets its own image. save and restore keep the rotation from
     * affecting later drawing.
     */
    private void drawHelpAircraft(Canvas canvas, Aircraft aircraft){

        if (mRadar != null) {
            if(aircraft.getState() == ASConstants.AIRCRAFT.FINISHED) return;

            int x = (int) (aircraft.getPos().xf() * mCurrentZoom + mCenter.xf());
            int y = (int) (aircraft.getPos().yf() * mCurrentZoom + mCenter.yf());

            canvas.save();
            canvas.rotate((float) aircraft.getHeading(), x, y);

            Drawable image = aircraft instanceof SmallAircraft ? mHelpAircraftC172Image : mHelpAircraftImage;

            image.setBounds(
                    x - mHelpAircraftSize,
                    y - mHelpAircraftSize,
                    x + mHelpAircraftSize,
                    y + mHelpAircraftSize);
            image.draw(canvas);
            canvas.restore();
        }
    }


    /**
     * Host-facing setters that jump the help flow to a given state.
     */
    public void setHelpTextId(){mHelpTextState = HELP_TEXT_ID_SHOW; }
    public void setHelpTextInactive(){
        mHelpTextState = HELP_TEXT_INACTIVE;
        // Clearing the track does not restart the hints, because touchOnMap only records a new one
        // while the state is TRACK_SHOW or TRACK_HIDE.
        mHelpTextTrack = null;
    }
}
