/*
 * Builds the support screen: a header with the branch's support hours and whether support is open
 * now, and a list of support services whose taps arrive in onItemClick. The "open_type" extra
 * decides the navigation. With 1, the screen belongs to the drawer menu: the toolbar's back button
 * toggles the drawer, and a back press restarts to the main screen. Any other value locks the
 * drawer closed, and both back paths finish the activity.
 */
package com.valdelix.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;
import com.valdelix.fragment.BasicDialogFragment;

import app.client.DrawerNavigator;
import app.client.ToastMessages;
import app.common.AppSession;
import app.common.ReceiptUtils;
import app.model.ServiceMenuItem;
import app.pager.HelpAdapter;
import app.transfer.LostCardFragment;

/** Support: the branch's support hours, a call or a message to it, and what to do about a lost card. */
public class SupportActivity extends BaseActivity implements HelpAdapter.ItemClickListener {
    private DrawerLayout drawerLayout;
    private int openType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        // A missing extra counts as 1, the drawer mode.
        openType = getIntent().getIntExtra("open_type", 1);
        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbarTitle)).setText(getString(R.string.title_activity_support));
        ((TextView) findViewById(R.id.lblHeader)).setText(getString(R.string.support_hours,
                AppSession.branchInfo.getSupportHours(),
                getString(AppSession.branchInfo.isSupportOpenNow() ? R.string.support_open : R.string.support_closed)));
        findViewById(R.id.action_back).setOnClickListener(v -> onBack());
        if (openType == 1) {
            // A failure while setting up the drawer is only printed, so the screen still opens.
            try {
                new DrawerNavigator(this);
                DrawerNavigator.setSelectedButton(R.id.btnSupport);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Locked closed, the drawer can't be swiped open, and onBack finishes instead of
            // toggling it.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        HelpAdapter adapter = new HelpAdapter(this, ServiceMenuItem.getSupportServices(this));
        adapter.setItemClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int id) {
        // Ids other than 40, 41 and 42 fall through and do nothing.
        switch (id) {
            case 40:
                // ACTION_CALL dials at once and needs CALL_PHONE. Without that permission the user
                // only gets a toast saying calling has not been allowed, and no permission request
                // is made.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ToastMessages.showToast(this, "شما به برنامه اجازه برقراری تماس تلفنی را نداده اید.", false);
                    return;
                }
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + AppSession.branchInfo.getTel())));
                break;
            case 41:
                // SENDTO with an smsto address opens a messaging app addressed to the branch's SMS
                // panel number, and needs no permission.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + AppSession.branchInfo.getSmsPanel())));
                break;
            case 42:
                // The lost-card help shows as LostCardFragment inside a BasicDialogFragment, with
                // the title passed through its dialog_title argument.
                BasicDialogFragment dialog = new BasicDialogFragment();
                Bundle args = new Bundle();
                args.putString("dialog_title", getString(R.string.service_support_lost_card));
                dialog.setArguments(args);
                dialog.setContentFragment(new LostCardFragment());
                dialog.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
                break;
        }
    }

    private void onBack() {
        if (openType == 1) {
            if (drawerLayout.isDrawerOpen(Gravity.START))
                drawerLayout.closeDrawer(Gravity.START);
            else
                drawerLayout.openDrawer(Gravity.START);
        } else finish();
    }

    @Override
    public void onBackPressed() {
        // In both modes an open drawer is closed first. After that, the drawer mode restarts the
        // app to its main screen instead of just leaving, and any other mode finishes.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if (openType == 1)
            ReceiptUtils.restartToMain(this, false);
        else
            finish();
    }
}
