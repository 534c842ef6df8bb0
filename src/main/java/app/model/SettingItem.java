/*
 * Stores one setting as key, value and comment Strings read from JSON, with chained setters.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingItem {
    private String comment;
    private String key;
    private String value;

    public static SettingItem fromJson(JSONObject jObject){
        SettingItem item = null;

        try {

            // All three keys must be present. Any JSONException is printed and null is returned,
            // so a non-null result holds all three fields as read, without trimming.
            item = new SettingItem();
            item.setKey(jObject.getString("Key"))
                    .setValue(jObject.getString("Value"))
                    .setComment(jObject.getString("Comment"));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return item;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public SettingItem setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public SettingItem setKey(String key) {
        this.key = key;
        return this;
    }

    public SettingItem setValue(String value) {
        this.value = value;
        return this;
    }
}
