package app.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Keeps a typed card number grouped as XXXX-XXXX-XXXX-XXXX (16 digits at most). */
public class CardNumberWatcher implements TextWatcher {
    private final EditText input;
    private boolean editing;

    public CardNumberWatcher(EditText input) {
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
        if (digits.length() > 16)
            digits = digits.substring(0, 16);
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0)
                grouped.append('-');
            grouped.append(digits.charAt(i));
        }
        if (!grouped.toString().equals(s.toString())) {
            editing = true;
            s.replace(0, s.length(), grouped);
            input.setSelection(s.length());
            editing = false;
        }
    }
}
