/*
 * Models one loan as parsed from JSON: amounts, installment and delay counts, type, owner, payment
 * id and up to three dates, plus a note that fromJson never sets. fromJson fills the scalar fields
 * first. It then maps the text "null" in LoanNo and in the date keys to real nulls and parses the
 * other dates through ReceiptUtils.parseDate. formatLoanNumber and getFormattedLoanNo turn the
 * stored loan number into a dashed display form. hasAdjustDate relies on adjustDate staying null
 * when the source had none.
 */
package app.model;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.ReceiptUtils;

public class LoanInfo implements Serializable {
    private Date adjustDate;
    private long delayAmount;
    private int delayCount;
    private boolean groupLoan;
    private long insAmount;
    private int insCount;
    private int insPayCount;
    private long loanAmount;
    private String loanNo;
    private int loanType;
    private Date nextInsDate;
    private String owner;
    private Date payDate;
    private String paymentId;
    private long remain;
    private int subLevelCount;
    private String note;

    /**
     * Splits a loan number of at least 12 characters into dash-separated groups of 1, 2 and 9
     * characters, and adds a final 1-character group when the trimmed length is exactly 13. For
     * example, "1234567890123" becomes "1-23-456789012-3" and "123456789012" becomes
     * "1-23-456789012". Null or shorter input is returned unchanged.
     */
    public static String formatLoanNumber(String loanNumber){
        String retValue = loanNumber;

        // The length test and the slices below both use the untrimmed string, so characters past
        // index 12 are dropped whenever the trimmed length is not 13.
        if(loanNumber != null && loanNumber.length() >= 12) {
            if(loanNumber.trim().length()==13)
                retValue = String.format("%s-%s-%s-%s",
                        loanNumber.substring(0, 1),
                        loanNumber.substring(1, 3),
                        loanNumber.substring(3, 12),
                        loanNumber.substring(12, 13));
            else
                retValue = String.format("%s-%s-%s",
                        loanNumber.substring(0, 1),
                        loanNumber.substring(1, 3),
                        loanNumber.substring(3, 12));
        }

        return retValue;
    }

    /**
     * Every key read in the chain is required. One missing or mistyped value makes the whole call
     * print the JSONException and return null.
     */
    public static LoanInfo fromJson(JSONObject jObject){

        try {
            LoanInfo item = new LoanInfo();
            item.setLoanNo(jObject.getString("LoanNo"))
                    .setRemain(jObject.getLong("Remain"))
                    .setLoanAmount(jObject.getLong("LoanAmount"))
                    .setInsCount(jObject.getInt("InsCount"))
                    .setInsAmount(jObject.getLong("InsAmount"))
                    .setDelayAmount(jObject.getLong("DelayAmount"))
                    .setDelayCount(jObject.getInt("DelayCount"))
                    .setInsPayCount(jObject.getInt("InsPayCount"))
                    .setLoanType(jObject.getInt("LoanType"))
                    .setPaymentId(jObject.getString("PaymentID"))
                    .setOwner(jObject.getString("Owner"))
                    .setGroupLoan(jObject.getBoolean("IsGroupLoan"))
                    .setSubLevelCount(jObject.getInt("SubLevelCount"));

            // The literal text "null" in LoanNo is stored as a real null, so formatLoanNumber
            // returns null for it instead of the word.
            if(item.getLoanNo().equals("null"))
                item.setLoanNo(null);

            // Each date key must exist. The text "null" leaves the field null, and anything else
            // is parsed to minute precision with the pattern yyyy-MM-dd'T'HH:mm.
            String adjustDate = jObject.getString("AdjustDate");
            if(!adjustDate.equals("null"))
                item.setAdjustDate(ReceiptUtils.parseDate(adjustDate, "yyyy-MM-dd'T'HH:mm"));

            String nextInsDate = jObject.getString("NextInsDate");
            if(!nextInsDate.equals("null"))
                item.setNextInsDate(ReceiptUtils.parseDate(nextInsDate, "yyyy-MM-dd'T'HH:mm"));

            String payDate = jObject.getString("PayDate");
            if(!payDate.equals("null"))
                item.setPayDate(ReceiptUtils.parseDate(payDate, "yyyy-MM-dd'T'HH:mm"));

            return item;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the dashed form from formatLoanNumber, or the stored number as is when it is shorter
     * than 12 characters.
     */
    public String getFormattedLoanNo(){
        String retValue = formatLoanNumber(this.loanNo);
        if(retValue == null)
            retValue = this.loanNo;

        return retValue;
    }

    public LoanInfo setInsCount(int insCount) {
        this.insCount = insCount;
        return this;
    }

    public LoanInfo setInsPayCount(int insPayCount) {
        this.insPayCount = insPayCount;
        return this;
    }

    public LoanInfo setLoanAmount(long loanAmount) {
        this.loanAmount = loanAmount;
        return this;
    }

    public LoanInfo setLoanNo(String loanNo) {
        this.loanNo = loanNo;
        return this;
    }

    public LoanInfo setLoanType(int loanType) {
        this.loanType = loanType;
        return this;
    }

    public LoanInfo setNextInsDate(Date nextInsDate) {
        this.nextInsDate = nextInsDate;
        return this;
    }

    public LoanInfo setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public LoanInfo setPayDate(Date payDate) {
        this.payDate = payDate;
        return this;
    }

    public LoanInfo setPaymentId(String paymentId) {
        this.paymentId = paymentId;
        return this;
    }

    public LoanInfo setRemain(long remain) {
        this.remain = remain;
        return this;
    }

    public LoanInfo setSubLevelCount(int subLevelCount) {
        this.subLevelCount = subLevelCount;
        return this;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit in a setter chain. fromJson
     * never sets the note.
     */
    public void setNote(String note) {
        this.note = note;
    }

    public Date getAdjustDate() {
        return adjustDate;
    }

    public long getDelayAmount() {
        return delayAmount;
    }

    public int getDelayCount() {
        return delayCount;
    }

    public long getInsAmount() {
        return insAmount;
    }

    public int getInsCount() {
        return insCount;
    }

    public int getInsPayCount() {
        return insPayCount;
    }

    public long getLoanAmount() {
        return loanAmount;
    }

    public String getLoanNo() {
        return loanNo;
    }

    /**
     * Returns one fixed label for loanType 0 and a second label for every other value, including
     * codes not otherwise handled.
     */
    public String getLoanTypeName(){
        return (loanType == 0) ? "عادی" : "وجوه";
    }

    public Date getNextInsDate() {
        return nextInsDate;
    }

    public String getOwner() {
        return owner;
    }

    public Date getPayDate() {
        return payDate;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public long getRemain() {
        return remain;
    }

    public int getSubLevelCount() {
        return subLevelCount;
    }

    public String getNote() {
        return note;
    }

    /**
     * True only when AdjustDate was present and not "null" at parse time, or when setAdjustDate
     * was later given a non-null date.
     */
    public boolean hasAdjustDate(){
        return adjustDate != null;
    }

    public boolean isGroupLoan() {
        return groupLoan;
    }

    public LoanInfo setAdjustDate(Date adjustDate) {
        this.adjustDate = adjustDate;
        return this;
    }

    public LoanInfo setDelayAmount(long delayAmount) {
        this.delayAmount = delayAmount;
        return this;
    }

    public LoanInfo setDelayCount(int delayCount) {
        this.delayCount = delayCount;
        return this;
    }

    public LoanInfo setGroupLoan(boolean groupLoan) {
        this.groupLoan = groupLoan;
        return this;
    }

    public LoanInfo setInsAmount(long insAmount) {
        this.insAmount = insAmount;
        return this;
    }
}
