/*
 * Receives fingerprint results from FingerprintManager and turns them into toasts or a
 * caller-supplied callback. authenticate checks the USE_FINGERPRINT permission and starts a scan
 * with this object as the listener. The system then reports back through the overridden methods. A
 * success goes to the AuthCallback if one was set, otherwise a toast is shown. Errors, help hints
 * and rejected fingers are shown as messages.
 */
package app.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;

import app.client.ToastMessages;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private CancellationSignal cancelSignal;
    private AuthCallback callback;

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    private Context context;

    // Constructor
    public FingerprintHandler(Context context) {
        this.context = context;
    }

    public void authenticate(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // A new signal is made on each call, before the permission check.
        this.cancelSignal = new CancellationSignal();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission it returns silently, and no callback or message follows.
            return;
        }

        fingerprintManager.authenticate(cryptoObject, cancelSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        ToastMessages.showError(context, "Authentication error\n" + errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        ToastMessages.showError(context, "Authentication help\n" + helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

        // A set callback replaces the success toast; it does not add to it.
        if (callback != null)
            callback.onSuccess();
        else
        ToastMessages.showToast(context, "هویت شما احراز شد", true);
    }

    @Override
    public void onAuthenticationFailed() {
        // Called for each finger that is not recognised; the scan itself keeps going.
        ToastMessages.showToast(context, "Authentication failed.", false);
    }


    public interface AuthCallback {
        public void onSuccess();
    }
}
