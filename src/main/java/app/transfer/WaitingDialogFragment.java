/*
 * Shows a waiting dialog whose text comes from setMessage if it was called, else from the
 * "waiting_message" argument, else from the default please-wait string. setMessage works before
 * and after the view exists: before, it only stores the text for onCreateView; after, it also
 * updates the label.
 */
package app.transfer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.eshqabad.mobilebank.R;

/** The "please wait" dialog that WaitingDialogHelper shows while a request runs. */
public class WaitingDialogFragment extends DialogFragment {
    public static final String TAG = WaitingDialogFragment.class.getSimpleName();

    private TextView messageText;
    private String message;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_waiting, container, false);
        messageText = view.findViewById(R.id.waitingMessage);
        Bundle args = getArguments();
        // A message set before the view was made wins over the argument.
        if (message == null && args != null)
            message = args.getString("waiting_message");
        messageText.setText(message == null ? getString(R.string.please_wait) : message);
        // Back presses and outside taps can't close it, so whoever shows it has to dismiss it when
        // the request ends.
        setCancelable(false);
        // background type 1: no dimmed frame around the message
        if (args != null && args.getInt("dialog_background_type") == 1 && getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    public void setMessage(String message) {
        this.message = message;
        // A null message leaves the text on screen unchanged.
        if (messageText != null && message != null)
            messageText.setText(message);
    }
}
