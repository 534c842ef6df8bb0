/*
 * Drives the sign-in screen, from loading branch data to opening the main screen. onStart fetches
 * branch information when the session lacks it, and onAccountLoaded stores it, shows the branch
 * website link and either offers an update or fetches release notes. A login attempt passes
 * through startLogin, performLogin and UserFetchTask to onUserLoaded, where a stored username and
 * verify-key pair decides between UserUpdateTask and a password verification dialog. Both routes
 * end in loadClientInfo, whose callback starts contact and permission loading, and
 * onPermissionsLoaded opens MainActivity. State is shared through static AppSession fields, the
 * named shared-preferences file and the user field, which must be set in onUserLoaded before the
 * later callbacks read it.
 */
package com.valdelix.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.client.AnimationHelper;
import app.client.ApiTasks.AccountListener;
import app.client.ApiTasks.AccountTask;
import app.client.ApiTasks.ClientFetchTask;
import app.client.ApiTasks.ClientListener;
import app.client.ApiTasks.ContactListListener;
import app.client.ApiTasks.ContactListTask;
import app.client.ApiTasks.ReleaseNotesListener;
import app.client.ApiTasks.ReleaseNotesTask;
import app.client.ApiTasks.UserFetchTask;
import app.client.ApiTasks.UserListener;
import app.client.ApiTasks.UserUpdateListener;
import app.client.ApiTasks.UserUpdateTask;
import app.client.AppSettings;
import app.client.DrawerNavigator;
import app.client.Logger;
import app.client.ToastMessages;
import app.client.WaitingDialogHelper;
import app.client.WebServiceUrls;
import app.common.AppSession;
import app.common.ReceiptUtils;
import app.fingerprint.FingerprintDialog;
import app.model.ApiResult;
import app.model.BranchInfo;
import app.model.PermissionManager;
import app.model.PermissionManager.PermissionListener;
import app.model.PersonInfo;
import app.transfer.PasswordDialogFragment;
import app.transfer.PasswordDialogFragment.PasswordDialogListener;
import app.transfer.ReleaseNotesFragment;
import app.transfer.UpdateDialogFragment;
import app.transfer.UpdateDialogFragment.UpdateDialogListener;

import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.models.Contact;
import com.valdelix.models.ReleaseNote;
import com.valdelix.models.User;
import com.eshqabad.mobilebank.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each asynchronous task and dialog fragment started here reports back through one of these
 * listener interfaces, so the login flow is a chain of callbacks on this one instance rather than
 * sequential code.
 */
public class LoginActivity extends BaseActivity
        implements View.OnClickListener,
        UserUpdateListener, ClientListener,
        ContactListListener, PasswordDialogListener,
        UserListener, AccountListener,
        TextWatcher, UpdateDialogListener,
        PermissionListener, ReleaseNotesListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private FingerprintManager fingerprintManager;
    private AnimationHelper animations;
    /**
     * Holds the settings that bindViews and updateRememberLabel read and write; onPause saves it,
     * so a remember-me change made while the screen is open is handed to save before the screen
     * leaves.
     */
    private AppSettings preferences;
    /**
     * Created only when onCreateDialog receives id 1; no other code here assigns it.
     */
    private ProgressDialog progressDialog;
    private EditText userNameField;
    private EditText passwordField;
    private CheckBox rememberMeBox;
    private TextView addressView;
    /**
     * True between onResume and onPause; onUserUpdating reads it so that no waiting dialog is
     * opened while the screen is not in front.
     */
    private boolean inForeground;
    /**
     * Set in onUserLoaded and read afterwards by verifyUser, onUserUpdated and
     * onVerificationResult, so those three rely on a successful onUserLoaded having run first.
     */
    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.disableLogging();
        setContentView(R.layout.activity_login);

        // initServices has to run before bindViews, because bindViews reads fingerprintManager and
        // preferences; with the order reversed both would still be null when the fingerprint
        // button and the remember-me box are set up.
        initServices();
        bindViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 produces a dialog: a cancelable horizontal bar from 0 to 100 that is shown at
        // once; every other id returns null.
        switch (id) {
            case 1:
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setMessage("\u062f\u0631 \u062d\u0627\u0644 \u062f\u0627\u0646\u0644\u0648\u062f \u0641\u0627\u06cc\u0644 \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0628\u0631\u0646\u0627\u0645\u0647");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            default:
                return null;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        preferences.save();
        inForeground = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each entry of permissions is paired with grantResults at the same index, and both arrays
        // are the same length under the Android permission contract. The request code is not
        // checked, and the outcomes are only logged, so a denial does not change what the screen
        // does.
        for (int index = 0; index < permissions.length; index++) {
            Logger.infoWithTag(TAG, permissions[index] + "-->" + (grantResults[index] == PackageManager.PERMISSION_GRANTED ? "YES" : "NO"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
        // The website link is also built in onAccountLoaded; rebuilding it here keeps it on screen
        // when the activity resumes with branch information already in the session.
        if (AppSession.branchInfo != null) {
            String htmlString = "<a href=\"" + AppSession.branchInfo.getWebsite() + "\">" + AppSession.branchInfo.getWebsite() + "</a> ";
            addressView.setText(Html.fromHtml(htmlString));
            addressView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the password each time the screen becomes visible means anyone returning to it
        // must type the password again.
        passwordField.setText(null);

        // Branch information is fetched only when the session has none; the result arrives in
        // onAccountLoaded.
        if (AppSession.branchInfo == null) {
            new AccountTask(this).execute();
        }

        // This local AppSettings shadows the field and is used only for the idle-time log line.
        AppSettings preferences = new AppSettings(getApplicationContext());
        Logger.infoWithTag(TAG, "Application Idle time is: " + preferences.getIdleTimeLimit() + " seconds");
        Logger.infoWithTag("Display", "Density DPI:" + this.getResources().getDisplayMetrics().densityDpi);
        Logger.infoWithTag("Display", "X DPI:" + this.getResources().getDisplayMetrics().xdpi);
        Logger.infoWithTag("Display", "Y DPI:" + this.getResources().getDisplayMetrics().ydpi);
        Logger.infoWithTag("Display", "Size:" + this.getResources().getDisplayMetrics().widthPixels + "x" + this.getResources().getDisplayMetrics().heightPixels);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            ReceiptUtils.noOp(this);
    }

    /**
     * Loading hooks required by the listener interfaces; nothing needs to happen when these tasks
     * start.
     */
    @Override
    public void onAccountLoading() {
    }

    @Override
    public void onUserLoading() {
    }

    @Override
    public void onAccountLoaded(ApiResult result, BranchInfo info) {
        // On failure the server response is shown and nothing else happens. On success the branch
        // data is stored first, because checkVersion and later login steps read it from
        // AppSession.
        if (!result.isSuccess())
            ToastMessages.showResponse(LoginActivity.this, result);
        else {
            AppSession.branchInfo = info;
            String htmlString = "<a href=\"" + AppSession.branchInfo.getWebsite() + "\">" + info.getWebsite() + "</a> ";
            addressView.setText(Html.fromHtml(htmlString));
            addressView.setMovementMethod(LinkMovementMethod.getInstance());
            checkVersion();
        }
    }

    @Override
    public void onUserUpdating() {
        // Reached after verifyUser starts UserUpdateTask for a user already verified on this
        // device; the matching dismiss is in onUserUpdated.
        if (inForeground)
            WaitingDialogHelper.showWaitingDialog(LoginActivity.this, null, 0);
    }

    @Override
    public void onUserUpdated(ApiResult result) {
        // The waiting dialog is dismissed before branching, so both the error toast and the next
        // dialog open without it.
        WaitingDialogHelper.dismissWaitingDialog(LoginActivity.this);
        // On success the session takes its credentials from the user field set in onUserLoaded,
        // and then the shared client-loading step runs.
        if (result.isSuccess()) {
            AppSession.userName = user.getUserName();
            AppSession.password = user.getPassword();
            AppSession.setClientId(user.getClientId());
            loadClientInfo(user.getClientId());
        } else
            ToastMessages.showResponse(this, result);
    }

    @Override
    public void onClientInfoLoading() {
        // This dialog stays up until onContactsLoaded, onPermissionsLoaded or the failure branch
        // of onClientLoaded dismisses it.
        WaitingDialogHelper.showWaitingDialog(LoginActivity.this, getString(R.string.waiting_get_client_info), 0);
    }

    @Override
    public void onClientLoaded(ApiResult result, PersonInfo info) {
        // On success the contact list fetch and the permission reload are both started. The
        // listener is registered before initialize and reload so that onPermissionsLoaded is
        // delivered here. In offline mode an extra waiting dialog marks the permission load.
        if (result.isSuccess()) {
            AppSession.setClient(info);
            new ContactListTask(this, info.getClientId()).execute();
            PermissionManager.getInstance().setListener(LoginActivity.this);
            if (AppSession.offlineMode)
                WaitingDialogHelper.showWaitingDialog(LoginActivity.this, getString(R.string.waiting_user_permissions), 0);
            PermissionManager.getInstance().initialize();
            PermissionManager.getInstance().reload();
        } else {
            WaitingDialogHelper.dismissWaitingDialog(LoginActivity.this);
            ToastMessages.showResponse(LoginActivity.this, result);
        }
    }

    @Override
    public void onPermissionsLoaded() {
        // Branch permissions and user permissions must both be loaded; a missing set throws, and
        // the catch block shows the message as a toast, so MainActivity is not opened.
        try {
            if (!PermissionManager.getInstance().isBranchLoaded())
                throw new Exception(getString(R.string.error_loading_branch_permissions));
            if (!PermissionManager.getInstance().isUserLoaded())
                throw new Exception(getString(R.string.error_loading_user_permissions));

            WaitingDialogHelper.dismissWaitingDialog(LoginActivity.this);
            // Each of these two permissions adds the same bank code to one of the session lists,
            // making that bank available to later screens.
            if (PermissionManager.getInstance().hasPermission("ShetabServices"))
                AppSession.bankCodes.add("eshqabad");

            if (PermissionManager.getInstance().hasPermission("TransferToShetabCard"))
                AppSession.transferBankCodes.add("eshqabad");

            // The session start time is recorded just before the main screen opens, and the drawer
            // is told to mark the account button as selected.
            AppSession.setStartTime(System.currentTimeMillis());
            Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
            DrawerNavigator.setSelectedButton(R.id.btnAccount);
            startActivity(mainIntent);
        } catch (Exception ex) {
            ToastMessages.showToast(LoginActivity.this, ex.getMessage(), false);
        }
    }

    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // A null list keeps whatever contacts the session already holds; the waiting dialog is
        // dismissed either way.
        if (contacts != null) {
            AppSession.contacts = contacts;
        }
        WaitingDialogHelper.dismissWaitingDialog(LoginActivity.this);
    }

    @Override
    public void onReleaseNotesLoaded(List<ReleaseNote> notes) {
        // With no notes, device_last_version is not updated, so fetchReleaseNotes asks again on
        // the next version check.
        if (notes == null || notes.size() == 0) return;

        SharedPreferences prefs = getSharedPreferences("com.eshqabad.mobilebank", MODE_PRIVATE);
        BasicDialogFragment basic = new BasicDialogFragment();
        Fragment fragment = new ReleaseNotesFragment();
        Bundle dataBundle = new Bundle();
        Bundle releaseNotesBundle = new Bundle();
        dataBundle.putString("dialog_title", "\u062a\u0627\u0632\u0647 \u0647\u0627\u06cc \u0646\u0633\u062e\u0647 " + ReceiptUtils.getVersionName());
        releaseNotesBundle.putBoolean("show_this_version", true);
        releaseNotesBundle.putParcelableArrayList("release_notes", new ArrayList<>(notes));
        fragment.setArguments(releaseNotesBundle);
        basic.setContentFragment(fragment);
        basic.setArguments(dataBundle);
        // Storing the current version name stops fetchReleaseNotes from fetching again until the
        // installed version changes.
        prefs.edit().putString("device_last_version", ReceiptUtils.getVersionName()).apply();
        basic.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only the username field is watched (see bindViews), so the remember-me box appears once
        // a username is typed and hides again when the field is emptied.
        if (editable != null && !editable.toString().equals(""))
            rememberMeBox.setVisibility(View.VISIBLE);
        else
            rememberMeBox.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public void btnRecovery_Click(View v) {
        startActivity(new Intent(this, RecoveryPasswordActivity.class));
    }

    /**
     * Attached to both input fields, it scales a field up when it gains focus and back down when
     * it loses focus.
     */
    public class FocusAnimationListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                v.startAnimation(animations.getScaleUpAnim());
            else
                v.startAnimation(animations.getScaleDownAnim());
        }
    }

    /**
     * loginWithFingerprint calls this with a null view, so the method must not use its argument.
     */
    public void btnLogin_Click(View v) {
        startLogin();
    }

    /**
     * Registers the base URL first so that any web service task started later uses it. The
     * permission request uses code 10, which onRequestPermissionsResult only logs. On a first run
     * the new-features screen is opened above this one.
     */
    private void initServices() {
        WebServiceUrls.setBaseUrl(getResources().getString(R.string.url));
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES
                }, 10);

        if (ReceiptUtils.isFirstRun(this, "com.eshqabad.mobilebank"))
            startActivity(new Intent(this, NewFeaturesActivity.class));
        setTitle(R.string.login_action_sign_in);
        animations = new AnimationHelper(getApplicationContext());
        preferences = new AppSettings(getApplicationContext());
        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * Looks up the views and wires their listeners, fills the username from storage when
     * remember-me is on, and hides the back button.
     */
    private void bindViews() {
        ImageButton btnSupport = findViewById(R.id.btnSupport);
        ImageButton btnAbout = findViewById(R.id.btnAbout);
        ImageButton btnFingerPrint = findViewById(R.id.btn_finger);
        userNameField = findViewById(R.id.txtUserName);
        passwordField = findViewById(R.id.txtPassword);
        rememberMeBox = findViewById(R.id.chk_remember);
        addressView = findViewById(R.id.lblAddress);
        TextView txtBuild = findViewById(R.id.txtBuildVersion);
        ImageView btnBack = findViewById(R.id.back);

        userNameField.setOnFocusChangeListener(new FocusAnimationListener());
        userNameField.addTextChangedListener(this);
        txtBuild.setText(ReceiptUtils.getVersionName());

        passwordField.setOnEditorActionListener(this::onEditorAction);
        passwordField.setOnFocusChangeListener(new FocusAnimationListener());
        btnSupport.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        // The fingerprint button is hidden unless the service exists, at least one fingerprint is
        // enrolled and fingerprint login is enabled in settings; the click listener is attached
        // only in the visible case.
        if (fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints() || !preferences.isFingerLoginEnabled()) {
            btnFingerPrint.setVisibility(View.GONE);
        } else {
            btnFingerPrint.setOnClickListener(this);
        }
        // The listener is attached before setChecked, so a stored true turns the box on, fires
        // updateRememberLabel and sets the checked label. A stored false leaves the box unchanged,
        // so no callback runs and the label keeps its layout text.
        rememberMeBox.setOnCheckedChangeListener(this::updateRememberLabel);

        rememberMeBox.setChecked(preferences.isRememberMe());
        if (preferences.isRememberMe()) {
            SharedPreferences prefs = getSharedPreferences("com.eshqabad.mobilebank", MODE_PRIVATE);
            String verified_user = prefs.getString("verified_user", null);
            if (verified_user != null) {
                // The stored value has the form "username,verifyKey", as written in
                // onVerificationResult; only the username part is used to fill the field.
                String[] credentials = verified_user.split(",");
                userNameField.setText(credentials[0]);
            }
            passwordField.requestFocus();

        } else rememberMeBox.setVisibility(View.GONE);

        Button btnInstall = findViewById(R.id.btnInstall);
        btnInstall.setOnClickListener(this::installUpdate);


        btnBack.setVisibility(View.GONE);
    }

    /**
     * Both saves the choice to preferences and restyles the box, using the accent color when
     * checked and gray when unchecked.
     */
    private void updateRememberLabel(CompoundButton compoundButton, boolean isChecked) {
        preferences.setRememberMe(isChecked);
        if (isChecked) {
            rememberMeBox.setTextColor(getResources().getColor(R.color.colorAccent));
            rememberMeBox.setText("\u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0631\u0627 \u0628\u0647 \u06cc\u0627\u062f \u062f\u0627\u0631\u0645");
        } else {
            rememberMeBox.setTextColor(getResources().getColor(R.color.lcGray));
            rememberMeBox.setText("\u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0631\u0627 \u0628\u0647 \u06cc\u0627\u062f \u0628\u0633\u067e\u0627\u0631");
        }
    }

    /**
     * Needs branch data for the version number. The path is the external storage root plus
     * "/<prefix>-<version>.apk"; for example, a current version of 2.1.0 gives a file name ending
     * in "-2.1.0.apk". The file is then passed to openFile.
     */
    private void installUpdate(View view) {
        if (AppSession.branchInfo == null)
            return;
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        String apkPath = sd + String.format(new Locale("en-US"), "/%s-%s.apk", "eshqabad", AppSession.branchInfo.getCurrentVersion());
        File apkFile = new File(apkPath);
        ReceiptUtils.openFile(getApplicationContext(), apkFile, 0L);

    }

    /**
     * Both fields are filled from the stored fingerprint credentials, so the login passes through
     * the same validation and tasks as a button press. The dialog is dismissed after the
     * asynchronous login has only been started.
     */
    private void loginWithFingerprint(FingerprintDialog fingerprintDialog) {
        userNameField.setText(preferences.getFingerLoginUser());
        passwordField.setText(preferences.getFingerLoginPassword());
        this.btnLogin_Click(null);
        fingerprintDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btnAbout:
                intent = new Intent(this, AboutActivity.class);
                intent.putExtra("open_type", 0);
                break;
            case R.id.btnSupport:
                if (AppSession.branchInfo != null) {
                    intent = new Intent(this, SupportActivity.class);
                    intent.putExtra("open_type", 0);
                } else
                    Toast.makeText(this, getString(R.string.waiting_branch_info), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_finger:
                FingerprintDialog fingerprintDialog = new FingerprintDialog(this);
                fingerprintDialog.setOnSuccess(() -> loginWithFingerprint(fingerprintDialog));
                fingerprintDialog.show();
                break;
        }
        if (intent != null)
            startActivity(intent);
    }

    @Override
    public void onShareRequested() {
        // Called through UpdateDialogFragment, whose listener is set in showUpdateDialog, which is
        // only reached with branch information present; it opens the store for this package with
        // the branch update URL.
        ReceiptUtils.openStore(getApplicationContext(), getApplicationContext().getPackageName(), AppSession.branchInfo.getUpdateUrl());
    }

    /**
     * Any editor action on the password field starts a login; returning false leaves the default
     * action handling in place.
     */
    private boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        startLogin();
        return false;
    }

    /**
     * When isNewerVersion reports that the branch's current version is newer than the installed
     * one, the update dialog is shown; otherwise release notes are checked. Nothing happens
     * without branch data.
     */
    private void checkVersion() {
        if (AppSession.branchInfo != null) {
            if (ReceiptUtils.isNewerVersion(ReceiptUtils.getVersionName(), AppSession.branchInfo.getCurrentVersion()))
                showUpdateDialog();
            else {
                fetchReleaseNotes();
            }
        }
    }

    private void fetchReleaseNotes() {
        // Release notes are never fetched in offline mode.
        if (AppSession.offlineMode) return;

        SharedPreferences preferences = getSharedPreferences("com.eshqabad.mobilebank", MODE_PRIVATE);
        // The default "no_version" applies when no version has been stored yet, so on the first
        // check the comparison fails and notes are fetched.
        String deviceLastVersion = preferences.getString("device_last_version", "no_version");
        String currentVersion = ReceiptUtils.getVersionName();
        if (!deviceLastVersion.equals(currentVersion)) {
            new ReleaseNotesTask(this).execute();
        }
    }

    private void showUpdateDialog() {
        // For a direct update the dialog text is the installed and available version line, the
        // update message and the link hint, with the link pointing to the update URL. Otherwise
        // the link is null and the branch's own update message replaces the whole text.
        String url = "<a href=\"" + AppSession.branchInfo.getUpdateUrl() + "\">\u0627\u06cc\u0646\u062c\u0627</a> ";
        String message = String.format(new Locale("IR-fa"), "\u0646\u0633\u062e\u0647 \u0634\u0645\u0627: %s \n \u0646\u0633\u062e\u0647 \u0645\u0648\u062c\u0648\u062f:%s \n", ReceiptUtils.getVersionName(), AppSession.branchInfo.getCurrentVersion()) +
                getString(R.string.login_update_message);

        String directUpdateMessage = message + "\n" + getString(R.string.login_update_url_message);

        if (!AppSession.branchInfo.isDirectUpdate()) {
            url = null;
            directUpdateMessage = AppSession.branchInfo.getUpdateMessage();
        }
        BasicDialogFragment fragmentBasic = new BasicDialogFragment();
        UpdateDialogFragment fragmentUpdate = new UpdateDialogFragment();
        Bundle data = new Bundle();
        Bundle dataUpdate = new Bundle();
        data.putString("dialog_title", getString(R.string.login_update_title));
        dataUpdate.putString("message", directUpdateMessage);
        dataUpdate.putString("link", url);
        dataUpdate.putInt("image_id", R.raw.update_warn);
        fragmentBasic.setArguments(data);
        fragmentUpdate.setArguments(dataUpdate);
        fragmentBasic.setContentFragment(fragmentUpdate);
        // Registering this activity lets the dialog's action reach onShareRequested.
        fragmentUpdate.setListener(this);
        fragmentBasic.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
    }

    /**
     * Login is blocked only when a newer version exists and the branch forces updates; a newer but
     * optional version still logs in. Without branch data the account fetch is repeated instead,
     * and the user has to start the login again once it arrives.
     */
    private void startLogin() {
        if (AppSession.branchInfo != null) {
            if (ReceiptUtils.isNewerVersion(ReceiptUtils.getVersionName(), AppSession.branchInfo.getCurrentVersion()) && AppSession.branchInfo.isForceUpdate())
                showUpdateDialog();
            else
                performLogin();
        } else
            new AccountTask(LoginActivity.this).execute();
    }

    /**
     * Both inputs are converted to Latin digits, so digits typed in another script match the
     * stored credentials. Only the username is trimmed. The password is encrypted together with
     * the username before UserFetchTask sends it, and the reply arrives in onUserLoaded.
     */
    private void performLogin() {
        if (!validateCredentials())
            return;
        String username = ReceiptUtils.toLatinDigits(userNameField.getText().toString().trim());
        String password = ReceiptUtils.toLatinDigits(passwordField.getText().toString());
        String encryptedPassword = ReceiptUtils.encrypt(username, password);
        User mUser = new User().setUserName(username).setPassword(encryptedPassword);
        new UserFetchTask(this, mUser).execute();
    }

    /**
     * Reports one error at a time, checking the username first. A value made only of spaces counts
     * as empty for both fields, so a password of all spaces fails here even though performLogin
     * does not trim it.
     */
    private boolean validateCredentials() {
        String error = null;

        if (userNameField.getText().toString().trim().length() == 0) {
            error = getString(R.string.error_null_user_name);
        }

        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            animations.showError(userNameField);
            return false;
        }
        if ((passwordField.getText().toString().trim().length() == 0)) {
            error = getString(R.string.error_null_password);
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            animations.showError(passwordField);
            return false;
        }
        return true;
    }

    @Override
    public void onUserLoaded(ApiResult result, User user) {
        WaitingDialogHelper.dismissWaitingDialog(LoginActivity.this);
        if (result.isSuccess()) {
            this.user = user;
            verifyUser(user.getUserName(), user.getPassword(), user.getVerifyKey());
        } else {
            ToastMessages.showResponse(LoginActivity.this, result);
            if (result.getStatus() == -2) {
                animations.showError(userNameField);
                animations.showError(passwordField);
            }
        }
    }

    /**
     * Reads the pair saved by onVerificationResult. A match sets the session token and goes
     * straight to UserUpdateTask. Any other case, including no saved pair or a different user on
     * the same device, marks the session unverified and opens the password dialog, whose result
     * returns to onVerificationResult.
     */
    private void verifyUser(String username, String password, String verifyKey) {
        SharedPreferences prefs = getSharedPreferences("com.eshqabad.mobilebank", MODE_PRIVATE);
        String verified_user = prefs.getString("verified_user", null);
        // A user already verified on this device skips the verification dialog
        if (verified_user != null && verified_user.split(",")[0].equals(username) && verified_user.split(",")[1].equals(verifyKey)) {
            AppSession.userVerified = true;
            AppSession.setSessionToken(this.user.getSessionToken());
            new UserUpdateTask(LoginActivity.this, this.user).execute();
        } else {
            AppSession.userVerified = false;
            BasicDialogFragment basic = new BasicDialogFragment();
            PasswordDialogFragment password_frag = new PasswordDialogFragment();
            Bundle dataBundle = new Bundle();
            Bundle passwordBundle = new Bundle();
            dataBundle.putString("dialog_title", getString(R.string.title_authenticate));
            passwordBundle.putString("user_name", username);
            passwordBundle.putString("password", password);
            password_frag.setListener(this);
            basic.setArguments(dataBundle);
            password_frag.setArguments(passwordBundle);
            basic.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
            basic.setContentFragment(password_frag);
        }
    }

    @Override
    public void onVerificationResult(boolean result) {
        if (result) {
            SharedPreferences prefs = getSharedPreferences("com.eshqabad.mobilebank", MODE_PRIVATE);
            prefs.edit().putString("verified_user", user.getUserName() + "," + user.getVerifyKey()).apply();
            AppSession.userName = user.getUserName();
            AppSession.password = user.getPassword();
            AppSession.setSessionToken(this.user.getSessionToken());
            AppSession.setClientId(this.user.getClientId());
            loadClientInfo(user.getClientId());
        }
    }
    /**
     * Shared by both verification paths; the result arrives in onClientLoaded.
     */
    private void loadClientInfo(long clientId) {
        new ClientFetchTask(LoginActivity.this, clientId).execute();
    }
}
