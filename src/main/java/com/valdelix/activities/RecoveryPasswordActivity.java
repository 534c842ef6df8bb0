/*
 * Collects a national code and mobile number, checks that both are filled in, and asks the server
 * for a one-time password. On success it opens NewPassWordActivity with the user name, OTP id and
 * lifetime in the intent extras, which that screen reads to continue the reset.
 */
package com.valdelix.activities;

import android.content.Intent;
import android.os.Bundle;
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
import app.client.ToastMessages;
import app.model.ApiResult;
import app.model.OtpResponse;

import com.valdelix.models.User;
import com.eshqabad.mobilebank.R;

public class RecoveryPasswordActivity extends AppCompatActivity
        implements
            ApiTasks.OtpRequestListener {

    private EditText nationalCodeField, mobileNoField;

    /**
     * Captured from the fields before validation and reused in onOtpLoaded to build the next
     * screen's extras.
     */
    private String nationalCode, mobileNo;
    
    private AnimationHelper inputValidator;
    
    /**
     * Initializes the views.
     */
    private void initViews() {

        // Find
        Button okButton = findViewById(R.id.btnOK);
        nationalCodeField = findViewById(R.id.txtNationalcode);
        mobileNoField = findViewById(R.id.txtMobileNo);
        nationalCodeField.requestFocus();

        // The keyboard action on the mobile field submits the form.
        mobileNoField.setOnEditorActionListener(
                (v, actionId, event) -> onMobileEditorAction(okButton, v, actionId, event));

        ((ImageView) findViewById(R.id.back)).setVisibility(View.GONE);
    }
    
    /**
     * Validates the inputs.
     * 
     * @return true, if successful
     */
    private boolean validateInputs() {
        String error = null;

        // The first empty field gets a toast and the error state; a filled national code field has
        // its state reset.
        if (nationalCodeField.getText().toString().trim().length() == 0) {
            error = getString(R.string.error_null_national_code);
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            inputValidator.showError(nationalCodeField);
            return false;
        } else {
            inputValidator.resetState(nationalCodeField);
        }

        if (mobileNoField.getText().toString().trim().length() == 0) {
            error = getString(R.string.error_null_mobile_no);
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            inputValidator.showError(mobileNoField);
            return false;
        }
        
        return true;
    }
    
    /**
     * Checks the input and requests an OTP.
     * 
     * @param view view
     */
    public void btnOk_continue(View view) {

        // Takes a View so it can serve as a click handler; the editor action passes the OK button
        // in. The values are saved here because onOtpLoaded reads them later.
        nationalCode = nationalCodeField.getText().toString();
        mobileNo = mobileNoField.getText().toString();
        if (validateInputs()) {
            // Start get 'otp' task
            new ApiTasks.OtpRequestTask(RecoveryPasswordActivity.this, nationalCode, mobileNo)
                    .execute();

        }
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
     * @see Activity onCreate()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

        setContentView(R.layout.activity_recovery_password);
        
        // The validator must exist before any input is checked, so it is created before the views.
        initValidator();
        initViews();
    }
    
    /* (non-Javadoc)
     * @see ApiTasks.OtpRequestListener onOtpLoaded()
     */
    @Override
    public void onOtpLoaded(ApiResult result, User user, OtpResponse response) {
        if (result.isSuccess()) {
            Bundle bundle = new Bundle();
            // These keys and types match what NewPassWordActivity.initData reads; life_time_minute
            // stays in minutes and is turned into seconds there.
            bundle.putString("national_No", nationalCode);
            bundle.putString("mobile_no", mobileNo);
            bundle.putString("user_name", user.getUserName());
            bundle.putLong("otp_id", response.getOtpId());
            bundle.putInt("life_time_minute", response.getLifeTimeMinutes());

            Intent intent = new Intent(RecoveryPasswordActivity.this, NewPassWordActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        
        // The server's message is shown on success and failure alike.
        ToastMessages.showResponse(RecoveryPasswordActivity.this, result);
    }
    
    /**
     * Initializes the validator.
     */
    private void initValidator() {
        inputValidator = new AnimationHelper(getApplicationContext());
    }

    /**
     * Handles the action for this editor.
     *
     * @param okButton the OK button
     * @param v editor
     * @param actionId id
     * @param event event
     * @return result
     */
    private boolean onMobileEditorAction(Button okButton, TextView v, int actionId, KeyEvent event) {

        // Fires on any editor action, whatever actionId or event; returning false leaves default
        // handling in place.
        btnOk_continue(okButton);

        return false;
    }

    /* (non-Javadoc)
     * @see ApiTasks.OtpRequestListener onOtpLoading()
     */
    @Override
    public void onOtpLoading() {
        ToastMessages.showError(RecoveryPasswordActivity.this,
                getString(R.string.authenticate_requesting));
    }

}
