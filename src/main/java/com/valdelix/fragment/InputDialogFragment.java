/*
 * Collects one number (account, loan, Sheba or card) in a fragment, checks it, resolves it and
 * hands it to an InputListener. The regex, maximum length and text watcher all follow from the
 * input_type argument. onCreateView runs readArguments before setupViews, so pattern, maxLength
 * and inputType are set before the views use them. On OK or the keyboard's done action,
 * submitInput checks the text against pattern. It then either starts an ApiTasks lookup, whose
 * callback reaches handleLookupResult or onShebaLoaded, or reports the text at once. Cancel
 * reports null; call setListener before any button press, since onClick and onShebaLoaded call the
 * listener without a null check.
 */
package com.valdelix.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.client.AnimationHelper;
import app.client.ApiTasks;
import app.common.AccountNumberWatcher;
import app.common.CardNumberWatcher;
import app.common.ReceiptUtils;
import app.model.Account;
import app.model.ApiResult;
import app.model.CustomerInfo;
import app.model.LoanInfo;

import com.valdelix.models.ContactInfo.ContactType;
import com.eshqabad.mobilebank.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputDialogFragment extends Fragment
        implements View.OnClickListener,
        ApiTasks.LoanInfoListener, ApiTasks.LoanDetailListener, ApiTasks.ShebaListener {

    private EditText numberInput;
    private Button okButton, cancelButton;
    private Pattern pattern;
    /**
     * Holds the substring the pattern found on the last successful validateInput; the submit paths
     * re-extract from the live text instead of reading it.
     */
    private String matchedText;
    private InputListener listener;
    private AnimationHelper inputErrorHelper;
    private Context context;

    /**
     * Label inserted into the error toasts, both at validation failure and when a lookup fails.
     */
    private String inputTypeName;
    /**
     * Ordinal of a ContactType; every branch compares against these ordinals, and it stays 0 when
     * no arguments are supplied.
     */
    private int inputType;
    /**
     * Limit for the LengthFilter: 16 for account and loan, 26 for Sheba (IR plus 24 digits), 19
     * for card (16 digits plus three dashes).
     */
    private int maxLength;

    private final String maskFormat = "{0}{1}{2}{3}-{4}{5}{6}{7}-{8}{9}{10}{11}-{12}{13}{14}{15}";

    /**
     * Runs for both the OK button and the done key. validateInput shows its own error feedback, so
     * a false result just ends here. Account, loan and card entries start a background lookup with
     * only the pattern-matched part of the text. Sheba entries skip the network and return the raw
     * text, because validateInput has already run the IBAN check.
     */
    private void submitInput() {
        String input = numberInput.getText().toString();
        if (validateInput()) {
            if (inputType == ContactType.Account.ordinal()) {
                new ApiTasks.LoanInfoTask(this, ReceiptUtils.extractByPattern(input, pattern)).execute();
            } else if (inputType == ContactType.Loan.ordinal()) {
                new ApiTasks.LoanDetailTask(this, ReceiptUtils.extractByPattern(input, pattern)).execute();
            } else if (inputType == ContactType.Sheba.ordinal()) {
                listener.onResult(inputType, input);
            } else if (inputType == ContactType.Card.ordinal()) {
                new ApiTasks.ShebaLookupTask(this, ReceiptUtils.extractByPattern(input, pattern)).execute();
            }
        }
    }

    /**
     * Static accessors that let the anonymous TextWatcher in setupViews read this fragment's field
     * and type.
     */
    static EditText getNumberInput(InputDialogFragment fragment) {
        return fragment.numberInput;
    }

    static int getInputType(InputDialogFragment fragment) {
        return fragment.inputType;
    }

    /**
     * Must run before setupViews, because the watcher choice and the LengthFilter depend on
     * inputType and maxLength. The account/loan pattern is the default, and only Sheba and card
     * replace it, so any other ordinal also gets that pattern and length 16.
     */
    private void readArguments() {
        if (getArguments() != null) {
            inputTypeName = getArguments().getString("input_type_name", "");
            inputType = getArguments().getInt("input_type");
        }

        context = getContext();
        // account and loan numbers share the default pattern
        pattern = Pattern.compile("[0-9]{1}[-][0-9]{2}[-][0-9]{9}[-][0-9]{1}");
        maxLength = 16;
        if (inputType == ContactType.Sheba.ordinal()) {
            pattern = Pattern.compile("IR[0-9]{24}");
            maxLength = 26;
        }
        if (inputType == ContactType.Card.ordinal()) {
            // Each group of four digits may be followed by an optional dash, so both
            // 1234567812345678 and 1234-5678-1234-5678 match.
            pattern = Pattern.compile("([0-9]{4}[-]?){4}");
            maxLength = 19;
        }
    }

    private void setupViews(View root) {
        okButton = root.findViewById(R.id.btnOk);
        cancelButton = root.findViewById(R.id.btnCancle);
        numberInput = root.findViewById(R.id.txtNo);

        inputErrorHelper = new AnimationHelper(getContext());

        // Routes the keyboard's done action into the same submit path as the OK button.
        numberInput.setOnEditorActionListener(this::onEditorAction);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        numberInput.setTextColor(Color.RED);
        numberInput.setGravity(Gravity.LEFT);

        if (inputType == ContactType.Sheba.ordinal()) {
            numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Prefills the IR prefix; the generic watcher below puts it back whenever it is
            // removed.
            numberInput.setText("IR");
        }

        // The limit counts the whole text, so for Sheba the IR prefix uses 2 of the 26 characters.
        numberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        if (inputType == ContactType.Card.ordinal()) {
            numberInput.addTextChangedListener(new CardNumberWatcher(numberInput));
        }

        // Account and loan get AccountNumberWatcher; every other type, card included, gets the
        // generic watcher below, so a card field carries two watchers.
        if (inputType == ContactType.Account.ordinal()
                || inputType == ContactType.Loan.ordinal()) {
            numberInput.addTextChangedListener(new AccountNumberWatcher(numberInput));
        } else {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void afterTextChanged(final Editable dirty) {
                    // If the prefix is lost, the text is reset to IR and the cursor moved to the
                    // end. A lone digit, e.g. typing 5 over a full selection, becomes IR5 and
                    // returns early. Otherwise the text stays red until it is exactly 26
                    // characters long.
                    if (InputDialogFragment.getInputType(InputDialogFragment.this) == ContactType.Sheba.ordinal()) {
                        if (dirty == null || !dirty.toString().startsWith("IR")) {
                            InputDialogFragment.getNumberInput(InputDialogFragment.this).setText("IR");
                            Selection.setSelection(InputDialogFragment.getNumberInput(InputDialogFragment.this).getText(), InputDialogFragment.getNumberInput(InputDialogFragment.this).getText().length());
                        }
                        if (dirty.length() == 1 && Character.isDigit(dirty.charAt(0))) {
                            InputDialogFragment.getNumberInput(InputDialogFragment.this).setText(String.format("IR%s", dirty.toString()));
                            InputDialogFragment.getNumberInput(InputDialogFragment.this).setSelection(InputDialogFragment.getNumberInput(InputDialogFragment.this).getText().length());
                            return;
                        }
                        if (dirty.length() != 26) {
                            // change view foreground color to red
                            InputDialogFragment.getNumberInput(InputDialogFragment.this).setTextColor(Color.RED);
                        } else
                            InputDialogFragment.getNumberInput(InputDialogFragment.this).setTextColor(Color.BLACK);
                    } else if (InputDialogFragment.getInputType(InputDialogFragment.this) == ContactType.Account.ordinal() ||
                            InputDialogFragment.getInputType(InputDialogFragment.this) == ContactType.Loan.ordinal()) {
                        // Red marks an incomplete number; exactly 13 characters turns the text
                        // black.
                        if (dirty.length() != 13)
                            InputDialogFragment.getNumberInput(InputDialogFragment.this).setTextColor(Color.RED);
                        else
                            InputDialogFragment.getNumberInput(InputDialogFragment.this).setTextColor(Color.BLACK);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            };
            numberInput.addTextChangedListener(watcher);
        }
    }

    /**
     * Converts the text with toLatinDigits before matching, so locale digits are accepted. find()
     * lets the pattern match anywhere in the text rather than requiring a whole-string match.
     * Sheba also needs isValidIban to accept the match. Any failure plays the error animation and
     * shows a toast naming inputTypeName.
     */
    private boolean validateInput() {
        String raw = ReceiptUtils.toLatinDigits(numberInput.getText().toString());
        Matcher matcher = pattern.matcher(raw);

        // an empty input is rejected
        if (raw.trim().length() == 0) {
            inputErrorHelper.showError(numberInput);
            return false;
        }

        if (matcher.find()) {
            matchedText = matcher.group();

            if (inputType == ContactType.Sheba.ordinal() && ReceiptUtils.isValidIban(matchedText)) {
                numberInput.setBackground(getResources().getDrawable(R.drawable.rounded_edittext_states));
                return true;
            }
            // Non-Sheba types pass on the regex match alone.
            if (inputType != ContactType.Sheba.ordinal()) {
                numberInput.setBackground(getResources().getDrawable(R.drawable.rounded_edittext_states));
                return true;
            }
        }

        // Reached when nothing matched or the IBAN check failed.
        String message = String.format("\u0634\u0645\u0627\u0631\u0647 %s \u0627\u0634\u062A\u0628\u0627\u0647 \u0627\u0633\u062A", inputTypeName);
        inputErrorHelper.showError(numberInput);
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

        return false;
    }

    @Override
    public void onShebaLoaded(CustomerInfo info) {
        // Callback for the card lookup: a customer with a first name counts as success and the
        // typed text goes to the listener unformatted; otherwise a short toast is shown.
        if (info != null && info.getFirstName() != null) {
            // return the entered number to the listener
            listener.onResult(inputType, numberInput.getText().toString());
        } else {
            Toast.makeText(getContext(), "خطا در دریافت اطلاعات کارت", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Only btnOk and btnCancle are registered; cancel reports a null number.
        switch (view.getId()) {
            case R.id.btnOk:
                submitInput();
                break;
            case R.id.btnCancle:
                listener.onResult(inputType, null);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        View v = inflater.inflate(R.layout.fragment_input_item, container, false);
        setupViews(v);
        return v;
    }

    /**
     * Shared callback for account and loan lookups. On success the result object is cast according
     * to inputType, and its number is reformatted before it goes to the listener. On failure the
     * server message is used as a format string, with inputTypeName as its argument.
     */
    public void handleLookupResult(ApiResult result, Object res) {
        if (result.isSuccess()) {
            if (listener != null) {
                if (inputType == ContactType.Account.ordinal()) {
                    listener.onResult(inputType, Account.formatAccNo(((Account) res).getAccNo()));
                } else if (inputType == ContactType.Loan.ordinal()) {
                    listener.onResult(inputType, LoanInfo.formatLoanNumber(((LoanInfo) res).getLoanNo()));
                }
            }
        } else {
            String err = String.format(result.getMessage(), inputTypeName);
            inputErrorHelper.showError(numberInput);
            Toast.makeText(getContext(), err, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false for the done action, so default handling still runs, and true to consume every
     * other action.
     */
    private boolean onEditorAction(TextView view, int action, KeyEvent event) {
        if (action == EditorInfo.IME_ACTION_DONE) {
            submitInput();
        }
        return action != EditorInfo.IME_ACTION_DONE;
    }

    @Override
    public void onLoanInfoLoaded(ApiResult result, Account account) {
        handleLookupResult(result, account);
    }

    @Override
    public void onLoanDetailLoaded(ApiResult result, LoanInfo details) {
        handleLookupResult(result, details);
    }

    /**
     * Set input listener to get cancel and input events.
     *
     * @param listener InputListener
     */
    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    /**
     * Generic callback; this fragment calls it through a raw type with either a String or null.
     */
    public interface InputListener<T> {
        void onResult(int inputType, T number);
    }

}
