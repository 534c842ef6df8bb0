/*
 * Pairs a title with a link URL read from JSON. Both fields are Strings, so the class can be
 * serialized.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkInfo implements Serializable {
    private String linkUrl;
    private String title;

    public static LinkInfo fromJson(JSONObject jObject){
        LinkInfo item = null;

        try {

            item = new LinkInfo();
            // Both Title and LinkURL must be present. Only the URL is trimmed, and any
            // JSONException returns null.
            item.setTitle(jObject.getString("Title"))
                    .setLinkUrl(jObject.getString("LinkURL").trim());

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return item;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public LinkInfo setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
        return this;
    }

    public LinkInfo setTitle(String title) {
        this.title = title;
        return this;
    }
}
