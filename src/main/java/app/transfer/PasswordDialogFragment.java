/*
 * Checks a password typed on a new device and is meant to sit as the content of a parent
 * DialogFragment. The "password" argument is compared with ReceiptUtils.encrypt of the "user_name"
 * argument and the typed text. On a match, the listener hears true and the parent dialog closes.
 * On a mismatch, AnimationHelper marks the field, a toast reports the wrong password, and the
 * dialog stays open without calling the listener.
 */
package app.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.eshqabad.mobilebank.R;

import app.client.AnimationHelper;
import app.client.ToastMessages;
import app.common.ReceiptUtils;

/**
 * The check of a device the user has not signed in on before: the user enters the password again, and it must match
 * the one the sign-in returned.
 */
public class PasswordDialogFragment extends Fragment {
    private PasswordDialogListener listener;
    private EditText passwordInput;

    public interface PasswordDialogListener {
        void onVerificationResult(boolean result);
    }

    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_dialog, container, false);
        passwordInput = view.findViewById(R.id.txtPassword);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this::verify);
        return view;
    }

    private void verify(View button) {
        String userName = getArguments().getString("user_name");
        String typed = ReceiptUtils.toLatinDigits(passwordInput.getText().toString());
        if (!ReceiptUtils.encrypt(userName, typed).equals(getArguments().getString("password"))) {
            new AnimationHelper(getContext()).showError(passwordInput);
            ToastMessages.showToast(getContext(), getString(R.string.error_wrong_password), false);
            return;
        }
        // With no listener the dialog still closes. The cast needs this fragment to be a child of
        // a DialogFragment; any other parent throws here.
        if (listener != null)
            listener.onVerificationResult(true);
        ((DialogFragment) getParentFragment()).dismiss();
    }
}
