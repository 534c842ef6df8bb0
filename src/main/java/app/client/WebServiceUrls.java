/*
 * Builds web service endpoint URLs by appending a fixed operation name directly to the static
 * baseUrl. Nothing is added between the two, so the base must end with whatever separator the
 * server expects. For example, setBaseUrl("svc/") and then prependBaseUrl("root/") gives a base of
 * "root/svc/", and loginUrl() then returns "root/svc/Login". The base is shared by every caller,
 * so it must be set before any URL is built. Methods without the public modifier can be called
 * only from within app.client.
 */
package app.client;

public class WebServiceUrls {

    /**
     * The base stays null until setBaseUrl runs. Java string concatenation turns null into the
     * text "null", so loginUrl() would then return "nullLogin".
     */
    private static String baseUrl;


    public static String getShebaInfoUrl() {
        return baseUrl + "GetShebaInfo";
    }

    public static String getTotalOnlineTransferUrl() {
        return baseUrl + "GetTotalOnlineTransfer";
    }

    /**
     * This has package-private access, so only classes in app.client can build this URL.
     */
    static String getUserAccountsUrl() {
        return baseUrl + "GetUserAccounts";
    }

    public static String getUserInfoUrl() {
        return baseUrl + "GetUserInfo";
    }

    public static String getUserLastLoginUrl() {
        return baseUrl + "GetUserLastLogin";
    }

    static String updateUserUrl() {
        return baseUrl + "UpdateUser";
    }

    public static String getUserLoansUrl() {
        return baseUrl + "GetUserLoans";
    }

    public static String getUserPermissionsUrl() {
        return baseUrl + "GetUserPermissions";
    }

    public static String interBranchTransferUrl() {
        return baseUrl + "InterBranchTransfer";
    }

    public static String loginUrl() {
        return baseUrl + "Login";
    }

    public static String onlineTransferUrl() {
        return baseUrl + "OnlineTransfer";
    }

    public static String onlineTransferRequestUrl() {
        return baseUrl + "OnlineTransferRequest";
    }

    static String pingUrl() {
        return baseUrl + "Ping";
    }

    static String resetPasswordUrl() {
        return baseUrl + "ResetPassword";
    }

    public static String sendOtpUrl() {
        return baseUrl + "SendOTP";
    }


    /**
     * SetContact, ContactUpdate, ContactFullSet, DeleteContact and ContactDelete are separate
     * operation names, and each builds its own URL.
     */
    static String setContactUrl() {
        return baseUrl + "SetContact";
    }

    public static String setRatingUrl() {
        return baseUrl + "SetRating";
    }

    public static String startShetabTransferUrl() {
        return baseUrl + "StartShetabTransfer";
    }

    static String contactUpdateUrl() {
        return baseUrl + "ContactUpdate";
    }

    public static String validateOtpUrl() {
        return baseUrl + "ValidateOtp";
    }


    /**
     * The value goes in front of the current base, and each call adds it again. Calling this twice
     * with "root/" on a base of "svc/" gives "root/root/svc/". If the base is still null, the
     * result ends in "null".
     */
    public static void prependBaseUrl(String value) {
        baseUrl = value + baseUrl;
    }

    /**
     * This replaces the base entirely, undoing any earlier prepends.
     */
    public static void setBaseUrl(String value) {
        baseUrl = value;
    }

    static String contactFullSetUrl() {
        return baseUrl + "ContactFullSet";
    }

    public static String changePasswordUrl() {
        return baseUrl + "ChangePassword";
    }

    public static String changeUserNameUrl() {
        return baseUrl + "ChangeUserName";
    }

    static String deleteContactUrl() {
        return baseUrl + "DeleteContact";
    }

    /**
     * DeleteContact and ContactDelete build two different URLs, so choosing between them changes
     * which endpoint is called.
     */
    static String contactDeleteUrl() {
        return baseUrl + "ContactDelete";
    }

    static String forgetPasswordUrl() {
        return baseUrl + "ForgetPassword";
    }

    public static String getAccountBillByDateUrl() {
        return baseUrl + "GetAccountBillByDate";
    }

    public static String getAccountBillByNumberUrl() {
        return baseUrl + "GetAccountBillByNumber";
    }

    public static String getAccountInfoUrl() {
        // String.format with no arguments returns the literal unchanged here, so the result
        // matches plain concatenation.
        return baseUrl + String.format("GetAccountInfo");
    }

    public static String getAccountOwnersUrl() {
        return baseUrl + "GetAccountOwners";
    }

    static String getAccountsSummaryUrl() {
        return baseUrl + "GetAccountsSummary";
    }


    public static String getAccountsTotalRemainReportUrl() {
        return baseUrl + "GetAccountsTotalRemainReport";
    }


    public static String getBanksUrl() {
        return baseUrl + "GetBanks";
    }

    public static String getBranchInfoUrl() {
        return baseUrl + "GetBranchInfo";
    }

    public static String getBranchPermissionUrl() {
        return baseUrl + "GetBranchPermission";
    }

    public static String getClientInfoUrl() {
        return baseUrl + "GetClientInfo";
    }

    public static String getConfigsUrl() {
        return baseUrl + "GetConfigs";
    }

    /**
     * ContactInfoGetList and GetContactList are separate endpoints and are not interchangeable.
     */
    static String contactInfoGetListUrl() {
        return baseUrl + "ContactInfoGetList";
    }

    static String getContactListUrl() {
        return baseUrl + "GetContactList";
    }

    public static String getLastTransactionDateUrl() {
        return baseUrl + "GetLastTransactionDate";
    }

    public static String getLoanBillUrl() {
        return baseUrl + "GetLoanBill";
    }

    public static String getLoanInfoUrl() {
        return baseUrl + "GetLoanInfo";
    }

    public static String loanInstallmentRemainAmountGetUrl() {
        return baseUrl + "LoanInstallmentRemainAmountGet";
    }

    public static String getLoansTotalRemainReportUrl() {
        return baseUrl + "GetLoansTotalRemainReport";
    }

    /**
     * Like every other method here, this reads baseUrl at call time, so a base changed later also
     * changes the URL.
     */
    public static String getOnlineTransferMaxAmountUrl() {
        return baseUrl + "GetOnlineTransferMaxAmount";
    }

    /**
     * This has package-private access, so only classes in app.client can build this URL.
     */
    static String getReleaseNoteUrl() {
        return baseUrl + "GetReleaseNote";
    }




}
