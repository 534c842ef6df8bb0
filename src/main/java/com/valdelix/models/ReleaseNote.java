/*
 * Holds a version's name and notes, read from JSON where both keys are required, and carries them
 * through a Parcel. writeToParcel and CREATOR keep the same order, versionName then notes. If that
 * order changes on one side only, the two strings come back swapped.
 */
package com.valdelix.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseNote implements Parcelable {
    private String versionName;
    private String notes;

    public static final Creator<ReleaseNote> CREATOR = new Creator<ReleaseNote>() {
        @Override
        public ReleaseNote createFromParcel(Parcel in) {
            ReleaseNote note = new ReleaseNote();
            note.versionName = in.readString();
            note.notes = in.readString();
            return note;
        }

        @Override
        public ReleaseNote[] newArray(int size) {
            return new ReleaseNote[size];
        }
    };

    public static ReleaseNote fromJson(JSONObject jObject) throws JSONException {
        ReleaseNote note = new ReleaseNote();
        note.versionName = jObject.getString("VersionName");
        note.notes = jObject.getString("Notes");
        return note;
    }

    public String getNotes() {
        return notes;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionName);
        dest.writeString(notes);
    }
}
