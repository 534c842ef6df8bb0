/*
 * Checks the help, about-branch and about-maker screens as a user reaches them, signed in or not.
 * The first help test walks from the transfer topic into a five-page card-transfer pager, backs
 * out of every dialog and expects the tutorial counter to have gone from 0 to 1, then opens the
 * release notes. A second help test recreates the activity with the pager open to show the dialog
 * and its page title come back. The maker test uses the rating, call and mail buttons in that
 * order, reading the rating the server recorded and the intents the screen started.
 */
package com.valdelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.eshqabad.mobilebank.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTest;

public class HelpAboutJobsTest extends AppTest {

    @Test
    public void helpShowsTheTransferPagesMarksTheTutorialAndListsTheReleases() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        openDrawerItem(main, R.string.nav_tutorial);
        HelpActivity help = follow(main, HelpActivity.class);
        assertEquals("0", text(help.getWindow().getDecorView(), R.id.lbl_tutorial_count));

        clickRow(help.getWindow().getDecorView(), R.id.recyclerView, help.getString(R.string.help_service_transfer));
        RecyclerView topics = inDialog(help, R.id.recyclerView);
        clickRow(dialogView(help), R.id.recyclerView, help.getString(R.string.help_transfer_frag_card));
        ViewPager pages = inDialog(help, R.id.view_pager);
        await(() -> pages.getAdapter() != null);
        assertEquals(5, pages.getAdapter().getCount());
        assertTrue(contains(dialogView(help), help.getString(R.string.help_card_transfer_page_1)));
        // Nested dialogs close one back tap at a time, idling the looper after each so the next
        // dialogView sees the one beneath; the counter is read only once none remains.
        while (dialogView(help) != null) {
            tap(dialogView(help).findViewById(R.id.btnBack));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1", text(help.getWindow().getDecorView(), R.id.lbl_tutorial_count));

        clickRow(help.getWindow().getDecorView(), R.id.recyclerView, help.getString(R.string.help_service_release_notes));
        RecyclerView notes = inDialog(help, R.id.recycler_view);
        await(() -> notes.getAdapter() != null && notes.getAdapter().getItemCount() == 2);
        // The first release note must name the installed version, so this string has to follow the
        // app's version.
        assertTrue(contains(notes.findViewHolderForAdapterPosition(0).itemView, "1.72.4040510.10"));
    }

    @Test
    public void helpPagesRecreatedWithTheScreenKeepTheirTitles() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        openDrawerItem(main, R.string.nav_tutorial);
        // A controller built from the intent the main screen started lets the test call recreate
        // on this same activity.
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class, started(main, HelpActivity.class)).setup();
        clickRow(controller.get().getWindow().getDecorView(), R.id.recyclerView, main.getString(R.string.help_service_transfer));
        clickRow(inDialog(controller.get(), R.id.recyclerView).getRootView(), R.id.recyclerView, main.getString(R.string.help_transfer_frag_card));
        inDialog(controller.get(), R.id.view_pager);
        // Recreating tears the activity down and rebuilds it, so the wait below passes only if the
        // open help page is restored with its title.
        controller.recreate();
        await(() -> dialogView(controller.get()) != null
                && contains(dialogView(controller.get()), main.getString(R.string.help_card_transfer_page_1)));
    }

    @Test
    public void aboutTheBranchShowsItsAddressPhonesAndHours() throws Exception {
        // Reached from the login screen, so the branch details need no sign-in.
        LoginActivity login = launch();
        click(login, R.id.btnAbout);
        AboutActivity about = follow(login, AboutActivity.class);
        View screen = about.getWindow().getDecorView();
        assertTrue(contains(screen, "تهران، خیابان انقلاب"));
        assertTrue(contains(screen, "02155551234"));
        assertTrue(contains(screen, "08:00 الی 16:00"));
        assertTrue(contains(screen, "08:00 الی 12:00"));
    }

    @Test
    public void aboutTheMakerSendsTheStarTappedAndCallsAndMailsTheMaker() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        openDrawerItem(main, R.string.nav_about_valdelix);
        AboutValdelixActivity maker = follow(main, AboutValdelixActivity.class);
        // a tap on the fourth star drawn from the start of the right-to-left row
        RatingBar stars = maker.findViewById(R.id.rate_bar);
        // Going 3.5 star widths back from the right edge puts the touch in the middle of a star,
        // away from the border between two, so the rating settles on 4.
        drag(stars, stars.getWidth() - 3.5f * stars.getProgressDrawable().getIntrinsicWidth(), stars.getHeight() / 2f, 0, 0);
        click(maker, R.id.btn_submit);
        await(() -> "از امتیاز شما سپاسگزاریم".equals(lastToast()));
        // The server recorded the rating as 4 together with the installed app version.
        assertEquals(4, server.ratings.get(0).getDouble("Rating"), 0.01);
        assertEquals("1.72.4040510.10", server.ratings.get(0).getString("AppVersion"));

        // Calling needs CALL_PHONE, so it is granted first for the call button to start the dial
        // intent checked next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(maker, R.id.btn_call);
        assertEquals("tel:02532900000", shadowOf(maker).getNextStartedActivity().getDataString());
        click(maker, R.id.btn_email);
        assertEquals("mailto:info@valdelix.example", shadowOf(maker).getNextStartedActivity().getDataString());
    }
}
