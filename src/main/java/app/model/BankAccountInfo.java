/*
 * Carries an account's title and its account, card and Sheba numbers, filled from JSON by fromJson
 * and read back through getters. The setters return the instance so they chain. It implements
 * Serializable, so its fields must stay serializable types.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BankAccountInfo implements Serializable {
    private String title;
    private String accountNo;
    private String cardNo;
    private String shebaNo;

    public BankAccountInfo() {};

    /**
     * All four keys are required. The three numbers are trimmed of surrounding whitespace, while
     * the title is kept as sent. Any JSONException yields null rather than a half-filled object.
     */
    public static BankAccountInfo fromJson(JSONObject jObject){
        BankAccountInfo item = new BankAccountInfo();

        try {

            item.setTitle(jObject.getString("Title"))
                    .setAccountNo(jObject.getString("AccountNo").trim())
                    .setCardNo(jObject.getString("CardNo").trim())
                    .setShebaNo(jObject.getString("ShebaNo").trim());

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return item;

    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getShebaNo() {
        return shebaNo;
    }

    public String getTitle() {
        return title;
    }

    public BankAccountInfo setAccountNo(String accountNo) {
        this.accountNo = accountNo;
        return this;
    }

    public BankAccountInfo setCardNo(String cardNo) {
        this.cardNo = cardNo;
        return this;
    }


    public BankAccountInfo setShebaNo(String shebaNo) {
        this.shebaNo = shebaNo;
        return this;
    }

    public BankAccountInfo setTitle(String title) {
        this.title = title;
        return this;
    }
}
