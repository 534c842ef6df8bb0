/*
 * Checks that AmountFormatter.formatAmount spells digit strings as Persian words: zero, a
 * comma-grouped million with the toman unit, a teen, hundreds joined by "و", and blank input
 * giving an empty string.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AmountFormatterTest {

    @Test
    public void writesAmountsInPersianWords() {
        assertEquals("صفر", AmountFormatter.formatAmount("0", false));
        assertEquals("یک میلیون و دویست و پنجاه هزار تومان", words("1,250,000", true));
        assertEquals("سیزده", words("13", false));
        assertEquals("یکصد و بیست و یک", words("121", false));
        assertEquals("یکصد و دو", words("102", false));
        assertEquals("", AmountFormatter.formatAmount(" ", true));
    }

    /**
     * Trims and collapses runs of whitespace so that only the words and their order are compared,
     * not the formatter's spacing.
     */
    private static String words(String amount, boolean toman) {
        return AmountFormatter.formatAmount(amount, toman).trim().replaceAll("\\s+", " ");
    }
}
