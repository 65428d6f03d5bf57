/*
 * Settings dialog that switches the stored radar skin between modern and old-fashion. Its label
 * starts from the stored value, and each tap on the radar row saves the opposite value and updates
 * the label. After saving, it calls an optional listener so the host screen can restyle itself. On
 * start it also pads the body by the height of the button list once layout has run.
 */
package com.tellerex.airsurveillance;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SettingsDialog extends DialogFragment {

	private final String TAG = "SettingsDialog";
	private View mView;
	private TextView mCloseButton;
	private TextView mRadarType;
	/**
	 * Optional. When it is null, a toggle only saves the preference.
	 */
	private OnRadarChangeListener mOnRadarChangeListener;

	public interface OnRadarChangeListener {
		void onChange();
	}

	/**
	 * Must be set before the user taps the radar row to take effect, which is why MainActivity
	 * sets it before calling show.
	 */
	public void setOnRadarChangeListener(OnRadarChangeListener listener) {
		mOnRadarChangeListener = listener;
	}

	public static SettingsDialog newInstance() {
		return new SettingsDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_settings, null);

		mCloseButton = mView.findViewById(R.id.close);
		mRadarType = mView.findViewById(R.id.radar_type);

		// Any stored value other than MODERN shows the old-school label.
		if (Appdata.getRadarType(getActivity()) == ASConstants.RADAR_TYPE.MODERN)
			mRadarType.setText(R.string.settings_radar_type_modern);
		else
			mRadarType.setText(R.string.settings_radar_type_old_school);

		setListeners();

		return mView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature has to be requested before the dialog's content is set, which is why
		// this happens right after super creates the dialog.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Pad the body so that it is not hidden behind the button list
		mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so the padding is set only once and later
				// layout passes do not trigger it again.
				mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int buttonHeight = mView.findViewById(R.id.button_list).getHeight();
				mView.findViewById(R.id.body).setPadding(0, 0, 0, buttonHeight);
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void setListeners() {
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		mView.findViewById(R.id.radar_type_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toggle decides from the stored preference rather than from the label text,
				// so the label and the saved value cannot drift apart.
				if (Appdata.getRadarType(getActivity()) == ASConstants.RADAR_TYPE.MODERN) {
					mRadarType.setText(R.string.settings_radar_type_old_school);
					Appdata.saveRadarType(getActivity(),  ASConstants.RADAR_TYPE.OLD_FASHION);
				} else {
					mRadarType.setText(R.string.settings_radar_type_modern);
					Appdata.saveRadarType(getActivity(), ASConstants.RADAR_TYPE.MODERN);
				}

				// The listener runs after the value is saved, so a listener that reads
				// Appdata.getRadarType sees the new skin.
				if (mOnRadarChangeListener != null)
					mOnRadarChangeListener.onChange();
			}
		});

	}
}
