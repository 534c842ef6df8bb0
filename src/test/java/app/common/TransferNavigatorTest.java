/*
 * Marks tutorial steps 1 and 8 on the Robolectric application context, with step 8 marked twice,
 * and checks that the repeat counts once: two completed steps and a progress of 16 percent.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferNavigatorTest {

    @Test
    public void marksEachTutorialStepOnceAndCountsItInTheProgress() {
        Context context = RuntimeEnvironment.getApplication();
        TransferNavigator.markStep(context, 1);
        TransferNavigator.markStep(context, 8);
        TransferNavigator.markStep(context, 8);
        assertEquals(2, TransferNavigator.countCompletedSteps(context));
        assertEquals(16, TransferNavigator.getProgressPercent(context));
    }
}
