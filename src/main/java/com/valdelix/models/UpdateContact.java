/*
 * Collects a contact's id, client id and names for an edit, through setters that return this.
 * Unlike ContactInsert, it carries no entry type or value.
 */
package com.valdelix.models;

public class UpdateContact {
    private long ID;
    private int ClientID;
    private String Name;
    private String LastName;

    public UpdateContact setClientId(int clientId) {
        this.ClientID = clientId;
        return this;
    }

    public UpdateContact setId(long id) {
        this.ID = id;
        return this;
    }

    public UpdateContact setLastName(String lastName) {
        this.LastName = lastName;
        return this;
    }

    public UpdateContact setName(String name) {
        this.Name = name;
        return this;
    }
}
