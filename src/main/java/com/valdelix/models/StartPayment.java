/*
 * Holds the gateway page address the server returns when a payment starts; FromJSON throws if
 * PaymentUrl is missing. Being Serializable, the object can travel as an Intent extra.
 */
package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class StartPayment implements Serializable {
    private String paymentUrl;

    public static StartPayment fromJSON(JSONObject jObject) throws JSONException {
        StartPayment payment = new StartPayment();
        payment.paymentUrl = jObject.getString("PaymentUrl");
        return payment;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }
}
