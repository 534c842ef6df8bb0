/*
 * Serializable account model built from a server JSON object by fromJson through the chained
 * setters. It also derives display values: a dashed account number, a colour resource chosen from
 * status and account type, and a type title. Required JSON keys make parsing fail as a whole,
 * while the card, shared-account and withdraw-only flags are read only when present.
 */
package app.model;

import com.eshqabad.mobilebank.R;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.ReceiptUtils;

public class Account implements Serializable {

    private String accNo;
    private int status;
    private String statusTitle;
    private int accTypeId;
    private long amountForTake;
    private long suspAmount;
    private long debit;
    private long minDebit;
    private String paymentId;
    private Date lastTransDate;
    private Date createDate;
    private long bookId;
    private boolean cardActive;
    private String cardNumber;
    private boolean onlyTaker;
    private String note;
    private boolean inCommon;

    /**
     * Numbers shorter than 12 characters, and null, come back unchanged. With 13 trimmed
     * characters, "1234567890123" becomes "1-23-456789012-3". Other lengths of 12 or more are cut
     * to the first 12 characters, so "123456789012" becomes "1-23-456789012".
     */
    public static String formatAccNo(String accNo) {
        if (accNo != null) {
            if (accNo.length() < 12) {
                return accNo;
            }

            if (accNo.trim().length() == 13) {
                return String.format("%s-%s-%s-%s", accNo.substring(0, 1), accNo.substring(1, 3),
                        accNo.substring(3, 12), accNo.substring(12, 13));
            } else {
                return String.format("%s-%s-%s", accNo.substring(0, 1), accNo.substring(1, 3),
                        accNo.substring(3, 12));
            }
        }

        return accNo;
    }

    /**
     * Returns null rather than throwing when any required key is missing or has the wrong type.
     * The caller must therefore check the result.
     */
    public static Account fromJson(JSONObject object) {

        Account account = null;
        try {
            account = new Account();

            // Each getX throws JSONException when its key is absent, so every key in this chain is
            // mandatory. A string value of "null" for AccNo is turned into a null field by
            // setAccNo.
            account.setAccNo(object.getString("AccNo"))
                    .setStatus(object.getInt("AccStatus"))
                    .setStatusTitle(object.getString("AccStatusTitle"))
                    .setAccTypeId(object.getInt("AccTypeID"))
                    .setAmountForTake(object.getLong("AmountForTake"))
                    .setSuspAmount(object.getLong("SuspAmount"))
                    .setDebit(object.getLong("Debit"))
                    .setMinDebit(object.getLong("MinDebit"))
                    .setPaymentId(object.getString("PaymentID"))
                    .setBookId(object.getLong("BookId"));

            // These keys are optional. When they are absent, the fields keep their false default.
            if (object.has("OnlyTaker")) {
                account.setOnlyTaker(object.getBoolean("OnlyTaker"));
            }

            if (object.has("IsAccountInCommon")) {
                account.setInCommon(object.getBoolean("IsAccountInCommon"));
            }

            // The card number is read only inside this check, so a response without CardIsActive
            // leaves cardNumber null.
            if (object.has("CardIsActive")) {
                account.setCardActive(object.getBoolean("CardIsActive"))
                        .setCardNumber(object.getString("CardNumber"));
            }

            String dateElm;
            dateElm = object.getString("CreateDate");
            // A JSON null read through getString arrives as the text "null". Skipping it leaves
            // the date field null instead of passing that text to the parser.
            if (!dateElm.equals("null")) {
                account.setCreateDate(ReceiptUtils.parseDate(dateElm, "yyyy-MM-dd'T'HH:mm"));
            }

            dateElm = object.getString("LastTransDate");
            if (!dateElm.equals("null")) {
                account.setLastTransDate(ReceiptUtils.parseDate(dateElm, "yyyy-MM-dd'T'HH:mm"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return account;
    }

    /**
     * Returns a colour resource id, not a colour value. Only status 1 gets a per-type colour, with
     * colorAccent for unknown types. Every other status shows gray.
     */
    public int getStatusColor() {
        if (status == 1) {
            switch (accTypeId) {
                case 1:
                    return R.color.turquoise;
                case 8:
                    return R.color.lightOrange;
                case 0:
                    return R.color.lipstick;
                case 2:
                    return R.color.bluish;
                case 16:
                    return R.color.sun;

                case 4:
                    return R.color.lajan;

                default:
                    return R.color.colorAccent;
            }
        } else {
            return R.color.gray_70;
        }
    }

    public String getAccNo() {
        return accNo;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    /**
     * Maps the same type ids used by getStatusColor to fixed Persian titles, with a fallback title
     * for any unlisted id.
     */
    public String getAccTypeTitle() {
        switch (accTypeId) {
            case 0:
                return "وجوه";
            case 1:
                return "قرض الحسنه";
            case 16:
                return "سهام";
            case 8:
                return "بلند مدت";
            case 2:
                return "جاری";

            case 4:
                return "کوتاه مدت";

            default:
                return "نامشخص";
        }
    }

    public long getAmountForTake() {
        return amountForTake;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public long getDebit() {
        return debit;
    }

    public String getFormattedAccNo() {
        String accNo = formatAccNo(this.accNo);
        // Falls back to the raw field when formatting yields null, which only happens when accNo
        // itself is null.
        return accNo == null ? this.accNo : accNo;
    }

    public long getMinDebit() {
        return minDebit;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getNote() {
        return note;
    }

    public boolean isInCommon() {
        return inCommon;
    }

    public boolean isActive() {
        return status == 1;
    }

    public boolean isCardActive() {
        return cardActive;
    }

    public boolean isOnlyTaker() {
        return onlyTaker;
    }

    public Account setAccNo(String accNo) {
        // Normalises the literal text "null" from the server to a real null, so later null checks
        // such as the one in formatAccNo apply to it.
        this.accNo = "null".equals(accNo) ? null : accNo;
        return this;
    }

    public Account setStatus(int status) {
        this.status = status;
        return this;
    }

    @Override
    public String toString() {
        // Only the account number and debit appear, for example "0123456789012,5000". A null
        // number prints as "null".
        return String.format("%s,%d", accNo, debit);
    }

    public Account setStatusTitle(String statusTitle) {
        this.statusTitle = statusTitle;
        return this;
    }

    public Account setAccTypeId(int accTypeId) {
        this.accTypeId = accTypeId;
        return this;
    }

    public Account setAmountForTake(long amountForTake) {
        this.amountForTake = amountForTake;
        return this;
    }

    public Account setBookId(long bookId) {
        this.bookId = bookId;
        return this;
    }

    public Account setCardActive(boolean cardActive) {
        this.cardActive = cardActive;
        return this;
    }

    public Account setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public Account setCreateDate(Date createDate) {
        this.createDate = createDate;
        return this;
    }

    public Account setDebit(long debit) {
        this.debit = debit;
        return this;
    }

    public Account setInCommon(boolean inCommon) {
        this.inCommon = inCommon;
        return this;
    }

    public Account setLastTransDate(Date lastTransDate) {
        this.lastTransDate = lastTransDate;
        return this;
    }

    public Account setMinDebit(long minDebit) {
        this.minDebit = minDebit;
        return this;
    }

    public Account setOnlyTaker(boolean onlyTaker) {
        this.onlyTaker = onlyTaker;
        return this;
    }

    public Account setPaymentId(String paymentId) {
        this.paymentId = paymentId;
        return this;
    }

    public Account setSuspAmount(long suspAmount) {
        this.suspAmount = suspAmount;
        return this;
    }

    /**
     * Unlike the other setters this one returns void, so it cannot be chained and note is never
     * filled by fromJson.
     */
    public void setNote(String note) {
        this.note = note;
    }


}
