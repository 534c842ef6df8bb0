package com.valdelix.persianmaterialdatetimepicker.date;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    private static int[] pick(int year, int month, int day) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] picked = new int[3];
        DatePickerDialog dialog = DatePickerDialog.newInstance((view, y, m, d) -> {
            picked[0] = y;
            picked[1] = m;
            picked[2] = d;
        }, year, month, day);
        dialog.show(activity.getFragmentManager(), "DatePickerDialog");
        activity.getFragmentManager().executePendingTransactions();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return picked;
    }

    @Test
    public void returnsTheJalaliDateWithinTheMonthsLength() {
        assertArrayEquals(new int[]{1403, 4, 31}, pick(1403, 4, 31));
        // Esfand has 30 days in the leap year 1403, 29 in 1404
        assertArrayEquals(new int[]{1403, 11, 30}, pick(1403, 11, 30));
        assertArrayEquals(new int[]{1404, 11, 29}, pick(1404, 11, 30));
        assertArrayEquals(new int[]{1404, 6, 30}, pick(1404, 6, 31));
    }
}
