/*
 * Shows a fingerprint prompt. When the dialog is shown, it checks for sensor hardware and starts
 * authentication through FingerprintHandler, using the callback given earlier through
 * setOnSuccess.
 */
package app.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import app.client.ToastMessages;
import app.common.FingerprintHandler;

/** Asks for a fingerprint and signs in when FingerprintHandler accepts it. */
public class FingerprintDialog extends Dialog {
    /**
     * Read only in show, so it must be set before show is called or the handler gets no callback.
     */
    private FingerprintHandler.AuthCallback onSuccess;

    public FingerprintDialog(Context context) {
        super(context);
        TextView message = new TextView(context);
        message.setPadding(48, 48, 48, 48);
        message.setText("لطفا انگشت خود را روی حسگر اثر انگشت قرار دهید");
        setContentView(message);
    }

    public void setOnSuccess(FingerprintHandler.AuthCallback onSuccess) {
        this.onSuccess = onSuccess;
    }

    @Override
    public void show() {
        // If the service is missing or there is no sensor hardware, an error toast appears and the
        // dialog is never shown.
        FingerprintManager manager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected()) {
            ToastMessages.showError(getContext(), "این دستگاه حسگر اثر انگشت ندارد");
            return;
        }
        super.show();
        // A new handler is made on every show, and each one gets the callback held at that moment.
        FingerprintHandler handler = new FingerprintHandler(getContext());
        handler.setCallback(onSuccess);
        handler.authenticate(manager, null);
    }
}
