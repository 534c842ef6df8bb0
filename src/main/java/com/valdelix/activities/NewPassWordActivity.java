/*
 * Lets a user finish a password reset: the starting intent supplies the national code, mobile
 * number, user name, OTP id and OTP lifetime, the screen counts that lifetime down, and it sends a
 * reset request once the inputs pass validation. The OTP can be typed or filled from an incoming
 * SMS through SmsReceiver, and the send button reappears when the countdown reaches zero so a new
 * OTP can be requested. A successful reset updates the session and stored login data, enables
 * fingerprint login and returns to LoginActivity.
 */
package com.valdelix.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.client.ApiTasks;
import app.client.AnimationHelper;
import app.client.AppSettings;
import app.client.AutoFillState;
import app.client.ToastMessages;
import app.common.AppSession;
import app.common.ReceiptUtils;
import app.model.ApiResult;
import app.model.OtpResponse;

import com.valdelix.models.ResetPasswordDTO;
import com.valdelix.models.User;
import com.valdelix.utilities.SmsReceiver;
import com.eshqabad.mobilebank.R;

import java.util.Locale;

public class NewPassWordActivity extends AppCompatActivity
        implements
            ApiTasks.PasswordResetListener, SmsReceiver.SmsListener,
            View.OnClickListener, ApiTasks.OtpRequestListener {

    private EditText userNameField, otpField, passwordField, repeatPasswordField;

    private TextView remainTimeView;

    private Button sendOtpButton, continueButton;

    /**
     * otpCode is set only by onSmsReceived, which the continue handler also calls on the typed
     * text.
     */
    private String nationalCode, mobileNo, otpCode, userName;

    /**
     * otpId goes into the reset request; both ids are replaced when a new OTP arrives.
     */
    private long otpId, resendOtpId;

    /**
     * Seconds left on the current OTP; zero means expired and makes validation fail.
     */
    private int remainingSeconds = 0;

    private Handler countdownHandler;

    private AnimationHelper inputValidator;

    /**
     * Counts the OTP lifetime down once a second.
     */
    private Runnable countdownTask = new Runnable() {

        // Runs once a second on the handler: counts down and stops at zero, reveals the send
        // button once at expiry, and shows the rest as minutes:seconds, e.g. 125 seconds displays
        // 2:05. It reposts itself each time, so it only stops when onDestroy removes it.
        @Override
        public void run() {
            if (remainingSeconds > 0) {
                --remainingSeconds;
            }
            // The visibility check makes the expiry reset happen once, not on every later tick at
            // zero.
            if (remainingSeconds == 0 && sendOtpButton.getVisibility() != View.VISIBLE) {
                sendOtpButton.setVisibility(View.VISIBLE);
                otpField.setText("");
                otpField.requestFocus();
            }

            int minutes = remainingSeconds / 60;
            int seconds = remainingSeconds % 60;
            remainTimeView.setText(String.format(new Locale("fa", "IR"), "%d:%02d", minutes, seconds));

            countdownHandler.postDelayed(this, 1000);
        }
    };
    
    /**
     * Initializes data.
     */
    private void initData() {
        SmsReceiver.setListener(this);
        countdownHandler = new Handler();

        // Extract info from intent extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userName = extras.getString("user_name", "");
            nationalCode = extras.getString("national_No");
            mobileNo = extras.getString("mobile_no");

            // The extra is in minutes, e.g. 2 becomes 120 seconds. A missing extra yields 0, which
            // counts as expired.
            remainingSeconds = extras.getInt("life_time_minute") * 60;
            otpId = extras.getLong("otp_id");
        }

        inputValidator = new AnimationHelper(getApplicationContext());
    }

    /**
     * Initializes the views.
     */
    private void initViews() {
        continueButton = findViewById(R.id.btnContinue);
        sendOtpButton = findViewById(R.id.btnSendOtp);
        userNameField = findViewById(R.id.txtUserName);
        passwordField = findViewById(R.id.txtPassword);
        repeatPasswordField = findViewById(R.id.txtRepeatPassword);
        remainTimeView = findViewById(R.id.otpRemainTime);
        otpField = findViewById(R.id.txtOTP);

        // Setting listeners
        sendOtpButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        
        userNameField.setText(userName);

        repeatPasswordField.setOnEditorActionListener(this::onRepeatPasswordAction);

        otpField.setSelection(0);
        otpField.requestFocus();
        remainTimeView.setText(null);

        // With time left the send button stays hidden until the countdown ends.
        if (remainingSeconds > 0) {
            sendOtpButton.setVisibility(View.GONE);
        }

        ((ImageView) findViewById(R.id.back)).setVisibility(View.GONE);
    }
    
    /**
     * Validates the inputs.
     * 
     * @return true, if successful
     */
    private boolean validateInputs() {
        String error = null;

        // Checks run in order OTP, expiry, user name, password, repeat password; the first failure
        // shows a toast, marks the field where one applies and returns false.
        if (otpField.getText().toString().trim().length() == 0) {
            error = getString(R.string.error_null_otp);
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            inputValidator.showError(otpField);
            return false;
        }

        if (remainingSeconds == 0) {
            Toast.makeText(this, getString(R.string.error_expire_otp), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (userNameField.getText().toString().trim().length() == 0) {
            error = getString(R.string.error_null_user_name);
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            inputValidator.showError(userNameField);
            return false;
        } else {
            inputValidator.resetState(userNameField);
        }

        if (passwordField.getText().toString().trim().length() == 0) {
            error = getString(R.string.error_null_password);
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            inputValidator.showError(passwordField);
            return false;
        } else {
            inputValidator.resetState(passwordField);
        }

        // Emptiness is checked on trimmed text but the match is exact, so a trailing space in only
        // one field fails the comparison.
        if (repeatPasswordField.getText().toString().trim().length() == 0) {
            error = getString(R.string.error_null_repeat_password);
        } else if (!repeatPasswordField.getText().toString()
                .equals(passwordField.getText().toString())) {
            error = "تکرار کلمه عبور صحیح نمی باشد.";
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            inputValidator.showError(repeatPasswordField);
            return false;
        } else {
            inputValidator.resetState(repeatPasswordField);
        }
        
        return true;
    }
    
    /* (non-Javadoc)
     * @see ApiTasks.PasswordResetListener onPasswordResetLoading()
     */
    @Override
    public void onPasswordResetLoading() {

    }

    /* (non-Javadoc)
     * @see ApiTasks.PasswordResetListener onPasswordReset()
     */
    @Override
    public void onPasswordReset(ApiResult result, User user) {
        if (result.isSuccess()) {
            SharedPreferences sp =
                    getSharedPreferences("com.eshqabad.mobilebank", MODE_PRIVATE);
            // Stored as two comma-separated parts, of which only the first is replaced with the
            // new user name, e.g. old,abc becomes newname,abc. The value needs a non-empty second
            // part or the index 1 lookup throws.
            String preVerifiedUser = sp.getString("verified_user", null);

            AppSession.userName = user.getUserName();
            AppSession.nationalCode = user.getNationalCode();

            if (preVerifiedUser != null) {
                String currentVerifiedUser =
                        AppSession.userName + "," + preVerifiedUser.split(",")[1];
                sp.edit().putString("verified_user", currentVerifiedUser).apply();
            }

            AppSettings settings = new AppSettings(this);
            // Fingerprint login is switched on after every successful reset.
            settings.setFingerLoginEnabled(true);
            settings.save();

            ToastMessages.showResponse(NewPassWordActivity.this, result);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            Intent intent = new Intent(NewPassWordActivity.this, LoginActivity.class);
            // If LoginActivity is already in the task, the screens above it, this one included,
            // are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else {
            ToastMessages.showResponse(NewPassWordActivity.this, result);
        }
    }
    
    /* (non-Javadoc)
     * @see SmsReceiver.SmsListener onSmsReceived()
     */
    @Override
    public void onSmsReceived(String msg) {
        // Zero-pads the number parsed from the text to six digits, e.g. 4321 gives 004321, and
        // stores its Latin-digit form as otpCode.
        long otp = ReceiptUtils.parseNumberAt(msg, 0);
        otpField.setText(String.format(new Locale("en-US"), "%06d", otp));
        AutoFillState.setAutoFilled(true);
        otpCode = ReceiptUtils.toLatinDigits(otpField.getText().toString().trim());
    }
    
    /* (non-Javadoc)
     * @see Activity onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

    }
    
    /* (non-Javadoc)
     * @see View.OnClickListener onClick()
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnSendOtp:
            requestOtp();
            break;
        case R.id.btnContinue:

            if (validateInputs()) {
                // Rerunning the SMS path on the typed text sets otpCode in the same padded form
                // before the request is built.
                onSmsReceived(otpField.getText().toString());
                String user = userNameField.getText().toString();
                String pass = passwordField.getText().toString();

                ResetPasswordDTO request = new ResetPasswordDTO(otpId, otpCode, nationalCode, mobileNo, user, pass);

                // The outcome arrives in onPasswordReset.
                new ApiTasks.PasswordResetTask(NewPassWordActivity.this, request).execute();
            }
            break;
        }
    }
    
    /* (non-Javadoc)
     * @see Activity onCreate()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_new_pass_word);

        initData();
        // The first tick is a second away, and initViews below runs in this same call, so the
        // views exist before it fires.
        countdownHandler.postDelayed(countdownTask, 1000);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the self-reposting countdown so it stops running once the screen is destroyed.
        countdownHandler.removeCallbacks(countdownTask);
    }
    
    /* (non-Javadoc)
     * @see ApiTasks.OtpRequestListener onOtpLoaded()
     */
    @Override
    public void onOtpLoaded(ApiResult result, User user, OtpResponse response) {
        if (result.isSuccess()) {
            // A new OTP restarts the running countdown from its lifetime, e.g. 3 minutes gives 180
            // seconds; no new post is needed because the task never stopped.
            remainingSeconds = response.getLifeTimeMinutes() * 60;

            resendOtpId = response.getOtpId();
            sendOtpButton.setVisibility(View.GONE);
            userName = user.getUserName();
            otpId = response.getOtpId();
        } else {
            remainTimeView.setText(null);
        }
        ToastMessages.showResponse(NewPassWordActivity.this, result);
    }

    /**
     * Triggers the continue button from the repeat-password editor.
     *
     * @param v editor
     * @param actionId id
     * @param event event
     * @return result
     */
    private boolean onRepeatPasswordAction(TextView v, int actionId, KeyEvent event) {
        // A null event comes from soft-keyboard actions; with a key event only the down press
        // counts, so one key press submits once. Returning false leaves default action handling in
        // place.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
            onClick(continueButton);
        return false;
    }

    /**
     * Sends 'otp' request again to the server.
     */
    private void requestOtp() {
        // Reuses the national code and mobile number from the intent; the reply comes to
        // onOtpLoaded.
        new ApiTasks.OtpRequestTask(NewPassWordActivity.this, nationalCode, mobileNo).execute();
    }
    
    /* (non-Javadoc)
     * @see ApiTasks.OtpRequestListener onOtpLoading()
     */
    @Override
    public void onOtpLoading() {
        ToastMessages.showError(NewPassWordActivity.this, getString(R.string.authenticate_requesting));
    }

}
