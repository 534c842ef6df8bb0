/* STAND-IN for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    /**
     * The library has no two-value constructor; its candle entries take high, low, open and close.
     */
    public CandleEntry(float x, float y) {
        super(x, y);
    }
}
