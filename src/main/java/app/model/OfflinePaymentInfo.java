/*
 * Parses the "BankAccounts" JSON array into a Serializable list of BankAccountInfo, which lets the
 * result travel in a Bundle.
 */
package app.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The fund's accounts at other banks, for paying in by hand when the bank gateway is down. */
public class OfflinePaymentInfo implements Serializable {
    private final List<BankAccountInfo> bankAccounts = new ArrayList<>();

    public static OfflinePaymentInfo fromJson(JSONObject jObject) {
        OfflinePaymentInfo info = new OfflinePaymentInfo();
        try {
            JSONArray accounts = jObject.getJSONArray("BankAccounts");
            // Each element is parsed by BankAccountInfo.fromJson in array order.
            for (int i = 0; i < accounts.length(); i++)
                info.bankAccounts.add(BankAccountInfo.fromJson(accounts.getJSONObject(i)));
        } catch (JSONException e) {
            // A JSONException while reading the array makes the result null and discards any
            // accounts already added.
            e.printStackTrace();
            return null;
        }
        return info;
    }

    public List<BankAccountInfo> getBankAccounts() {
        return bankAccounts;
    }
}
