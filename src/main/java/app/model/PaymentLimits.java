/*
 * Holds a client's payment limits as a maximum and a sum for each of three channels (Internal,
 * Shetab and Shaparak), all parsed from JSON by fromJson. The setters return the instance, so
 * fromJson fills all seven fields in one chain.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentLimits {
    private int clientId;
    private long maxAmountInternal;
    private long maxAmountShaparak;
    private long maxAmountShetab;
    /**
     * The Sum fields are read from their own Sum keys and are never combined with the Max fields
     * anywhere in this class.
     */
    private long sumAmountInternal;
    private long sumAmountShaparak;
    private long sumAmountShetab;

    /**
     * All seven keys are required. A missing or mistyped one prints the JSONException and returns
     * null, so a returned object always has every field from the source.
     */
    public static PaymentLimits fromJson(JSONObject jObject){
        try {
            PaymentLimits item = new PaymentLimits();

            item.setClientId(jObject.getInt("ClientID"))
                    .setMaxAmountInternal(jObject.getLong("MaxAmountInternal"))
                    .setMaxAmountShetab(jObject.getLong("MaxAmountShetab"))
                    .setMaxAmountShaparak(jObject.getLong("MaxAmountShaparak"))
                    .setSumAmountInternal(jObject.getLong("SumAmountInternal"))
                    .setSumAmountShetab(jObject.getLong("SumAmountShetab"))
                    .setSumAmountShaparak(jObject.getLong("SumAmountShaparak"));
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getMaxAmountInternal() {
        return maxAmountInternal;
    }

    public long getMaxAmountShaparak() {
        return maxAmountShaparak;
    }

    public long getMaxAmountShetab() {
        return maxAmountShetab;
    }

    public long getSumAmountShaparak() {
        return sumAmountShaparak;
    }

    public long getSumAmountShetab() {
        return sumAmountShetab;
    }

    public PaymentLimits setClientId(int clientId) {
        this.clientId = clientId;
        return this;
    }

    public PaymentLimits setMaxAmountInternal(long maxAmountInternal) {
        this.maxAmountInternal = maxAmountInternal;
        return this;
    }

    public PaymentLimits setMaxAmountShaparak(long maxAmountShaparak) {
        this.maxAmountShaparak = maxAmountShaparak;
        return this;
    }

    public PaymentLimits setMaxAmountShetab(long maxAmountShetab) {
        this.maxAmountShetab = maxAmountShetab;
        return this;
    }

    public PaymentLimits setSumAmountInternal(long sumAmountInternal) {
        this.sumAmountInternal = sumAmountInternal;
        return this;
    }

    public PaymentLimits setSumAmountShaparak(long sumAmountShaparak) {
        this.sumAmountShaparak = sumAmountShaparak;
        return this;
    }

    public PaymentLimits setSumAmountShetab(long sumAmountShetab) {
        this.sumAmountShetab = sumAmountShetab;
        return this;
    }
}
