/*
 * Exercises ReceiptUtils under Robolectric: building JSON from model objects, rial and time
 * formatting, converting between Gregorian and Jalali dates in Iran time, pulling digits and
 * numbers out of Persian text, IBAN, card and version checks, and reversible password encryption.
 * Each test builds its own inputs and shares no state with the others.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valdelix.models.Contact;
import com.valdelix.models.ContactInfo;
import com.valdelix.models.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import app.model.TransferRequestBuilder;

@RunWith(RobolectricTestRunner.class)
public class ReceiptUtilsTest {

    @Test
    public void toJsonUsesTheFieldNamesAsKeysSkipsNullsAndNestsLists() throws Exception {
        // The single nested entry shows that a list field becomes a JSON array under the
        // ContactInfo key, with each element keyed the same way as its parent.
        ArrayList<ContactInfo> numbers = new ArrayList<>();
        numbers.add(new ContactInfo().setType(2).setValue("IR270170000000100324200001"));
        Contact contact = new Contact().setClientId(5).setName("علی").setContactInfoList(numbers);

        JSONObject json = ReceiptUtils.toJson(contact);
        assertEquals(5, json.getInt("ClientID"));
        assertEquals("علی", json.getString("Name"));
        JSONObject number = json.getJSONArray("ContactInfo").getJSONObject(0);
        assertEquals(2, number.getInt("Type"));
        assertEquals("IR270170000000100324200001", number.getString("Value"));

        // Comparing the whole string shows that a user with only the user name set yields exactly
        // one key, so unset fields are left out.
        JSONObject login = ReceiptUtils.toJson(new User().setUserName("ali"));
        assertEquals("{\"UserName\":\"ali\"}", login.toString());

        // The builder sets only the amount, so the source account key must be absent, not present
        // with a null value.
        JSONObject transfer = ReceiptUtils.toJson(TransferRequestBuilder.create().setAmount(1000));
        assertEquals(1000, transfer.getLong("Amount"));
        assertFalse(transfer.has("SourceAccNo"));
    }

    @Test
    public void formatsRialsWithGroupingAndUnit() {
        assertEquals("1,234,567 ریال", ReceiptUtils.formatRial(1234567, true));
        assertEquals("-5,000", ReceiptUtils.formatRial(-5000, false));
        assertEquals("0", ReceiptUtils.formatRial(0, false));
    }

    @Test
    public void convertsBetweenGregorianAndJalaliDates() {
        // Nowruz 1403 falls on 20 March 2024, so one instant anchors both directions of the
        // conversion.
        Date nowruz1403 = ReceiptUtils.parseDate("2024-03-20T00:00", "yyyy-MM-dd'T'HH:mm");
        assertEquals("1403/01/01", ReceiptUtils.formatPersianDate(nowruz1403));
        assertEquals(nowruz1403, ReceiptUtils.persianToDate(1403, 1, 1));
        // 1403 is a leap year: its 30 Esfand is the day before Nowruz 1404
        assertEquals(ReceiptUtils.parseDate("2025-03-20T00:00", "yyyy-MM-dd'T'HH:mm"), ReceiptUtils.persianToDate(1403, 12, 30));
        assertEquals("1404/01/01", ReceiptUtils.formatPersianDate(ReceiptUtils.persianToDate(1404, 1, 1)));
        // The last day of Shahrivar and the first day of Mehr straddle the change from 31-day to
        // 30-day months.
        assertEquals("1398/06/31", ReceiptUtils.formatPersianDate(ReceiptUtils.parseDate("2019-09-22T23:59", "yyyy-MM-dd'T'HH:mm")));
        assertEquals("1402/07/01", ReceiptUtils.formatPersianDate(ReceiptUtils.parseDate("2023-09-23T08:00", "yyyy-MM-dd'T'HH:mm")));
        assertEquals("چهارشنبه", ReceiptUtils.getPersianDayName(nowruz1403));
        assertEquals("", ReceiptUtils.formatPersianDate(null));
    }

    @Test
    public void readsServerDatesAndTimesOfDayInIranTime() {
        // The text carries seconds and a fraction beyond the minute-level pattern, yet the parse
        // still succeeds and keeps 10:20, with the seconds shown as 00.
        Date date = ReceiptUtils.parseDate("2024-01-31T10:20:00.123", "yyyy-MM-dd'T'HH:mm");
        assertEquals("10:20:00", ReceiptUtils.formatTimeOfDay(date, true));
        assertEquals("00:00", ReceiptUtils.formatTimeOfDay(ReceiptUtils.stripTime(date), false));
        // The literal text null parses to null rather than throwing.
        assertNull(ReceiptUtils.parseDate("null", "yyyy-MM-dd'T'HH:mm"));
        // a branch's 08:00, as BranchInfo makes it, falls on the asked day at 08:00
        Date eight = new Date((480 - 210) * 60 * 1000L);
        assertEquals("08:00", ReceiptUtils.formatTimeOfDay(ReceiptUtils.getBoundary(eight, date), false));
        assertEquals("01:01:05", ReceiptUtils.formatTime(3665, true));
    }

    @Test
    public void readsPersianDigitsAndNumbersOutOfText() {
        // The input mixes Extended Arabic-Indic digits with the Arabic-Indic four and five, and
        // both forms map to Latin digits.
        assertEquals("12345", ReceiptUtils.toLatinDigits("۱۲۳٤٥"));
        Pattern accountPattern = Pattern.compile("[0-9]-[0-9]{2}-[0-9]{9}-[0-9]");
        // The pattern uses Latin digits but matches Persian-digit text, and the result has its
        // hyphens removed: 1, 02, 000001234 and 5 give 13 digits.
        assertEquals("1020000012345", ReceiptUtils.extractByPattern("حساب ۱-۰۲-۰۰۰۰۰۱۲۳۴-۵", accountPattern));
        assertNull(ReceiptUtils.extractByPattern("12345", accountPattern));
        // The index picks the n-th number in the text, counting from zero; a text with no number
        // gives 0.
        assertEquals(456789, ReceiptUtils.parseNumberAt("کد یکبار مصرف: ۴۵۶۷۸۹ اعتبار 5 دقیقه", 0));
        assertEquals(5, ReceiptUtils.parseNumberAt("کد یکبار مصرف: ۴۵۶۷۸۹ اعتبار 5 دقیقه", 1));
        assertEquals(0, ReceiptUtils.parseNumberAt("بدون عدد", 0));
        assertEquals("6037991234567890", ReceiptUtils.extractCardDigits("6037-9912-3456-7890"));
        assertEquals("6037-9912-3456-7890", ReceiptUtils.formatCardNumber("6037991234567890"));
    }

    @Test
    public void validatesIbansCardsAndVersions() {
        // Changing only the last digit fails, so the check digits are verified and not just the
        // shape; the shorter value fails as well.
        assertTrue(ReceiptUtils.isValidIban("IR270170000000100324200001"));
        assertFalse(ReceiptUtils.isValidIban("IR270170000000100324200002"));
        assertFalse(ReceiptUtils.isValidIban("IR2701700000001003242"));
        assertTrue(ReceiptUtils.isValidCardFormat("6037-9912-3456-7890"));
        assertTrue(ReceiptUtils.isValidCardFormat("6037991234567890"));
        // An account-style grouping of 1-2-9-1 digits is not a card, although hyphenated and plain
        // 16-digit cards both pass.
        assertFalse(ReceiptUtils.isValidCardFormat("1-02-000001234-5"));
        assertFalse(ReceiptUtils.isValidGroupedNumber("6037991234567890"));

        // Parts compare as numbers from left to right: 4040511 beats 4040510 despite its smaller
        // last part, and 100 beats 72 even though it sorts lower as text. Equal and null versions
        // are not newer.
        assertTrue(ReceiptUtils.isNewerVersion("1.72.4040510.10", "1.72.4040511.1"));
        assertTrue(ReceiptUtils.isNewerVersion("1.72.4040510.10", "1.100.0.0"));
        assertFalse(ReceiptUtils.isNewerVersion("1.72.4040510.10", "1.72.4040510.10"));
        assertFalse(ReceiptUtils.isNewerVersion("1.72.4040510.10", "1.72.4040509.99"));
        assertFalse(ReceiptUtils.isNewerVersion("1.72.4040510.10", null));
    }

    @Test
    public void encryptsThePasswordReversiblyUnderTheUserName() {
        // Encryption gives the same output for one user name and password, changes with the user
        // name, and decrypt recovers the password from the result alone.
        String secret = ReceiptUtils.encrypt("ali", "pass123");
        assertEquals(secret, ReceiptUtils.encrypt("ali", "pass123"));
        assertNotEquals(secret, ReceiptUtils.encrypt("reza", "pass123"));
        assertEquals("pass123", ReceiptUtils.decrypt(secret));
        assertNull(ReceiptUtils.decrypt(null));
    }
}
