/*
 * A dialog with two modes: entering and uploading a new high score, or showing the list for one
 * game level. newInstance puts the mode, level and score into the arguments, and onCreateView
 * reads them back, builds the views and attaches a child HighScoreFragment for that level.
 * Pressing upload saves the typed name and best score on the device, sends the entry to Firebase,
 * switches to list mode and scrolls the list to the new entry. When the dialog stops, the
 * registered OnCloseListener learns whether an entry was added.
 */
package com.tellerex.airsurveillance.highscore;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tellerex.airsurveillance.ASConstants;
import com.tellerex.airsurveillance.Appdata;
import com.tellerex.airsurveillance.R;

public class HighScoreDialog extends DialogFragment {
    private static final String TAG = "HighScoreDialog";
    private static final String ARG_ADD_HIGH_SCORE = "add_high_score";
    private static final String ARG_GAME_LEVEL = "game_level";
    private static final String ARG_SCORE = "score";
    private View mView;
    private String mGameLevel;
    private int mScore;
    private String mPlayerName;
    private boolean mAddHighScore;
    private View mAddHighScoreView;
    private EditText mEditName;
    private HighScoreFragment mHighScoreFragment;
    private View mHighScoreView;
    private TextView mTitle;
    private TextView mInfo;
    private TextView mCloseButton;
    private TextView mUploadButton;
    private boolean mNewHighScoreAdded;
    private OnCloseListener mOnCloseListener;

    /**
     * Receives true when an upload happened during this dialog's current view lifetime.
     */
    public interface OnCloseListener {
        void onClose(boolean new_highscore_added);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    /**
     * Values are passed as arguments rather than fields because the arguments bundle survives when
     * the system recreates the fragment.
     */
    public static HighScoreDialog newInstance(boolean add_high_score, String game_level, int score) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_ADD_HIGH_SCORE, add_high_score);
        args.putString(ARG_GAME_LEVEL, game_level);
        args.putInt(ARG_SCORE, score);

        HighScoreDialog f = new HighScoreDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments is null when the dialog was not built through newInstance. In that case a
        // toast is shown and a dismiss is requested, but the method continues with the fields
        // still at their defaults: false, null and 0.
        try {
            mAddHighScore = getArguments().getBoolean(ARG_ADD_HIGH_SCORE);
            mGameLevel = getArguments().getString(ARG_GAME_LEVEL);
            mScore = getArguments().getInt(ARG_SCORE);
        } catch (NullPointerException e) {
            Log.e(TAG, "onCreateDialog: ", e);
            Toast.makeText(getActivity(), "Fail to create High Score Dialog", Toast.LENGTH_SHORT)
                    .show();
            dismiss();
        }

        // Inflated without a parent, so the root layout parameters are ignored; onStart sets the
        // window size instead.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_high_score, null);
        mAddHighScoreView = mView.findViewById(R.id.add_high_score_view);
        mHighScoreView = mView.findViewById(R.id.high_score_container);
        mEditName = mView.findViewById(R.id.name);
        mTitle = mView.findViewById(R.id.title);
        mInfo = mView.findViewById(R.id.info);
        mCloseButton = mView.findViewById(R.id.close);
        mUploadButton = mView.findViewById(R.id.upload);


        mPlayerName = Appdata.getPlayerName(getActivity());

        FragmentManager childFragmentManager = getChildFragmentManager();
        // The child fragment manager restores the list fragment after recreation, so a new one is
        // only added when none is found.
        mHighScoreFragment =
                (HighScoreFragment)childFragmentManager.findFragmentById(R.id.high_score_container);
        if (mHighScoreFragment == null) {
            mHighScoreFragment = HighScoreFragment.newInstance(mGameLevel);
            childFragmentManager.beginTransaction().add(R.id.high_score_container, mHighScoreFragment)
                    .commit();
        }

        initiate();
        setListeners();

        // Reset on every view creation, so the close report covers only uploads made since the
        // view was last built.
        mNewHighScoreAdded = false;

        return mView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set. The dialog exists here but has
        // no content yet, which makes this the last point where the request works.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When view layout is done, set the padding of the body and the size of the dialog
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself at once, so the sizing runs only after the first layout pass.
                mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Set padding of the body to the size of the button list in the bottom
                int buttonHeight = mView.findViewById(R.id.button_list).getHeight();
                mView.findViewById(R.id.body).setPadding(0, 0, 0, buttonHeight);

                // Resize dialog to width and height
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Width is 4/7 of the screen in integer pixels. For example, 1920 * 4 / 7 = 1097.
                getDialog().getWindow().setLayout(screenWidth * 4 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tell the listener whether a new high score was added
        if (mOnCloseListener != null) {
            // onStop runs whenever the fragment stops, including when the app goes to the
            // background. The listener can therefore be called more than once.
            mOnCloseListener.onClose(mNewHighScoreAdded);
        }
    }

    private void initiate() {
        // Add mode shows the name field and the upload button, prefilled with the stored name, and
        // the info text compares the new score with the stored best for this level.
        if (mAddHighScore) {
            mAddHighScoreView.setVisibility(View.VISIBLE);
            mHighScoreView.setVisibility(View.GONE);
            mUploadButton.setVisibility(View.VISIBLE);
            if (mPlayerName != null) {
                mEditName.setText(mPlayerName);
            }
            mInfo.setText(
                    getString(R.string.new_high_score, mScore) + "\n" +
                            getString(R.string.old_high_score, Appdata.getBestHighScore(getActivity(), mGameLevel)));
        } else {
            mAddHighScoreView.setVisibility(View.GONE);
            mHighScoreView.setVisibility(View.VISIBLE);
            mUploadButton.setVisibility(View.GONE);
        }

        // Any level other than NORMAL gets the hard title.
        if (mGameLevel.equals(ASConstants.GAME_LEVEL.NORMAL)) {
            mTitle.setText(getString(R.string.high_score_normal_game));
        } else {
            mTitle.setText(getString(R.string.high_score_hard_game));
        }
    }

    private void setListeners() {
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save name on phone and send the new high score to firebase
                String name = mEditName.getText().toString();
                // Only an empty field is rejected, so a single space is accepted as a name.
                if (name.length() < 1) {
                    Toast.makeText(getActivity(), R.string.name_to_short, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Save on phone
                    Appdata.savePlayerName(getActivity(), name);

                    // Upload to Firebase
                    HighScore highscore = new HighScore(getActivity(), mScore);
                    HighScore.uploadHighScore(highscore, mGameLevel);
                    Appdata.saveBestHighScore(getActivity(), mGameLevel, mScore);

                    Toast.makeText(getActivity(), R.string.high_score_uploaded, Toast.LENGTH_LONG).show();
                    // Clearing mAddHighScore and running initiate again switches the same dialog
                    // to list mode. The new entry is then located by the id that was uploaded.
                    mNewHighScoreAdded = true;
                    mAddHighScore = false;
                    initiate();
                    if (mHighScoreFragment != null) {
                        mHighScoreFragment.scrollToHighScore(highscore.getId());
                    }
                }
            }
        });
    }
}
