/*
 * Checks the settings, support and update-install paths. The general settings test is one
 * sequence: it toggles options in a multi-choice dialog, sets the idle time from a neighbouring
 * dialog, renames the user through validation and then signs in under the new name. Each later
 * step reads state the earlier ones saved in the app's shared preferences or on the server. The
 * install test first sends a download-complete broadcast with no file present, then writes an
 * update file to external storage and checks the install intent built for it.
 */
package com.valdelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.AppTest;

public class SettingsJobsTest extends AppTest {

    private SettingsActivity openSettings() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        openDrawer(main);
        click(main, R.id.btnSettings);
        return follow(main, SettingsActivity.class);
    }

    @Test
    public void settingsTurnOffTheWelcomeSetTheIdleTimeAndChangeTheUserName() throws Exception {
        SettingsActivity settings = openSettings();
        clickRow(settings.getWindow().getDecorView(), R.id.recyclerView, settings.getString(R.string.settings_service_general));
        AlertDialog general = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView items = general.getListView();
        // The dialog's list is given a size, 480 wide and at most 800 high, and laid out so its
        // rows exist before the checked state is read.
        items.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 480, items.getMeasuredHeight());
        // Item 0, the welcome dialog, starts checked; clicking it unchecks it, and clicking item 2
        // turns on an option this device cannot honour, so confirming shows the no-fingerprint
        // toast.
        assertTrue(items.isItemChecked(0));
        general.getListView().performItemClick(null, 0, 0);
        general.getListView().performItemClick(null, 2, 2);
        tap(general.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.settings_no_fingerprint), lastToast());
        android.content.SharedPreferences prefs = settings.getSharedPreferences("com.eshqabad.mobilebank", Context.MODE_PRIVATE);
        // The default of true means the assert passes only if the key was written as false.
        assertFalse(prefs.getBoolean("settings_show_welcome_dialog", true));

        clickRow(settings.getWindow().getDecorView(), R.id.recyclerView, settings.getString(R.string.settings_service_general));
        // The neutral button leads to a single-choice list; item 1 stores 120 as the idle time,
        // read with 60 as the default so a missing key fails.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, prefs.getInt("settings_limited_idle_time", 60));

        clickRow(settings.getWindow().getDecorView(), R.id.recyclerView, settings.getString(R.string.service_settings_change_user_name));
        EditText name = inDialog(settings, R.id.txt_user_name);
        // Three names are tried in turn: empty, one with the disallowed '!', and ali_new, which is
        // accepted.
        type(name, "");
        tap(dialogView(settings).findViewById(R.id.btn_confirm));
        assertEquals("نام کاربری نمی تواند خالی باشد", lastToast());
        type(name, "Ali!");
        tap(dialogView(settings).findViewById(R.id.btn_confirm));
        assertEquals("نام کاربری حاوی حروف غیر مجاز است", lastToast());
        type(name, "ali_new");
        tap(dialogView(settings).findViewById(R.id.btn_confirm));
        await(() -> "نام کاربری با موفقیت تغییر کرد".equals(lastToast()));

        // Signing in under the new name with no dialog shown means the device stayed verified
        // under that name.
        MainActivity main = signIn("ali_new", "1234");
        settle();
        assertTrue(dialogView(main) == null);
    }

    @Test
    public void theUserNameChangesOnADeviceWithNoVerifiedUserStored() throws Exception {
        SettingsActivity settings = openSettings();
        // verified_user is removed first so the rename runs with no verified device stored; it
        // must still succeed and close its dialog.
        settings.getSharedPreferences("com.eshqabad.mobilebank", Context.MODE_PRIVATE).edit().remove("verified_user").commit();
        clickRow(settings.getWindow().getDecorView(), R.id.recyclerView, settings.getString(R.string.service_settings_change_user_name));
        type(inDialog(settings, R.id.txt_user_name), "ali_new");
        tap(dialogView(settings).findViewById(R.id.btn_confirm));
        await(() -> "نام کاربری با موفقیت تغییر کرد".equals(lastToast()) && dialogView(settings) == null);
    }

    @Test
    public void supportCallsMessagesAndShowsTheLostCardHelp() throws Exception {
        LoginActivity login = launch();
        click(login, R.id.btnSupport);
        SupportActivity support = follow(login, SupportActivity.class);
        assertTrue(contains(support.getWindow().getDecorView(), "08:00 الی 20:00"));
        clickRow(support.getWindow().getDecorView(), R.id.recyclerView, support.getString(R.string.service_support_call));
        // Without CALL_PHONE the call row only shows this toast; after the grant it starts
        // ACTION_CALL to the branch number.
        assertEquals("شما به برنامه اجازه برقراری تماس تلفنی را نداده اید.", lastToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        clickRow(support.getWindow().getDecorView(), R.id.recyclerView, support.getString(R.string.service_support_call));
        Intent call = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02155551234", call.getDataString());
        clickRow(support.getWindow().getDecorView(), R.id.recyclerView, support.getString(R.string.service_support_message));
        // The message row opens an smsto intent for the branch's SMS number.
        assertEquals("smsto:3000123456", shadowOf(support).getNextStartedActivity().getDataString());

        // signed in with card services, the lost-card help opens from the drawer's support screen
        MainActivity main = mainScreen("ali", "1234");
        openDrawer(main);
        click(main, R.id.btnSupport);
        SupportActivity signedIn = follow(main, SupportActivity.class);
        clickRow(signedIn.getWindow().getDecorView(), R.id.recyclerView, signedIn.getString(R.string.service_support_lost_card));
        // The lost-card row, reached from the drawer after sign-in, opens a dialog holding the
        // lost-card help text.
        await(() -> dialogView(signedIn) != null && contains(dialogView(signedIn), signedIn.getString(R.string.lost_card_help)));
    }

    @Test
    public void theDownloadedUpdateIsHandedToTheInstallerThroughTheFileProvider() throws Exception {
        LoginActivity login = launch();
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L);
        // Download id 7 matches no file, so the completion broadcast ends in the not-found toast.
        login.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("فایل دانلود شده یافت نشد", lastToast());

        // The file name carries the installed version number, and its content is the two ZIP
        // signature bytes PK.
        File apk = new File(Environment.getExternalStorageDirectory(), "eshqabad-1.72.4040510.10.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K'});
        }
        click(login, R.id.btnInstall);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is handed over as a content URI of the app's file provider under its external
        // path, with read permission granted, not as a file path.
        assertEquals("content://com.eshqabad.mobilebank.fileprovider/external/eshqabad-1.72.4040510.10.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
