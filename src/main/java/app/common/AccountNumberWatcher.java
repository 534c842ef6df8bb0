package app.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Keeps a typed account or loan number in the X-XX-XXXXXXXXX-X form (13 digits at most). */
public class AccountNumberWatcher implements TextWatcher {
    private static final int[] DASHES_AFTER = {1, 3, 12};
    private final EditText input;
    private boolean editing;

    public AccountNumberWatcher(EditText input) {
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing)
            return;
        String digits = ReceiptUtils.extractCardDigits(s.toString());
        if (digits.length() > 13)
            digits = digits.substring(0, 13);
        StringBuilder formatted = new StringBuilder(digits);
        for (int i = DASHES_AFTER.length - 1; i >= 0; i--)
            if (digits.length() > DASHES_AFTER[i])
                formatted.insert(DASHES_AFTER[i], '-');
        if (!formatted.toString().equals(s.toString())) {
            editing = true;
            s.replace(0, s.length(), formatted);
            input.setSelection(s.length());
            editing = false;
        }
    }
}
