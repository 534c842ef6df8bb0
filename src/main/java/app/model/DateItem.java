/*
 * Schedule entry that carries one Date and reports item type 0, which sets it apart from
 * LoanItem's type 1.
 */
package app.model;

import java.util.Date;

public class DateItem extends ScheduleItem {
    private Date date;

    @Override
    public int getItemType() {
        return 0;
    }

    public Date getDate() {
        return date;
    }

    public DateItem setDate(Date date) {
        this.date = date;
        return this;
    }
}
