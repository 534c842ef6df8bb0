/*
 * Holds one customer record that fromJson fills from nine JSON keys through chained setters.
 * Unlike the other parse methods, a JSONException here is only printed, and the partly filled
 * object is still returned. Fields after the failing key keep their defaults (null, 0 or false).
 * getFullName and hasName treat the literal text "null" as a missing name part.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfo {
    private int clientId;
    private String customerNo;
    private String firstName;
    private String lastName;
    private int share;
    private int type;
    private boolean blackList;
    private String nationalNo;
    private String bankTitle;

    public static CustomerInfo fromJson(JSONObject object) {
        CustomerInfo customerInfo = null;

        try {
            customerInfo = new CustomerInfo();

            customerInfo.setBlackList(object.getBoolean("BlackList"))
                    .setClientId(object.getInt("ClientID"))
                    .setCustomerNo(object.getString("CustomerNo"))
                    .setFirstName(object.getString("FirstName"))
                    .setLastName(object.getString("LastName"))
                    .setShare(object.getInt("Share"))
                    .setType(object.getInt("Type"))
                    .setNationalNo(object.getString("NationalNo"))
                    .setBankTitle(object.getString("BankTitle"));

        } catch (JSONException e) {
            // No return here: if "ClientID" is missing, blackList is already set, every later
            // field stays at its default, and the caller gets that object rather than null.
            e.printStackTrace();
        }

        return customerInfo;
    }


    public String getBankTitle() {
        return bankTitle;
    }

    public String getFullName() {
        // Each part falls back to "" and the separating space is always kept. Example: firstName
        // "A" and lastName "null" give "A " with a trailing space. Both parts missing give a
        // single space.
        String name = String.format("%s %s", (firstName != null && !firstName.equalsIgnoreCase("null") ? firstName : ""), (lastName != null && !lastName.equalsIgnoreCase("null") ? lastName : ""));
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getNationalNo() {
        return nationalNo;
    }

    public int getShare() {
        return share;
    }

    public boolean hasName() {
        // && binds tighter than ||, so this is true when either part is non-null and not "null".
        // This check is case-sensitive, while getFullName ignores case. So "NULL" counts as a name
        // here but is blanked there.
        return firstName != null && !firstName.equals("null") || lastName != null && !lastName.equals("null");
    }

    public CustomerInfo setBankTitle(String bankTitle) {
        this.bankTitle = bankTitle;
        return this;
    }

    public CustomerInfo setBlackList(boolean blackList) {
        this.blackList = blackList;
        return this;
    }

    public CustomerInfo setClientId(int clientId) {
        this.clientId = clientId;
        return this;
    }

    public CustomerInfo setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
        return this;
    }

    public CustomerInfo setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public CustomerInfo setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public CustomerInfo setNationalNo(String nationalNo) {
        this.nationalNo = nationalNo;
        return this;
    }

    public CustomerInfo setShare(int share) {
        this.share = share;
        return this;
    }

    public CustomerInfo setType(int type) {
        this.type = type;
        return this;
    }
}
