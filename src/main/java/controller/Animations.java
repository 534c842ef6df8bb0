/*
 * Declares only a Callback that passes a page indicator change on as a ChangeEvent.
 */
package controller;

import event.ChangeEvent;

public class Animations {

    public interface Callback {
        void onIndicatorChanged(ChangeEvent event);
    }
}
