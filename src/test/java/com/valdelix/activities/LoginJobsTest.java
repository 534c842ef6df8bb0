/*
 * Covers starting and signing in: the login screen's branch link, tour, update and release-notes
 * dialogs, sign-in validation, new-device confirmation, the remembered name, fingerprint
 * visibility, password recovery by SMS, the idle timeout and exit. Several tests change state held
 * in static fields such as AppSession and BaseActivity.sessionManager, or in the app's shared
 * preferences, then launch a fresh LoginActivity to see how the next start reacts. Server answers
 * come from the test server, whose branch data and sent SMS the tests read and change.
 */
package com.valdelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.common.AppSession;
import app.model.PermissionManager;
import testsupport.AppTest;
import testsupport.Sms;

public class LoginJobsTest extends AppTest {

    @Test
    public void startShowsTheBranchLinkTheTourOnceAndTheUpdateWhenTheServerIsNewer() throws Exception {
        LoginActivity login = launch();
        assertEquals("http://localhost/eshqabad", text(login.getWindow().getDecorView(), R.id.lblAddress).trim());
        // The first launch opens the new-features tour; dismissing it finishes that activity, and
        // no update dialog shows while the server version matches the app's.
        NewFeaturesActivity tour = follow(login, NewFeaturesActivity.class);
        tap(tour.findViewById(R.id.btnDismiss));
        assertTrue(tour.isFinishing());
        assertFalse(dialogShown(login, R.id.btnUpdate));

        // Raising the server's CurrentVersion and clearing the branch info held in AppSession
        // makes the next launch read the newer version, so it must offer the update.
        server.setBranch("CurrentVersion", "1.73.4040601.1");
        AppSession.branchInfo = null;
        LoginActivity second = launch();
        // Every intent the second launch started is drained and checked, since the tour must open
        // only on the first start.
        for (Intent intent; (intent = shadowOf(second).getNextStartedActivity()) != null; )
            assertTrue(intent.getComponent() == null || !intent.getComponent().getClassName().equals(NewFeaturesActivity.class.getName()));
        await(() -> dialogShown(second, R.id.btnUpdate));
    }

    @Test
    public void withTheBankUnreachableTheInstallButtonDoesNothing() throws Exception {
        stopServer();
        // The activity is built with the server already stopped; settle lets its failed start-up
        // work finish before the install button is clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        click(login, R.id.btnInstall);
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPasswordThenLoadsTheClient() throws Exception {
        LoginActivity login = launch();
        // Validation runs in order, empty user name and then empty password, each answered by its
        // own toast; only the wrong password 0000 gets the server's refusal.
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.error_null_user_name), lastToast());
        type(login, R.id.txtUserName, "ali");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.error_null_password), lastToast());
        type(login, R.id.txtPassword, "0000");
        click(login, R.id.btnLogin);
        await(() -> "نام کاربری یا رمز عبور اشتباه است".equals(lastToast()));

        // A correct sign-in fills the static session: the client's name, both contacts, the
        // card-service permission and the bank code list.
        MainActivity main = signIn("ali", "1234");
        assertEquals("علی رضایی", AppSession.getClient().getFullName());
        assertEquals(2, AppSession.contacts.size());
        assertTrue(PermissionManager.getInstance().hasPermission("CardServices"));
        assertTrue(AppSession.bankCodes.contains("eshqabad"));
        assertTrue(!main.isFinishing());
    }

    @Test
    public void aNewDeviceIsConfirmedWithThePasswordOnce() throws Exception {
        LoginActivity login = launch();
        type(login, R.id.txtUserName, "sara");
        type(login, R.id.txtPassword, "5678");
        click(login, R.id.btnLogin);
        // sara signs in from a device not yet verified, so a dialog asks for the password again;
        // the wrong one keeps it open with an error toast.
        await(() -> dialogShown(login, R.id.btn_confirm));
        type(dialogView(login).findViewById(R.id.txtPassword), "1111");
        tap(dialogView(login).findViewById(R.id.btn_confirm));
        assertEquals(login.getString(R.string.error_wrong_password), lastToast());
        type(dialogView(login).findViewById(R.id.txtPassword), "5678");
        tap(dialogView(login).findViewById(R.id.btn_confirm));
        await(() -> AppSession.getStartTime() > 0);
        // After confirming, the device is stored under verified_user as the user name, a comma and
        // a second value.
        assertEquals("sara,c0d2e4", login.getSharedPreferences("com.eshqabad.mobilebank", Context.MODE_PRIVATE).getString("verified_user", null));

        // With the start time reset and the user name still typed in, signing in again must
        // succeed with no confirmation dialog, since the device is now stored as verified.
        AppSession.setStartTime(0);
        type(login, R.id.txtPassword, "5678");
        click(login, R.id.btnLogin);
        await(() -> AppSession.getStartTime() > 0);
    }

    @Test
    public void theRememberedUserNameIsFilledInAtTheNextStart() throws Exception {
        signIn("ali", "1234");
        LoginActivity login = launch();
        type(login, R.id.txtUserName, "ali");
        tap(login.findViewById(R.id.chk_remember));
        // Pausing the first login screen lets it act on the checked remember box before a fresh
        // launch reads it back.
        loginController.pause();
        LoginActivity next = launch();
        assertEquals("ali", ((EditText) next.findViewById(R.id.txtUserName)).getText().toString());
    }

    @Test
    public void withoutFingerprintHardwareTheFingerprintButtonIsHidden() throws Exception {
        signIn("ali", "1234");
        // Fingerprint login is on and its stored password matches the one signed in with, yet the
        // button must stay GONE on a device without fingerprint hardware.
        BaseActivity.sessionManager.setFingerLoginEnabled(true);
        BaseActivity.sessionManager.save();
        assertEquals("1234", BaseActivity.sessionManager.getFingerLoginPassword());
        LoginActivity login = launch();
        assertEquals(View.GONE, login.findViewById(R.id.btn_finger).getVisibility());
    }

    @Test
    public void recoveryByTheSmsCodeSetsANewPasswordThatSignsIn() throws Exception {
        LoginActivity login = launch();
        tap(login.findViewById(R.id.txtRecovery));
        RecoveryPasswordActivity recovery = follow(login, RecoveryPasswordActivity.class);
        click(recovery, R.id.btnOK);
        assertEquals(recovery.getString(R.string.error_null_national_code), lastToast());
        type(recovery, R.id.txtNationalcode, "0012345678");
        click(recovery, R.id.btnOK);
        assertEquals(recovery.getString(R.string.error_null_mobile_no), lastToast());
        type(recovery, R.id.txtMobileNo, "09121234567");
        click(recovery, R.id.btnOK);
        NewPassWordActivity newPassword = follow(recovery, NewPassWordActivity.class);

        // The code SMS the server sent is delivered from the branch's SMS panel number with the
        // +98 prefix, and the screen must fill the six-digit code from it on its own.
        Sms.deliver(newPassword, "+98" + AppSession.branchInfo.getSmsPanel(), server.sentSms.get(0));
        await(() -> ((EditText) newPassword.findViewById(R.id.txtOTP)).getText().length() == 6);
        type(newPassword, R.id.txtPassword, "4321");
        type(newPassword, R.id.txtRepeatPassword, "4320");
        click(newPassword, R.id.btnContinue);
        // 4320 differs from 4321, so the repeat check fails with this toast before the matching
        // pair is tried.
        assertEquals("تکرار کلمه عبور صحیح نمی باشد.", lastToast());
        type(newPassword, R.id.txtRepeatPassword, "4321");
        click(newPassword, R.id.btnContinue);
        await(() -> "رمز عبور شما تغییر کرد".equals(lastToast()));
        // The screen must start the login activity after the change; signing in with 4321 then
        // shows the server took the new password.
        started(newPassword, LoginActivity.class);

        assertNotNull(signIn("ali", "4321"));
    }

    @Test
    public void releaseNotesShowOncePerVersion() throws Exception {
        LoginActivity login = launch();
        // A first start shows the release notes with one entry; a second launch of the same
        // version shows no dialog.
        await(() -> dialogShown(login, R.id.recycler_view));
        RecyclerView notes = dialogView(login).findViewById(R.id.recycler_view);
        await(() -> notes.getAdapter() != null);
        assertEquals(1, notes.getAdapter().getItemCount());

        LoginActivity again = launch();
        assertNull(dialogView(again));
    }

    @Test
    public void backAfterTheIdleLimitShowsTimeUpAndReturnsToLogin() throws Exception {
        MainActivity main = signIn("ali", "1234");
        // An idle limit of 1 is saved, the screen is paused and resumed 1200 ms later, a pause
        // meant to outlast the limit, so resume must show the time-up dialog.
        BaseActivity.sessionManager.setIdleTimeLimit(1);
        BaseActivity.sessionManager.save();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        controller.pause();
        Thread.sleep(1200);
        controller.resume();
        MainActivity idle = controller.get();
        await(() -> dialogView(idle) != null);
        assertEquals(idle.getString(R.string.warning_time_up), text(dialogView(idle), R.id.lblMessage));
        ((androidx.fragment.app.DialogFragment) idle.getSupportFragmentManager().findFragmentByTag("BasicDialogFragment")).dismiss();
        // Dismissing the time-up dialog through its fragment tag and idling runs its dismiss
        // handling, which finishes the main screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(idle.isFinishing());
    }

    @Test
    public void exitFromTheDrawerGoesBackToLogin() throws Exception {
        MainActivity main = signIn("ali", "1234");
        openDrawer(main);
        RecyclerView grid = main.findViewById(R.id.bottom_recycler);
        View exit = null;
        // The exit item is found by its title among the drawer grid's drawn children; exit stays
        // null if it is not among them.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (main.getString(R.string.nav_exit).equals(text(grid.getChildAt(i), R.id.txt_title)))
                exit = grid.getChildAt(i).findViewById(R.id.btn_icon);
        tap(exit);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag fails; NEW_TASK with CLEAR_TASK clears
        // the task so back cannot return to the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }
}
