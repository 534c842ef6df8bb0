/* STAND-IN for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.data;

public class LineData {
    private final LineDataSet[] dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = dataSets;
    }

    public LineDataSet[] getDataSets() {
        // Gives the stored array itself, where the library gives a list.
        return dataSets;
    }
}
