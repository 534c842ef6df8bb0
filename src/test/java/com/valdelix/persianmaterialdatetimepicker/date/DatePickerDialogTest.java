/*
 * Checks the Jalali date picker dialog under Robolectric: the date returned on OK is clamped to
 * the chosen month's length, and the shown date survives recreation of the activity. pick shows
 * the dialog for a given year, month and day, presses OK and returns what the callback received;
 * pickerValues walks a view tree collecting NumberPicker values in order.
 */
package com.valdelix.persianmaterialdatetimepicker.date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    private static int[] pick(int year, int month, int day) {
        // Each pick uses a fresh activity so no earlier dialog stays in its fragment manager.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] picked = new int[3];
        DatePickerDialog dialog = DatePickerDialog.newInstance((view, y, m, d) -> {
            picked[0] = y;
            picked[1] = m;
            picked[2] = d;
        }, year, month, day);
        dialog.show(activity.getFragmentManager(), "DatePickerDialog");
        // Pending transactions are run so the dialog exists before its OK button is looked up.
        activity.getFragmentManager().executePendingTransactions();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the date callback has run before picked is read.
        shadowOf(Looper.getMainLooper()).idle();
        return picked;
    }

    @Test
    public void returnsTheJalaliDateWithinTheMonthsLength() {
        // Month 4 has 31 days, so day 31 is kept unchanged.
        assertArrayEquals(new int[]{1403, 4, 31}, pick(1403, 4, 31));
        // Esfand has 30 days in the leap year 1403, 29 in 1404
        assertArrayEquals(new int[]{1403, 11, 30}, pick(1403, 11, 30));
        assertArrayEquals(new int[]{1404, 11, 29}, pick(1404, 11, 30));
        // Months count from 0, with 11 as Esfand, so 6 is the seventh month, which has 30 days;
        // day 31 is clamped to 30.
        assertArrayEquals(new int[]{1404, 6, 30}, pick(1404, 6, 31));
    }

    @Test
    public void aDialogRecreatedWithItsActivityShowsTheSameDate() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        DatePickerDialog.newInstance(null, 1403, 4, 31).show(controller.get().getFragmentManager(), "DatePickerDialog");
        controller.get().getFragmentManager().executePendingTransactions();
        // Recreation destroys the activity and restores the dialog fragment from its saved state
        // under the same tag.
        controller.recreate();
        DatePickerDialog shown = (DatePickerDialog) controller.get().getFragmentManager().findFragmentByTag("DatePickerDialog");
        List<Integer> values = new ArrayList<>();
        pickerValues(shown.getDialog().getWindow().getDecorView(), values);
        // The pickers are met depth-first, so the list reads year, month and day in layout order.
        assertEquals(Arrays.asList(1403, 4, 31), values);
    }

    /**
     * Recurses through every ViewGroup and records each NumberPicker's value in visiting order.
     */
    private static void pickerValues(View view, List<Integer> values) {
        if (view instanceof NumberPicker)
            values.add(((NumberPicker) view).getValue());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                pickerValues(((ViewGroup) view).getChildAt(i), values);
    }
}
