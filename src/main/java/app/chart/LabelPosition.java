package app.chart;

/** The page indicator's animation type. */
public enum LabelPosition {
    NONE
}
