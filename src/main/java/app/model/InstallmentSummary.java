/*
 * Summarises installments as a latest count, a total amount and a group-loan flag, all parsed from
 * JSON by fromJson through chained setters.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallmentSummary {
    private int latestInstallmentCount;
    private long totalAmount;
    private boolean groupLoan;

    public static InstallmentSummary fromJson(JSONObject jObject){
        InstallmentSummary item = null;

        // The instance is created before the reads. A missing or mistyped key therefore leaves a
        // partly filled object, with earlier fields set and later ones at their defaults, and that
        // object is returned rather than null.
        try {
            item = new InstallmentSummary();
            item.setLatestInstallmentCount(jObject.getInt("LatestInstallmentCount"))
                    .setTotalAmount(jObject.getLong("TotalAmount"))
                    .setGroupLoan(jObject.getBoolean("IsGroupLoan"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public boolean isGroupLoan() {
        return groupLoan;
    }

    public InstallmentSummary setGroupLoan(boolean groupLoan) {
        this.groupLoan = groupLoan;
        return this;
    }

    public InstallmentSummary setLatestInstallmentCount(int latestInstallmentCount) {
        this.latestInstallmentCount = latestInstallmentCount;
        return this;
    }

    public InstallmentSummary setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
        return this;
    }
}
