package app.calendar;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A Gregorian calendar that also reads and sets its day as a Jalali (Persian) date, in Iran's time zone.
 * The Jalali leap years follow the 33-year arithmetic rule, exact for the years a bank's records hold.
 */
public class PersianCalendar extends GregorianCalendar {

    public static final TimeZone IRAN = TimeZone.getTimeZone("Asia/Tehran");

    // 1 Farvardin 1400 = 21 March 2021, as days since 1970-01-01
    private static final int ANCHOR_YEAR = 1400;
    private static final long ANCHOR_EPOCH_DAY = 18707;

    public PersianCalendar() {
        super(IRAN);
    }

    public static boolean isLeap(int persianYear) {
        return ((25 * persianYear + 11) % 33 + 33) % 33 < 8;
    }

    public static int daysInMonth(int persianYear, int month) {
        if (month < 6)
            return 31;
        return month < 11 || isLeap(persianYear) ? 30 : 29;
    }

    public int getPersianYear() {
        return toPersian()[0];
    }

    /** The month, 0-based (0 = Farvardin). */
    public int getPersianMonth() {
        return toPersian()[1];
    }

    public int getPersianDay() {
        return toPersian()[2];
    }

    /** Sets the day to the Jalali date (month 0-based) at 00:00. */
    public void setPersianDate(int year, int month, int day) {
        long epochDay = ANCHOR_EPOCH_DAY;
        for (int y = ANCHOR_YEAR; y < year; y++)
            epochDay += isLeap(y) ? 366 : 365;
        for (int y = year; y < ANCHOR_YEAR; y++)
            epochDay -= isLeap(y) ? 366 : 365;
        epochDay += (month < 6 ? month * 31 : 186 + (month - 6) * 30) + day - 1;

        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.setTimeInMillis(epochDay * 86400000L);
        clear();
        set(utc.get(YEAR), utc.get(MONTH), utc.get(DAY_OF_MONTH), 0, 0, 0);
    }

    private int[] toPersian() {
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(get(YEAR), get(MONTH), get(DAY_OF_MONTH));
        long days = utc.getTimeInMillis() / 86400000L - ANCHOR_EPOCH_DAY;

        int year = ANCHOR_YEAR;
        while (days < 0)
            days += isLeap(--year) ? 366 : 365;
        while (days >= (isLeap(year) ? 366 : 365))
            days -= isLeap(year++) ? 366 : 365;

        int month = days < 186 ? (int) days / 31 : 6 + (int) (days - 186) / 30;
        int day = (int) (days < 186 ? days % 31 : (days - 186) % 30) + 1;
        return new int[]{year, month, day};
    }
}
