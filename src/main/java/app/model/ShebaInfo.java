/*
 * Holds an id, a code, a ShebaMethod number and a title parsed from JSON. The fields are public,
 * so callers can read or change them directly as well as through the chained setters.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShebaInfo {
    public String code;
    public int id;
    public int shebaMethod;
    public String title;

    public static ShebaInfo fromJson(JSONObject jObject){
        ShebaInfo item = null;

        try {

            // Because item is created before the reads, a JSONException returns the partly filled
            // object rather than null. The fields after the failing key keep their defaults.
            item = new ShebaInfo();
            item.setId(jObject.getInt("ID"))
                    .setCode(jObject.getString("Code"))
                    .setShebaMethod(jObject.getInt("ShebaMethod"))
                    .setTitle(jObject.getString("Title"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    public ShebaInfo setCode(String code) {
        this.code = code;
        return this;
    }

    public ShebaInfo setId(int id) {
        this.id = id;
        return this;
    }

    public ShebaInfo setShebaMethod(int shebaMethod) {
        this.shebaMethod = shebaMethod;
        return this;
    }

    public ShebaInfo setTitle(String title) {
        this.title = title;
        return this;
    }
}
