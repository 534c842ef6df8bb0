/*
 * Links a user id to an entity id and title, with a record id and an optional creation date, all
 * parsed from JSON by fromJson.
 */
package app.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.ReceiptUtils;

public class UserEntityInfo {
    private Date createDate;
    private int entityId;
    private String entityTitle;
    private int id;
    private int userId;

    public static UserEntityInfo fromJson(JSONObject jObject){
        UserEntityInfo item = null;

        try {

            // item is assigned only after the whole chain succeeds. A missing ID, UserID, EntityID
            // or EntityTitle therefore leaves it null, and null is returned.
            item = new UserEntityInfo()
                    .setId(jObject.getInt("ID"))
                    .setUserId(jObject.getInt("UserID"))
                    .setEntityId(jObject.getInt("EntityID"))
                    .setEntityTitle(jObject.getString("EntityTitle"));


            // CreateDate is read after item exists. If the key is missing, the object is returned
            // without a date. The text "null" also leaves the date null, and any other text is
            // parsed with the pattern yyyy-MM-dd'T'HH:mm.
            String createDate = jObject.getString("CreateDate");
            if(!createDate.equals("null"))
                item.setCreateDate(ReceiptUtils.parseDate(createDate, "yyyy-MM-dd'T'HH:mm"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public UserEntityInfo setCreateDate(Date createDate) {
        this.createDate = createDate;
        return this;
    }

    public UserEntityInfo setEntityId(int entityId) {
        this.entityId = entityId;
        return this;
    }

    public UserEntityInfo setEntityTitle(String entityTitle) {
        this.entityTitle = entityTitle;
        return this;
    }

    public UserEntityInfo setId(int id) {
        this.id = id;
        return this;
    }

    public UserEntityInfo setUserId(int userId) {
        this.userId = userId;
        return this;
    }

}
