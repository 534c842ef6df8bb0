package app.pager;

/** A main-screen page that reloads on the toolbar's refresh action. */
public interface PageRefreshable {
    void onEvent(String intentAction);
}
