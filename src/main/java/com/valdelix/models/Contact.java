/*
 * Holds a saved contact with its list of ContactInfo entries and reads one from the server's JSON.
 * FromJSON requires ID and ClientID and throws JSONException without them. A missing name gives an
 * empty string, and a missing ContactInfo array leaves the list empty. Each array item goes
 * through ContactInfo.FromJSON. The setters return this, so a contact can be built in one chain.
 */
package com.valdelix.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Contact {
    private long ID;
    private int ClientID;
    private String Name = "";
    private String LastName = "";
    private ArrayList<ContactInfo> ContactInfo = new ArrayList<>();

    public static Contact FromJSON(JSONObject jObject) throws JSONException {
        Contact contact = new Contact();
        contact.ID = jObject.getLong("ID");
        contact.ClientID = jObject.getInt("ClientID");
        contact.Name = jObject.optString("Name", "");
        // On Android, optString turns a JSON null into the text "null", so a null LastName is
        // checked for first and becomes an empty string.
        contact.LastName = jObject.isNull("LastName") ? "" : jObject.optString("LastName", "");
        JSONArray infoArray = jObject.optJSONArray("ContactInfo");
        for (int i = 0; infoArray != null && i < infoArray.length(); i++)
            contact.ContactInfo.add(com.valdelix.models.ContactInfo.FromJSON(infoArray.getJSONObject(i)));
        return contact;
    }

    public List<ContactInfo> getContactInfoList() {
        // The field itself is returned, so a change to this list changes the contact.
        return ContactInfo;
    }

    public long getId() {
        return ID;
    }

    public String getLastName() {
        return LastName;
    }

    public String getName() {
        return Name;
    }

    public Contact setClientId(int clientId) {
        this.ClientID = clientId;
        return this;
    }

    public Contact setContactInfoList(ArrayList<ContactInfo> contactInfoList) {
        this.ContactInfo = contactInfoList;
        return this;
    }

    public Contact setLastName(String lastName) {
        this.LastName = lastName;
        return this;
    }

    public Contact setName(String name) {
        this.Name = name;
        return this;
    }
}
