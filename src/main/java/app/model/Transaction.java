/*
 * Represents one account transaction parsed from JSON. fromJson fills ten scalar fields through
 * chained setters, then parses ApplyDate and TransDate with ReceiptUtils.parseDate. It skips
 * either date whose text is "null", leaving that date null. Any JSONException makes it return
 * null. getTypeCode classifies the row by action title and credit. getTypeLabel turns that code
 * and the pending flag into a Persian label; fromJson never sets pending.
 */
package app.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.ReceiptUtils;

public class Transaction {

    private String serialNo;
    private String comment;
    private int mediaId;
    private String mediaTitle;
    private int actionId;
    private String actionTitle;
    private Date transDate;
    private long debit;
    private long credit;
    private int sanadNo;
    private Date applyDate;
    private long remain;

    private boolean pending;

    public static Transaction fromJson(JSONObject object) {

        Transaction transaction = null;
        try {
            transaction = new Transaction();

            transaction.setActionId(object.getInt("ActionID"))
                    .setActionTitle(object.getString("ActionTitle"))
                    .setComment(object.getString("Comment"))
                    .setCredit(object.getLong("Credit"))
                    .setDebit(object.getLong("Debit"))
                    .setMediaId(object.getInt("MediaID"))
                    .setMediaTitle(object.getString("MediaTitle"))
                    .setRemain(object.getLong("Remain"))
                    .setSanadNo(object.getInt("SanadNo"))
                    .setSerialNo(object.getString("SerialNo"));

            // Both date keys are required. getString throws if either is absent, and the catch
            // then returns null even though the other fields were read.
            String dateElm;
            dateElm = object.getString("ApplyDate");
            // Only the exact text "null" is skipped. Any other string goes to parseDate with the
            // pattern yyyy-MM-dd'T'HH:mm, so that format is expected from the server.
            if (!dateElm.equals("null")) {
                transaction.setApplyDate(ReceiptUtils.parseDate(dateElm, "yyyy-MM-dd'T'HH:mm"));
            }

            dateElm = object.getString("TransDate");
            if (!dateElm.equals("null")) {
                transaction.setTransDate(ReceiptUtils.parseDate(dateElm, "yyyy-MM-dd'T'HH:mm"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return transaction;
    }

    /**
     * The label depends on both the code and pending. Code 0 reads as a withdrawal, or as a loan
     * deposit when pending. Code 1 reads as a deposit and code 2 as a transfer, and both read as
     * an installment payment when pending.
     */
    public String getTypeLabel() {
        switch (getTypeCode()) {
            case 0:
                return !pending ? "برداشت" : "واریز وام";
            case 1:
                return !pending ? "واریز" : "پرداخت قسط";
            case 2:
                return !pending ? "انتقالی" : "پرداخت قسط";
            default:
                return "بدون عنوان";
        }
    }

    // 2: transfer, 1: deposit (credit), 0: withdrawal
    public int getTypeCode() {
        // The title test comes first, so a transfer row with credit above 0 still gets 2. fromJson
        // always sets actionTitle through getString, but an object built only with setters and no
        // title would throw here.
        if (getActionTitle().contains("انتقالی"))
            return 2;

        // Example: credit 500 gives 1. Credit 0 with debit 500 gives 0, and so does a row with
        // both at 0.
        if (getCredit() > 0)
            return 1;

        return 0;
    }

    public Transaction setSanadNo(int sanadNo) {
        this.sanadNo = sanadNo;
        return this;
    }

    public Transaction setSerialNo(String serialNo) {
        this.serialNo = serialNo;
        return this;
    }

    public Transaction setTransDate(Date transDate) {
        this.transDate = transDate;
        return this;
    }

    public int getActionId() {
        return actionId;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public Date getApplyDate() {
        return applyDate;
    }

    public String getComment() {
        return comment;
    }

    public long getCredit() {
        return credit;
    }

    public long getDebit() {
        return debit;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public long getRemain() {
        return remain;
    }

    public int getSanadNo() {
        return sanadNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public Date getTransDate() {
        return transDate;
    }

    public boolean isPending() {
        return pending;
    }

    public Transaction setActionId(int actionId) {
        this.actionId = actionId;
        return this;
    }

    public Transaction setActionTitle(String actionTitle) {

        this.actionTitle = actionTitle;
        return this;
    }

    public Transaction setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
        return this;
    }

    public Transaction setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public Transaction setCredit(long credit) {
        this.credit = credit;
        return this;
    }

    public Transaction setDebit(long debit) {
        this.debit = debit;
        return this;
    }

    /**
     * Unlike the other setters, this returns void and cannot be chained. pending defaults to false
     * and changes only through this method.
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public Transaction setMediaId(int mediaId) {
        this.mediaId = mediaId;
        return this;
    }

    public Transaction setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
        return this;
    }

    public Transaction setRemain(long remain) {
        this.remain = remain;
        return this;
    }
}
