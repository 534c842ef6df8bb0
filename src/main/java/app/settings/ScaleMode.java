package app.settings;

/**
 * Scaling modes
 */
public enum ScaleMode {On, Off, Auto}
