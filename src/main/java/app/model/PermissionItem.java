/*
 * Holds a named boolean flag read from a JSON object.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionItem {
    private String name;
    private boolean value;

    /**
     * Both "Name" and "Value" are required, and a missing key or a value that cannot be read as a
     * boolean makes this throw JSONException.
     */
    public static PermissionItem fromJson(JSONObject jObject) throws JSONException {
        PermissionItem item = new PermissionItem();
        item.name = jObject.getString("Name");
        item.value = jObject.getBoolean("Value");
        return item;
    }

    public String getName() {
        return name;
    }

    public boolean getValue() {
        return value;
    }
}
