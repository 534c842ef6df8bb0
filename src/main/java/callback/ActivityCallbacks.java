package callback;

/** The host activity of a result dialog: told when a result was shown, so that it reloads what changed. */
public interface ActivityCallbacks {
    void onResultShown();
}
