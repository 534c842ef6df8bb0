/*
 * Static helpers shared by the screens. They format money, Jalali dates and clock times, normalize
 * and extract digits, check IBANs, card numbers and versions, build request JSON from model fields
 * by reflection, wrap the login password with AES, and manage input fields, intents and receipt
 * sharing. Every date helper builds a calendar or formatter fixed to PersianCalendar.IRAN, so
 * results do not depend on the device's zone. Typed or received text passes through toLatinDigits
 * before any pattern or number parsing, so Persian and Arabic-Indic digits are accepted. For
 * receipts, inflateReceiptView builds the view, showShareDialogWithSize lays it out, and
 * showShareDialog renders it to a PNG and shares it.
 */
package app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.eshqabad.mobilebank.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

import app.calendar.PersianCalendar;

/**
 * Formatting, conversion, validation and sharing helpers shared by the screens, the receipts and the models.
 * Dates and times are those of Iran (the bank's records), whatever the device's zone.
 */
public class ReceiptUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so element 0 serves SUNDAY (1) and element 6 serves
     * SATURDAY (7); the order must follow Calendar's constants.
     */
    private static final String[] DAY_NAMES = {"یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه", "شنبه"};
    // the key the app and the bank's service share for the login password
    private static final byte[] SECRET_KEY = "Eshqabad#MB@2015".getBytes(StandardCharsets.UTF_8);

    /**
     * The callback that forEachSafely invokes once per item.
     */
    public interface Action<E> {
        void run(E item);
    }

    // region formatting
    public static String formatRial(long amount, boolean withUnit) {
        // US symbols keep the grouping comma and the Latin digits whatever the device locale; for
        // example 1234567 gives "1,234,567" and -1500 gives "-1,500".
        String text = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
        return withUnit ? text + " ریال" : text;
    }

    /**
     * A null date gives an empty string, so a label can be set without a check.
     */
    public static String formatPersianDate(Date date) {
        if (date == null)
            return "";
        PersianCalendar calendar = new PersianCalendar();
        calendar.setTime(date);
        // getPersianMonth is 0-based, hence the +1; an instant on 21 March 2021 in Tehran prints
        // "1400/01/01".
        return String.format(Locale.US, "%04d/%02d/%02d", calendar.getPersianYear(),
                calendar.getPersianMonth() + 1, calendar.getPersianDay());
    }

    /** The Jalali date (month 1-based) at 00:00. */
    public static Date persianToDate(int year, int month, int day) {
        PersianCalendar calendar = new PersianCalendar();
        // Callers pass a 1-based month, while setPersianDate takes a 0-based one.
        calendar.setPersianDate(year, month - 1, day);
        return calendar.getTime();
    }

    public static String getPersianDayName(Date date) {
        // The weekday is read in Tehran time, so 22:00 UTC on a Saturday is already Sunday here.
        Calendar calendar = Calendar.getInstance(PersianCalendar.IRAN);
        calendar.setTime(date);
        return DAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String formatTimeOfDay(Date date, boolean withSeconds) {
        if (date == null)
            return "";
        // SimpleDateFormat is not thread-safe; building one per call keeps concurrent callers
        // apart.
        SimpleDateFormat format = new SimpleDateFormat(withSeconds ? "HH:mm:ss" : "HH:mm", Locale.US);
        format.setTimeZone(PersianCalendar.IRAN);
        return format.format(date);
    }

    /** Elapsed seconds as HH:mm:ss (or HH:mm). */
    public static String formatTime(long seconds, boolean withSeconds) {
        // Hours are not wrapped at 24: 90061 seconds gives "25:01:01", or "25:01" without seconds.
        return withSeconds
                ? String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 3600, seconds / 60 % 60);
    }

    /**
     * Picks the largest whole unit and truncates. 90,000,000 ms is 1500 minutes, which shows as 1
     * day; 3,600,000 ms shows as 1 hour. Anything under a minute, including zero or a negative
     * span, shows as 1 minute through Math.max.
     */
    public static String formatDuration(long millis) {
        long minutes = millis / 60000;
        if (minutes >= 24 * 60)
            return minutes / (24 * 60) + " روز";
        if (minutes >= 60)
            return minutes / 60 + " ساعت";
        return Math.max(1, minutes) + " دقیقه";
    }

    public static String formatCardNumber(String card) {
        // Non-digits are stripped first, so spaced, dashed and Persian-digit forms all count. Any
        // length but 16, including a null card, returns the input unchanged.
        String digits = extractCardDigits(card);
        if (digits.length() != 16)
            return card;
        return digits.substring(0, 4) + "-" + digits.substring(4, 8) + "-" + digits.substring(8, 12) + "-" + digits.substring(12);
    }

    /**
     * A fixed text; it is not read from the installed package.
     */
    public static String getVersionName() {
        return "1.72.4040510.10";
    }
    // endregion

    // region parsing and digits
    public static Date parseDate(String text, String pattern) {
        // Text without a zone is taken as Tehran local time, and US symbols keep month names and
        // digits Latin. parse(String) needs only a match at the start, so trailing text is
        // ignored.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(PersianCalendar.IRAN);
        try {
            return format.parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static Date stripTime(Date date) {
        // Truncates to midnight in Tehran, not in the device's zone.
        Calendar calendar = Calendar.getInstance(PersianCalendar.IRAN);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The day of {@code day} at the time of day of {@code timeOfDay}. */
    public static Date getBoundary(Date timeOfDay, Date day) {
        // The hour, minute and second come from timeOfDay, and the calendar day from day, both
        // read in Tehran time; milliseconds are dropped. For example, 23:59:59.500 on any date
        // combined with 1400/01/01 gives 1400/01/01 23:59:59.000.
        Calendar time = Calendar.getInstance(PersianCalendar.IRAN);
        time.setTime(timeOfDay);
        Calendar result = Calendar.getInstance(PersianCalendar.IRAN);
        result.setTime(day);
        result.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        result.set(Calendar.SECOND, time.get(Calendar.SECOND));
        result.set(Calendar.MILLISECOND, 0);
        return result.getTime();
    }

    public static String toLatinDigits(String text) {
        if (text == null)
            return null;
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // U+06F0..U+06F9 are the Persian digits and U+0660..U+0669 the Arabic-Indic ones; each
            // maps by offset onto '0'..'9', and every other character is kept as is.
            if (c >= '۰' && c <= '۹')
                c = (char) ('0' + c - '۰');
            else if (c >= '٠' && c <= '٩')
                c = (char) ('0' + c - '٠');
            builder.append(c);
        }
        return builder.toString();
    }

    /** The first match of the pattern in the input (Latin digits), without its dashes; null if none. */
    public static String extractByPattern(String input, Pattern pattern) {
        // Dashes are removed only from the matched text, so a pattern that matches
        // "6037-9912-3456-7890" yields its 16 digits.
        Matcher matcher = pattern.matcher(toLatinDigits(input));
        return matcher.find() ? matcher.group().replace("-", "") : null;
    }

    /** The index-th (0-based) run of digits in the text; 0 if there is none. */
    public static long parseNumberAt(String text, int index) {
        if (text == null)
            return 0;
        // Digits are normalized first, so in "کد ۱۲ و ۳۴" index 1 gives 34. A negative or
        // out-of-range index gives 0, while a run of more than 19 digits makes Long.parseLong
        // throw NumberFormatException.
        Matcher matcher = Pattern.compile("[0-9]+").matcher(toLatinDigits(text));
        for (int i = 0; matcher.find(); i++)
            if (i == index)
                return Long.parseLong(matcher.group());
        return 0;
    }

    public static String extractCardDigits(String text) {
        // Every non-digit is removed, including signs, spaces and dashes.
        return text == null ? "" : toLatinDigits(text).replaceAll("[^0-9]", "");
    }
    // endregion

    // region validators
    public static boolean isValidIban(String iban) {
        // Shape check first: "IR" followed by exactly 24 digits, with uppercase letters only and
        // no spaces.
        if (iban == null || !iban.matches("IR[0-9]{24}"))
            return false;
        // Applies the mod-97 IBAN rule. The country code and check digits move to the end, with
        // I=18 and R=27 giving "1827", and the number is valid when its remainder is 1.
        String rearranged = iban.substring(4) + "1827" + iban.substring(2, 4);
        return new BigInteger(rearranged).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    public static boolean isValidCardFormat(String text) {
        // Four groups of four digits, each optionally followed by a dash, so "1234567812345678"
        // and "1234-5678-1234-5678-" both pass, while a spaced form does not.
        return text != null && text.matches("([0-9]{4}-?){4}");
    }

    public static boolean isValidGroupedNumber(String text) {
        // Stricter than isValidCardFormat: exactly one dash between each of the four groups.
        return text != null && text.matches("[0-9]{4}-[0-9]{4}-[0-9]{4}-[0-9]{4}");
    }

    /** True when {@code other} is a later version than {@code current}, comparing the dotted parts as numbers. */
    public static boolean isNewerVersion(String current, String other) {
        // An empty or blank candidate is never newer.
        if (other == null || other.trim().isEmpty())
            return false;
        String[] a = current.trim().split("\\.");
        String[] b = other.trim().split("\\.");
        // The shorter list is padded with zeros, so "1.2" equals "1.2.0", and the first differing
        // part decides. For example, current "1.72.4" against "1.100" is newer because 100 > 72.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parseLong(a[i]) : 0;
            long y = i < b.length ? parseLong(b[i]) : 0;
            if (x != y)
                return y > x;
        }
        return false;
    }

    private static long parseLong(String text) {
        // Empty, non-numeric or overflowing parts count as 0.
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    // endregion

    // region json and secrets
    /** The model's instance fields, by their own names, as the service's request keys; nulls are left out. */
    public static JSONObject toJson(Object model) {
        JSONObject object = new JSONObject();
        // Walks from the runtime class up through its superclasses and stops before Object.
        // Subclass fields come first, and the has() check keeps their value over a same-named
        // superclass field, unless the subclass value is null and was skipped.
        for (Class<?> type = model.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static, transient and compiler-added synthetic fields, such as an inner class's
                // outer reference, never become keys.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic())
                    continue;
                try {
                    // Needed to read private fields.
                    field.setAccessible(true);
                    Object value = toJsonValue(field.get(model));
                    if (value != null && !object.has(field.getName()))
                        object.put(field.getName(), value);
                } catch (IllegalAccessException | JSONException e) {
                    // Access and JSON failures surface as an unchecked IllegalArgumentException.
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return object;
    }

    private static Object toJsonValue(Object value) {
        // Strings, numbers and booleans pass through, and enums become their constant name.
        // Collections and arrays become a JSONArray of recursively converted elements, and any
        // other object becomes a nested JSONObject via toJson.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean)
            return value;
        if (value instanceof Enum)
            return ((Enum<?>) value).name();
        // Converting a collection to an array lets one Array-based loop serve both, including
        // primitive arrays, whose elements Array.get boxes.
        if (value instanceof Collection)
            value = ((Collection<?>) value).toArray();
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++)
                array.put(toJsonValue(Array.get(value, i)));
            return array;
        }
        return toJson(value);
    }

    /** The login password: the user name and the password under the key shared with the service. */
    public static String encrypt(String userName, String plain) {
        // A null password gives null. The plaintext is the user name, a newline and the password
        // in UTF-8, padded and encrypted with the fixed key, then Base64-encoded without line
        // breaks; any cipher failure is rethrown as IllegalStateException.
        if (plain == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET_KEY, "AES"));
            byte[] data = cipher.doFinal((userName + "\n" + plain).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String secret) {
        if (secret == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SECRET_KEY, "AES"));
            String text = new String(cipher.doFinal(Base64.decode(secret, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            // Drops everything up to and including the first newline, so only the password part
            // returns; with no newline, indexOf gives -1 and the whole text returns. Bad Base64,
            // padding or key errors return null.
            return text.substring(text.indexOf('\n') + 1);
        } catch (Exception e) {
            return null;
        }
    }
    // endregion

    // region collections and input
    public static <E> void forEachSafely(Collection<E> items, Action<? super E> action) {
        if (items == null)
            return;
        // Iterating a copy lets the action add to or remove from the original collection without a
        // ConcurrentModificationException.
        for (E item : new ArrayList<>(items))
            action.run(item);
    }

    /** Groups the typed rial amount with commas and writes it in words (toman) into the label. */
    public static TextWatcher createAmountWatcher(final EditText input, final TextView label) {
        return new NumberWatcher(input) {
            @Override
            String format(String digits) {
                // Clearing the field also clears the label.
                if (digits.isEmpty()) {
                    label.setText("");
                    return "";
                }
                // At most 18 digits are parsed, since 19 nines would overflow a long. For example,
                // "1234567" shows "1,234,567" in the field and passes 123456 (toman = rial / 10)
                // to the label.
                long rial = Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
                label.setText(AmountFormatter.formatAmount(String.valueOf(rial / 10), true));
                return formatRial(rial, false);
            }
        };
    }

    public static void disableEditing(EditText editText) {
        // A null key listener stops typing, and not being focusable keeps the keyboard away.
        editText.setKeyListener(null);
        editText.setFocusable(false);
        editText.setCursorVisible(false);
    }

    public static void enableEditing(EditText editText, KeyListener keyListener) {
        // Typing comes back only with the listener the field had, for example one saved from
        // getKeyListener() before disableEditing.
        editText.setKeyListener(keyListener);
        editText.setFocusableInTouchMode(true);
        editText.setCursorVisible(true);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null. The view's window token picks the window whose
        // keyboard closes.
        if (manager != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Copies the long-pressed TextView's text to the clipboard under the label and confirms with a
     * toast.
     */
    public static class CopyOnLongClickListener implements View.OnLongClickListener {
        private final Context context;
        private final String label;

        public CopyOnLongClickListener(Context context, String label) {
            this.context = context;
            this.label = label;
        }

        @Override
        public boolean onLongClick(View v) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The cast needs the listener to sit on a TextView.
            clipboard.setPrimaryClip(ClipData.newPlainText(label, ((TextView) v).getText()));
            Toast.makeText(context, label + " کپی شد", Toast.LENGTH_SHORT).show();
            // Consuming the long press stops further handling, such as a context menu.
            return true;
        }
    }
    // endregion

    // region app and device
    public static void noOp(Activity activity) {
    }

    public static void setRtlLayout(Activity activity) {
        // Forces right-to-left on the whole window, whatever the locale.
        activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /** Back to the main screen, or (toLogin) out of the session to the login screen. */
    public static void restartToMain(Activity activity, boolean toLogin) {
        // Target activities are named by class-name string within this app's package context.
        Intent intent = new Intent().setClassName(activity, toLogin
                ? "com.valdelix.activities.LoginActivity" : "com.valdelix.activities.MainActivity");
        // For login, NEW_TASK and CLEAR_TASK drop the whole back stack; for main, CLEAR_TOP pops
        // the screens above an existing main screen.
        intent.addFlags(toLogin ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                : Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        if (toLogin)
            activity.finish();
    }

    public static boolean isFirstRun(Context context, String prefsName) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Only the first call per preferences file returns true, because it stores false at once;
        // apply writes asynchronously.
        boolean firstRun = prefs.getBoolean("first_run", true);
        if (firstRun)
            prefs.edit().putBoolean("first_run", false).apply();
        return firstRun;
    }

    /** True when a network interface other than the loopback is up. */
    public static boolean isInternetAvailable() {
        try {
            // Only checks that a non-loopback interface is up, not that a server is reachable; any
            // failure while listing gives false.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
                if (networkInterface.isUp() && !networkInterface.isLoopback())
                    return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static void openStore(Context context, String packageName, String url) {
        try {
            // The market: scheme needs a store app; when none can handle it, the web url opens
            // instead. NEW_TASK lets a non-Activity context start it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void openFile(Context context, File file, long downloadId) {
        if (!file.exists()) {
            Toast.makeText(context, "فایل یافت نشد", Toast.LENGTH_LONG).show();
            return;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        // APKs get the package-archive type explicitly so an installer handles them; an unknown
        // extension leaves the type null.
        String type = "apk".equals(extension) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // A FileProvider content URI plus the read grant lets the receiving app open a file from
        // this app's private storage.
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(fileUri(context, file), type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Uri fileUri(Context context, File file) {
        // The authority must match a provider declared for this package, and the file must lie
        // under its configured paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
    // endregion

    // region receipts
    public static View inflateReceiptView(Activity activity, Pair<String, String> header, List<Pair<String, String>> rows) {
        // Pairs are read second as title and first as value: the header's second is the title and
        // its first the amount, and likewise for each row.
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.receipt_layout, null);
        ((TextView) view.findViewById(R.id.lblReceiptTitle)).setText(header.getSecond());
        ((TextView) view.findViewById(R.id.lblReceiptAmount)).setText(header.getFirst());
        LinearLayout rowsLayout = view.findViewById(R.id.receiptRows);
        for (Pair<String, String> row : rows) {
            // Passing the parent with attachToRoot false resolves the row's layout params against
            // rowsLayout before addView.
            View rowView = inflater.inflate(R.layout.list_item_simple_title_value_layout, rowsLayout, false);
            ((TextView) rowView.findViewById(R.id.lblFieldTitle)).setText(row.getSecond());
            ((TextView) rowView.findViewById(R.id.lblFieldValue)).setText(row.getFirst());
            rowsLayout.addView(rowView);
        }
        return view;
    }

    /** Shares a receipt view that was never laid out: measures it to the screen's width first. */
    public static void showShareDialogWithSize(Activity activity, View view, Pair<String, String> header,
                                               List<Pair<String, String>> rows, String fileName) {
        // An exact screen width and an unspecified height let the rows take the height they need.
        // layout() then gives getWidth and getHeight real values, without which the bitmap in
        // showShareDialog would be 1×1.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        showShareDialog(activity, view, header, rows, fileName);
    }

    /** Shares the receipt as a picture of the view, with its rows as text. */
    public static void showShareDialog(Activity activity, View view, Pair<String, String> header,
                                       List<Pair<String, String>> rows, String fileName) {
        // The text body is "title: amount", then one "title: value" line per row, and is sent with
        // the image.
        StringBuilder text = new StringBuilder(header.getSecond()).append(": ").append(header.getFirst());
        for (Pair<String, String> row : rows)
            text.append('\n').append(row.getSecond()).append(": ").append(row.getFirst());
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            // createBitmap throws for a zero width or height, hence the floor of 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The cache file is overwritten on each share of the same name, and it must lie under
            // a path the FileProvider exposes.
            File file = new File(activity.getCacheDir(), fileName + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            intent.setType("image/png").putExtra(Intent.EXTRA_STREAM, fileUri(activity, file))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IOException e) {
            // A write failure falls back to a text-only share; the stream extra was never added.
            intent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(intent, "اشتراک رسید"));
    }

    /**
     * Here the first element is the label and the second the value, the opposite of the receipt
     * rows; the trailing newline is trimmed.
     */
    public static void shareAsText(Activity activity, List<Pair> items) {
        StringBuilder text = new StringBuilder();
        for (Pair item : items)
            text.append(item.getFirst()).append(": ").append(item.getSecond()).append('\n');
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        activity.startActivity(Intent.createChooser(intent, "اشتراک"));
    }
    // endregion
}
