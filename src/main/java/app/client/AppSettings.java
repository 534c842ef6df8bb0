/*
 * Keeps the user's app preferences in memory and mirrors them to a private SharedPreferences file.
 * The constructor calls load() to fill the fields, so the getters return stored values right away.
 * Setters change only the in-memory fields, and nothing is written until save() stores every field
 * at once. Turning finger login on copies the current AppSession credentials into the settings, so
 * the session must already be logged in, and save() must follow for the change to persist.
 */
package app.client;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.AppSession;
import app.common.ReceiptUtils;

public class AppSettings {

    private SharedPreferences prefs;
    private boolean welcomeDialogEnabled;
    private boolean idleTimeEnabled;
    private boolean rememberMe;
    private int idleTimeLimit;
    private boolean fingerLoginEnabled;
    private String fingerLoginUser;
    private String fingerLoginPassword;

    public AppSettings(Context context) {
        // The file is opened once and kept, so load() and save() always use the same store.
        prefs = context.getSharedPreferences("com.eshqabad.mobilebank", Context.MODE_PRIVATE);
        load();
    }

    public void load() {
        // These defaults apply when a key has never been saved: welcome dialog and idle limit on
        // with a limit of 60, finger login and remember-me off, and both credentials null.
        welcomeDialogEnabled = prefs.getBoolean("settings_show_welcome_dialog", true);
        idleTimeEnabled = prefs.getBoolean("settings_limited_idle_time_enable", true);
        idleTimeLimit = prefs.getInt("settings_limited_idle_time", 60);
        fingerLoginEnabled = prefs.getBoolean("settings_finger_login_enabled", false);
        rememberMe = prefs.getBoolean("settings_remember_me", false);
        fingerLoginUser = prefs.getString("settings_finger_login_user", null);
        fingerLoginPassword = prefs.getString("settings_finger_login_password", null);
    }


    public void save() {
        // Every field goes into one editor, so a save writes all settings together. A null user or
        // password passed to putString removes that key, and the next load() reads it back as
        // null.
        prefs.edit()
                .putBoolean("settings_show_welcome_dialog", welcomeDialogEnabled)
                .putBoolean("settings_limited_idle_time_enable", idleTimeEnabled)
                .putInt("settings_limited_idle_time", idleTimeLimit)
                .putBoolean("settings_remember_me", rememberMe)
                .putBoolean("settings_finger_login_enabled", fingerLoginEnabled)
                .putString("settings_finger_login_user", fingerLoginUser)
                .putString("settings_finger_login_password", fingerLoginPassword)
                .apply();

        prefs.edit().commit();


    }

    public boolean isFingerLoginEnabled() {
        return fingerLoginEnabled;
    }

    /**
     * Enabling reads the session's user name and password at the moment of the call, so a later
     * login is not reflected until this runs again. Disabling clears both values.
     */
    public void setFingerLoginEnabled(boolean status) {
        fingerLoginEnabled = status;
        if (fingerLoginEnabled) {
            fingerLoginUser = AppSession.userName;
            // The stored password is the session password after it passes through
            // ReceiptUtils.decrypt, not the raw session value.
            fingerLoginPassword = ReceiptUtils.decrypt(AppSession.password);
        } else {
            fingerLoginUser = null;
            fingerLoginPassword = null;
        }
    }

    public int getIdleTimeLimit() {
        return idleTimeLimit;
    }

    /**
     * The value is stored as given, with no range check.
     */
    public void setIdleTimeLimit(int idleTimeLimit) {
        this.idleTimeLimit = idleTimeLimit;
    }

    public String getFingerLoginPassword() {
        return fingerLoginPassword;
    }

    public String getFingerLoginUser() {
        return fingerLoginUser;
    }

    public boolean isIdleTimeEnabled() {
        return idleTimeEnabled;
    }

    public void setIdleTimeEnabled(boolean idleTimeEnabled) {
        this.idleTimeEnabled = idleTimeEnabled;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public boolean isShowWelcomeDialog() {
        return welcomeDialogEnabled;
    }

    public void setShowWelcomeDialog(boolean status) {
        welcomeDialogEnabled = status;
    }
}
