/*
 * Drives the app's ApiTasks against the bank server from BankServerTest, one test per family of
 * endpoints. Each task runs with execute() and reports to the shared Calls listener, which stores
 * the callback's arguments by callback name. The test then blocks in calls.await until that
 * callback has fired and takes the arguments out. Expected values follow from the server's
 * starting data and from earlier steps in the same test, so step order matters: a balance read
 * after a transfer reflects that transfer. The last test starts its own HTTPS server to check that
 * an untrusted certificate and a certificate for another host are refused.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valdelix.models.Contact;
import com.valdelix.models.ContactInfo;
import com.valdelix.models.ContactInsert;
import com.valdelix.models.ReleaseNote;
import com.valdelix.models.ResetPasswordDTO;
import com.valdelix.models.ShetabData;
import com.valdelix.models.StartPayment;
import com.valdelix.models.UpdateContact;
import com.valdelix.models.User;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import app.common.ReceiptUtils;
import app.model.Account;
import app.model.AmountSummary;
import app.model.ApiResult;
import app.model.BranchInfo;
import app.model.CustomerInfo;
import app.model.DelayedLoan;
import app.model.InstallmentSummary;
import app.model.LoanInfo;
import app.model.OtpResponse;
import app.model.PaymentLimits;
import app.model.PermissionItem;
import app.model.PersonInfo;
import app.model.ShebaInfo;
import app.model.StatusRequest;
import app.model.Transaction;
import app.model.TransferRequestBuilder;
import app.model.TransferResponse;
import app.model.UserEntityInfo;
import testsupport.BankServerTest;

/** The app's own tasks against the replacement server, one test per family of endpoints. */
public class ApiTasksTest extends BankServerTest {
    /**
     * One listener shared by every task in a test; its stored results are keyed by callback name.
     */
    private final Calls calls = new Calls();

    /**
     * Signs in with the password encrypted against the user name. Returns the loaded user on
     * success and null on any refused sign-in.
     */
    private User login(String userName, String password) throws Exception {
        new ApiTasks.UserFetchTask(calls, new User().setUserName(userName).setPassword(ReceiptUtils.encrypt(userName, password))).execute();
        Object[] got = calls.await("onUserLoaded");
        ApiResult response = (ApiResult) got[0];
        return response.isSuccess() ? (User) got[1] : null;
    }

    @Test
    public void signInLoadsTheUserClientAndPermissionsAndRefusesAWrongPassword() throws Exception {
        new ApiTasks.UserFetchTask(calls, new User().setUserName("ali").setPassword(ReceiptUtils.encrypt("ali", "0000"))).execute();
        // A wrong password comes back as status -2 rather than as a thrown error.
        assertEquals(-2, ((ApiResult) calls.await("onUserLoaded")[0]).getStatus());

        User user = login("ali", "1234");
        // Client id 101 is the client that the later tests query directly.
        assertEquals(101, user.getClientId());
        assertEquals("7f3a91", user.getVerifyKey());
        new ApiTasks.UserUpdateTask(calls, user).execute();
        assertTrue(((ApiResult) calls.await("onUserUpdated")[0]).isSuccess());

        new ApiTasks.ClientFetchTask(calls, user.getClientId()).execute();
        assertEquals("علی رضایی", ((PersonInfo) calls.await("onClientLoaded")[1]).getFullName());
        // The account list task takes an int, so the client id is narrowed here.
        new ApiTasks.AccountListTask(calls, (int) user.getClientId()).execute();
        assertEquals(6, ((List<?>) calls.await("onAccountListLoaded")[1]).size());
        new ApiTasks.CardListTask(calls).execute();
        // The card list callback carries no ApiResult, so the list is at index 0.
        assertEquals("ShetabServices", ((List<PermissionItem>) calls.await("onCardsLoaded")[0]).get(0).getName());
    }

    @Test
    public void recoveryCodeResetsThePasswordAndTheUserNameCanChange() throws Exception {
        // A mobile number that does not belong to the national code is refused.
        new ApiTasks.OtpRequestTask(calls, "0012345678", "09000000000").execute();
        assertFalse(((ApiResult) calls.await("onOtpLoaded")[0]).isSuccess());

        new ApiTasks.OtpRequestTask(calls, "0012345678", "09121234567").execute();
        Object[] got = calls.await("onOtpLoaded");
        assertEquals("ali", ((User) got[1]).getUserName());
        OtpResponse otp = (OtpResponse) got[2];
        // The code is read as the first number in the first SMS the server sent.
        long code = ReceiptUtils.parseNumberAt(server.sentSms.get(0), 0);

        // A wrong code is refused before the real one is tried.
        new ApiTasks.PasswordResetTask(calls, new ResetPasswordDTO(otp.getOtpId(), "000000", "0012345678", "09121234567", "ali", "9999")).execute();
        assertFalse(((ApiResult) calls.await("onPasswordReset")[0]).isSuccess());
        // The code is zero-padded to six digits, so a value of 4217 is sent as 004217.
        new ApiTasks.PasswordResetTask(calls, new ResetPasswordDTO(otp.getOtpId(), String.format("%06d", code), "0012345678",
                "09121234567", "ali", "9999")).execute();
        assertTrue(((ApiResult) calls.await("onPasswordReset")[0]).isSuccess());
        // After the reset, the old password no longer signs in and the new one does.
        assertNull(login("ali", "1234"));
        User user = login("ali", "9999");

        // The name change uses the session token from the sign-in just made. The name sara is
        // refused, while ali2 is accepted.
        new ApiTasks.UserRegisterTask(calls, new User().setUserName("sara").setLoginToken(user.getSessionToken())).execute();
        assertFalse(((ApiResult) calls.await("onRegistered")[0]).isSuccess());
        new ApiTasks.UserRegisterTask(calls, new User().setUserName("ali2").setLoginToken(user.getSessionToken())).execute();
        assertTrue(((ApiResult) calls.await("onRegistered")[0]).isSuccess());
        // The new name signs in with the password set above.
        assertNotNull(login("ali2", "9999"));
    }

    /**
     * Lists the contacts of client 101; the callback has only the list, at index 0.
     */
    private List<Contact> contacts() throws Exception {
        new ApiTasks.ContactListTask(calls, 101).execute();
        return (List<Contact>) calls.await("onContactsLoaded")[0];
    }

    @Test
    public void contactsAreCreatedRenamedGivenNumbersAndDeleted() throws Exception {
        // The server starts with two contacts, so the saved one is expected at index 2.
        assertEquals(2, contacts().size());
        ArrayList<ContactInfo> numbers = new ArrayList<>();
        // Type 0 carries an account number; type 3 below carries a card number.
        numbers.add(new ContactInfo().setType(0).setValue("1020000022223"));
        new ApiTasks.ContactSaveTask(calls, new Contact().setClientId(101).setName("سارا").setContactInfoList(numbers)).execute();
        assertTrue(((ApiResult) calls.await("onContactSaved")[0]).isSuccess());
        Contact sara = contacts().get(2);
        assertEquals("1020000022223", sara.getContactInfoList().get(0).getValue());

        new ApiTasks.ContactUpdateTask(calls, new UpdateContact().setClientId(101).setId(sara.getId()).setName("سارا احمدی").setLastName("")).execute();
        assertTrue(((ApiResult) calls.await("onContactUpdated")[0]).isSuccess());
        // The insert adds a second number to the same contact and reports through onPaymentResult;
        // afterwards the contact holds 2 numbers and there are still 3 contacts.
        new ApiTasks.ContactInsertTask(calls, new ContactInsert().setClientID(101).setName("سارا احمدی").setType(3).setValue("6037991100002222")).execute();
        assertTrue(((ApiResult) calls.await("onPaymentResult")[0]).isSuccess());
        new ApiTasks.ContactInfoListTask(calls, sara.getId()).execute();
        ArrayList<ContactInfo> infos = (ArrayList<ContactInfo>) calls.await("onContactInfoLoaded")[1];
        assertEquals(2, infos.size());
        assertEquals(3, contacts().size());

        // PaymentLookupTask with a number's id drops that number, leaving the contact with 1.
        new ApiTasks.PaymentLookupTask(calls, infos.get(0).getId()).execute();
        assertTrue(((ApiResult) calls.await("onPaymentResult")[0]).isSuccess());
        assertEquals(1, contacts().get(2).getContactInfoList().size());
        // LookupByIdTask with the contact's id removes the whole contact, bringing the count back
        // to 2.
        new ApiTasks.LookupByIdTask(calls, sara.getId()).execute();
        assertTrue(((ApiResult) calls.await("onLookupResult")[0]).isSuccess());
        assertEquals(2, contacts().size());
    }

    @Test
    public void accountsOwnersAndStatementsByJalaliRangeAndByCount() throws Exception {
        // The third of client 101's three accounts is the one marked as only taker.
        new ApiTasks.ScheduleTask(calls, 101).execute();
        List<Account> accounts = (List<Account>) calls.await("onScheduleLoaded")[1];
        assertEquals(3, accounts.size());
        assertTrue(accounts.get(2).isOnlyTaker());

        // The dashed number has the same digits as 1010000012341. The amount available to take is
        // 100,000 below the balance: 85,000,000 minus 84,900,000.
        new ApiTasks.LoanInfoTask(calls, "1-01-000001234-1").execute();
        Account account = (Account) calls.await("onLoanInfoLoaded")[1];
        assertEquals(85000000, account.getDebit());
        assertEquals(84900000, account.getAmountForTake());

        new ApiTasks.LoanAccountsTask(calls, "1040000012342", true).execute();
        // The two owners' shares, 60 and 40, add up to 100.
        List<CustomerInfo> owners = (List<CustomerInfo>) calls.await("onLoanAccountsLoaded")[1];
        assertEquals(60, owners.get(0).getShare());
        assertEquals(40, owners.get(1).getShare());

        // 1405/06/01 - 1405/07/30 = 2026-08-23 - 2026-10-22
        new ApiTasks.AccountTransactionsTask(calls, "1010000012341", "1405-06-01", "1405-07-30").execute();
        // Transactions come grouped by day in a TreeMap, so firstEntry is the earliest day in the
        // range.
        TreeMap<Date, List<Transaction>> byDay = (TreeMap<Date, List<Transaction>>) calls.await("onTransactionsLoaded")[1];
        assertEquals(3, byDay.size());
        assertEquals(75000000, byDay.firstEntry().getValue().get(0).getRemain());

        // The count form asks for the last two; the latest day's first entry shows a remain of
        // 85,000,000.
        new ApiTasks.AccountTransactionsTask(calls, "1010000012341", 2).execute();
        byDay = (TreeMap<Date, List<Transaction>>) calls.await("onTransactionsLoaded")[1];
        assertEquals(85000000, byDay.lastEntry().getValue().get(0).getRemain());
        assertEquals(2, byDay.size());
    }

    @Test
    public void loansInstallmentsBillAndRemainReport() throws Exception {
        new ApiTasks.LoanListTask(calls, 101).execute();
        List<LoanInfo> loans = (List<LoanInfo>) calls.await("onLoansLoaded")[1];
        assertNotNull(loans.get(0).getAdjustDate());
        // The first loan is settled with nothing left, and the second is overdue with 48,000,000
        // left.
        assertEquals(0, loans.get(0).getRemain());
        assertTrue(loans.get(1).getDelayCount() > 0);
        assertEquals(48000000, loans.get(1).getRemain());

        // The dashed and plain forms of the same loan number are both accepted. Installment 3
        // totals 9,000,000, and installment 17 is refused.
        new ApiTasks.LoanInstallmentTask(calls, "2-01-000001234-6", 3).execute();
        assertEquals(9000000, ((InstallmentSummary) calls.await("onLoanInstallmentLoaded")[1]).getTotalAmount());
        new ApiTasks.LoanInstallmentTask(calls, "2010000012346", 17).execute();
        assertFalse(((ApiResult) calls.await("onLoanInstallmentLoaded")[0]).isSuccess());

        new ApiTasks.LoanHistoryTask(calls, "2010000012346").execute();
        // The bill is keyed by due date; the entry read here is 19 days late.
        TreeMap<Date, List<DelayedLoan>> bill = (TreeMap<Date, List<DelayedLoan>>) calls.await("onLoanHistoryLoaded")[1];
        assertEquals(4, bill.size());
        assertEquals(19, ((DelayedLoan) bill.get(ReceiptUtils.parseDate("2026-06-20T00:00", "yyyy-MM-dd'T'HH:mm")).get(0)).getDelayDays());

        new ApiTasks.LoanRemainReportTask(calls, 101).execute();
        Map<Date, Long> report = (Map<Date, Long>) calls.await("onLoanRemainLoaded")[1];
        // The remain report maps a time to a signed amount; this point is -120,000,000.
        assertEquals(-120000000L, (long) report.get(ReceiptUtils.parseDate("2025-11-05T10:00", "yyyy-MM-dd'T'HH:mm")));
    }

    /**
     * Transfers default to the source account 1010000012341, signed as user ali with password
     * 1234.
     */
    private TransferRequestBuilder transfer(String destination, long amount) {
        return transfer("1010000012341", destination, amount);
    }

    private TransferRequestBuilder transfer(String source, String destination, long amount) {
        return TransferRequestBuilder.create().setUserName("ali").setPassword(ReceiptUtils.encrypt("ali", "1234"))
                .setSourceAccNo(source).setDestinationAccNo(destination).setAmount(amount);
    }

    @Test
    public void internalTransferMovesTheMoneyAndPaysLoans() throws Exception {
        // Moves 5,000,000 to a dashed account number. The destination then reads 20,000,000 and
        // the source 80,000,000, so the source held 85,000,000 before.
        new ApiTasks.CardActionTask(calls, transfer("1-01-000003333-4", 5000000)).execute();
        ApiResult result = (ApiResult) calls.await("onCardActionResult")[0];
        assertTrue(result.isSuccess());
        assertTrue(result.getResultId() > 0);
        new ApiTasks.LoanInfoTask(calls, "1010000033334").execute();
        assertEquals(20000000, ((Account) calls.await("onLoanInfoLoaded")[1]).getDebit());
        new ApiTasks.LoanInfoTask(calls, "1010000012341").execute();
        assertEquals(80000000, ((Account) calls.await("onLoanInfoLoaded")[1]).getDebit());

        // Sending to a loan number pays the loan: its remain goes from 48,000,000 to 45,000,000.
        new ApiTasks.CardActionTask(calls, transfer("2010000012346", 3000000)).execute();
        assertTrue(((ApiResult) calls.await("onCardActionResult")[0]).isSuccess());
        new ApiTasks.LoanDetailTask(calls, "2010000012346").execute();
        assertEquals(45000000, ((LoanInfo) calls.await("onLoanDetailLoaded")[1]).getRemain());

        // An amount above the balance is refused, and so is a transfer signed with a wrong
        // password.
        new ApiTasks.CardActionTask(calls, transfer("1010000033334", 900000000)).execute();
        assertFalse(((ApiResult) calls.await("onCardActionResult")[0]).isSuccess());
        new ApiTasks.CardActionTask(calls, transfer("1010000033334", 1000).setPassword(ReceiptUtils.encrypt("ali", "1"))).execute();
        assertFalse(((ApiResult) calls.await("onCardActionResult")[0]).isSuccess());
    }

    @Test
    public void onlineTransfersCountTowardsTodaysLimitAndRequestsAreRecorded() throws Exception {
        new ApiTasks.ShebaLookupTask(calls, "IR270170000000100324200001").execute();
        assertEquals("مریم", ((CustomerInfo) calls.await("onShebaLoaded")[0]).getFirstName());

        // Card transfers from 1040000012342 add to today's Shetab total: 60,000,000 and then
        // 30,000,000 make 90,000,000.
        new ApiTasks.CardInfoAltTask(calls, transfer("1040000012342", "6219-8610-1234-5678", 60000000)).execute();
        TransferResponse response = (TransferResponse) calls.await("onCardInfoAltLoaded")[0];
        assertTrue(response.isSuccess());
        assertTrue(response.getSanadNo() != 0);
        // to a card of the bank's own account: that account is credited
        new ApiTasks.CardInfoAltTask(calls, transfer("1040000012342", "6037991100002222", 30000000)).execute();
        response = (TransferResponse) calls.await("onCardInfoAltLoaded")[0];
        assertTrue(response.isSuccess());
        new ApiTasks.LoanInfoTask(calls, "1020000022223").execute();
        // The account behind that card now reads 63,500,000, which includes the 30,000,000 just
        // credited.
        assertEquals(63500000, ((Account) calls.await("onLoanInfoLoaded")[1]).getDebit());
        // Another 20,000,000 would bring the total to 110,000,000, above the 100,000,000 limit, so
        // it is refused with error code -122.
        new ApiTasks.CardInfoAltTask(calls, transfer("1040000012342", "6219861012345678", 20000000)).execute();
        response = (TransferResponse) calls.await("onCardInfoAltLoaded")[0];
        assertFalse(response.isSuccess());
        assertEquals(-122, response.getErrorCode());

        new ApiTasks.TotalTransferTask(calls, 101).execute();
        // The refused transfer is not counted: the total stays 90,000,000.
        assertEquals(90000000, ((AmountSummary) calls.await("onTotalLoaded")[1]).getAmountShetab());
        new ApiTasks.OnlineTransferLimitTask(calls, 101).execute();
        PaymentLimits limits = (PaymentLimits) calls.await("onLimitLoaded")[1];
        assertEquals(100000000, limits.getMaxAmountShetab());
        assertEquals(90000000, limits.getSumAmountShetab());

        // CardInfoTask leaves one recorded transfer request on the server.
        new ApiTasks.CardInfoTask(calls, transfer("6219861012345678", 1000000)).execute();
        assertTrue(((TransferResponse) calls.await("onCardInfoLoaded")[0]).isSuccess());
        assertEquals(1, server.transferRequests.size());
    }

    @Test
    public void branchSettingsWelcomePagesRatingAndGateway() throws Exception {
        new ApiTasks.AccountTask(calls).execute();
        assertEquals("3000123456", ((BranchInfo) calls.await("onAccountLoaded")[1]).getSmsPanel());
        new ApiTasks.ReleaseNotesTask(calls).execute();
        assertEquals("1.72.4040510.10", ((List<ReleaseNote>) calls.await("onReleaseNotesLoaded")[0]).get(0).getVersionName());
        new ApiTasks.SimpleListTask(calls).execute();
        assertEquals(3, ((List<ShebaInfo>) calls.await("onListLoaded")[0]).size());
        // fetchItems reports to no listener, so the test polls until the gateway id item appears.
        // Its value 3 matches setGateWayID(3) below.
        ItemCache.fetchItems();
        await(() -> ItemCache.findItemById("GateWayID") != null);
        assertEquals("3", ItemCache.findItemById("GateWayID").getValue());

        new ApiTasks.AccountDetailTask(calls, 101).execute();
        // Status 1 comes back before the two sign-ins below; after them, the creation date is
        // filled in.
        assertEquals(1, ((ApiResult) calls.await("onAccountDetailLoaded")[0]).getStatus());
        login("ali", "1234");
        login("ali", "1234");
        new ApiTasks.AccountDetailTask(calls, 101).execute();
        assertNotNull(((UserEntityInfo) calls.await("onAccountDetailLoaded")[1]).getCreateDate());
        new ApiTasks.LastTransactionTask(calls, 101).execute();
        assertEquals("برداشت نقدی", ((Transaction) calls.await("onLastTransactionLoaded")[1]).getActionTitle());

        new ApiTasks.StatusCheckTask(calls, new StatusRequest().setAppVersion("1.72.4040510.10").setRating(4.5f)).execute();
        assertTrue(((ApiResult) calls.await("onStatusLoaded")[0]).isSuccess());
        // A status check with a rating leaves one stored rating on the server.
        assertEquals(1, server.ratings.size());

        // The service data is a JSON string naming the account to credit; the gateway id and token
        // must match the server's settings.
        ShetabData payment = ShetabData.Builder().setAmount(2000000).setGateWayID(3).setToken("eshqabad-gateway-token")
                .setServiceData("{\"AccountOrLoan\":true,\"DestinationAccNo\":\"1010000012341\",\"DestinationComment\":\"\"}")
                .setMobile(true).setCallBackUrl("http://localhost/eshqabad/callback");
        new ApiTasks.PaymentStartTask(calls, payment).execute();
        assertNotNull(((StartPayment) calls.await("onPaymentStarted")[1]).getPaymentUrl());
        // Once the gateway is marked unavailable, the same start request fails with result id -8.
        server.setConfig("GatewayAvailable", "false");
        new ApiTasks.PaymentStartTask(calls, payment).execute();
        assertEquals(-8, ((ApiResult) calls.await("onPaymentStarted")[0]).getResultId());
    }

    @Test
    public void httpsRefusesAnUntrustedCertificateAndACertificateForAnotherHost() throws Exception {
        // Creates a fresh self-signed key for CN=localhost in a temporary PKCS12 store through the
        // JDK's keytool. waitFor blocks until the file is written.
        File store = new File(System.getProperty("java.io.tmpdir"), "bank-https-" + System.nanoTime() + ".p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "bank", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret")
                .inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        // The key is already in memory, so the file is removed at once.
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back after start.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        https.createContext("/", exchange -> {
            // The length 5 matches the five bytes written below.
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("true\n".getBytes());
            exchange.close();
        });
        https.start();
        int port = https.getAddress().getPort();
        try {
            // The app's client, using the default trust, must not get the body through from a
            // self-signed server.
            assertNotEquals("true\n", new HttpClient().get("https://localhost:" + port + "/Ping"));

            // A client that trusts only this key completes the handshake, which isolates the host
            // name check.
            TrustManagerFactory trustOnlyIt = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustOnlyIt.init(keys);
            SSLContext clientTls = SSLContext.getInstance("TLS");
            clientTls.init(null, trustOnlyIt.getTrustManagers(), null);
            try (SSLSocket socket = (SSLSocket) clientTls.getSocketFactory().createSocket("localhost", port)) {
                socket.startHandshake();
                // The certificate names localhost, so the default verifier refuses it for any
                // other host name.
                assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("bank.example", socket.getSession()));
            }
        } finally {
            // Stops the server with no grace delay, even when an assertion fails.
            https.stop(0);
        }
    }

    /** Records each callback the tasks make, by its name. */
    static class Calls implements ApiTasks.UserListener, ApiTasks.UserUpdateListener, ApiTasks.ClientListener,
            ApiTasks.AccountListListener, ApiTasks.CardListListener, ApiTasks.OtpRequestListener, ApiTasks.PasswordResetListener,
            ApiTasks.RegisterListener, ApiTasks.ContactListListener, ApiTasks.ContactSaveListener, ApiTasks.ContactUpdateListener,
            ApiTasks.PaymentResponseListener, ApiTasks.ContactInfoListListener, ApiTasks.LookupListener, ApiTasks.ScheduleListener,
            ApiTasks.LoanInfoListener, ApiTasks.LoanAccountsListener, ApiTasks.AccountTransactionsListener, ApiTasks.LoanListListener,
            ApiTasks.LoanDetailListener, ApiTasks.LoanInstallmentListener, ApiTasks.LoanHistoryListener, ApiTasks.LoanRemainListener,
            ApiTasks.CardActionListener, ApiTasks.CardInfoListener, ApiTasks.CardInfoAltListener, ApiTasks.TotalTransferListener,
            ApiTasks.TransferLimitListener, ApiTasks.ShebaListener, ApiTasks.AccountListener, ApiTasks.ReleaseNotesListener,
            ApiTasks.SimpleListListener, ApiTasks.StatusListener, ApiTasks.LastTransactionListener, ApiTasks.AccountDetailListener,
            ApiTasks.PaymentListener {
        /**
         * The latest arguments per callback name; a second call under the same name overwrites the
         * first if it was not yet awaited.
         */
        private final Map<String, Object[]> got = new HashMap<>();

        private void put(String name, Object... values) {
            got.put(name, values);
        }

        /**
         * Polls until the named callback has fired, then removes its entry so the next await waits
         * for a new call.
         */
        Object[] await(String name) throws Exception {
            BankServerTest.await(() -> got.containsKey(name));
            return got.remove(name);
        }

        /**
         * Loading notices are ignored; only results are recorded.
         */
        public void onUserLoading() {}
        public void onUserLoaded(ApiResult r, User u) { put("onUserLoaded", r, u); }
        public void onUserUpdated(ApiResult r) { put("onUserUpdated", r); }
        public void onUserUpdating() {}
        public void onClientInfoLoading() {}
        public void onClientLoaded(ApiResult r, PersonInfo p) { put("onClientLoaded", r, p); }
        public void onAccountListLoading() {}
        public void onAccountListLoaded(ApiResult r, List<PermissionItem> p) { put("onAccountListLoaded", r, p); }
        public void onCardsLoading() {}
        public void onCardsLoaded(List<PermissionItem> p) { put("onCardsLoaded", p); }
        public void onOtpLoading() {}
        public void onOtpLoaded(ApiResult r, User u, OtpResponse o) { put("onOtpLoaded", r, u, o); }
        public void onPasswordResetLoading() {}
        public void onPasswordReset(ApiResult r, User u) { put("onPasswordReset", r, u); }
        public void onRegistering() {}
        public void onRegistered(ApiResult r) { put("onRegistered", r); }
        public void onContactsLoaded(List<Contact> c) { put("onContactsLoaded", c); }
        public void onContactSaved(ApiResult r) { put("onContactSaved", r); }
        public void onContactUpdated(ApiResult r) { put("onContactUpdated", r); }
        public void onPaymentResult(ApiResult r) { put("onPaymentResult", r); }
        public void onContactInfoLoaded(ApiResult r, ArrayList<ContactInfo> c) { put("onContactInfoLoaded", r, c); }
        public void onLookupResult(ApiResult r) { put("onLookupResult", r); }
        public void onScheduleLoaded(ApiResult r, List<Account> a) { put("onScheduleLoaded", r, a); }
        public void onLoanInfoLoaded(ApiResult r, Account a) { put("onLoanInfoLoaded", r, a); }
        /**
         * The ownership flag is dropped; only the result and owner list are kept.
         */
        public void onLoanAccountsLoaded(ApiResult r, List<CustomerInfo> c, boolean o) { put("onLoanAccountsLoaded", r, c); }
        public void onTransactionsLoading() {}
        public void onTransactionsLoaded(ApiResult r, TreeMap<Date, List<Transaction>> t) { put("onTransactionsLoaded", r, t); }
        public void onLoansLoaded(ApiResult r, List<LoanInfo> l) { put("onLoansLoaded", r, l); }
        public void onLoanDetailLoaded(ApiResult r, LoanInfo l) { put("onLoanDetailLoaded", r, l); }
        public void onLoanInstallmentLoaded(ApiResult r, InstallmentSummary s) { put("onLoanInstallmentLoaded", r, s); }
        public void onLoanHistoryLoading() {}
        public void onLoanHistoryLoaded(ApiResult r, TreeMap<Date, List<DelayedLoan>> l) { put("onLoanHistoryLoaded", r, l); }
        public void onLoanRemainLoading() {}
        public void onLoanRemainLoaded(ApiResult r, Map<Date, Long> s) { put("onLoanRemainLoaded", r, s); }
        public void onCardActionLoading() {}
        public void onCardActionResult(ApiResult r) { put("onCardActionResult", r); }
        public void onCardInfoLoading() {}
        public void onCardInfoLoaded(TransferResponse r) { put("onCardInfoLoaded", r); }
        public void onCardInfoAltLoading() {}
        public void onCardInfoAltLoaded(TransferResponse r) { put("onCardInfoAltLoaded", r); }
        public void onTotalLoading() {}
        /**
         * Totals and limits carry a Long at index 0 in place of an ApiResult.
         */
        public void onTotalLoaded(Long total, AmountSummary a) { put("onTotalLoaded", total, a); }
        public void onLimitLoading() {}
        public void onLimitLoaded(Long limit, PaymentLimits p) { put("onLimitLoaded", limit, p); }
        public void onShebaLoaded(CustomerInfo c) { put("onShebaLoaded", c); }
        public void onAccountLoading() {}
        public void onAccountLoaded(ApiResult r, BranchInfo b) { put("onAccountLoaded", r, b); }
        public void onReleaseNotesLoaded(List<ReleaseNote> n) { put("onReleaseNotesLoaded", n); }
        public void onListLoaded(List<ShebaInfo> l) { put("onListLoaded", l); }
        public void onStatusLoading() {}
        public void onStatusLoaded(ApiResult r) { put("onStatusLoaded", r); }
        public void onLastTransactionLoading() {}
        public void onLastTransactionLoaded(ApiResult r, Transaction t) { put("onLastTransactionLoaded", r, t); }
        public void onAccountDetailLoading() {}
        public void onAccountDetailLoaded(ApiResult r, UserEntityInfo e) { put("onAccountDetailLoaded", r, e); }
        public void onPaymentLoading() {}
        public void onPaymentStarted(ApiResult r, StartPayment p) { put("onPaymentStarted", r, p); }
    }
}
