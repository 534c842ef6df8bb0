package app.common;

import android.widget.EditText;

/** Keeps a typed account or loan number in the X-XX-XXXXXXXXX-X form (13 digits at most). */
public class AccountNumberWatcher extends NumberWatcher {
    private static final int[] DASHES_AFTER = {1, 3, 12};

    public AccountNumberWatcher(EditText input) {
        super(input);
    }

    @Override
    String format(String digits) {
        StringBuilder formatted = new StringBuilder(digits.length() > 13 ? digits.substring(0, 13) : digits);
        for (int i = DASHES_AFTER.length - 1; i >= 0; i--)
            if (digits.length() > DASHES_AFTER[i])
                formatted.insert(DASHES_AFTER[i], '-');
        return formatted.toString();
    }
}
