/*
 * A mutable pair of name and value strings with plain getters and setters; both fields stay null
 * until set.
 */
package app.model;

public class NamedValue {

    private String name;
    private String value;

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }
}
