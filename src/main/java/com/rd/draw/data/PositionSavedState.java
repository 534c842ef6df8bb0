/*
 * Carries three selection indices of a view through Android's save and restore cycle. On save, the
 * public constructor wraps the superclass state, the setters fill in the indices, and
 * writeToParcel appends them after the parent's data. On restore, CREATOR rebuilds the object
 * through the private Parcel constructor, which reads the parent's data and then the three ints in
 * the same order.
 */
package com.rd.draw.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class PositionSavedState extends View.BaseSavedState {

    /**
     * Android finds this static field by the name CREATOR when unparceling. newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<PositionSavedState> CREATOR =
            new Parcelable.Creator<PositionSavedState>() {

                @Override
                public PositionSavedState createFromParcel(Parcel in) {
                    return new PositionSavedState(in);
                }

                @Override
                public PositionSavedState[] newArray(int size) {
                    return new PositionSavedState[size];
                }
            };

    private int selectedPosition;
    private int selectingPosition;
    private int lastSelectedPosition;

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getSelectingPosition() {
        return selectingPosition;
    }

    public void setLastSelectedPosition(int lastSelectedPosition) {
        this.lastSelectedPosition = lastSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSelectingPosition(int selectingPosition) {
        this.selectingPosition = selectingPosition;
    }

    /**
     * Writes selected, selecting, last selected, in that order. The Parcel constructor reads them
     * back in that order, so reordering either side would silently swap values.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(selectedPosition);
        out.writeInt(selectingPosition);
        out.writeInt(lastSelectedPosition);
    }

    public PositionSavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * super(in) must run first so the parent's portion of the parcel is consumed before the three
     * ints are read.
     */
    private PositionSavedState(Parcel in) {
        super(in);
        selectedPosition = in.readInt();
        selectingPosition = in.readInt();
        lastSelectedPosition = in.readInt();
    }
}
