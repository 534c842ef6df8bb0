/*
 * Base for the app's activities. It sets an RTL layout, keeps one static settings object, and
 * measures the idle gap between any activity's pause and the next resume. When that gap passes the
 * idle limit, a time-up dialog appears, and dismissing it enables the ConnectionState flag and
 * finishes the screen. While the flag is enabled, each resumed activity other than LoginActivity
 * finishes, and a resumed LoginActivity clears the flag.
 */
package com.valdelix.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.transfer.UpdateDialogFragment;

import com.valdelix.fragment.BasicDialogFragment;
import com.eshqabad.mobilebank.R;

import app.client.AppSettings;
import app.client.ConnectionState;
import app.client.Logger;
import app.client.WaitingDialogHelper;

import app.common.AppSession;
import app.common.ReceiptUtils;

public class BaseActivity extends AppCompatActivity 
	implements BasicDialogFragment.DismissListener {

	// logging fields
	private static final String TAG = "BaseActivity";

	// app settings
	public static AppSettings sessionManager;

	/**
	 * Static, so the gap is measured from the last pause of any activity; 0 means nothing has
	 * paused yet.
	 */
	private static long lastPauseTime = 0;
	private boolean timeUp = false;

	private void showTimeUpDialog() {

		this.timeUp = true;

		BasicDialogFragment infoDialog = new BasicDialogFragment();
		Fragment contentFragment = new UpdateDialogFragment();

		Bundle dialogData = new Bundle();
		Bundle fragmentData = new Bundle();

		dialogData.putString("dialog_title", "اخطار");

		fragmentData.putString("message",
				getString(R.string.warning_time_up));

		// show info
		fragmentData.putInt("image_id", R.raw.warning);

		infoDialog.setArguments(dialogData);

		// add fragment to dialog
		contentFragment.setArguments(fragmentData);
		infoDialog.setContentFragment(contentFragment);

		// register dismiss listener to close activity on dismiss
		infoDialog.setDismissListener(this);
		infoDialog.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (sessionManager == null) {

			// create session manager
			sessionManager = new AppSettings(this);
		}

		// set layout to be RTL
		ReceiptUtils.setRtlLayout(this);
		this.timeUp = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// set foreground flag
		AppSession.inBackground = true;
		lastPauseTime = System.currentTimeMillis();

		// load preferences
		sessionManager.load();
	}

	@Override
	protected void onResume() {
		super.onResume();

		long now;
		long timeUpLimit;

		// set foreground flag
		AppSession.inBackground = false;

		if (AppSession.pendingDialogDismiss) {
			WaitingDialogHelper.dismissWaitingDialog(this);
		}

		ReceiptUtils.noOp(this);
		// The limit is stored in seconds: with 300 it is 300000 ms, so a resume 301000 ms after
		// the last pause shows the dialog. Before the first pause the gap is 0, so a fresh start
		// never times out.
		timeUpLimit = sessionManager.getIdleTimeLimit() * 1000;

		// check timer
		now = lastPauseTime == 0 ? 0 : (System.currentTimeMillis() - lastPauseTime);
		Logger.warnWithTag(TAG, "Application is idle for " + now + " miliseconds");

		// LoginActivity is exempt from the time-up check.
		if (sessionManager.isIdleTimeEnabled()
				&& !(this instanceof LoginActivity)
				&& now > timeUpLimit) {

			showTimeUpDialog();
		}
		else if (ConnectionState.getInstance().isEnabled()) {

			boolean isLoginActivity = this instanceof LoginActivity;

			if (isLoginActivity) {
				ConnectionState.getInstance().setEnabled(false);
			}

			// check activity type
			if (this instanceof MainActivity) {
				ReceiptUtils.restartToMain(this, true);
			}

			// MainActivity restarts to main and then finishes here too; only LoginActivity stays
			// open.
			if (!isLoginActivity) {
				finish();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ReceiptUtils.noOp(this);
	}

	@Override
	public void onDismissed() {

		// Runs when the time-up dialog closes. Enabling the flag makes each activity resumed next
		// finish itself, as onResume shows.
		this.timeUp = false;

		ConnectionState.getInstance().setEnabled(true);
		finish();
	}

	public boolean isTimeUp() {
		return timeUp;
	}
}
