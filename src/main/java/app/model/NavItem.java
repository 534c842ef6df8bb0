/*
 * A navigation menu entry built by chained setters that each return the same instance. create
 * gives an entry with visible and enabled true and all other fields at Java defaults.
 */
package app.model;

public class NavItem {
    private int id;
    private String title;
    private int iconRes;
    private boolean highlighted;
    /**
     * Starts true, so a new item is shown and enabled.
     */
    private boolean visible = true;
    private boolean enabled = true;

    public static NavItem create() {
        return new NavItem();
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public NavItem setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        return this;
    }

    public NavItem setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public NavItem setId(int id) {
        this.id = id;
        return this;
    }

    public NavItem setTitle(String title) {
        this.title = title;
        return this;
    }
}
