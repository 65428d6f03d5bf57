/*
 * Runs the radar game screen in landscape: it reads the game level from the launching intent,
 * binds the score, track-detail and identity widgets, and reacts to GameView callbacks for hooked
 * tracks, scoring, help text and game over. Two timers drive it: a background Ticker thread asks
 * GameView to redraw about every 50 ms, and updateTask runs on the main thread every 500 ms.
 * updateTask refreshes the hooked track's details, toggles flashing, and times out the start
 * message and help text. The saved radar type restyles every widget. Try Again may show an
 * interstitial ad, and closing that ad restarts the game.
 */
package com.tellerex.airsurveillance.game;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.tellerex.airsurveillance.ASConstants;
import com.tellerex.airsurveillance.Appdata;
import com.tellerex.airsurveillance.HelpDialog;
import com.tellerex.airsurveillance.R;
import com.tellerex.airsurveillance.SettingsDialog;
import com.tellerex.airsurveillance.aircraft.Track;
import com.tellerex.airsurveillance.highscore.HighScoreDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class GameActivity extends AppCompatActivity {
    private static final String TAG = "GameActivity";
    /**
     * The start message is dropped at the first 500 ms tick more than 5 s after start, or earlier
     * when a track is hooked.
     */
    private final long START_MESSAGE_TIME = 5000;
    /**
     * Each time GameView asks for help text, it stays at most about 15 s before updateTask removes
     * it.
     */
    private final long HELP_TEXT_TIME = 15000;

    /**
     * Extra key shared by newInstance, which writes the level, and onCreate, which reads it back.
     */
    private static final String LEVEL = "level";
    private String mGameLevel;

    private TextView mTitle;
    private TextView mMessage;
    private TextView mHelpText;
    private GameView mGameView;
    private TextView mScoreTextView;
    private TextView mNewHighScore;

    private View mTrackDetails;
    private TextView mTrackNr;
    private TextView mType;
    private TextView mIdentity;
    private TextView mHeading;
    private TextView mSpeed;
    private TextView mAltitude;
    private TextView mCallsign;
    private Button mIdFriend;
    private Button mIdHostile;
    private Button mTryAgain;
    private Drawable mDefaultTryAgainButton;
    private Drawable mDefaultFriendButton;
    private Drawable mDefaultHostileButton;
    private int mScore;
    /**
     * Flipped on every updateTask tick, so the new-high-score banner alternates its look every 500
     * ms.
     */
    private boolean mNewHighScoreFlashing;

    /**
     * Volatile because the main thread writes it in start/stopTicking while the Ticker thread
     * reads it in its loop condition.
     */
    private volatile boolean mRunning = false;
    private Ticker myTicker = new Ticker();

    /**
     * Track selected in GameView; null means the details and change-identity panels are hidden.
     */
    private Track mHookedTrack;

    /**
     * Bound to the looper of the thread that constructs the activity; it schedules updateTask and
     * is cleared in onStop.
     */
    private Handler mHandler = new Handler();
    private int mRadarType;
    private boolean mShowStartMessage;
    private boolean mShowHelpText;
    private long mStartTime;
    private long mStartHelpTextTime;
    private InterstitialAd mInterstitialAd;
    /**
     * Dismissed in onPause when non-null so they do not stay attached to a paused window.
     */
    AlertDialog mDialog1, mDialog2;

    public GameActivity() {
    }

    /**
     * Builds the launch intent with the level under LEVEL; onCreate falls back to NORMAL only when
     * the intent has no extras at all.
     */
    public static Intent newInstance(Context context, String gameLevel) {
        Intent myIntent = new Intent(context, GameActivity.class);
        Bundle args = new Bundle();
        args.putString(LEVEL, gameLevel);
        myIntent.putExtras(args);

        return myIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mGameLevel = extras.getString(LEVEL);
        } else {
            mGameLevel = ASConstants.GAME_LEVEL.NORMAL;
        }

        // Order matters: initVariables binds the views that setListeners, setHookedTrack and
        // changeRadarType all dereference.
        initVariables();

        setListeners();

        // mHookedTrack is null here, so this hides the track-details and change-identity panels at
        // start.
        setHookedTrack();

        // Applies the saved radar style; it also re-runs setHookedTrack because identity colours
        // depend on the radar type.
        changeRadarType();

        // Starts the redraw thread; onDestroy clears the flag that keeps it looping.
        myTicker.startTicking();

        // One ad is loaded up front. After it closes, a fresh one is requested for the next Try
        // Again and the game restarts. A restart therefore happens either directly on the click or
        // only after the ad is dismissed.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed: Ad closed!");
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                restartGame();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first tick comes after 500 ms, and updateTask reposts itself. onStop removes every
        // pending callback, so ticking pauses while the screen is stopped and resumes on the next
        // onStart.
        mHandler.postDelayed(updateTask, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mDialog1 != null)
            mDialog1.dismiss();

        if (mDialog2 != null)
            mDialog2.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Caches the default button backgrounds before any restyling so that changeRadarType can
     * restore them after applying old-style drawables. It also resets score and selection, and
     * sets the start title and message.
     */
    private void initVariables() {
        mGameView = findViewById(R.id.game_view);
        mScoreTextView = findViewById(R.id.score);
        mNewHighScore = findViewById(R.id.new_high_score);

        mTitle = findViewById(R.id.title);
        mMessage = findViewById(R.id.message);
        mHelpText = findViewById(R.id.help_text);
        mRadarType = ASConstants.RADAR_TYPE.MODERN;

        mTrackDetails = findViewById(R.id.track_details);
        mTrackNr = findViewById(R.id.trackno);
        mHeading = findViewById(R.id.heading);
        mSpeed = findViewById(R.id.speed);
        mAltitude = findViewById(R.id.altitude);
        mCallsign = findViewById(R.id.callsign);
        mType = findViewById(R.id.type);
        mIdentity = findViewById(R.id.identity);
        mTryAgain = findViewById(R.id.try_again);
        mDefaultTryAgainButton = mTryAgain.getBackground();
        mIdFriend = findViewById(R.id.friend);
        mDefaultFriendButton = mIdFriend.getBackground();
        mIdHostile = findViewById(R.id.hostile);
        mDefaultHostileButton = mIdHostile.getBackground();

        mHookedTrack = null;

        mScore = 0;
        mNewHighScoreFlashing = false;

        // On HARD the callsign and type rows, including their titles, are hidden, so the player
        // identifies tracks with less information.
        if (mGameLevel.equals(ASConstants.GAME_LEVEL.HARD)) {
            findViewById(R.id.callsign_title).setVisibility(View.GONE);
            mCallsign.setVisibility(View.GONE);
            findViewById(R.id.type_title).setVisibility(View.GONE);
            mType.setVisibility(View.GONE);
        }

        mShowStartMessage = true;
        mStartTime = System.currentTimeMillis();

        mShowHelpText = false;
        mStartHelpTextTime = System.currentTimeMillis();

        // Any level other than NORMAL gets the hard-game texts.
        if (mGameLevel.equals(ASConstants.GAME_LEVEL.NORMAL)) {
            mTitle.setText(R.string.normal_game_capital);
            mMessage.setText(R.string.normal_game_message);
        } else {
            mTitle.setText(R.string.hard_game_capital);
            mMessage.setText(R.string.hard_game_message);
        }

        // The animation only drives alpha, so the views are made VISIBLE right after it starts.
        fadeInTitleAndMessage( 1000);

        mTitle.setVisibility(View.VISIBLE);
        mMessage.setVisibility(View.VISIBLE);
        // Help text starts hidden; mShowHelpText is false, so updateTask will not time it out
        // until GameView asks for it.
        mHelpText.setVisibility(View.GONE);
    }

    private void setListeners() {
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad is shown only when loaded and Appdata allows it; otherwise the game
                // restarts at once. After a shown ad, restartGame runs from onAdClosed.
                if (mInterstitialAd.isLoaded() && Appdata.showInterstitialAd(GameActivity.this))
                    mInterstitialAd.show();
                else
                    restartGame();

                Log.i(TAG, "Try Again onClick: InterstitialAdCounter = " + Appdata.getInterstitialAdCounter(GameActivity.this));
            }
        });

        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                HelpDialog.newInstance().show(fm, null);
            }
        });

        findViewById(R.id.high_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                HighScoreDialog.newInstance(false, mGameLevel, mScore).show(fm, null);
            }
        });

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                SettingsDialog dialog = SettingsDialog.newInstance();
                dialog.setOnRadarChangeListener(new SettingsDialog.OnRadarChangeListener() {
                    @Override
                    public void onChange() {
                        changeRadarType();
                    }
                });
                dialog.show(fm, null);
            }
        });

        mIdFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHookedTrack != null) {
                    // A toggle: pressing Friend on a FRIEND track reverts it to UNKNOWN.
                    // setHookedTrack then relabels the buttons so each shows the action it will
                    // perform.
                    if (mHookedTrack.getId() != ASConstants.TRACK.FRIEND)
                        mHookedTrack.setId(ASConstants.TRACK.FRIEND);
                    else
                        mHookedTrack.setId(ASConstants.TRACK.UNKNOWN);

                    setHookedTrack();

                    // Help text is dismissed once the player's identity matches the aircraft's
                    // true identity, and GameView is told the hint is no longer active.
                    if (mShowHelpText && mHookedTrack.getId() == mHookedTrack.getAircraft().getIdentity()) {
                        removeHelpText();
                        mGameView.setHelpTextInactive();
                    }
                }
            }
        });

        mIdHostile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHookedTrack != null) {
                    // Same toggle as the friend button: HOSTILE goes back to UNKNOWN, and any
                    // other id becomes HOSTILE.
                    if (mHookedTrack.getId() != ASConstants.TRACK.HOSTILE)
                        mHookedTrack.setId(ASConstants.TRACK.HOSTILE);
                    else
                        mHookedTrack.setId(ASConstants.TRACK.UNKNOWN);

                    setHookedTrack();

                    if (mShowHelpText && mHookedTrack.getId() == mHookedTrack.getAircraft().getIdentity()) {
                        removeHelpText();
                        mGameView.setHelpTextInactive();
                    }
                }
            }
        });

        mGameView.setOnHookedTrackListener(new GameView.OnHookedTrackListener() {
            @Override
            public void hookedTrack(Track track) {
                // Hooking a track also ends the start message early instead of waiting the 5 s.
                mHookedTrack = track;
                setHookedTrack();

                if (mShowStartMessage)
                    removeStartMessage();
            }
        });

        mGameView.setOnGameOverListener(new GameView.OnGameOverListener() {
            @Override
            public void gameOver(String message) {
                // Fade in the game over title and show "Try again".
                findViewById(R.id.try_again).setVisibility(View.VISIBLE);
                // Identity changes are hidden during game over. The title and message views are
                // reused for the game-over text with a quicker 500 ms fade.
                findViewById(R.id.change_identity).setVisibility(View.GONE);
                fadeInTitleAndMessage(500);
                mTitle.setText(R.string.game_over);
                mTitle.setVisibility(View.VISIBLE);
                mMessage.setText(message);
                mMessage.setVisibility(View.VISIBLE);

                // Check if new high score.
                handleHighScore();

                // The help timer is cleared too, so a stale hint does not linger over the
                // game-over text.
                if (mShowHelpText)
                    removeHelpText();
            }
        });

        mGameView.setAddScoreListener(new GameView.AddScoreListener() {
            @Override
            public void addScore(int points) {
                // Points accumulate until restartGame resets mScore to zero; negative points would
                // lower the score.
                mScore += points;
                mScoreTextView.setText(String.valueOf(mScore));
            }
        });

        mNewHighScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                HighScoreDialog dialog = HighScoreDialog.newInstance(true, mGameLevel, mScore);

                dialog.setOnCloseListener(new HighScoreDialog.OnCloseListener() {
                    @Override
                    public void onClose(boolean newHighScoreSaved) {
                        // The banner is hidden only when the score was actually saved, so
                        // cancelling the dialog leaves it tappable.
                        if (newHighScoreSaved)
                            mNewHighScore.setVisibility(View.GONE);
                    }
                });

                dialog.show(fm, null);
            }
        });

        mGameView.setHelpTextListener(new GameView.HelpTextListener() {
            @Override
            public void handleHelpText(String text, boolean startOrContinue) {

                // Help is suppressed on HARD or with the old-fashioned radar. mShowHelpText is not
                // set in that case, so no timeout or removal follows.
                if (mGameLevel.equals(ASConstants.GAME_LEVEL.HARD)
                        || mRadarType == ASConstants.RADAR_TYPE.OLD_FASHION) {
                    mHelpText.setVisibility(View.GONE);
                } else {

                    if (startOrContinue) {
                        // A start request without text returns early, leaving whatever help text
                        // is already shown untouched.
                        if (text == null)
                            return;

                        // Show the help text and fade it in.
                        mHelpText.setText(text);
                        fadeInHelpText(1000);
                        mHelpText.setVisibility(View.VISIBLE);
                        mShowHelpText = true;
                        // Every new hint restarts the 15 s window checked in updateTask.
                        mStartHelpTextTime = System.currentTimeMillis();
                    } else {
                        removeHelpText();
                    }
                }
            }
        });
    }

    /**
     * Clears selection, score and banner, then restarts GameView. setHookedTrack with null hides
     * both track panels, and the fade clears the game-over title and message.
     */
    private void restartGame() {
        mHookedTrack = null;

        mScore = 0;
        mScoreTextView.setText(String.valueOf(mScore));
        mNewHighScore.setVisibility(View.GONE);

        setHookedTrack();
        findViewById(R.id.try_again).setVisibility(View.GONE);
        fadeOutTitleAndMessage(1000);
        mGameView.startGame();
    }

    public void onDestroy() {
        super.onDestroy();
        // Only clears the flag; the Ticker thread exits once its current 50 ms sleep ends and the
        // loop re-checks mRunning.
        myTicker.stopTicking();
    }

    /**
     * Shows or hides the track panels and maps the hooked track's id onto colours and button
     * labels. For example, FRIEND gives a friend-coloured identity with white text, and the Friend
     * button reads "unknown". FRIEND_FIGHTER hides change_identity so it cannot be reclassified.
     */
    private void setHookedTrack() {
        if (mHookedTrack == null) {
            mTrackDetails.setVisibility(View.GONE);
            findViewById(R.id.change_identity).setVisibility(View.GONE);
        } else {
            mTrackDetails.setVisibility(View.VISIBLE);
            findViewById(R.id.change_identity).setVisibility(View.VISIBLE);
            // May immediately hide the panels again when the track's quality is not positive.
            updateTrackDetails();

            int id = mHookedTrack.getId();

            // id is used directly as an index into ASConstants.TRACK.ID.
            mIdentity.setText(ASConstants.TRACK.ID[id]);

            if (id == ASConstants.TRACK.UNKNOWN) {
                mIdentity.setBackgroundColor(getResources().getColor(R.color.unknown));
                mIdFriend.setText(R.string.friend);
                mIdHostile.setText(R.string.hostile);
            } else if (id == ASConstants.TRACK.FRIEND) {
                mIdentity.setBackgroundColor(getResources().getColor(R.color.friend));
                mIdFriend.setText(R.string.unknown);
                mIdHostile.setText(R.string.hostile);
            } else if (id == ASConstants.TRACK.HOSTILE) {
                mIdentity.setBackgroundColor(getResources().getColor(R.color.hostile));
                mIdFriend.setText(R.string.friend);
                mIdHostile.setText(R.string.unknown);
            } else if (id == ASConstants.TRACK.FRIEND_FIGHTER) {
                mIdentity.setBackgroundColor(getResources().getColor(R.color.friend_fighter));
                findViewById(R.id.change_identity).setVisibility(View.GONE);
            }

            if (id == ASConstants.TRACK.FRIEND) {
                mIdentity.setTextColor(Color.WHITE);
            } else {
                mIdentity.setTextColor(Color.BLACK);
            }

            // Change colors when radar type == old.
            if (mRadarType == ASConstants.RADAR_TYPE.OLD_FASHION) {
                mIdentity.setTextColor(getResources().getColor(R.color.radar_type_old_school));
                mIdentity.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Called on every 500 ms tick as well as from setHookedTrack. With quality above zero it
     * copies live aircraft values into the panel; otherwise it hides both panels but keeps
     * mHookedTrack. Visibility is restored only by setHookedTrack, not here.
     */
    private void updateTrackDetails() {
        if (mHookedTrack != null && mHookedTrack.getQuality() > 0) {
            mTrackNr.setText(mHookedTrack.getTrackNo());
            mHeading.setText(mHookedTrack.getAircraft().getHeadingString());
            mSpeed.setText(mHookedTrack.getAircraft().getSpeedString());
            mAltitude.setText(mHookedTrack.getAircraft().getAltitudeString());
            mCallsign.setText(mHookedTrack.getAircraft().getCallsign());
            // The aircraft type is used directly as an index into ASConstants.TRACK.TYPE.
            mType.setText(ASConstants.TRACK.TYPE[mHookedTrack.getAircraft().getType()]);
        } else {
            mTrackDetails.setVisibility(View.GONE);
            findViewById(R.id.change_identity).setVisibility(View.GONE);
        }

    }

    /**
     * Runs at game over and compares against the stored best for this level. The comparison is
     * strict, so tying the best score shows no banner.
     */
    private void handleHighScore() {
        int lastScore = Appdata.getBestHighScore(this, mGameLevel);

        if (mScore > lastScore) {
            mNewHighScore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles on each tick. The modern radar flashes the banner background between text_background
     * and transparent, and any other type flashes the text colour between old-school and black. It
     * runs even when the banner is GONE.
     */
    private void newHighScoreFlashing() {
        mNewHighScoreFlashing = !mNewHighScoreFlashing;

        if (mNewHighScoreFlashing) {
            if (mRadarType == ASConstants.RADAR_TYPE.MODERN)
                mNewHighScore.setBackgroundColor(getResources().getColor(R.color.text_background));
            else // Make it old school
                mNewHighScore.setTextColor(getResources().getColor(R.color.radar_type_old_school));
        } else {
            if (mRadarType == ASConstants.RADAR_TYPE.MODERN)
                mNewHighScore.setBackgroundColor(Color.TRANSPARENT);
            else // Make it old school
                mNewHighScore.setTextColor(Color.BLACK);
        }
    }

    /**
     * Runs every 500 ms while the activity is started and reposts itself at the end.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            updateTrackDetails();
            mGameView.flashing();
            newHighScoreFlashing();

            // For example, a start time of t means the message is removed at the first tick after
            // t + 5000 ms.
            if (mShowStartMessage && mStartTime + START_MESSAGE_TIME < System.currentTimeMillis()) {
                removeStartMessage();
            }

            if (mShowHelpText && mStartHelpTextTime + HELP_TEXT_TIME < System.currentTimeMillis()) {
                removeHelpText();
            }

            mHandler.postDelayed(updateTask, 500);
        }
    };

    /**
     * Background loop that calls postInvalidate about every 50 ms, roughly 20 redraws per second.
     * postInvalidate may be called off the UI thread and schedules GameView's redraw there.
     * Exceptions are logged and the loop continues.
     */
    private class Ticker implements Runnable
    {
        public void startTicking()
        {
            mRunning=true;
            new Thread(this).start();
        }

        public void stopTicking()
        {
            mRunning=false;
        }

        public void run() {
            while (mRunning) {
                try {
                    Thread.sleep(50);
                    mGameView.postInvalidate();
                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                }
            }
        }
    }

    /**
     * Clearing the flag stops updateTask from starting the fade again on later ticks.
     */
    private void removeStartMessage() {
        fadeOutTitleAndMessage( 1000);
        mShowStartMessage = false;
    }

    /**
     * Animates title and message alpha from 0 to 1 over applyTime ms; callers set visibility
     * themselves.
     */
    private void fadeInTitleAndMessage(long applyTime) {

        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0, 1);
        fadeAnim.setDuration(applyTime);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                mTitle.setAlpha(progress);
                mMessage.setAlpha(progress);
            }
        });
        fadeAnim.start();
    }

    /**
     * Leaves both views VISIBLE at alpha 0 rather than GONE; a later fade-in restores them.
     */
    private void fadeOutTitleAndMessage(long applyTime) {
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(1, 0);
        fadeAnim.setDuration(applyTime);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                mTitle.setAlpha(progress);
                mMessage.setAlpha(progress);
            }
        });
        fadeAnim.start();
    }

    private void removeHelpText() {
        // A fully opaque hint fades out over 1 s. If the hint is still fading in (alpha below 1),
        // it is hidden at once with GONE instead.
        if (mHelpText.getAlpha() == 1f) // Animate the fade away if fully visible
            fadeOutHelpText(1000);
        else
            mHelpText.setVisibility(View.GONE);

        mShowHelpText = false;
    }

    /**
     * Starts from alpha 0 each time, so a hint faded out earlier becomes visible again.
     */
    private void fadeInHelpText(long applyTime) {
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0, 1);
        fadeAnim.setDuration(applyTime);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                mHelpText.setAlpha(progress);
            }
        });
        fadeAnim.start();
    }

    /**
     * Leaves the help view VISIBLE at alpha 0; the next fadeInHelpText resets alpha from 0.
     */
    private void fadeOutHelpText(long applyTime) {
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(1, 0);
        fadeAnim.setDuration(applyTime);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                mHelpText.setAlpha(progress);
            }
        });
        fadeAnim.start();
    }

    /**
     * Reads the saved radar type and restyles every widget. MODERN uses black text and the cached
     * default backgrounds; any other value gets old-school colours and drawables. The new type is
     * then passed to GameView, and setHookedTrack runs last so its identity colours override the
     * generic text colour set here.
     */
    private void changeRadarType() {
        int textColor, backgroundColor;
        Drawable newHelpButton, newHighScoreButton, newSettingsButton;

        mRadarType = Appdata.getRadarType(this);

        if (mRadarType == ASConstants.RADAR_TYPE.MODERN) {
            textColor = Color.BLACK;
            backgroundColor = getResources().getColor(R.color.text_background);

            // Make 'Try Again' & Change Identity buttons look 'normal'
            mTryAgain.setBackground(mDefaultTryAgainButton);
            mIdFriend.setBackground(mDefaultFriendButton);
            mIdHostile.setBackground(mDefaultHostileButton);

            // Make Help, High Score & Settings button look 'normal'
            newHelpButton = getResources().getDrawable(R.drawable.help_button);
            newHighScoreButton = getResources().getDrawable(R.drawable.high_score_button);
            newSettingsButton = getResources().getDrawable(R.drawable.settings_button);
        } else {
            textColor = getResources().getColor(R.color.radar_type_old_school);
            backgroundColor = getResources().getColor(R.color.text_background_old);

            // Make 'Try Again' & Change Identity buttons look 'old school'
            mTryAgain.setBackground(getResources().getDrawable(R.drawable.old_button));
            mIdFriend.setBackground(getResources().getDrawable(R.drawable.old_button));
            mIdHostile.setBackground(getResources().getDrawable(R.drawable.old_button));

            // Make Help, High Score & Settings button look 'old school'
            newHelpButton = getResources().getDrawable(R.drawable.help_button_old);
            newHighScoreButton = getResources().getDrawable(R.drawable.high_score_button_old);
            newSettingsButton = getResources().getDrawable(R.drawable.settings_button_old);
        }

        mTitle.setTextColor(textColor);
        mMessage.setTextColor(textColor);

        findViewById(R.id.score_view).setBackgroundColor(backgroundColor);
        ((TextView)findViewById(R.id.score_title)).setTextColor(textColor);
        mScoreTextView.setTextColor(textColor);
        mNewHighScore.setTextColor(textColor);
        mNewHighScore.setBackgroundColor(backgroundColor);

        findViewById(R.id.track_details).setBackgroundColor(backgroundColor);
        ((TextView)findViewById(R.id.trackno_title)).setTextColor(textColor);
        mTrackNr.setTextColor(textColor);
        ((TextView)findViewById(R.id.heading_title)).setTextColor(textColor);
        mHeading.setTextColor(textColor);
        ((TextView)findViewById(R.id.speed_title)).setTextColor(textColor);
        mSpeed.setTextColor(textColor);
        ((TextView)findViewById(R.id.altitude_title)).setTextColor(textColor);
        mAltitude.setTextColor(textColor);
        ((TextView)findViewById(R.id.callsign_title)).setTextColor(textColor);
        mCallsign.setTextColor(textColor);
        ((TextView)findViewById(R.id.type_title)).setTextColor(textColor);
        mType.setTextColor(textColor);
        ((TextView)findViewById(R.id.identity_title)).setTextColor(textColor);
        mIdentity.setTextColor(textColor);

        findViewById(R.id.change_identity).setBackgroundColor(backgroundColor);
        ((TextView)findViewById(R.id.change_identity_title)).setTextColor(textColor);
        mIdFriend.setTextColor(textColor);
        mIdHostile.setTextColor(textColor);

        mTryAgain.setTextColor(textColor);

        Button help = findViewById(R.id.help);
        help.setBackground(newHelpButton);
        help.setTextColor(textColor);

        Button highScore = findViewById(R.id.high_score);
        highScore.setBackground(newHighScoreButton);
        highScore.setTextColor(textColor);

        Button settings = findViewById(R.id.settings);
        settings.setBackground(newSettingsButton);
        settings.setTextColor(textColor);

        mGameView.changeRadarType();

        setHookedTrack();
    }
}
