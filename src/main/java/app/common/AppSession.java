/*
 * Holds process-wide session state in static fields: login identity and token, account and bank
 * data, and app status flags, read and written directly across the app without instances. The
 * client record is loaded lazily. getClient uses the stored clientId to fetch it through
 * ApiTasks.ClientFetchTask on first use and caches it, so setClientId has to run before that first
 * call. The remaining getters and setters only read or assign their static field.
 */
package app.common;

import com.valdelix.models.Contact;

import app.client.ApiTasks;
import app.client.Logger;
import app.model.BranchInfo;
import app.model.PaymentLimits;
import app.model.PersonInfo;
import app.model.ShebaInfo;

import java.util.ArrayList;
import java.util.List;

public class AppSession {

    //region public pubFields
    public static String userName;
    public static String token;
    public static PaymentLimits paymentLimits;
    public static boolean loggedIn;
    public static List<ShebaInfo> shebaInfos;
    /**
     * Private, so it is reached only through getClient and setClient; null means not loaded yet.
     */
    private static PersonInfo client;
    public static BranchInfo branchInfo;
    // the user's password as ReceiptUtils.encrypt(userName, plain) makes it
    public static String password;
    public static String nationalCode;
    public static boolean userVerified;
    public static final String bankName = "eshqabad";
    /**
     * The final reference cannot be replaced, but the list starts empty and its contents can be
     * changed by any caller.
     */
    public static final List<String> bankCodes = new ArrayList<>();
    public static final List<String> transferBankCodes = new ArrayList<>();
    public static List<Contact> contacts;
    public static ArrayList<String> history = new ArrayList<>();
    //endregion

    //region public Parameters
    public static final String TAG = "e";
    public static boolean busy;
    public static boolean ready;
    public static boolean pubFields;
    public static boolean inBackground;
    public static boolean pendingDialogDismiss;
    public static boolean offlineMode;
    public static boolean smsReadingDisabled;
    public static boolean checkAccountNoFormat;
    public static final ArrayList<String> pendingItems = new ArrayList<>();
    //endregion

    //region privates
    private static long clientId;
    private static long userId;
    private static long startTime;
    //endregion

    //region getters
    public static long getUserId() {
        return userId;
    }

    /**
     * Returns the same public token field that setSessionToken assigns.
     */
    public static String getLoginToken() {
        return token;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static long getClientId() {
        return clientId;
    }

    public static PersonInfo getClient() {

        if (client == null) {
            try {
                // Waits on get() for the task's result. If the task yields null, client stays null
                // and the next call fetches again.
                client = new ApiTasks.ClientFetchTask(null, clientId).execute().get();
            } catch (Exception exc) {
                exc.printStackTrace();
                Logger.warnWithTag(TAG, "getting client with clientid " + clientId + "failed");
                // On any failure the cache is left null, so a later call retries the fetch.
                return null;
            }
        }
        return client;
    }
    //endregion

    //region setters


    public static void setUserId(long userId) {
        AppSession.userId = userId;
    }

    public static void setSessionToken(String token) {
        AppSession.token = token;
    }

    public static void setStartTime(long startTime) {
        AppSession.startTime = startTime;
    }

    public static void setClientId(long clientId) {
        AppSession.clientId = clientId;
    }

    /**
     * Passing null clears the cache, so the next getClient fetches again.
     */
    public static void setClient(PersonInfo client) {
        AppSession.client = client;
    }

    //endregion
}
