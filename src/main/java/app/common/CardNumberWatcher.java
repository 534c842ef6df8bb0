/*
 * Formats a card number as it is typed by giving NumberWatcher a grouping rule that keeps at most
 * sixteen digits.
 */
package app.common;

import android.widget.EditText;

/** Keeps a typed card number grouped as XXXX-XXXX-XXXX-XXXX (16 digits at most). */
public class CardNumberWatcher extends NumberWatcher {

    public CardNumberWatcher(EditText input) {
        super(input);
    }

    @Override
    String format(String digits) {
        StringBuilder grouped = new StringBuilder();
        // A dash goes before every fourth digit after the first group, and digits past sixteen are
        // dropped, so "123456789" becomes "1234-5678-9".
        for (int i = 0; i < Math.min(16, digits.length()); i++) {
            if (i > 0 && i % 4 == 0)
                grouped.append('-');
            grouped.append(digits.charAt(i));
        }
        return grouped.toString();
    }
}
