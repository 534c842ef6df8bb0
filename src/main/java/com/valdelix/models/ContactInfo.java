/*
 * Holds one entry of a contact, a value with an int type, and reads it from JSON through the
 * chained setters. ID, ContactID, Type and Value are all required, and any missing one throws
 * JSONException.
 */
package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo {
    private long ID;
    private int ContactID;
    private int Type;
    private String Value;

    /**
     * Type stays the raw int read from JSON; this class never converts it to or from these
     * constants.
     */
    public enum ContactType {Account, Loan, Sheba, Card}

    public static ContactInfo FromJSON(JSONObject jObject) throws JSONException {
        return new ContactInfo().setId(jObject.getLong("ID"))
                .setContactId(jObject.getInt("ContactID"))
                .setType(jObject.getInt("Type"))
                .setValue(jObject.getString("Value"));
    }

    public long getId() {
        return ID;
    }

    public int getType() {
        return Type;
    }

    public String getValue() {
        return Value;
    }

    public ContactInfo setContactId(int contactId) {
        this.ContactID = contactId;
        return this;
    }

    public ContactInfo setId(long id) {
        this.ID = id;
        return this;
    }

    public ContactInfo setType(int type) {
        this.Type = type;
        return this;
    }

    public ContactInfo setValue(String value) {
        this.Value = value;
        return this;
    }
}
