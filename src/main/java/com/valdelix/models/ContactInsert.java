/*
 * Collects the fields for adding a contact together with one entry of it (type and value), through
 * setters that each return this. There are no getters; unset fields keep 0 or null.
 */
package com.valdelix.models;

public class ContactInsert {
    private int ClientID;
    private String Name;
    private String LastName;
    private int Type;
    private String Value;

    public ContactInsert setClientID(int clientID) {
        this.ClientID = clientID;
        return this;
    }

    public ContactInsert setLastName(String lastName) {
        this.LastName = lastName;
        return this;
    }

    public ContactInsert setName(String name) {
        this.Name = name;
        return this;
    }

    public ContactInsert setType(int type) {
        this.Type = type;
        return this;
    }

    public ContactInsert setValue(String value) {
        this.Value = value;
        return this;
    }
}
