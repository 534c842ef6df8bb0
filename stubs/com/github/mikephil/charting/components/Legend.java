/* STAND-IN for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
