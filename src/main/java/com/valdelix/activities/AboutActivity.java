/*
 * Shows branch contact details, work hours and a live open or closed status, and the logo button
 * opens the branch location in a map app. The open_type extra, default 1, picks the navigation
 * mode: 1 sets up the drawer, the back button toggles it and back press restarts to the main
 * screen; 0 locks the drawer and simply finishes. Branch info is cached in AppSession.branchInfo;
 * when absent an AccountTask fetches it, with a waiting dialog shown in onAccountLoading and
 * dismissed in onAccountLoaded, which caches and shows the data or toasts the error and finishes.
 */
package com.valdelix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;

import app.client.ApiTasks;
import app.client.DrawerNavigator;
import app.client.ToastMessages;
import app.client.WaitingDialogHelper;

import app.common.AppSession;
import app.common.ReceiptUtils;

import app.model.ApiResult;
import app.model.BranchInfo;

import java.util.Date;
import java.util.Locale;

public class AboutActivity extends BaseActivity implements View.OnClickListener, ApiTasks.AccountListener {

    public static final String TAG = AboutActivity.class.getSimpleName();
    private TextView titleView, subtitleView, addressView, telView, faxView;
    private TextView websiteView, emailView, mainWorkTimeView, thursdayWorkTimeView, statusView;
    private DrawerLayout drawerLayout;
    /**
     * Set in readOpenType and read by the back-button and back-press handlers; 1 unless the
     * launching intent says otherwise.
     */
    private int openType;
    private DrawerNavigator navHelper;
    /**
     * Copied from branch info in showBranchInfo; both stay 0 until then, so the logo's geo link
     * points at 0,0 before data loads.
     */
    private float longitude, latitude;

    /**
     * Defaults to 1 both when there are no extras and when the key is missing. An exception here
     * is only printed, leaving the activity open with whatever it already shows.
     */
    private void readOpenType() {
        try {
            Bundle extras = getIntent().getExtras();
            openType = 1;
            if (extras != null)
                openType = extras.getInt("open_type", 1);
            if (openType == 1) {
                navHelper = new DrawerNavigator(this);
                DrawerNavigator.setSelectedButton(R.id.btnSandugh);
            }
            // Branch info is fetched once per session; when cached it is shown again here even
            // though bindViews may already have shown it.
            if (AppSession.branchInfo == null)
                new ApiTasks.AccountTask(this).execute();
            else
                showBranchInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.lblTitle);
        subtitleView = findViewById(R.id.lblSubtitle);
        addressView = findViewById(R.id.lblAddress);
        telView = findViewById(R.id.lblTel);
        faxView = findViewById(R.id.lblFax);
        websiteView = findViewById(R.id.lblWebsite);
        emailView = findViewById(R.id.lblEmail);
        mainWorkTimeView = findViewById(R.id.lblMainWorkTime);
        thursdayWorkTimeView = findViewById(R.id.lblThursdayWorkTime);
        statusView = findViewById(R.id.lblStatus);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        ImageButton shareButton = findViewById(R.id.action_share);
        ImageButton backButton = findViewById(R.id.action_back);
        ImageButton sanduqhButton = findViewById(R.id.btnSandugh);
        ImageButton notifyButton = findViewById(R.id.action_notify);
        Toolbar toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ImageButton logoButton = findViewById(R.id.btnLogo);

        toolbarTitle.setText(getString(R.string.title_activity_about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        shareButton.setVisibility(View.INVISIBLE);
        toolbar.setBackground(getResources().getDrawable(R.drawable.fade_lc_gray));

        // Reads the extra independently of readOpenType, which runs later; in mode 0 the back icon
        // is swapped, the drawer is locked closed and the notify button hidden.
        if (getIntent().getIntExtra("open_type", 1) == 0) {
            backButton.setImageResource(R.drawable.ic_back);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            notifyButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(this);
        logoButton.setOnClickListener(this);

        if (AppSession.branchInfo != null) showBranchInfo();
    }

    /**
     * Requires AppSession.branchInfo to be non-null and the views bound. Each work-hour line joins
     * a fixed label and getWorkHours with "%s:%s", passing false for the weekday range and true
     * for Thursday.
     */
    private void showBranchInfo() {
        Date now = new Date();
        titleView.setText(AppSession.branchInfo.getTitle());
        subtitleView.setText(AppSession.branchInfo.getSubtitle());
        addressView.setText(AppSession.branchInfo.getAddress());
        telView.setText(AppSession.branchInfo.getTel());
        faxView.setText(AppSession.branchInfo.getFax());
        websiteView.setText(AppSession.branchInfo.getWebsite());
        emailView.setText(AppSession.branchInfo.getEmail());

        mainWorkTimeView.setText(String.format("%s:%s",
                "ساعت کاری شنبه تا چهارشنبه",
                AppSession.branchInfo.getWorkHours(false)));
        thursdayWorkTimeView.setText(String.format("%s:%s",
                "ساعت کاری پنجشنبه",
                AppSession.branchInfo.getWorkHours(true)));

        // getDay() == 4 is Thursday
        boolean isOpen = AppSession.branchInfo.isOpenNow(now.getDay() == 4);
        // The status line joins three fixed literals with spaces, picking the open or the closed
        // word from isOpen; its colour is turquoise when open and sun when closed.
        statusView.setText(String.format("%s %s %s", "هم اکنون",
                isOpen ? "باز" : "بسته", "است"));
        statusView.setTextColor(getResources().getColor(isOpen ? R.color.turquoise : R.color.sun));

        // Narrowed to float for the geo URI, so precision beyond float is lost.
        longitude = (float) AppSession.branchInfo.getLongitude();
        latitude = (float) AppSession.branchInfo.getLatitude();
    }

    @Override
    public void onAccountLoaded(ApiResult res, BranchInfo info) {
        // Dismissed before the result is checked so the dialog never outlives a failure.
        WaitingDialogHelper.dismissWaitingDialog(this);
        if (res.isSuccess()) {
            AppSession.branchInfo = info;
            showBranchInfo();
        } else {
            ToastMessages.showResponse(this, res);
            // On failure the activity closes right after the toast, having nothing to show.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only then does back press leave, by restarting to main
        // in mode 1 or finishing with a slide-out otherwise.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if (openType == 1) {
            ReceiptUtils.restartToMain(this, false);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                if (openType == 1) {
                    if (drawerLayout.isDrawerOpen(Gravity.START))
                        drawerLayout.closeDrawer(Gravity.START);
                    else
                        drawerLayout.openDrawer(Gravity.START);
                } else finish();
                break;
            case R.id.btnLogo:
                // Locale.ENGLISH forces a dot decimal separator and ASCII digits; e.g. latitude
                // 35.5 and longitude 51.25 give geo:35.500000,51.250000, since %f prints six
                // decimals.
                String uri = String.format(Locale.ENGLISH, "geo:%f,%f", latitude, longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied right after super.onCreate so the entry slide plays; onBackPressed uses the
        // mirrored pair on exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_about_2);
        bindViews();
        // Must run after bindViews, because showBranchInfo writes to the bound views.
        readOpenType();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReceiptUtils.noOp(this);
    }

    @Override
    public void onAccountLoading() {
        // Shown while the branch fetch runs and dismissed in onAccountLoaded.
        WaitingDialogHelper.showWaitingDialog(AboutActivity.this,
                "\u062f\u0631 \u062d\u0627\u0644 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0635\u0646\u062f\u0648\u0642",
                0);
    }

}
