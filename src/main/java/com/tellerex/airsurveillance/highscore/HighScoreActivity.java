/*
 * Shows the normal and hard high-score lists as two HighScoreFragments in separate containers. The
 * two buttons choose which one is visible. mGameLevel records the chosen level; the buttons and
 * restored state set it, and setViews turns it into container and marker visibility. The level
 * survives recreation through the saved instance state. A banner ad loads below, and the body is
 * padded by the ad's height so the lists are not hidden behind it.
 */
package com.tellerex.airsurveillance.highscore;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tellerex.airsurveillance.ASConstants;
import com.tellerex.airsurveillance.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HighScoreActivity extends AppCompatActivity {
    /**
     * Bundle key under which the selected level is kept across recreation.
     */
    private final String SAVE_GAME_LEVEL = "game_level";

    private FrameLayout mNormalContainer;
    private FrameLayout mHardContainer;
    private View mNormalMarker;
    private View mHardMarker;
    private String mGameLevel;
    private HighScoreFragment mHighScoreFragmentNormal;
    private HighScoreFragment mHighScoreFragmentHard;
    private AdView mAdView;
    private View mBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_score);

        // setViews is not called in onCreate, so on a fresh start the visibility comes from the
        // layout file.
        mGameLevel = ASConstants.GAME_LEVEL.NORMAL;

        mNormalContainer = findViewById(R.id.high_sore_normal_container);
        mHardContainer = findViewById(R.id.high_sore_hard_container);
        mNormalMarker = findViewById(R.id.high_score_normal_marker);
        mHardMarker = findViewById(R.id.high_score_hard_marker);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation, the fragment manager has already put the fragments back into their
        // containers, so the lookup finds them and no duplicate is added. In that case the field
        // stays null.
        Fragment fragment = fm.findFragmentById(R.id.high_sore_normal_container);

        // Add fragment for normal game high score if needed
        if (fragment == null) {
            mHighScoreFragmentNormal = HighScoreFragment.newInstance(ASConstants.GAME_LEVEL.NORMAL);
            fm.beginTransaction().add(R.id.high_sore_normal_container, mHighScoreFragmentNormal)
                    .commit();
        }

        // Add fragment for hard game high score if needed
        fragment = fm.findFragmentById(R.id.high_sore_hard_container);
        if (fragment == null) {
            mHighScoreFragmentHard = HighScoreFragment.newInstance(ASConstants.GAME_LEVEL.HARD);
            fm.beginTransaction().add(R.id.high_sore_hard_container, mHighScoreFragmentHard)
                    .commit();
        }

        // Set listeners for screen buttons
        View button = findViewById(R.id.high_score_normal_button);
        // Each button only updates the level and reapplies visibility; both fragments stay
        // attached.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameLevel = ASConstants.GAME_LEVEL.NORMAL;
                setViews();
            }
        });
        button = findViewById(R.id.high_score_hard_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameLevel = ASConstants.GAME_LEVEL.HARD;
                setViews();
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        mBody = findViewById(R.id.body);

        // Pad the body by the height of the AdView once it is laid out
        mAdView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int adHeight = mAdView.getHeight();
                mBody.setPadding(0, 0, 0, adHeight);
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a rotation keeps showing the level the user picked.
        outState.putString(SAVE_GAME_LEVEL, mGameLevel);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This callback only runs when there is saved state, so the bundle is present. NORMAL is
        // the fallback if the key is absent.
        mGameLevel = savedInstanceState.getString(SAVE_GAME_LEVEL, ASConstants.GAME_LEVEL.NORMAL);
        setViews();
    }

    /**
     * Any level other than NORMAL shows the hard list. Hidden containers are GONE so they take no
     * space, while the markers are INVISIBLE so the button row keeps its layout.
     */
    private void setViews() {
        if (mGameLevel.equals(ASConstants.GAME_LEVEL.NORMAL)) {
            mNormalContainer.setVisibility(View.VISIBLE);
            mHardContainer.setVisibility(View.GONE);
            mNormalMarker.setVisibility(View.VISIBLE);
            mHardMarker.setVisibility(View.INVISIBLE);
        } else {
            mNormalContainer.setVisibility(View.GONE);
            mHardContainer.setVisibility(View.VISIBLE);
            mNormalMarker.setVisibility(View.INVISIBLE);
            mHardMarker.setVisibility(View.VISIBLE);
        }

    }
}
