/*
 * Builds a date dialog from three NumberPickers for the Jalali year (1350 to 1450), month index 0
 * to 11 (shown by name) and day. The starting date travels in the fragment arguments set by
 * newInstance, and onCreateDialog reads it back. A shared change listener on year and month
 * recomputes the last day through PersianCalendar.daysInMonth. Confirming passes the three picker
 * values to the listener, if one was given.
 */
package com.valdelix.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import app.calendar.PersianCalendar;

/** Picks a Jalali (Persian) date: year, month (0-based, shown by name) and day, limited to the month's length. */
public class DatePickerDialog extends DialogFragment {
    /**
     * Display names for month indices 0 to 11, in order.
     */
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener callback;
    private int year, month, day;
    private boolean themeDark;
    private NumberPicker yearPicker, monthPicker, dayPicker;

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        Bundle args = new Bundle();
        args.putIntArray("date", new int[]{year, monthOfYear, dayOfMonth});
        dialog.setArguments(args);
        return dialog;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The date only exists in the arguments, so the dialog must be created through
        // newInstance.
        int[] date = getArguments().getIntArray("date");
        year = date[0];
        month = date[1];
        day = date[2];
        yearPicker = picker(1350, 1450, year);
        monthPicker = picker(0, 11, month);
        monthPicker.setDisplayedValues(MONTHS);
        // A starting day past the month's end is clamped to its last day by picker().
        dayPicker = picker(1, PersianCalendar.daysInMonth(year, month), day);
        // Lowering the maximum also lowers a day above it; for example, day 31 becomes the month's
        // last day when a shorter month is picked.
        NumberPicker.OnValueChangeListener limitDays = (picker, oldValue, newValue) ->
                dayPicker.setMaxValue(PersianCalendar.daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
        yearPicker.setOnValueChangedListener(limitDays);
        monthPicker.setOnValueChangedListener(limitDays);

        LinearLayout layout = new LinearLayout(getActivity());
        // Width 0 with weight 1 gives the three pickers equal width; -2 is wrap-content height.
        layout.addView(yearPicker, new LinearLayout.LayoutParams(0, -2, 1));
        layout.addView(monthPicker, new LinearLayout.LayoutParams(0, -2, 1));
        layout.addView(dayPicker, new LinearLayout.LayoutParams(0, -2, 1));
        return new AlertDialog.Builder(getActivity(), themeDark ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(layout)
                .setPositiveButton("تایید", (DialogInterface dialog, int which) -> {
                    // Without a listener, confirming just closes the dialog.
                    if (callback != null)
                        callback.onDateSet(this, yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                })
                .setNegativeButton("انصراف", null)
                .create();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Clamps the start value into range: 1460 with a range of 1350 to 1450 gives 1450.
        picker.setValue(Math.max(min, Math.min(max, value)));
        return picker;
    }
}
