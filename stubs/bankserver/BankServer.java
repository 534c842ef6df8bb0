package bankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.calendar.PersianCalendar;

/**
 * STAND-IN for the bank's mobile web service, which cannot be had: a small working server on the JDK's HttpServer.
 * Every answer is computed from the data file beside it (stubs/bankserver/bank-data.json) and from the request:
 * sign-in, one-time codes (it prints the SMS it would send), accounts with their statements, loans and their
 * installments, transfers that move money, the contacts notebook, the branch and its settings.
 * Run alone: {@code mvn -q compile exec:java -Dexec.mainClass=bankserver.BankServer -Dexec.classpathScope=test};
 * it listens where the app's R.string.url points.
 */
public class BankServer {
    public static final String DATA_FILE = "stubs/bankserver/bank-data.json";
    private static final byte[] SECRET_KEY = "Eshqabad#MB@2015".getBytes(StandardCharsets.UTF_8);
    private static final String[] ACCOUNT_TYPES = {"وجوه", "قرض الحسنه", "جاری", "", "کوتاه مدت", "", "", "", "بلند مدت"};
    private static final String UNKNOWN_ERROR = "خطای نامشخص در انجام درخواست";

    private final HttpServer server;
    private final String path;
    private final String gateway;
    private final Map<Long, JSONObject> gatewayPayments = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JSONObject data;
    private long nextNumber;
    private final Map<Long, JSONObject> otps = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, List<Date>> logins = new HashMap<>();
    private final Map<String, long[]> onlineToday = new HashMap<>();
    public final List<JSONObject> transferRequests = new ArrayList<>();
    public final List<JSONObject> ratings = new ArrayList<>();
    public final List<String> sentSms = new ArrayList<>();

    private BankServer(int port, String path) throws IOException {
        this.path = path;
        this.gateway = "http://localhost:" + port + path + "ShetabGateway";
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, this::handle);
        server.start();
    }

    /** Starts the server on the port and path of a base URL such as "localhost:18431/mb/". */
    public static BankServer start(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl.contains("://") ? baseUrl : "http://" + baseUrl);
        return new BankServer(uri.getPort(), uri.getPath());
    }

    public static void main(String[] args) throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher url = Pattern.compile("<string name=\"url\">([^<]+)</string>").matcher(strings);
        if (!url.find())
            throw new IllegalStateException("R.string.url not found");
        start(url.group(1));
        System.out.println("Bank server listening at " + url.group(1));
    }

    /** Back to the data file's state. */
    public synchronized void reset() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        nextNumber = 9000;
        otps.clear();
        sessions.clear();
        logins.clear();
        onlineToday.clear();
        transferRequests.clear();
        gatewayPayments.clear();
        ratings.clear();
        sentSms.clear();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets one of the branch's configs (GetConfigs). */
    public synchronized void setConfig(String key, String value) throws JSONException {
        for (JSONObject config : list(data.getJSONArray("configs")))
            if (config.getString("Key").equals(key))
                config.put("Value", value);
    }

    /** Sets one of the branch's values (GetBranchInfo). */
    public synchronized void setBranch(String key, Object value) throws JSONException {
        data.getJSONObject("branch").put(key, value);
    }

    // region transport
    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(path.length());
        if (name.equals("ShetabGateway")) {
            shetabGateway(exchange);
            return;
        }
        byte[] reply;
        try {
            String body = read(exchange.getRequestBody());
            synchronized (this) {
                Object answer;
                try {
                    answer = answer(name, body.isEmpty() ? new JSONObject() : new JSONObject(body));
                } catch (Refused refused) {
                    answer = refused.reply;
                }
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", name.equals("Ping") ? "text/plain" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
        } catch (Exception e) {
            e.printStackTrace();
            reply = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, reply.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private Object answer(String name, JSONObject req) throws Exception {
        switch (name) {
            case "Ping":
                return "true";
            case "GetBranchInfo":
                return ok().put("DTO", data.getJSONObject("branch"));
            case "GetReleaseNote":
                return ok().put("DTOList", data.getJSONArray("releaseNotes"));
            case "GetBanks":
                return ok().put("DTOList", data.getJSONArray("banks"));
            case "GetConfigs":
                return ok().put("DTOList", data.getJSONArray("configs"));
            case "GetBranchPermission":
                return ok().put("DTOList", data.getJSONArray("branchPermissions"));
            case "Login":
                return login(req);
            case "UpdateUser":
                return sessionOf(req.optString("SessionToken")) == null ? fail("نشست شما معتبر نیست") : ok();
            case "GetClientInfo":
                JSONObject client = client(req.getLong("clientId"));
                return client == null ? fail("مشتری یافت نشد") : ok().put("Client", client);
            case "GetUserPermissions":
                JSONObject user = userOfClient(req.getLong("clientId"));
                return user == null ? fail("کاربر یافت نشد") : ok().put("DTOList", user.getJSONArray("Permissions"));
            case "ChangeUserName":
                return changeUserName(req);
            case "SendOTP":
                return sendOtp(req);
            case "ResetPassword":
                return resetPassword(req);
            case "ValidateOtp":
                JSONObject otp = validOtp(req.getLong("passwordId"), req.getString("inputPassword"));
                return otp == null ? fail("کد وارد شده اشتباه یا منقضی شده است") : ok();
            case "GetUserLastLogin":
                return lastLogin(req.getLong("clientId"));
            case "GetLastTransactionDate":
                return lastTransaction(req.getLong("clientId"));
            case "GetContactList":
                return contactList(req.getLong("clientId"));
            case "ContactInfoGetList":
                JSONObject contact = contact(req.getLong("id"));
                return contact == null ? fail("مخاطب یافت نشد")
                        : ok().put("ContactInfoList", contact.getJSONArray("ContactInfo"));
            case "SetContact":
                return setContact(req);
            case "ContactFullSet":
                return contactFullSet(req);
            case "ContactUpdate":
                return contactUpdate(req);
            case "ContactDelete":
                return contactDelete(req.getLong("id"));
            case "DeleteContact":
                return contactInfoDelete(req.getLong("id"));
            case "GetUserAccounts":
                return userAccounts(req.getLong("clientId"));
            case "GetAccountInfo":
                JSONObject account = account(req.getString("accNo"));
                return account == null ? fail("%s مورد نظر یافت نشد") : ok().put("DTO", accountDto(account, 0));
            case "GetAccountOwners":
                return accountOwners(req.getString("accNo"), req.getBoolean("owner"));
            case "GetAccountBillByDate":
                return billByDate(req.getString("accNo"), req.getString("fromDate"), req.getString("toDate"));
            case "GetAccountBillByNumber":
                return billByNumber(req.getString("accNo"), req.getInt("number"));
            case "GetAccountsTotalRemainReport":
                return ok().put("AccountsTotalRemainReport", accountsRemainReport(req.getLong("clientId")));
            case "GetAccountsSummary":
                return accountsSummary(req.getLong("clientId"));
            case "GetUserLoans":
                return userLoans(req.getLong("clientId"));
            case "GetLoanInfo":
                JSONObject loan = loan(req.getString("loanNo"));
                return loan == null ? fail("%s مورد نظر یافت نشد") : ok().put("DTO", loanDto(loan));
            case "LoanInstallmentRemainAmountGet":
                return installmentAmount(req.getString("loanNo"), req.getInt("installmentCount"));
            case "GetLoanBill":
                return loanBill(req.getString("loanNo"));
            case "GetLoansTotalRemainReport":
                return ok().put("LoanTotalRemainReport", loansRemainReport(req.getLong("clientId")));
            case "GetTotalOnlineTransfer":
                return totalOnlineTransfer(req.getLong("clientId"));
            case "GetOnlineTransferMaxAmount":
                return onlineTransferMaxAmount(req.getLong("clientId"));
            case "GetShebaInfo":
                return shebaInfo(req.getString("shebaNo"));
            case "InterBranchTransfer":
                return interBranchTransfer(req);
            case "OnlineTransfer":
                return onlineTransfer(req);
            case "OnlineTransferRequest":
                return onlineTransferRequest(req);
            case "StartShetabTransfer":
                return startShetabTransfer(req);
            case "SetRating":
                ratings.add(req);
                return req.has("Rating") ? ok("از امتیاز شما سپاسگزاریم") : fail("امتیاز ارسال نشد");
            default:
                // ChangePassword, ForgetPassword, GetUserInfo: the app no longer calls them
                return fail("این سرویس در دسترس نیست");
        }
    }
    // endregion

    // region envelope and helpers
    private static JSONObject envelope(boolean success, String message, int status, int resultId) throws JSONException {
        return new JSONObject().put("Success", success).put("Message", message).put("UserMessage", message)
                .put("Status", status).put("ResultID", resultId);
    }

    private static JSONObject ok() throws JSONException {
        return envelope(true, "عملیات با موفقیت انجام شد", 0, 1);
    }

    private static JSONObject ok(String message) throws JSONException {
        return envelope(true, message, 0, 1);
    }

    private static JSONObject fail(String message) throws JSONException {
        return envelope(false, message, -1, 0);
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
            items.add(array.getJSONObject(i));
        return items;
    }

    private static String digits(String number) {
        String text = number == null ? "" : number.trim().toUpperCase(Locale.US);
        return (text.startsWith("IR") ? "IR" : "") + text.replaceAll("[^0-9]", "");
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(PersianCalendar.IRAN);
        return format;
    }

    private static Date date(String text) throws ParseException {
        return dateFormat().parse(text);
    }

    private static String format(Date date) {
        return date == null ? "null" : dateFormat().format(date);
    }

    private static Date addMonths(Date date, int months) {
        Calendar calendar = Calendar.getInstance(PersianCalendar.IRAN);
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    private static String today() {
        return format(new Date()).substring(0, 10);
    }

    private long newNumber() {
        return ++nextNumber;
    }

    private static String decrypt(String secret) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SECRET_KEY, "AES"));
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(secret)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
    // endregion

    // region users and sessions
    private JSONObject user(String userName) throws JSONException {
        for (JSONObject user : list(data.getJSONArray("users")))
            if (user.getString("UserName").equals(userName))
                return user;
        return null;
    }

    private JSONObject userOfClient(long clientId) throws JSONException {
        for (JSONObject user : list(data.getJSONArray("users")))
            if (user.getLong("ClientID") == clientId)
                return user;
        return null;
    }

    private JSONObject client(long clientId) throws JSONException {
        for (JSONObject client : list(data.getJSONArray("clients")))
            if (client.getLong("ClientID") == clientId)
                return client;
        return null;
    }

    private JSONObject sessionOf(String token) throws JSONException {
        Long clientId = sessions.get(token);
        return clientId == null ? null : userOfClient(clientId);
    }

    /** The user whose name and password the (encrypted) login password carries. */
    private JSONObject checkPassword(String userName, String encrypted) throws JSONException {
        JSONObject user = user(userName);
        String plain = encrypted == null ? null : decrypt(encrypted);
        if (user == null || plain == null || !plain.equals(userName + "\n" + user.getString("Password")))
            return null;
        return user;
    }

    private JSONObject login(JSONObject req) throws JSONException {
        JSONObject user = checkPassword(req.optString("UserName"), req.optString("Password", null));
        if (user == null)
            return envelope(false, "نام کاربری یا رمز عبور اشتباه است", -2, 0);
        String token = Long.toHexString(random.nextLong());
        sessions.put(token, user.getLong("ClientID"));
        List<Date> times = logins.get(user.getLong("ClientID"));
        if (times == null)
            logins.put(user.getLong("ClientID"), times = new ArrayList<>());
        times.add(new Date());
        return ok("خوش آمدید").put("DTO", new JSONObject().put("UserName", user.getString("UserName"))
                .put("Password", req.getString("Password")).put("VerifyKey", user.getString("VerifyKey"))
                .put("SessionToken", token).put("ClientID", user.getLong("ClientID")));
    }

    private JSONObject changeUserName(JSONObject req) throws JSONException {
        JSONObject user = sessionOf(req.optString("SessionToken"));
        String newName = req.optString("UserName").trim();
        if (user == null)
            return new JSONObject().put("ResultID", -1).put("UserMessage", "نشست شما معتبر نیست");
        if (newName.length() < 3)
            return new JSONObject().put("ResultID", -2).put("UserMessage", "نام کاربری باید حداقل سه حرف باشد");
        if (user(newName) != null)
            return new JSONObject().put("ResultID", -3).put("UserMessage", "این نام کاربری قبلا ثبت شده است");
        user.put("UserName", newName);
        return new JSONObject().put("ResultID", 1).put("UserMessage", "نام کاربری با موفقیت تغییر کرد");
    }

    private JSONObject sendOtp(JSONObject req) throws JSONException {
        String nationalCode = req.optString("NationalNumber").trim();
        String mobile = req.optString("MobileNumber").trim();
        JSONObject found = null;
        for (JSONObject user : list(data.getJSONArray("users")))
            if (user.getString("NationalCode").equals(nationalCode) && user.getString("Mobile").equals(mobile))
                found = user;
        if (found == null)
            return fail("کد ملی و شماره همراه با اطلاعات ثبت شده مطابقت ندارد");
        long otpId = newNumber();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        int lifeTime = 2;
        otps.put(otpId, new JSONObject().put("Code", code).put("UserName", found.getString("UserName"))
                .put("Expires", System.currentTimeMillis() + lifeTime * 60000L));
        String sms = "کد بازیابی رمز همراه بانک: " + code + " اعتبار " + lifeTime + " دقیقه";
        sentSms.add(sms);
        System.out.println("SMS from " + data.getJSONObject("branch").getString("SmsPanel") + " to " + mobile + ": " + sms);
        return ok("کد تایید به شماره همراه شما ارسال شد")
                .put("Otp", new JSONObject().put("OtpID", otpId).put("LifeTimeMinutes", lifeTime))
                .put("DTO", new JSONObject().put("UserName", found.getString("UserName")));
    }

    private JSONObject validOtp(long otpId, String code) throws JSONException {
        JSONObject otp = otps.get(otpId);
        if (otp == null || !otp.getString("Code").equals(code) || otp.getLong("Expires") < System.currentTimeMillis())
            return null;
        return otp;
    }

    private JSONObject resetPassword(JSONObject req) throws JSONException {
        JSONObject otp = validOtp(req.optLong("OtpID"), req.optString("OtpCode"));
        if (otp == null)
            return fail("کد وارد شده اشتباه یا منقضی شده است");
        JSONObject user = user(otp.getString("UserName"));
        String password = req.optString("Password");
        if (password.length() < 4)
            return fail("رمز عبور باید حداقل چهار حرف باشد");
        user.put("Password", password);
        otps.remove(req.getLong("OtpID"));
        return ok("رمز عبور شما تغییر کرد").put("DTO", new JSONObject().put("UserName", user.getString("UserName"))
                .put("NationalCode", user.getString("NationalCode")));
    }

    private JSONObject lastLogin(long clientId) throws JSONException {
        List<Date> times = logins.get(clientId);
        if (times == null || times.size() < 2)
            return envelope(true, "ورود قبلی ثبت نشده است", 1, 0).put("DTO", JSONObject.NULL);
        return envelope(true, "", 0, 1).put("DTO", new JSONObject().put("ID", times.size() - 1).put("UserID", clientId)
                .put("EntityID", 1).put("EntityTitle", "همراه بانک").put("CreateDate", format(times.get(times.size() - 2))));
    }
    // endregion

    // region contacts
    private JSONObject contact(long id) throws JSONException {
        for (JSONObject contact : list(data.getJSONArray("contacts")))
            if (contact.getLong("ID") == id)
                return contact;
        return null;
    }

    private JSONObject contactList(long clientId) throws JSONException {
        JSONArray contacts = new JSONArray();
        for (JSONObject contact : list(data.getJSONArray("contacts")))
            if (contact.getLong("ClientID") == clientId)
                contacts.put(contact);
        return ok().put("DTOList", contacts);
    }

    private JSONObject addInfo(JSONObject contact, int type, String value) throws JSONException {
        JSONObject info = new JSONObject().put("ID", newNumber()).put("ContactID", contact.getLong("ID"))
                .put("Type", type).put("Value", value);
        contact.getJSONArray("ContactInfo").put(info);
        return info;
    }

    private JSONObject newContact(long clientId, String name, String lastName) throws JSONException {
        JSONObject contact = new JSONObject().put("ID", newNumber()).put("ClientID", clientId).put("Name", name.trim())
                .put("LastName", lastName == null ? "" : lastName.trim()).put("ContactInfo", new JSONArray());
        data.getJSONArray("contacts").put(contact);
        return contact;
    }

    private JSONObject setContact(JSONObject req) throws JSONException {
        long clientId = req.getLong("ClientID");
        String name = req.optString("Name").trim();
        String lastName = req.optString("LastName").trim();
        if (name.isEmpty() || req.optString("Value").trim().isEmpty())
            return fail("نام و شماره مخاطب را وارد کنید");
        JSONObject target = null;
        for (JSONObject contact : list(data.getJSONArray("contacts")))
            if (contact.getLong("ClientID") == clientId && (contact.getString("Name") + " " + contact.getString("LastName")).trim()
                    .equals((name + " " + lastName).trim()))
                target = contact;
        if (target == null)
            target = newContact(clientId, name, lastName);
        addInfo(target, req.getInt("Type"), req.getString("Value").trim());
        return ok("مخاطب ذخیره شد");
    }

    private JSONObject contactFullSet(JSONObject req) throws JSONException {
        String name = req.optString("Name").trim();
        List<JSONObject> infos = list(req.optJSONArray("ContactInfo"));
        if (name.isEmpty() || infos.isEmpty())
            return fail("نام و حداقل یک شماره برای مخاطب لازم است");
        JSONObject contact = newContact(req.getLong("ClientID"), name, req.optString("LastName"));
        for (JSONObject info : infos)
            addInfo(contact, info.getInt("Type"), info.getString("Value").trim());
        return ok("مخاطب جدید ذخیره شد");
    }

    private JSONObject contactUpdate(JSONObject req) throws JSONException {
        JSONObject contact = contact(req.getLong("ID"));
        if (contact == null || contact.getLong("ClientID") != req.getLong("ClientID"))
            return fail("مخاطب یافت نشد");
        if (req.optString("Name").trim().isEmpty())
            return fail("نام مخاطب را وارد کنید");
        contact.put("Name", req.getString("Name").trim()).put("LastName", req.optString("LastName").trim());
        return ok("نام مخاطب تغییر کرد");
    }

    private JSONObject contactDelete(long id) throws JSONException {
        JSONArray contacts = data.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++)
            if (contacts.getJSONObject(i).getLong("ID") == id) {
                contacts.remove(i);
                return ok("مخاطب حذف شد");
            }
        return fail("مخاطب یافت نشد");
    }

    private JSONObject contactInfoDelete(long id) throws JSONException {
        for (JSONObject contact : list(data.getJSONArray("contacts"))) {
            JSONArray infos = contact.getJSONArray("ContactInfo");
            for (int i = 0; i < infos.length(); i++)
                if (infos.getJSONObject(i).getLong("ID") == id) {
                    infos.remove(i);
                    return ok("شماره حذف شد");
                }
        }
        return fail("شماره یافت نشد");
    }
    // endregion

    // region accounts
    private JSONObject account(String accNo) throws JSONException {
        String number = digits(accNo);
        for (JSONObject account : list(data.getJSONArray("accounts")))
            if (account.getString("AccNo").equals(number))
                return account;
        return null;
    }

    private static boolean owns(JSONObject account, long clientId) throws JSONException {
        for (JSONObject owner : list(account.getJSONArray("Owners")))
            if (owner.getLong("ClientID") == clientId)
                return true;
        return false;
    }

    private static boolean takes(JSONObject account, long clientId) throws JSONException {
        JSONArray takers = account.getJSONArray("Takers");
        for (int i = 0; i < takers.length(); i++)
            if (takers.getLong(i) == clientId)
                return true;
        return false;
    }

    private static long balance(JSONObject account) throws JSONException {
        long balance = 0;
        for (JSONObject t : list(account.getJSONArray("Transactions")))
            balance += t.getLong("Credit") - t.getLong("Debit");
        return balance;
    }

    private static long amountForTake(JSONObject account) throws JSONException {
        return Math.max(0, balance(account) - account.getLong("MinDebit") - account.getLong("SuspAmount"));
    }

    /** The account as the app reads it, seen by the client (0: by anyone). */
    private JSONObject accountDto(JSONObject account, long clientId) throws JSONException {
        List<JSONObject> transactions = list(account.getJSONArray("Transactions"));
        int type = account.getInt("AccTypeID");
        JSONObject dto = new JSONObject().put("AccNo", account.getString("AccNo")).put("AccStatus", account.getInt("AccStatus"))
                .put("AccStatusTitle", account.getInt("AccStatus") == 1 ? "فعال" : "غیرفعال").put("AccTypeID", type)
                .put("AmountForTake", amountForTake(account)).put("SuspAmount", account.getLong("SuspAmount"))
                .put("Debit", balance(account)).put("MinDebit", account.getLong("MinDebit"))
                .put("PaymentID", account.getString("PaymentID")).put("BookId", account.getLong("BookId"))
                .put("OnlyTaker", clientId != 0 && !owns(account, clientId))
                .put("IsAccountInCommon", account.getJSONArray("Owners").length() > 1)
                .put("CreateDate", account.getString("CreateDate"))
                .put("LastTransDate", transactions.isEmpty() ? "null" : transactions.get(transactions.size() - 1).getString("TransDate"));
        if (account.has("CardNumber"))
            dto.put("CardIsActive", true).put("CardNumber", account.getString("CardNumber"));
        return dto;
    }

    private JSONObject userAccounts(long clientId) throws JSONException {
        JSONArray accounts = new JSONArray();
        for (JSONObject account : list(data.getJSONArray("accounts")))
            if (owns(account, clientId) || takes(account, clientId))
                accounts.put(accountDto(account, clientId));
        return ok().put("DTOList", accounts);
    }

    private JSONObject customerInfo(long clientId, int share, int type) throws JSONException {
        JSONObject client = client(clientId);
        return new JSONObject().put("BlackList", false).put("ClientID", clientId).put("CustomerNo", client.getString("CustomerNo"))
                .put("FirstName", client.getString("HumanName"))
                .put("LastName", client.getString("Family")).put("Share", share).put("Type", type)
                .put("NationalNo", client.getString("NationalNo"))
                .put("BankTitle", data.getJSONObject("branch").getString("Title"));
    }

    private JSONObject accountOwners(String accNo, boolean owners) throws JSONException {
        JSONObject account = account(accNo);
        if (account == null)
            return fail("حساب مورد نظر یافت نشد");
        JSONArray people = new JSONArray();
        if (owners)
            for (JSONObject owner : list(account.getJSONArray("Owners")))
                people.put(customerInfo(owner.getLong("ClientID"), owner.getInt("Share"), 1));
        else
            for (int i = 0; i < account.getJSONArray("Takers").length(); i++)
                people.put(customerInfo(account.getJSONArray("Takers").getLong(i), 0, 2));
        return ok().put("DTOList", people);
    }

    /** The account's transactions with the balance after each; Remain is computed in date order. */
    private static List<JSONObject> statement(JSONObject account) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        long remain = 0;
        for (JSONObject t : list(account.getJSONArray("Transactions"))) {
            remain += t.getLong("Credit") - t.getLong("Debit");
            items.add(new JSONObject(t.toString()).put("Remain", remain).put("ApplyDate", t.getString("TransDate")));
        }
        return items;
    }

    private JSONObject billByDate(String accNo, String fromDate, String toDate) throws Exception {
        JSONObject account = account(accNo);
        if (account == null)
            return fail("حساب مورد نظر یافت نشد");
        Date from = jalali(fromDate);
        Date to = addDays(jalali(toDate), 1);
        if (from.after(to))
            return fail("تاریخ شروع بعد از تاریخ پایان است");
        JSONArray items = new JSONArray();
        for (JSONObject t : statement(account)) {
            Date when = date(t.getString("TransDate"));
            if (!when.before(from) && when.before(to))
                items.put(t);
        }
        return ok().put("DTOList", items);
    }

    private static Date jalali(String text) {
        String[] parts = text.replace('/', '-').split("-");
        PersianCalendar calendar = new PersianCalendar();
        calendar.setPersianDate(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) - 1, Integer.parseInt(parts[2].trim()));
        return calendar.getTime();
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance(PersianCalendar.IRAN);
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    private JSONObject billByNumber(String accNo, int number) throws JSONException {
        JSONObject account = account(accNo);
        if (account == null)
            return fail("حساب مورد نظر یافت نشد");
        if (number < 1 || number > 999)
            return fail("تعداد تراکنش باید بین ۱ و ۹۹۹ باشد");
        List<JSONObject> all = statement(account);
        return ok().put("DTOList", new JSONArray(all.subList(Math.max(0, all.size() - number), all.size())));
    }

    /** The total balance of the client's own accounts after each day that changed it. */
    private JSONArray accountsRemainReport(long clientId) throws Exception {
        TreeMap<String, Long> changes = new TreeMap<>();
        for (JSONObject account : list(data.getJSONArray("accounts")))
            if (owns(account, clientId))
                for (JSONObject t : list(account.getJSONArray("Transactions"))) {
                    String day = t.getString("TransDate").substring(0, 10) + "T00:00:00";
                    Long sum = changes.get(day);
                    changes.put(day, (sum == null ? 0 : sum) + t.getLong("Credit") - t.getLong("Debit"));
                }
        JSONArray report = new JSONArray();
        long total = 0;
        for (Map.Entry<String, Long> change : changes.entrySet()) {
            total += change.getValue();
            report.put(new JSONObject().put("Key", change.getKey()).put("Value", total));
        }
        return report;
    }

    private JSONObject accountsSummary(long clientId) throws JSONException {
        long total = 0;
        for (JSONObject account : list(data.getJSONArray("accounts")))
            if (owns(account, clientId))
                total += balance(account);
        // the app reads the amount as the first number of the reply's text
        JSONObject reply = new JSONObject().put("TotalAmount", total);
        JSONObject envelope = ok();
        for (String key : new String[]{"Success", "Message", "UserMessage", "Status", "ResultID"})
            reply.put(key, envelope.get(key));
        return reply;
    }

    private JSONObject lastTransaction(long clientId) throws JSONException {
        JSONObject last = null;
        for (JSONObject account : list(data.getJSONArray("accounts")))
            if (owns(account, clientId))
                for (JSONObject t : statement(account))
                    if (last == null || t.getString("TransDate").compareTo(last.getString("TransDate")) > 0)
                        last = t;
        if (last == null)
            return envelope(true, "تراکنشی ثبت نشده است", 1, 0);
        return envelope(true, "", 0, 1).put("DTO", last);
    }
    // endregion

    // region loans
    private JSONObject loan(String loanNo) throws JSONException {
        String number = digits(loanNo);
        for (JSONObject loan : list(data.getJSONArray("loans")))
            if (loan.getString("LoanNo").equals(number))
                return loan;
        return null;
    }

    private static long paid(JSONObject loan) throws JSONException {
        long paid = 0;
        for (JSONObject payment : list(loan.getJSONArray("Payments")))
            paid += payment.getLong("Amount");
        return paid;
    }

    private static long remain(JSONObject loan) throws JSONException {
        return Math.max(0, loan.getLong("InsAmount") * loan.getInt("InsCount") - paid(loan));
    }

    private JSONObject loanDto(JSONObject loan) throws Exception {
        long insAmount = loan.getLong("InsAmount");
        int insCount = loan.getInt("InsCount");
        int paidCount = (int) Math.min(insCount, paid(loan) / insAmount);
        Date payDate = date(loan.getString("PayDate"));
        Date now = new Date();
        int due = 0;
        while (due < insCount && !addMonths(payDate, due + 1).after(now))
            due++;
        int delayCount = Math.max(0, due - paidCount);
        long remain = remain(loan);
        List<JSONObject> payments = list(loan.getJSONArray("Payments"));
        JSONObject client = client(loan.getLong("ClientID"));
        return new JSONObject().put("LoanNo", loan.getString("LoanNo")).put("Remain", remain)
                .put("LoanAmount", loan.getLong("LoanAmount")).put("InsCount", insCount).put("InsAmount", insAmount)
                .put("DelayAmount", delayCount * insAmount).put("DelayCount", delayCount).put("InsPayCount", paidCount)
                .put("LoanType", loan.getInt("LoanType")).put("PaymentID", loan.getString("PaymentID"))
                .put("Owner", client.getString("HumanName") + " " + client.getString("Family"))
                .put("IsGroupLoan", loan.getBoolean("IsGroupLoan")).put("SubLevelCount", loan.getInt("SubLevelCount"))
                .put("AdjustDate", remain == 0 && !payments.isEmpty() ? payments.get(payments.size() - 1).getString("TransDate") : "null")
                .put("NextInsDate", remain == 0 ? "null" : format(addMonths(payDate, paidCount + 1)))
                .put("PayDate", loan.getString("PayDate"));
    }

    private JSONObject userLoans(long clientId) throws Exception {
        JSONArray loans = new JSONArray();
        for (JSONObject loan : list(data.getJSONArray("loans")))
            if (loan.getLong("ClientID") == clientId)
                loans.put(loanDto(loan));
        return loans.length() == 0 ? fail("فهرست وام ها خالی است") : ok().put("DTOList", loans);
    }

    private JSONObject installmentAmount(String loanNo, int count) throws JSONException {
        JSONObject loan = loan(loanNo);
        if (loan == null)
            return fail("وام مورد نظر یافت نشد");
        long remain = remain(loan);
        long left = (remain + loan.getLong("InsAmount") - 1) / loan.getLong("InsAmount");
        if (remain == 0)
            return fail("این وام تسویه شده است");
        if (count < 1 || count > left)
            return fail("تعداد اقساط باید بین ۱ و " + left + " باشد");
        return ok().put("DTO", new JSONObject().put("LatestInstallmentCount", count)
                .put("TotalAmount", Math.min(remain, count * loan.getLong("InsAmount")))
                .put("IsGroupLoan", loan.getBoolean("IsGroupLoan")));
    }

    private JSONObject loanBill(String loanNo) throws Exception {
        JSONObject loan = loan(loanNo);
        if (loan == null)
            return fail("وام مورد نظر یافت نشد");
        JSONArray items = new JSONArray();
        long insAmount = loan.getLong("InsAmount");
        long paid = 0;
        Date payDate = date(loan.getString("PayDate"));
        long total = insAmount * loan.getInt("InsCount");
        for (JSONObject payment : list(loan.getJSONArray("Payments"))) {
            // the installment this payment settles first, and how many days after its due date it came
            Date due = addMonths(payDate, (int) (paid / insAmount) + 1);
            Date when = date(payment.getString("TransDate"));
            paid += payment.getLong("Amount");
            items.put(new JSONObject().put("ActionID", 6).put("ActionTitle", "پرداخت قسط").put("Comment", "")
                    .put("Credit", payment.getLong("Amount")).put("Debit", 0).put("MediaID", 2).put("MediaTitle", "همراه بانک")
                    .put("Remain", total - paid).put("SanadNo", payment.getLong("SanadNo")).put("SerialNo", "0")
                    .put("ApplyDate", format(due)).put("TransDate", payment.getString("TransDate"))
                    .put("DelayDays", Math.round((when.getTime() - due.getTime()) / 86400000.0))
                    .put("PayDate", payment.getString("TransDate")));
        }
        return ok().put("DTOList", items);
    }

    /** The client's total loan remain at the end of each month since the first loan; negative, as the chart shows it. */
    private JSONArray loansRemainReport(long clientId) throws Exception {
        List<JSONObject> loans = new ArrayList<>();
        Date start = null;
        for (JSONObject loan : list(data.getJSONArray("loans")))
            if (loan.getLong("ClientID") == clientId) {
                loans.add(loan);
                Date payDate = date(loan.getString("PayDate"));
                if (start == null || payDate.before(start))
                    start = payDate;
            }
        JSONArray report = new JSONArray();
        for (Date day = start; day != null && !day.after(new Date()); day = addMonths(day, 1)) {
            long total = 0;
            for (JSONObject loan : loans) {
                if (date(loan.getString("PayDate")).after(day))
                    continue;
                long remain = loan.getLong("InsAmount") * loan.getInt("InsCount");
                for (JSONObject payment : list(loan.getJSONArray("Payments")))
                    if (!date(payment.getString("TransDate")).after(day))
                        remain -= payment.getLong("Amount");
                total += remain;
            }
            report.put(new JSONObject().put("Key", format(day)).put("Value", -total));
        }
        return report;
    }
    // endregion

    // region transfers
    private long[] todayTotals(long clientId) {
        String key = clientId + "@" + today();
        long[] totals = onlineToday.get(key);
        if (totals == null)
            onlineToday.put(key, totals = new long[3]); // internal, shetab (card), shaparak (sheba)
        return totals;
    }

    private JSONObject totalOnlineTransfer(long clientId) throws JSONException {
        long[] totals = todayTotals(clientId);
        return ok().put("TotalTransfer", totals[1] + totals[2]).put("ClientAccountTake", new JSONObject()
                .put("ClientID", clientId).put("AmountShetab", totals[1]).put("AmountShaparak", totals[2]));
    }

    private JSONObject onlineTransferMaxAmount(long clientId) throws JSONException {
        JSONObject limits = data.getJSONObject("onlineLimits");
        long[] totals = todayTotals(clientId);
        return ok().put("MaxAmount", limits.getLong("MaxAmountShetab") + limits.getLong("MaxAmountShaparak"))
                .put("ClientAccountTakeSetting", new JSONObject().put("ClientID", clientId)
                        .put("MaxAmountInternal", limits.getLong("MaxAmountInternal"))
                        .put("MaxAmountShetab", limits.getLong("MaxAmountShetab"))
                        .put("MaxAmountShaparak", limits.getLong("MaxAmountShaparak"))
                        .put("SumAmountInternal", totals[0]).put("SumAmountShetab", totals[1]).put("SumAmountShaparak", totals[2]));
    }

    private JSONObject shebaInfo(String number) throws JSONException {
        String wanted = digits(number);
        for (JSONObject owner : list(data.getJSONArray("externalOwners")))
            if (owner.getString("Number").equals(wanted))
                return ok().put("DTO", new JSONObject().put("BlackList", false).put("ClientID", 0).put("CustomerNo", "")
                        .put("FirstName", owner.getString("FirstName")).put("LastName", owner.getString("LastName"))
                        .put("Share", 0).put("Type", 0).put("NationalNo", owner.getString("NationalNo"))
                        .put("BankTitle", owner.getString("BankTitle")));
        for (JSONObject account : list(data.getJSONArray("accounts")))
            if (account.optString("CardNumber").equals(wanted)) {
                JSONObject owner = list(account.getJSONArray("Owners")).get(0);
                return ok().put("DTO", customerInfo(owner.getLong("ClientID"), 0, 1));
            }
        return fail(wanted.startsWith("IR") ? "شماره شبا یافت نشد" : "شماره کارت یافت نشد");
    }

    private static JSONObject transaction(int actionId, String title, String comment, long credit, long debit,
                                          long sanadNo, String serialNo) throws JSONException {
        return new JSONObject().put("ActionID", actionId).put("ActionTitle", title).put("Comment", comment == null ? "" : comment)
                .put("Credit", credit).put("Debit", debit).put("MediaID", 2).put("MediaTitle", "همراه بانک")
                .put("SanadNo", sanadNo).put("SerialNo", serialNo).put("TransDate", format(new Date()));
    }

    /** A request refused with its reply. */
    private static class Refused extends Exception {
        final JSONObject reply;

        Refused(String message) throws JSONException {
            reply = fail(message);
        }
    }

    /** The user's source account, after the password and balance checks. */
    private JSONObject checkSource(JSONObject req, long amount) throws JSONException, Refused {
        JSONObject user = checkPassword(req.optString("UserName"), req.optString("Password", null));
        if (user == null)
            throw new Refused("رمز عبور نامعتبر است");
        JSONObject source = account(req.optString("SourceAccNo"));
        if (source == null || !(owns(source, user.getLong("ClientID")) || takes(source, user.getLong("ClientID"))))
            throw new Refused("حساب مبدا متعلق به شما نیست");
        if (amount <= 0)
            throw new Refused("مبلغ انتقال نامعتبر است");
        if (amount > amountForTake(source))
            throw new Refused("موجودی قابل برداشت حساب کافی نیست");
        return source;
    }

    private JSONObject interBranchTransfer(JSONObject req) throws JSONException, Refused {
        long amount = req.optLong("Amount");
        JSONObject source = checkSource(req, amount);
        String destinationNo = digits(req.optString("DestinationAccNo"));
        JSONObject destination = account(destinationNo);
        JSONObject loan = destination == null ? loan(destinationNo) : null;
        if (destination == null && loan == null)
            return fail("حساب یا وام مقصد یافت نشد");
        if (source == destination)
            return fail("حساب مبدا و مقصد یکسان است");
        if (loan != null && amount > remain(loan))
            return fail("مبلغ بیش از مانده وام است");
        long sanadNo = newNumber();
        source.getJSONArray("Transactions").put(transaction(4, "برداشت انتقالی", req.optString("SourceComment"), 0, amount, sanadNo, "0"));
        if (destination != null)
            destination.getJSONArray("Transactions").put(transaction(3, "واریز انتقالی", req.optString("DestinationComment"), amount, 0, sanadNo, "0"));
        else
            loan.getJSONArray("Payments").put(new JSONObject().put("Amount", amount).put("SanadNo", sanadNo).put("TransDate", format(new Date())));
        todayTotals(sessionClient(req))[0] += amount;
        return envelope(true, loan != null ? "قسط وام پرداخت شد" : "انتقال وجه انجام شد", 0, (int) sanadNo);
    }

    private long sessionClient(JSONObject req) throws JSONException {
        return user(req.optString("UserName")).getLong("ClientID");
    }

    private JSONObject onlineTransfer(JSONObject req) throws JSONException, Refused {
        long amount = req.optLong("Amount");
        JSONObject source = checkSource(req, amount);
        String destination = digits(req.optString("DestinationAccNo"));
        boolean sheba = destination.startsWith("IR");
        if (!(sheba ? destination.length() == 26 : destination.length() == 16))
            return fail("شماره شبا یا کارت مقصد نامعتبر است");
        JSONObject limits = data.getJSONObject("onlineLimits");
        long[] totals = todayTotals(sessionClient(req));
        long max = limits.getLong(sheba ? "MaxAmountShaparak" : "MaxAmountShetab");
        if (totals[sheba ? 2 : 1] + amount > max)
            return fail("مبلغ از سقف انتقال روزانه بیشتر است").put("ErrorCode", -122);
        long sanadNo = newNumber();
        String serialNo = String.valueOf(100000 + newNumber());
        source.getJSONArray("Transactions").put(transaction(4, sheba ? "برداشت انتقالی پایا" : "برداشت انتقالی کارت به کارت",
                req.optString("SourceComment"), 0, amount, sanadNo, serialNo));
        for (JSONObject account : list(data.getJSONArray("accounts")))
            if (!sheba && account.optString("CardNumber").equals(destination))
                account.getJSONArray("Transactions").put(transaction(3, "واریز انتقالی کارت به کارت",
                        req.optString("DestinationComment"), amount, 0, sanadNo, serialNo));
        totals[sheba ? 2 : 1] += amount;
        return ok("انتقال وجه انجام شد").put("SanadNo", sanadNo).put("SerialNo", serialNo).put("ErrorCode", 0);
    }

    private JSONObject onlineTransferRequest(JSONObject req) throws JSONException, Refused {
        long amount = req.optLong("Amount");
        checkSource(req, amount);
        long requestNo = newNumber();
        transferRequests.add(new JSONObject(req.toString()).put("RequestNo", requestNo).put("Date", format(new Date())));
        return ok("درخواست انتقال شما با شماره " + requestNo + " ثبت شد و پس از بررسی انجام می شود")
                .put("SanadNo", 0).put("SerialNo", String.valueOf(requestNo)).put("ErrorCode", 0);
    }

    private JSONObject startShetabTransfer(JSONObject req) throws JSONException {
        String available = "true";
        for (JSONObject config : list(data.getJSONArray("configs")))
            if (config.getString("Key").equals("GatewayAvailable"))
                available = config.getString("Value");
        if (!"true".equals(available))
            return envelope(false, "درگاه بانک در دسترس نیست", -1, -8);
        if (req.optLong("Amount") <= 0 || req.optString("ServiceData").isEmpty())
            return fail("اطلاعات پرداخت ناقص است");
        JSONObject service = new JSONObject(req.getString("ServiceData"));
        String destination = service.getString("DestinationAccNo");
        if (service.getBoolean("AccountOrLoan") ? account(destination) == null : loan(destination) == null)
            return fail("حساب یا وام مقصد یافت نشد");
        long paymentId = newNumber();
        gatewayPayments.put(paymentId, new JSONObject(req.toString()).put("Service", service));
        return ok().put("StartPayment", new JSONObject().put("PaymentUrl", gateway + "?id=" + paymentId));
    }

    /**
     * STAND-IN for the bank's card gateway page (an outside service): a page with the amount and a pay link; paying
     * credits the account or the loan and redirects to the fund's callback page with the outcome.
     */
    private void shetabGateway(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
            query.put(pair.split("=")[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
        try {
            synchronized (this) {
                JSONObject payment = gatewayPayments.get(Long.parseLong(String.valueOf(query.get("id"))));
                if (payment == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else if (!query.containsKey("pay")) {
                    byte[] page = ("<html><body><p>مبلغ " + payment.getLong("Amount") + " ریال</p><a id=\"pay\" href=\"ShetabGateway?id="
                            + query.get("id") + "&pay=1\">پرداخت</a></body></html>").getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    exchange.sendResponseHeaders(200, page.length);
                    exchange.getResponseBody().write(page);
                } else {
                    gatewayPayments.remove(Long.parseLong(query.get("id")));
                    JSONObject service = payment.getJSONObject("Service");
                    long amount = payment.getLong("Amount");
                    long sanadNo = newNumber();
                    long transactionId = 700000 + newNumber();
                    String destination = service.getString("DestinationAccNo");
                    if (service.getBoolean("AccountOrLoan"))
                        account(destination).getJSONArray("Transactions").put(transaction(7, "واریز شتابی",
                                service.optString("DestinationComment"), amount, 0, sanadNo, String.valueOf(transactionId)));
                    else
                        loan(destination).getJSONArray("Payments").put(new JSONObject().put("Amount", amount)
                                .put("SanadNo", sanadNo).put("TransDate", format(new Date())));
                    exchange.getResponseHeaders().set("Location", payment.getString("CallBackUrl") + "?success=true&msg_from_browser="
                            + java.net.URLEncoder.encode("پرداخت با موفقیت انجام شد", "UTF-8")
                            + "&transaction_id=" + transactionId + "&sanad_no=" + sanadNo);
                    exchange.sendResponseHeaders(302, -1);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }
    // endregion
}
