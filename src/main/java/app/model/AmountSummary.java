/*
 * Holds two long amounts under the Shaparak and Shetab names together with a client id, built from
 * a JSON object by fromJson through chained setters that each return the same instance.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AmountSummary {
    private long amountShaparak;
    private long amountShetab;
    private int clientId;

    /**
     * Reads ClientID, AmountShetab and AmountShaparak. If any key is missing or not numeric, the
     * JSONException is printed and null is returned, so callers get either a fully filled object
     * or null.
     */
    public static AmountSummary fromJson(JSONObject jObject){
        try {
            AmountSummary item = new AmountSummary();

            item.setClientId(jObject.getInt("ClientID"))
                    .setAmountShetab(jObject.getLong("AmountShetab"))
                    .setAmountShaparak(jObject.getLong("AmountShaparak"));

            return item;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getAmountShaparak() {
        return amountShaparak;
    }

    public long getAmountShetab() {
        return amountShetab;
    }

    public AmountSummary setAmountShaparak(long amountShaparak) {
        this.amountShaparak = amountShaparak;
        return this;
    }

    public AmountSummary setAmountShetab(long amountShetab) {
        this.amountShetab = amountShetab;
        return this;
    }

    public AmountSummary setClientId(int clientId) {
        this.clientId = clientId;
        return this;
    }
}
