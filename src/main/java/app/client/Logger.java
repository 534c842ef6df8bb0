/*
 * Forwards messages to Android's Log at error, info or warn level, prefixing the caller's tag with
 * "g_". Every call does nothing while loggingEnabled is false, which is its default value.
 */
package app.client;

import android.util.Log;

public class Logger {
    private static boolean loggingEnabled;
    public final static String tag = "g";

    public static void errorWithTag(String tag, String message) {
        if (loggingEnabled)
            Log.e(Logger.tag + "_" + tag, message);
    }

    public static void infoWithTag(String tag, String message) {
        if (loggingEnabled)
            Log.i(Logger.tag + "_" + tag, message);
    }

    public static void warnWithTag(String tag, String message) {
        if (loggingEnabled)
            Log.w(Logger.tag + "_" + tag, message);
    }

    public static void disableLogging() {
        Logger.loggingEnabled = false;
    }

    /**
     * Passes the class tag as the caller tag, so the final Log tag is "g_g".
     */
    public static void logError(String message) {
        Logger.errorWithTag(tag, message);
    }

    public static void logInfo(String message) {
        Logger.infoWithTag(tag, message);
    }
}
