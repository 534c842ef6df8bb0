/*
 * Builds the settings screen: a toolbar with a drawer toggle, a header showing the app version,
 * and a list of settings items whose clicks arrive in onItemClick. One item opens a multi-choice
 * dialog for the welcome dialog, the idle time and fingerprint sign-in. That dialog can chain into
 * a single-choice dialog of idle limits, and each dialog writes to the shared
 * BaseActivity.sessionManager and saves at once. The other items open password recovery, an update
 * prompt or a user name form, each shown inside a BasicDialogFragment. The update prompt calls
 * back into onShareRequested, and back first closes the drawer and otherwise restarts to the main
 * screen.
 */
package com.valdelix.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;
import com.valdelix.fragment.BasicDialogFragment;

import app.client.AppSettings;
import app.client.DrawerNavigator;
import app.client.ToastMessages;
import app.common.AppSession;
import app.common.ReceiptUtils;
import app.model.ServiceMenuItem;
import app.pager.HelpAdapter;
import app.transfer.ChangeUserNameFragment;
import app.transfer.UpdateDialogFragment;

/** Settings: the welcome dialog, the idle time, fingerprint sign-in, the user name, the password and the update. */
public class SettingsActivity extends BaseActivity implements HelpAdapter.ItemClickListener, UpdateDialogFragment.UpdateDialogListener {
    /**
     * Idle limit choices; each value divided by 60 gives the number shown in the minutes label, so
     * 300 is listed as 5 and 600 as 10.
     */
    private static final int[] IDLE_LIMITS = {60, 120, 300, 600};
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the title text goes into the layout's own
        // toolbarTitle view on the next line.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbarTitle)).setText(getString(R.string.title_activity_settings));
        ((TextView) findViewById(R.id.lblHeader)).setText(getString(R.string.settings_version, ReceiptUtils.getVersionName()));
        // The toolbar button toggles the start drawer rather than going back.
        findViewById(R.id.action_back).setOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(Gravity.START))
                drawerLayout.closeDrawer(Gravity.START);
            else
                drawerLayout.openDrawer(Gravity.START);
        });
        // If building the drawer navigator throws, the stack trace is printed and the screen still
        // builds without it.
        try {
            new DrawerNavigator(this);
            DrawerNavigator.setSelectedButton(R.id.btnSettings);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter reports clicks by item id to this activity through onItemClick.
        HelpAdapter adapter = new HelpAdapter(this, ServiceMenuItem.getSettingsServices(this));
        adapter.setItemClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int id) {
        // Ids 30 to 33 come from the settings item list; any other id is ignored.
        switch (id) {
            case 30:
                showGeneralSettings();
                break;
            case 31:
                startActivity(new Intent(this, RecoveryPasswordActivity.class));
                break;
            case 32:
                // The prompt only appears when branch info is loaded and names a newer version
                // than the installed one. When branch info is null, the user is told the app is up
                // to date.
                if (AppSession.branchInfo != null && ReceiptUtils.isNewerVersion(ReceiptUtils.getVersionName(), AppSession.branchInfo.getCurrentVersion())) {
                    Bundle message = new Bundle();
                    message.putString("message", AppSession.branchInfo.getUpdateMessage());
                    message.putInt("image_id", R.raw.update_warn);
                    UpdateDialogFragment update = new UpdateDialogFragment();
                    update.setArguments(message);
                    // With this activity as listener, the dialog's request is handled by
                    // onShareRequested, which opens the store at the branch's update URL.
                    update.setListener(this);
                    showDialog(getString(R.string.login_update_title), update);
                } else {
                    ToastMessages.showToast(this, getString(R.string.settings_up_to_date), true);
                }
                break;
            case 33:
                showDialog(getString(R.string.service_settings_change_user_name), new ChangeUserNameFragment());
                break;
        }
    }

    /**
     * Shows the content fragment inside the shared dialog frame, passing the title through the
     * dialog_title argument.
     */
    private void showDialog(String title, Fragment content) {
        BasicDialogFragment dialog = new BasicDialogFragment();
        Bundle args = new Bundle();
        args.putString("dialog_title", title);
        dialog.setArguments(args);
        dialog.setContentFragment(content);
        dialog.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
    }

    /** The switches (welcome dialog, idle time limit, fingerprint sign-in) and the idle time, saved at once. */
    private void showGeneralSettings() {
        // All switches and the idle limit are read from and written to this one shared settings
        // object.
        final AppSettings settings = BaseActivity.sessionManager;
        FingerprintManager fingerprints = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        // Fingerprint sign-in counts as available only when the service exists, the sensor is
        // present and at least one finger is enrolled.
        final boolean fingerprintAvailable = fingerprints != null && fingerprints.isHardwareDetected() && fingerprints.hasEnrolledFingerprints();
        String[] names = getResources().getStringArray(R.array.settings_general);
        // The order must match the string array: index 0 is the welcome dialog, 1 the idle time
        // and 2 fingerprint sign-in. The dialog edits this array in place.
        final boolean[] checked = {settings.isShowWelcomeDialog(), settings.isIdleTimeEnabled(), settings.isFingerLoginEnabled()};
        DialogInterface.OnClickListener save = (dialog, which) -> {
            settings.setShowWelcomeDialog(checked[0]);
            settings.setIdleTimeEnabled(checked[1]);
            // If fingerprint sign-in is ticked but unavailable, a toast is shown and the stored
            // fingerprint flag stays as it was. The other two switches are still saved.
            if (checked[2] && !fingerprintAvailable)
                ToastMessages.showToast(this, getString(R.string.settings_no_fingerprint), false);
            else
                settings.setFingerLoginEnabled(checked[2]);
            settings.save();
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_service_general)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok, save)
                .setNeutralButton(R.string.settings_idle_time, (dialog, which) -> {
                    // The switches are saved before the idle list opens, so ticks made in this
                    // dialog are not lost.
                    save.onClick(dialog, which);
                    showIdleLimits(settings);
                })
                .show();
    }

    private void showIdleLimits(final AppSettings settings) {
        String[] labels = new String[IDLE_LIMITS.length];
        // If the stored limit matches no entry, the first choice (1 minute) is shown selected.
        int current = 0;
        for (int i = 0; i < IDLE_LIMITS.length; i++) {
            labels[i] = getString(R.string.settings_idle_minutes, IDLE_LIMITS[i] / 60);
            if (IDLE_LIMITS[i] == settings.getIdleTimeLimit())
                current = i;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_idle_time)
                .setSingleChoiceItems(labels, current, (dialog, which) -> {
                    // Picking an entry saves at once and closes the list; there is no confirm
                    // button.
                    settings.setIdleTimeLimit(IDLE_LIMITS[which]);
                    settings.save();
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public void onShareRequested() {
        ReceiptUtils.openStore(getApplicationContext(), getPackageName(), AppSession.branchInfo.getUpdateUrl());
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it restarts to the main screen instead of
        // just finishing.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            ReceiptUtils.restartToMain(this, false);
    }
}
