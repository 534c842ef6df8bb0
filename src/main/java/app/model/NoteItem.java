/*
 * Holds a title and comment pair, read through getters.
 */
package app.model;

public class NoteItem {
    private String title;
    private String comment;

    public String getComment() {
        return comment;
    }

    public String getTitle() {
        return title;
    }
}
