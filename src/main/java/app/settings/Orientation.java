package app.settings;

/**
 * Drawing orientation types
 * <i>Orientation.HORIZONTAL</i>
 * <i>Orientation.VERTICAL</i>
 */
public enum Orientation {
    HORIZONTAL, VERTICAL
}
