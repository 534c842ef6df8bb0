/*
 * Holds a client id, a customer number and the HumanName, Family, FatherName and NationalNo texts
 * parsed from JSON by fromJson. getFullName joins the first two name parts with a space.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo {
    private int clientId;
    private String customerNo;
    private String family;
    private String fatherName;
    private String humanName;
    private String nationalNo;

    public static PersonInfo fromJson(JSONObject jObject){
        PersonInfo personInfo = null;

        try {
            // The object exists before the reads, so a JSONException returns it partly filled
            // rather than null: fields before the failing key are set and the rest stay null or 0.
            personInfo = new PersonInfo();

            personInfo.setClientId(jObject.getInt("ClientID"))
                    .setHumanName(jObject.getString("HumanName"))
                    .setFamily(jObject.getString("Family"))
                    .setFatherName(jObject.getString("FatherName"))
                    .setNationalNo(jObject.getString("NationalNo"))
                    .setCustomerNo(jObject.getString("CustomerNo"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return personInfo;

    }

    public int getClientId() {
        return clientId;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    /**
     * Joins humanName and family with a single space, so "A" and "B" give "A B". A null part
     * appears as the text "null" through string concatenation.
     */
    public String getFullName(){
        return this.humanName + " " + this.family;
    }

    public PersonInfo setClientId(int clientId) {
        this.clientId = clientId;
        return this;
    }

    public PersonInfo setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
        return this;
    }

    public PersonInfo setFamily(String family) {
        this.family = family;
        return this;
    }

    public PersonInfo setFatherName(String fatherName) {
        this.fatherName = fatherName;
        return this;
    }

    public PersonInfo setHumanName(String humanName) {
        this.humanName = humanName;
        return this;
    }

    public PersonInfo setNationalNo(String nationalNo) {
        this.nationalNo = nationalNo;
        return this;
    }
}
