/*
 * Holds one branch's contact details, location, working and support hours, update settings and
 * optional offline payment data, built from a server JSON object by fromJson through chained
 * setters that each return the same instance. Hours are kept as minute counts and turned into
 * times by formatHours for display and by isWithinHours for an open-now check against the current
 * clock. The holiday flag passed to isOpenNow and getWorkHours picks the Thursday hours over the
 * main hours. The update fields (version, URL, force, direct, message) are only stored and
 * returned.
 */
package app.model;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.ReceiptUtils;

public class BranchInfo implements Serializable {
    private String address;
    /**
     * Stays false unless the JSON carries a DirectUpdate key.
     */
    private boolean directUpdate;

    private String currentVersion;
    private String email;
    private String fax;
    private boolean forceUpdate;
    private int id;
    private double latitude;
    private double longitude;
    /**
     * Each of the six hour fields holds a count of minutes that formatHours and isWithinHours turn
     * into a time; they pair up as main, support and Thursday start and end.
     */
    private int mainWorkEnd;
    private int mainWorkStart;
    /**
     * Left null when the JSON has no usable OfflinePaymentInfo object.
     */
    private OfflinePaymentInfo offlinePaymentInfo;
    private String smsPanel;
    private String subtitle;
    private int supportTimeEnd;
    private int supportTimeStart;
    private String tel;
    private int thursdayWorkEnd;
    private int thursdayWorkStart;
    private String title;
    /**
     * Null unless UpdateMessage is present and not JSON null; unlike the other strings it is
     * stored untrimmed.
     */
    private String updateMessage;
    private String updateUrl;
    private String website;

    /**
     * Every key read before the optional block is required: a missing key or a wrong type raises
     * JSONException, which is printed and turns the whole result into null, so callers must check
     * for null. Strings are trimmed before they are stored.
     */
    public static BranchInfo fromJson(JSONObject jObject){
        BranchInfo item = null;

        try {
            item = new BranchInfo();
            // Works only because each setter returns this, so the one new object is filled through
            // the whole chain.
            item.setId(jObject.getInt("ID"))
                    .setTitle(jObject.getString("Title").trim())
                    .setSubtitle(jObject.getString("Subtitle").trim())
                    .setAddress(jObject.getString("Address").trim())
                    .setTel(jObject.getString("Tel").trim())
                    .setSmsPanel(jObject.getString("SmsPanel").trim())
                    .setFax(jObject.getString("Fax").trim())
                    .setWebsite(jObject.getString("Website").trim())
                    .setEmail(jObject.getString("Email").trim())
                    .setLongitude(jObject.getDouble("Longitude"))
                    .setLatitude(jObject.getDouble("Latitude"))
                    .setMainWorkStart(jObject.getInt("MainWorkStart"))
                    .setMainWorkEnd(jObject.getInt("MainWorkEnd"))
                    .setSupportTimeStart(jObject.getInt("SupportTimeStart"))
                    .setSupportTimeEnd(jObject.getInt("SupportTimeEnd"))
                    .setThursdayWorkStart(jObject.getInt("ThursdayWorkStart"))
                    .setThursdayWorkEnd(jObject.getInt("ThursdayWorkEnd"))
                    .setCurrentVersion(jObject.getString("CurrentVersion").trim())
                    .setUpdateUrl(jObject.getString("UpdateUrl").trim())
                    .setForceUpdate(jObject.getBoolean("ForceUpdate"));

            // The string test skips a value that is JSON null, whose text form is "null", as well
            // as a plain string "null" in any letter case.
            if(jObject.has("OfflinePaymentInfo") &&
                    ! jObject.get("OfflinePaymentInfo").toString().equalsIgnoreCase("null")){
                item.setOfflinePaymentInfo(jObject.getJSONObject("OfflinePaymentInfo"));
            }

            // isNull is true both for a missing key and for JSON null, so either case leaves the
            // message null.
            if(!jObject.isNull("UpdateMessage"))
                item.setUpdateMessage(jObject.getString("UpdateMessage"));

            // Only presence is checked; a value that is not a boolean makes getBoolean throw, and
            // the whole parse then returns null.
            if(jObject.has("DirectUpdate"))
                item.setDirectUpdate(jObject.getBoolean("DirectUpdate"));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return item;
    }

    /**
     * Builds a display range by turning each minute count into a Date and formatting both ends
     * with ReceiptUtils.formatTimeOfDay around a fixed separator word.
     */
    private String formatHours(int startMinutes, int endMinutes){
        Date start = new Date();
        Date end = new Date();
        // minutes of the day, shifted back by 210 minutes (3:30)
        start.setTime((startMinutes - 210) * 60 * 1000);
        // Worked example: 480 minutes becomes (480 - 210) * 60 * 1000 = 16,200,000 ms; the int
        // arithmetic stays in range for any count up to a full day, since 1440 gives 73,800,000.
        end.setTime((endMinutes - 210) * 60 * 1000);
        return String.format("%s %s %s",
                ReceiptUtils.formatTimeOfDay(start, false),
                "الی",
                ReceiptUtils.formatTimeOfDay(end, false));
    }

    /**
     * Inclusive on both ends: the current time counts as inside when it equals either boundary.
     */
    private boolean isWithinHours(int startMinutes, int endMinutes){
        Date start = new Date();
        Date end = new Date();
        start.setTime((startMinutes - 210) * 60 * 1000);
        end.setTime((endMinutes - 210) * 60 * 1000);
        Date current = new Date();
        // The comparisons use the boundaries ReceiptUtils.getBoundary derives from each shifted
        // time and the current moment, not the raw shifted Dates.
        Date startQuery = ReceiptUtils.getBoundary(start, current);
        Date endQuery = ReceiptUtils.getBoundary(end, current);

        return current.compareTo(startQuery) >= 0 && current.compareTo(endQuery) <= 0;
    }

    /**
     * Reads the clock afresh on each call, so the answer can change between calls; a true
     * isHoliday checks the Thursday hours instead of the main hours.
     */
    public boolean isOpenNow(boolean isHoliday){
        if(isHoliday)
            return isWithinHours(this.getThursdayWorkStart(), this.getThursdayWorkEnd());
        else return isWithinHours(this.getMainWorkStart(), this.getMainWorkEnd());
    }

    /**
     * Same hour selection as isOpenNow, but returns the formatted range instead of a yes or no.
     */
    public String getWorkHours(boolean isHoliday){
        if(isHoliday)
            return formatHours(this.getThursdayWorkStart(), this.getThursdayWorkEnd());
        else return formatHours(this.getMainWorkStart(), this.getMainWorkEnd());
    }

    /**
     * Private, like setUpdateMessage, so both fields can only be set from inside the class, in
     * practice by fromJson.
     */
    private BranchInfo setDirectUpdate(boolean directUpdate) {
        this.directUpdate = directUpdate;
        return this;
    }

    private BranchInfo setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
        return this;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * Always checks the support hours; there is no holiday variant.
     */
    public boolean isSupportOpenNow(){
        return isWithinHours(this.getSupportTimeStart(), this.getSupportTimeEnd());
    }

    public BranchInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public BranchInfo setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
        return this;
    }

    public BranchInfo setEmail(String email) {
        this.email = email;
        return this;
    }

    public BranchInfo setFax(String fax) {
        this.fax = fax;
        return this;
    }

    public BranchInfo setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    public BranchInfo setId(int id) {
        this.id = id;
        return this;
    }

    public BranchInfo setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public BranchInfo setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public BranchInfo setMainWorkEnd(int mainWorkEnd) {
        this.mainWorkEnd = mainWorkEnd;
        return this;
    }

    public BranchInfo setMainWorkStart(int mainWorkStart) {
        this.mainWorkStart = mainWorkStart;
        return this;
    }

    /**
     * Takes the raw JSON and stores whatever OfflinePaymentInfo.fromJson returns for it.
     */
    public BranchInfo setOfflinePaymentInfo(JSONObject jObject) {
        this.offlinePaymentInfo = OfflinePaymentInfo.fromJson(jObject);
        return this;
    }

    public BranchInfo setSmsPanel(String smsPanel) {
        this.smsPanel = smsPanel;
        return this;
    }

    public BranchInfo setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public BranchInfo setSupportTimeStart(int supportTimeStart) {
        this.supportTimeStart = supportTimeStart;
        return this;
    }

    public BranchInfo setSupportTimeEnd(int supportTimeEnd) {
        this.supportTimeEnd = supportTimeEnd;
        return this;
    }

    public BranchInfo setTel(String tel) {
        this.tel = tel;
        return this;
    }

    public BranchInfo setThursdayWorkEnd(int thursdayWorkEnd) {
        this.thursdayWorkEnd = thursdayWorkEnd;
        return this;
    }

    public BranchInfo setThursdayWorkStart(int thursdayWorkStart) {
        this.thursdayWorkStart = thursdayWorkStart;
        return this;
    }

    public BranchInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchInfo setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
        return this;
    }

    public BranchInfo setWebsite(String website) {
        this.website = website;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getEmail() {
        return email;
    }

    public String getFax() {
        return fax;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMainWorkEnd() {
        return mainWorkEnd;
    }

    public int getMainWorkStart() {
        return mainWorkStart;
    }

    public OfflinePaymentInfo getOfflinePaymentInfo() {
        return offlinePaymentInfo;
    }

    public String getSmsPanel() {
        return smsPanel;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSupportTimeEnd() {
        return supportTimeEnd;
    }

    public int getSupportTimeStart() {
        return supportTimeStart;
    }

    /**
     * Support-hours counterpart of getWorkHours, with no holiday choice.
     */
    public String getSupportHours(){
        return formatHours(this.getSupportTimeStart(), this.getSupportTimeEnd());
    }

    public String getTel() {
        return tel;
    }

    public int getThursdayWorkEnd() {
        return thursdayWorkEnd;
    }

    public int getThursdayWorkStart() {
        return thursdayWorkStart;
    }

    public String getTitle() {
        return title;
    }


    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * False when fromJson saw no DirectUpdate key.
     */
    public boolean isDirectUpdate() {
        return directUpdate;
    }
}
