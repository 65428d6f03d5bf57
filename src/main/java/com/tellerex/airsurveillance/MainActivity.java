/*
 * Main menu screen. On creation it gives the player a random UUID once, wires five buttons to open
 * the two game levels, the high score screen, the settings dialog and the help dialog, and loads a
 * banner ad. It also keeps each button's default background so the menu can switch between the two
 * radar skins. Between onStart and onStop a Handler loop redraws the animated background, and
 * onStart re-applies whichever skin is currently stored.
 */
package com.tellerex.airsurveillance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.tellerex.airsurveillance.game.GameActivity;
import com.tellerex.airsurveillance.game.MenuBackgroundView;
import com.tellerex.airsurveillance.highscore.HighScoreActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.UUID;

public class MainActivity extends AppCompatActivity {

    AlertDialog mDialog;


    private AdView mAdView;

    private Button mNormalGame;
    private Button mHardGame;
    private Button mHighScore;
    private Button mSettings;
    private Button mHelp;
    private Drawable mDefaultNormalButton;
    private Drawable mDefaultHardButton;
    private Drawable mDefaultHelpButton;
    private Drawable mDefaultSettingsButton;
    private Drawable mDefaultHighScoreButton;

    private MenuBackgroundView mBackgroundView;
    /**
     * The Handler is created together with the activity, so the posted update task runs on the UI
     * thread and may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts redraw ticks so the background flashes on every 10th tick.
     */
    private int mFlashingCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The UUID is generated only when no ID is stored, so it stays the same on every later
        // launch.
        if (Appdata.getPlayerId(this) == null) {
            Appdata.savePlayerId(this, UUID.randomUUID().toString());
        }

        mNormalGame = findViewById(R.id.start_normal_game);
        mNormalGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = GameActivity.newInstance(MainActivity.this, ASConstants.GAME_LEVEL.NORMAL);
                startActivity(intent);
            }
        });
        mHardGame = findViewById(R.id.start_hard_game);
        mHardGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = GameActivity.newInstance(MainActivity.this, ASConstants.GAME_LEVEL.HARD);
                startActivity(intent);
            }
        });
        mHighScore = findViewById(R.id.high_score);
        mHighScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, HighScoreActivity.class);
                startActivity(intent);
            }
        });
        mSettings = findViewById(R.id.settings);
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                SettingsDialog dialog = SettingsDialog.newInstance();
                // The listener is attached before show, so a toggle inside the dialog restyles the
                // menu and the background at once instead of waiting for the next onStart.
                dialog.setOnRadarChangeListener(new SettingsDialog.OnRadarChangeListener() {
                    @Override
                    public void onChange() {
                        changeRadarType();
                        mBackgroundView.changeRadarType();
                    }
                });
                dialog.show(fm, null);
            }
        });
        mHelp = findViewById(R.id.help);
        mHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                HelpDialog dialog = HelpDialog.newInstance();
                dialog.show(fm, null);
            }
        });

        // These must be captured before changeRadarType first runs in onStart, because once the
        // old-style drawables replace them the modern skin could not get its defaults back.
        mDefaultNormalButton = mNormalGame.getBackground();
        mDefaultHardButton = mHardGame.getBackground();
        mDefaultHighScoreButton = mHighScore.getBackground();
        mDefaultSettingsButton = mSettings.getBackground();
        mDefaultHelpButton = mHelp.getBackground();

        mBackgroundView = findViewById(R.id.background_view);
        mFlashingCounter = 0;

        // Load Ad
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Setting the counter to 0 means the next Appdata.showInterstitialAd call counts 1 and
        // returns true, so an interstitial is offered once per launch of this screen.
        Appdata.resetShowInterstitialAdCounter(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mDialog != null)
            mDialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first frame runs after 500 ms. After that updateTask reposts itself every 50 ms, so
        // flashing fires about every 10 × 50 = 500 ms.
        mHandler.postDelayed(updateTask, 500);
        // The skin is read from preferences on each start, so this screen reflects the setting
        // however it was last saved.
        changeRadarType();
        mBackgroundView.changeRadarType();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removing every pending callback stops the self-reposting update loop while the screen is
        // hidden. Without it, each onStart would start one more loop on top of the old one.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads the stored radar type. MODERN restores the backgrounds saved in onCreate, and any
     * other value applies the old-style drawables. The help button gets its own drawable and is
     * not recolored.
     */
    private void changeRadarType() {
        int textColor, textBackgroundColor;
        if (Appdata.getRadarType(this) == ASConstants.RADAR_TYPE.MODERN) {
            textColor = Color.BLACK;
            textBackgroundColor = getResources().getColor(R.color.land);
            mNormalGame.setBackground(mDefaultNormalButton);
            mHardGame.setBackground(mDefaultHardButton);
            mHighScore.setBackground(mDefaultHighScoreButton);
            mSettings.setBackground(mDefaultSettingsButton);
            mHelp.setBackground(mDefaultHelpButton);
        } else {
            textColor = getResources().getColor(R.color.radar_type_old_school);
            textBackgroundColor = getResources().getColor(R.color.text_background_old);
            mNormalGame.setBackground(getResources().getDrawable(R.drawable.old_button));
            mHardGame.setBackground(getResources().getDrawable(R.drawable.old_button));
            mHighScore.setBackground(getResources().getDrawable(R.drawable.old_button));
            mSettings.setBackground(getResources().getDrawable(R.drawable.old_button));
            mHelp.setBackground(getResources().getDrawable(R.drawable.help_button_old));
        }

        TextView title = findViewById(R.id.app_name);
        title.setTextColor(textColor);
        findViewById(R.id.menu).setBackgroundColor(textBackgroundColor);
        mNormalGame.setTextColor(textColor);
        mHardGame.setTextColor(textColor);
        mHighScore.setTextColor(textColor);
        mSettings.setTextColor(textColor);
    }


    /**
     * Each run invalidates the background view and schedules the next run, which keeps the loop
     * going until onStop clears the Handler.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            mBackgroundView.invalidate();
            mFlashingCounter++;
            if ((mFlashingCounter % 10) == 0)
                mBackgroundView.flashing();
            mHandler.postDelayed(updateTask, 50);
        }
    };
}
