/*
 * Collects a Shetab payment request: amount, gateway id, token, service data, the mobile flag and
 * the callback address. The static Builder just returns a new instance, and each setter returns
 * this for chaining. Fields left unset keep Java's defaults of 0, false or null.
 */
package com.valdelix.models;

public class ShetabData {
    private long Amount;
    private int GateWayID;
    private String Token;
    private String ServiceData;
    private boolean IsMobile;
    private String CallBackUrl;

    public static ShetabData Builder() {
        return new ShetabData();
    }

    public ShetabData setAmount(long amount) {
        this.Amount = amount;
        return this;
    }

    public ShetabData setCallBackUrl(String callBackUrl) {
        this.CallBackUrl = callBackUrl;
        return this;
    }

    public ShetabData setGateWayID(int gateWayID) {
        this.GateWayID = gateWayID;
        return this;
    }

    public ShetabData setMobile(boolean mobile) {
        this.IsMobile = mobile;
        return this;
    }

    public ShetabData setServiceData(String serviceData) {
        this.ServiceData = serviceData;
        return this;
    }

    public ShetabData setToken(String token) {
        this.Token = token;
        return this;
    }
}
