package app.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Keeps what is typed into a number field in its written form; the caret stays at the end. */
abstract class NumberWatcher implements TextWatcher {
    private final EditText input;
    private boolean editing;

    NumberWatcher(EditText input) {
        this.input = input;
    }

    /** The written form of the typed digits (Latin, without separators). */
    abstract String format(String digits);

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
        String formatted = format(ReceiptUtils.extractCardDigits(s.toString()));
        if (!formatted.equals(s.toString())) {
            editing = true;
            s.replace(0, s.length(), formatted);
            input.setSelection(s.length());
            editing = false;
        }
    }
}
