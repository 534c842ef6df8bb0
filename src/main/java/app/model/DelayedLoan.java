/*
 * Extends a parsed Transaction with a delay in days and, when given, a pay date that replaces the
 * apply date; fromJson parses the shared fields first with Transaction.fromJson and then copies
 * them through the copy constructor.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.ReceiptUtils;

public class DelayedLoan extends Transaction {
    private int delayDays;


    public DelayedLoan() {
        super();
    }

    /**
     * Returns null on any JSONException, including a missing DelayDays or PayDate key.
     */
    public static DelayedLoan fromJson(JSONObject jObject){
        try{
            DelayedLoan item = new DelayedLoan(Transaction.fromJson(jObject));

            item.setDelayDays(jObject.getInt("DelayDays"));
            String payDate = jObject.getString("PayDate");
            // A PayDate text of "null" keeps the apply date copied from the base transaction.
            if(!payDate.equals("null"))
                item.setApplyDate(ReceiptUtils.parseDate(payDate, "yyyy-MM-dd'T'HH:mm"));
            
            return item;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies each shared field through chained setters; delayDays stays 0 until it is set.
     */
    public DelayedLoan(Transaction item) {

        this.setActionId(item.getActionId())
            .setActionTitle(item.getActionTitle())
            .setComment(item.getComment())
            .setCredit(item.getCredit())
            .setDebit(item.getDebit())
            .setMediaId(item.getMediaId())
            .setMediaTitle(item.getMediaTitle())
            .setRemain(item.getRemain())
            .setSanadNo(item.getSanadNo())
            .setSerialNo(item.getSerialNo())
            .setApplyDate(item.getApplyDate())
            .setTransDate(item.getTransDate());

    }

    public int getDelayDays() {
        return delayDays;
    }

    public void setDelayDays(int delayDays) {
        this.delayDays = delayDays;
    }
}
