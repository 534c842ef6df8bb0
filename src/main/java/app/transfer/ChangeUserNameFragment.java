/*
 * Lets a signed-in user choose a new user name. The field is prefilled from the stored
 * "verified_user" preference, the name is checked locally, and it is then sent with the session
 * login token through a UserRegisterTask. When the server accepts it, the session name, the
 * session's encrypted password and the stored preference are updated, fingerprint login is turned
 * on, and the parent dialog is closed. onRegistering opens the waiting dialog and onRegistered
 * closes it.
 */
package app.transfer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valdelix.models.User;
import com.eshqabad.mobilebank.R;

import app.client.ApiTasks;
import app.client.AppSettings;
import app.client.ToastMessages;
import app.client.WaitingDialogHelper;
import app.common.AppSession;
import app.common.ReceiptUtils;
import app.model.ApiResult;

import java.util.regex.Pattern;

public class ChangeUserNameFragment extends Fragment implements ApiTasks.RegisterListener {

    /**
     * Matches any name containing a character other than lowercase a to z, a digit or an
     * underscore. For example "ali_1" passes, while "Ali" or "ali-1" is rejected.
     */
    private final Pattern invalidNamePattern = Pattern.compile(".*[^a-z0-9_].*");
    private EditText userNameInput;
    private ApiTasks.UserRegisterTask verifyTask;

    private void submit() {
        // A second tap while a request is pending or running is ignored; only a finished task is
        // replaced.
        if (verifyTask != null && verifyTask.getStatus() != AsyncTask.Status.FINISHED)
            return;
        if (validateName()) {
            // The trimmed name is sent, so surrounding spaces never reach the server.
            User user = new User().setUserName(userNameInput.getText().toString().trim()).setLoginToken(AppSession.getLoginToken());
            verifyTask = new ApiTasks.UserRegisterTask(this, user);
            verifyTask.execute();
        }
    }

    private void initViews(View view) {
        view.findViewById(R.id.btn_confirm)
                .setOnClickListener(this::onConfirmClick);
        userNameInput = view.findViewById(R.id.txt_user_name);

        SharedPreferences sp = getActivity().getSharedPreferences("com.eshqabad.mobilebank", Context.MODE_PRIVATE);
        String authData = sp.getString("verified_user", null);

        if (authData != null) {
            // The preference holds a comma-separated pair whose first part is the user name. Only
            // that part is shown, and it is preselected so that typing replaces it.
            String[] userParts = authData.split(",");
            userNameInput.setText(userParts[0]);
            userNameInput.requestFocus();
            userNameInput.setFocusable(true);
            userNameInput.setSelectAllOnFocus(true);
        }
    }

    private boolean validateName() {
        String userName = userNameInput.getText().toString();
        String error = null;
        // Both checks use the trimmed text, so a name made only of spaces counts as empty.
        if (userName.trim().isEmpty()) {
            error = "نام کاربری نمی تواند خالی باشد";
        } else if (invalidNamePattern.matcher(userName.trim()).matches()) {
            error = "نام کاربری حاوی حروف غیر مجاز است";
        }
        if (error != null) {
            ToastMessages.showError(getContext(), error);
            return false;
        }
        return true;
    }

    @Override
    public void onRegistered(ApiResult result) {
        WaitingDialogHelper.dismissWaitingDialog(getActivity());
        ToastMessages.showResponse(getContext(), result);
        if (result.isSuccess()) {
            SharedPreferences sp = getActivity().getSharedPreferences("com.eshqabad.mobilebank", Context.MODE_PRIVATE);
            String authStr = sp.getString("verified_user", null);
            // The name is read again from the input field, trimmed the same way as in submit.
            AppSession.userName = userNameInput.getText().toString().trim();
            // Re-encrypt the stored secret with the new user name
            String plainPassword = ReceiptUtils.decrypt(AppSession.password);
            AppSession.password = ReceiptUtils.encrypt(AppSession.userName, plainPassword);
            if (authStr != null) {
                String[] userParts = authStr.split(",");
                // Keeps the second part of the stored pair and swaps in the new name, so "old,X"
                // becomes "new,X". Nothing is written when no pair was stored.
                sp.edit().putString("verified_user", String.format("%s,%s", AppSession.userName, userParts[1])).apply();
            }
            // After the settings are saved, the host dialog is closed. The cast needs the parent
            // fragment to be a DialogFragment.
            AppSettings settings = new AppSettings(getContext());
            settings.setFingerLoginEnabled(true);
            settings.save();
            ((DialogFragment)getParentFragment()).dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_user_name, container, false);
        initViews(view);
        return view;
    }

    private void onConfirmClick(View v) {
        submit();
    }

    @Override
    public void onRegistering() {
        WaitingDialogHelper.showWaitingDialog(getActivity(), "در حال تغییر نام کاربری...", 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
