/*
 * Converts a numeric string into Persian words for the amount, with an optional currency word
 * appended. The input has its separators removed and its sign dropped, and it is cut into
 * three-digit groups. Each group is spelled out by convertHundreds, and convertThrees adds the
 * scale word for that group's position. The trailing joining character is then trimmed from the
 * joined result.
 */
package app.common;

public class AmountFormatter {

    private static String[] hundreds = {"یکصد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد", "هفتصد", "هشتصد", "نهصد"};
    private static String[] tens = {"بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود"};
    private static String[] teens = {"ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده", "شانزده", "هفده", "هجده", "نوزده"};
    private static String[] units = {"یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه"};
    /**
     * Scale words indexed by group position: index 0 follows the thousands group, and each later
     * index goes three digits higher.
     */
    private static String[] largeScales = {" هزار ", " میلیون ", " میلیارد ", " هزار میلیارد ", " ده هزار میلیارد ", " صدهزار میلیارد "};

    public static String formatAmount(String s, boolean unitTooman) {

        // Commas and slashes are removed as digit-group separators; an empty result returns an
        // empty string.
        s = s.replace(",", "").replace("/", "").trim();
        if (s.equals("")) return "";
        String fraction = "";
        int i = s.indexOf('.');
        // The text from the first dot onward is split off, so only the integer part is spelled
        // out.
        if(i>0) {
            fraction = s.substring(i);
            s = s.substring(0, i);
        }
        String tooman = " تومان ";

        if (s.charAt(0) == '-') {
            s = s.substring(1);
        }

        if (s.charAt(s.length() - 1) == '-') {
            s = removeChars(s, s.length() - 1, 1);
        }

        if (s.equals("0")) return "صفر";

        int mod3 = s.length() % 3;

        // Left-pads the digits to a multiple of three: "12345" becomes "012345", giving the groups
        // "012" and "345".
        switch (mod3) {
            case 0:
                break;
            case 1:
                s = "00" + s;
                break;
            case 2:
                s = "0" + s;
                break;
        }

        int length = s.length();
        int precision = length;

        StringBuilder builder = new StringBuilder(64);

        // precision is the digit count from the current group to the end. For "012345", the first
        // group gets 6 and the second gets 3, which selects a thousands scale for the first group
        // and none for the second.
        for (i = 0; i < length; ) {
            builder.append(convertThrees(s.substring(i, i + 3), precision));
            precision -= 3;
            i += 3;
        }

        s = builder.toString();

        if (!s.equals("")) {
            int index = s.lastIndexOf("و");

            // Removes a dangling "و" left by the last non-empty group when it sits in one of the
            // final two positions before a trailing space.
            if ((index == s.length() - 1 || index == s.length() - 2) && s.charAt(s.length() - 1) == ' ') {
                s = removeChars(s, index, 1);
            }

            if(!fraction.equals(""))
                removeChars(fraction, 0, 1);
        }

        return (unitTooman ? (s.trim() + tooman) : s);
    }

    private static String convertHundreds(String s) {

        s = s.trim();
        String prefix = "";
        String postfix = "";
        String suffix = "";

        // Expects exactly three digits; "000" yields an empty string, so convertThrees also omits
        // its scale word.
        if (s.length() % 3 != 0 || s.equals("000")) return "";

        if (s.charAt(0) != '0') {
            prefix = hundreds[Integer.parseInt(s.substring(0,1)) - 1] + " و ";
        }

        if (s.charAt(2) != '0') {
            postfix = units[Integer.parseInt(s.substring(2)) - 1];
        }

        if (s.charAt(1) != '0') {

            if (s.charAt(1) != '1') {
                // A tens digit from 2 to 9 maps to tens[digit - 2], for example '3' to tens[1].
                suffix = tens[(s.charAt(1) - '0') - 2] + " و ";

            } else {
                // A tens digit of 1 selects teens by the last digit, for example "215" gives
                // teens[5], and suppresses the separate unit word.
                suffix = teens[Integer.parseInt(s.substring(2))];
                postfix = "";
            }
        }

        s = prefix + suffix + postfix;

        // Drops the "و" left after the last part when the group ends on its hundreds or tens word,
        // as in "400".
        if(s.charAt(s.length()-2) == 'و') s = removeChars(s, s.length()-2, 1);

        return s;
    }

    private static String convertThrees(String s, int size) {

        String hundreds = convertHundreds(s);
        String order = "";

        if (size > 3 && !hundreds.equals("")) {
            // size / 3 - 2 maps a six-digit position to index 0 and a nine-digit position to 1.
            // Positions past the end of largeScales get no scale word.
            int index = ((size / 3) - 2);
            if (index < AmountFormatter.largeScales.length) {
                order = AmountFormatter.largeScales[index] + " و ";
            }
        }

        return hundreds + order;
    }

    private static String removeChars(String value, int pos, int range) {
        return value.substring(0, pos) + value.substring(pos + range);
    }
}
