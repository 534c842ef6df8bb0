/*
 * Shows a contact and rating screen inside a navigation drawer. onClick turns each contact button
 * into a resource string or a formatted geo URI plus a request code, and launchIntent uses that
 * code to choose the intent action. The submit button sends the rating bar value to the server
 * through an ApiTasks status task that has this activity as its listener. The task's two callbacks
 * show a waiting dialog, then dismiss it and toast the server response.
 */
package com.valdelix.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eshqabad.mobilebank.R;

import app.client.ApiTasks;
import app.client.DrawerNavigator;
import app.client.ToastMessages;
import app.client.WaitingDialogHelper;
import app.client.AutoFillState;

import app.model.ApiResult;
import app.model.StatusRequest;

import java.util.Locale;

import app.common.ReceiptUtils;

public class AboutValdelixActivity extends BaseActivity implements
		View.OnClickListener, ApiTasks.StatusListener {

	// other declarations
	public static final String TAG = AboutValdelixActivity.class.getSimpleName();
	private DrawerNavigator drawerNavigator;

	// app views
	private DrawerLayout drawerLayout;
	private RatingBar ratingBar;

	/**
	 * The request code picks the action: 353 dials data as a tel: URI, 375 composes mail to a
	 * mailto: URI, 767 views data as a URI unchanged, and 101 views it as a web address. Any other
	 * code leaves intent null, so nothing starts.
	 */
	private void launchIntent(String data, int requestCode) {

		Intent intent = null;
		String url;

		switch (requestCode) {

		case 353:

			intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + data));

			// ACTION_CALL needs the CALL_PHONE runtime permission. Without it a toast is shown and
			// the method returns before startActivity. The permission is only checked here, never
			// requested.
			if (ContextCompat.checkSelfPermission(AboutValdelixActivity.this,
					Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

				Toast.makeText(AboutValdelixActivity.this,
						"شما به برنامه اجازه برقراری تماس تلفنی را نداده اید.",
						Toast.LENGTH_SHORT).show();

				return;
			}

			break;

		case 375:

			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + data));
			break;

		case 767:

			intent = new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse(data));
			break;

		case 101:

			if (!data.startsWith("https://") && !data.startsWith("http://")) {
				url = "http://" + data;
			} else {
				url = data;
			}

			intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse(url));
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Any exception is printed and swallowed, so drawerNavigator may stay null while the screen
	 * still opens.
	 */
	private void initTracker() {

		try {
			drawerNavigator = new DrawerNavigator(this);
			DrawerNavigator.setSelectedButton(9);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {

		TextView toolbarTitle = findViewById(R.id.toolbarTitle);
		ImageButton btnShare = findViewById(R.id.action_share);
		ImageButton btnClose = findViewById(R.id.action_back);

		ImageButton btnOk = findViewById(R.id.btn_submit);
		ImageButton btnInstagram = findViewById(R.id.btn_instagram);
		ImageButton btnTelegram = findViewById(R.id.btn_telegram);
		ImageButton btnWebsite = findViewById(R.id.btn_website);
		ImageButton btnLocation = findViewById(R.id.btn_location);
		ImageButton btnEmail = findViewById(R.id.btn_email);
		ImageButton btnCall = findViewById(R.id.btn_call);

		Toolbar toolBar = findViewById(R.id.toolbar);
		drawerLayout = findViewById(R.id.drawer_layout);

		this.ratingBar = findViewById(R.id.rate_bar);

		// init toolbar
		toolbarTitle.setText(null);
		setSupportActionBar(toolBar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// INVISIBLE rather than GONE keeps the share button's space, so the toolbar layout does
		// not shift.
		btnShare.setVisibility(View.INVISIBLE);

		toolBar.setBackground(getResources().getDrawable(
				R.drawable.fade_lc_gray));

		btnClose.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		btnInstagram.setOnClickListener(this);
		btnTelegram.setOnClickListener(this);
		btnWebsite.setOnClickListener(this);
		btnLocation.setOnClickListener(this);
	}

	private void submitRating() {

		// The request carries the wlan0 MAC address, the app version name and the current star
		// value of the rating bar.
		StatusRequest params = new StatusRequest()
				.setMacAddress(AutoFillState.getMacAddress("wlan0"))
				.setAppVersion(ReceiptUtils.getVersionName()).setRating(ratingBar.getRating());

		ApiTasks.StatusCheckTask checkStatusRunner = new ApiTasks.StatusCheckTask(
				this, params);

		checkStatusRunner.execute();
	}

	@Override
	public void onBackPressed() {

		// Back first closes an open drawer. Only when the drawer is already closed does it leave,
		// by restarting to the main screen instead of finishing.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			ReceiptUtils.restartToMain(this, false);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_call:

			launchIntent(getString(R.string.valdelix_url_call), 353);

			break;

		case R.id.btn_email:

			launchIntent(getString(R.string.valdelix_url_email), 375);

			break;

		case R.id.btn_instagram:

			launchIntent(getString(R.string.valdelix_url_instagram), 101);

			break;

		case R.id.btn_location:

			// Locale.ENGLISH keeps a dot as the decimal separator, so the geo URI parses under any
			// device locale; %f prints six decimals, giving 34.569745 here.
			String geoUri = String.format(Locale.ENGLISH, "geo:%f,%f",
					Double.valueOf(34.5697451),
					Double.valueOf(50.8091578));
			
			launchIntent(geoUri, 767);

			break;

		case R.id.btn_submit:

			submitRating();
			break;

		case R.id.btn_telegram:

			launchIntent(getString(R.string.valdelix_url_telegram), 101);

			break;

		case R.id.btn_website:

			launchIntent(getString(R.string.valdelix_url_website), 101);

			break;

		// On this screen the back-arrow button toggles the drawer rather than closing the screen.
		case R.id.action_back:

			if (drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
			} else {
				drawerLayout.openDrawer(Gravity.START);
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_right);
		setContentView(R.layout.activity_about_valdelix);

		initTracker();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ReceiptUtils.noOp(this);
	}

	@Override
	public void onStatusLoaded(ApiResult response) {
		// The waiting dialog opened in onStatusLoading is dismissed before the response toast
		// appears.
		WaitingDialogHelper.dismissWaitingDialog(this);
		ToastMessages.showResponse(this, response);
	}

	@Override
	public void onStatusLoading() {
		WaitingDialogHelper.showWaitingDialog(this,
				"در حال ثبت امتیاز شما", 0);
	}
}
