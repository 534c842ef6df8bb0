package event;

/** A step of the page indicator's animation (none is drawn: the dots change at once). */
public interface ChangeEvent {
}
