/*
 * Filter panel for an account statement, offering two modes picked by a radio button: a from/to
 * date range, or a transaction count with type checkboxes. The from and to fields start at today's
 * date. Tapping either one opens a Persian date picker, and the chosen date is written back into
 * the tapped field. The show button, or the editor action on the count field, runs
 * validateInputs() and then notifies the parent fragment. The parent reads the chosen values back
 * through the public getters.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.calendar.PersianCalendar;
import app.client.Logger;
import app.client.ToastMessages;
import app.common.ReceiptUtils;

import com.eshqabad.mobilebank.R;

import java.util.Date;

public class AccountStatementFilterFragment extends Fragment implements View.OnClickListener,
        com.valdelix.persianmaterialdatetimepicker.date.DatePickerDialog.OnDateSetListener,
        CompoundButton.OnCheckedChangeListener {
    public static final String TAG = AccountStatementFilterFragment.class.getSimpleName();


    private TextView fromDateView;
    private TextView toDateView;
    private RadioButton byDateRadio;
    private TextView selectedDateView;
    private CheckBox takeCheckBox;
    private CheckBox settleCheckBox;
    private CheckBox transferCheckBox;
    private EditText countEdit;
    /**
     * Set only when the parent fragment implements BtnShowClickListener. Otherwise it stays null,
     * an error is logged, and the show actions validate but notify nobody.
     */
    private BtnShowClickListener listener;

    private void bindViews(View view) {
        fromDateView = view.findViewById(R.id.txtFromDate);
        toDateView = view.findViewById(R.id.txtToDate);
        byDateRadio = view.findViewById(R.id.rdbByDate);
        countEdit = view.findViewById(R.id.txtCount);

        Button showButton = view.findViewById(R.id.btnShowBill);
        if (getParentFragment() instanceof BtnShowClickListener)
            listener = (BtnShowClickListener) getParentFragment();
        else {
            Logger.errorWithTag(TAG, getActivity().getClass().getSimpleName() + " must implement AccountStatementFilterFragment.BtnShowClickListener");
        }

        // Both fields hold the same text that getFromDate() and getToDate() later split on '-', so
        // their content must always parse as three numeric parts.
        fromDateView.setText(ReceiptUtils.formatPersianDate(new Date()));
        fromDateView.setOnClickListener(this);
        toDateView.setText(ReceiptUtils.formatPersianDate(new Date()));
        toDateView.setOnClickListener(this);

        // Switching this radio toggles which group of inputs is enabled. See onCheckedChanged.
        byDateRadio.setOnCheckedChangeListener(this);
        takeCheckBox = view.findViewById(R.id.chkTake);
        settleCheckBox = view.findViewById(R.id.chkSettle);
        transferCheckBox = view.findViewById(R.id.chkTransfer);
        showButton.setOnClickListener(this);
        countEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (listener != null && validateInputs())
                    listener.onShowBillClick();
                // Returning false leaves the keyboard's default handling of the action in place
                // even when the listener has been notified.
                return false;
            }
        });
    }

    private boolean validateInputs() {
        if (isByDateChecked()) {
            // The parts are read as year, month and day, the same order onDateSet writes them.
            // Both dates are converted to Date so they can be compared as instants rather than as
            // strings.
            String[] splitedFromDATE = getFromDate().split("-");
            Date fromDate = ReceiptUtils.persianToDate(Integer.parseInt(splitedFromDATE[0]), Integer.parseInt(splitedFromDATE[1]), Integer.parseInt(splitedFromDATE[2]));
            String[] splitedToDate = getToDate().split("-");
            Date toDate = ReceiptUtils.persianToDate(Integer.parseInt(splitedToDate[0]), Integer.parseInt(splitedToDate[1]), Integer.parseInt(splitedToDate[2]));
            // An equal from and to date passes. Only a start strictly after the end is rejected.
            if (fromDate.compareTo(toDate) > 0) {
                ToastMessages.showToast(getContext(), "تاریخ ابتدا نمی تواند از تاریخ انتها بزرگتر باشد", false);
                return false;
            }
        } else {
            // getCount() yields 0 for blank or non-numeric text, so such input passes here. For
            // example, "1000" is rejected, while "999" and "" are accepted.
            if (getCount() > 999) {
                ToastMessages.showToast(getContext(), "حداکثر تعداد تراکنش های قابل مشاهده 999 می باشد", false);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onDateSet(com.valdelix.persianmaterialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so 1 is added here. onClick subtracts 1 when reopening
        // the picker with a stored date, so the round trip keeps the month unchanged.
        String date = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
        selectedDateView.setText(date);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is the state of the by-date radio, the only view this listener is attached to.
        // Date mode enables the two date fields and disables the count and type inputs, and the
        // other mode does the reverse.
        fromDateView.setEnabled(isChecked);
        toDateView.setEnabled(isChecked);
        settleCheckBox.setEnabled(!isChecked);
        takeCheckBox.setEnabled(!isChecked);
        transferCheckBox.setEnabled(!isChecked);
        countEdit.setEnabled(!isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtFromDate:
            case R.id.txtToDate:
                // splitedDate stays null unless the from-date field was tapped, so the null check
                // falls through to the to-date text for the to-date field.
                String[] splitedDate = null;
                if (v.getId() == R.id.txtFromDate)
                    splitedDate = getFromDate().split("-");
                if (splitedDate == null) {
                    splitedDate = getToDate().split("-");
                }
                new PersianCalendar();
                com.valdelix.persianmaterialdatetimepicker.date.DatePickerDialog persianCalendar = com.valdelix.persianmaterialdatetimepicker.date.DatePickerDialog.newInstance(
                        this,
                        Integer.parseInt(splitedDate[0]),
                        Integer.parseInt(splitedDate[1]) - 1,
                        Integer.parseInt(splitedDate[2]));

                persianCalendar.setThemeDark(false);
                persianCalendar.show(getActivity().getFragmentManager(), "DatePickerDialog");
                // Records which field the later onDateSet callback should write into. One listener
                // serves both date fields.
                selectedDateView = (TextView) v;
                break;
            case R.id.btnShowBill:
                if (validateInputs()) {
                    if (listener != null)
                        listener.onShowBillClick();
                }
                break;
            default:

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_statement_filter, container, false);
        bindViews(view);
        return view;
    }

    public String getFromDate() {
        // Slashes become dashes so callers and validateInputs() can split the text on '-'.
        return fromDateView.getText().toString().replace('/', '-');
    }

    public boolean isByDateChecked() {
        return byDateRadio.isChecked();
    }

    public String getToDate() {
        return toDateView.getText().toString().replace('/', '-');
    }

    public int getCount() {
        // Defaults to 0 when the field is empty or not a valid int, including values too large for
        // an int.
        int count = 0;
        try {
            count = Integer.parseInt(countEdit.getText().toString());
        } catch (NumberFormatException ignored) {
        }
        return count;
    }

    public interface BtnShowClickListener {
        void onShowBillClick();
    }
}
