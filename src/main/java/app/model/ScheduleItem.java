/*
 * Base for schedule entries. Each subclass returns its own type code: 0 for DateItem and 1 for
 * LoanItem.
 */
package app.model;

public abstract class ScheduleItem {
    public abstract int getItemType();
}
