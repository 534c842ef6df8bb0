package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;
import com.valdelix.activities.BaseActivity;
import com.valdelix.activities.LoginActivity;
import com.valdelix.activities.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

import app.client.ConnectionState;
import app.client.ItemCache;
import app.common.AppSession;
import app.model.PermissionManager;

/** Drives the app as a user does, from its launcher, against the replacement bank server, on a drawn screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest extends BankServerTest {

    /** Each test is a new start of the app: the statics a new process would begin with. */
    @Before
    public void newSession() throws Exception {
        AppSession.branchInfo = null;
        AppSession.setClient(null);
        AppSession.setStartTime(0);
        AppSession.bankCodes.clear();
        AppSession.transferBankCodes.clear();
        BaseActivity.sessionManager = null;
        // Field values are boxed to match each field's type, as with 0L for a long.
        resetStatic(BaseActivity.class, "lastPauseTime", 0L);
        resetStatic(ConnectionState.class, "instance", null);
        resetStatic(ItemCache.class, "items", null);
        resetStatic(ItemCache.class, "loadTask", null);
        resetStatic(PermissionManager.class, "instance", null);
        // FileProvider keeps its path strategies in a static map. Replacing it with an empty one
        // keeps a strategy built for the previous test's context from being reused.
        resetStatic(FileProvider.class, "sCache", new HashMap<>());
    }

    private static void resetStatic(Class<?> type, String field, Object value) throws Exception {
        Field declared = type.getDeclaredField(field);
        declared.setAccessible(true);
        // The fields are static, so there is no target object.
        declared.set(null, value);
    }

    protected ActivityController<LoginActivity> loginController;

    /** The login screen as Android starts it, once it has the branch's information. */
    protected LoginActivity launch() throws Exception {
        // Kept so a test can drive the login activity's lifecycle later.
        loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginController.get();
        await(() -> AppSession.branchInfo != null);
        return login;
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.findViewById(id), text);
    }

    /** Types into the field, which a finger must first reach on the screen. */
    protected static void type(View field, String text) {
        // Typing fails when the field is hidden or has no size.
        assertOnScreen(field);
        ((EditText) field).setText(text);
    }

    protected static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Taps the view as a finger does: on the drawn screen, scrolled into sight, and only where it has a size. */
    protected static void tap(View view) {
        assertOnScreen(view);
        // A button with no label could not be found by a user.
        if (view instanceof Button)
            assertTrue(name(view) + " has no label", ((Button) view).getText().length() > 0);
        view.performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger across the view from the point by the distance (none: a tap there): a page turned, a list pulled. */
    protected static void drag(View view, float x, float y, float dx, float dy) {
        assertOnScreen(view);
        long start = SystemClock.uptimeMillis();
        // Coordinates are in the view's own space. Ten moves 20 ms apart, then the finger lifts at
        // 220 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // 40 frames of 16 ms, about 640 ms, let a fling or slide finish.
        frames(40);
    }

    protected static void assertOnScreen(View view) {
        // Frames first, so layout and any running animation settle before the view is measured.
        frames(40);
        // Asks the scrolling parents to bring the whole view into sight, without animating.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        frames(5);
        Rect shown = new Rect();
        // The view needs a visible, non-empty part of the window, not just VISIBLE on itself.
        assertTrue(name(view) + " has no size on the screen", view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty());
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the last toast, whether the app's own toast view or a plain one. */
    protected static String lastToast() {
        if (ShadowToast.getLatestToast() == null)
            return null;
        View view = ShadowToast.getLatestToast().getView();
        // The app's own toast view carries toast_message; a plain toast keeps its text in the
        // shadow.
        return view != null && view.findViewById(R.id.toast_message) != null ? text(view, R.id.toast_message) : ShadowToast.getTextOfLatestToast();
    }

    /** The activity the given one started last, brought up as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The last intent the activity started for the given screen (others, such as permission requests, are passed over). */
    protected static Intent started(Activity from, Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            // Drains every started intent and keeps the last one for the class, so a later screen
            // wins over an earlier one.
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; )
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()))
                    found[0] = intent;
            return found[0] != null;
        });
        return found[0];
    }

    /** Signs in with the user's name and password, confirming the device with the password when asked. */
    protected MainActivity signIn(String user, String password) throws Exception {
        // Reset so the wait below sees this sign-in's start, not a former one.
        AppSession.setStartTime(0);
        LoginActivity login = launch();
        type(login, R.id.txtUserName, user);
        type(login, R.id.txtPassword, password);
        click(login, R.id.btnLogin);
        // Either the sign-in completes or the dialog asking to confirm the device appears.
        await(() -> AppSession.getStartTime() > 0 || dialogShown(login, R.id.btn_confirm));
        if (AppSession.getStartTime() == 0) {
            type(dialogView(login).findViewById(R.id.txtPassword), password);
            tap(dialogView(login).findViewById(R.id.btn_confirm));
            await(() -> AppSession.getStartTime() > 0);
        }
        return follow(login, MainActivity.class);
    }

    /** Signs in and closes the welcome dialog: the main screen, ready for use. */
    protected MainActivity mainScreen(String user, String password) throws Exception {
        MainActivity main = signIn(user, password);
        tap(inDialog(main, R.id.btnDismiss));
        return main;
    }

    /** Taps an item of the drawer's grid, by its title. */
    protected static void openDrawerItem(MainActivity main, int title) {
        openDrawer(main);
        RecyclerView grid = main.findViewById(R.id.bottom_recycler);
        // Only laid-out children are searched, and every child that shows the title is tapped.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (contains(grid.getChildAt(i), main.getString(title)))
                tap(grid.getChildAt(i).findViewById(R.id.btn_icon));
    }

    /** Opens the drawer with the toolbar's button, as a user does before taking one of its items. */
    protected static void openDrawer(Activity activity) {
        tap(activity.findViewById(R.id.action_back));
    }

    /** Lets the screen run as a device does: the clock moves a frame at a time and each frame is drawn (the pom turns on
     *  Robolectric's real draw traversals), so slides, scrolls and animations settle. */
    protected static void frames(int count) {
        for (int i = 0; i < count; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** The window of the dialog the activity shows on top (its fragments' own dialogs included), or null. */
    protected static View dialogView(FragmentActivity activity) {
        return dialogView(activity.getSupportFragmentManager());
    }

    private static View dialogView(FragmentManager manager) {
        View top = null;
        for (Fragment fragment : manager.getFragments()) {
            // Later fragments, and then child fragments, replace what was found earlier, so the
            // last dialog shown in fragment order is returned.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing())
                top = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            // Only added fragments are asked for their child manager.
            View inner = fragment.isAdded() ? dialogView(fragment.getChildFragmentManager()) : null;
            if (inner != null)
                top = inner;
        }
        return top;
    }

    /** The view of the given id in the dialog on top, once it is there. */
    protected static <T extends View> T inDialog(FragmentActivity activity, int id) throws Exception {
        await(() -> dialogView(activity) != null && dialogView(activity).findViewById(id) != null);
        return dialogView(activity).findViewById(id);
    }

    /** Taps the row of a list (a RecyclerView) that shows the text, scrolling the list to it. */
    protected static void clickRow(View root, int listId, String text) throws Exception {
        RecyclerView list = root.findViewById(listId);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Once the list has items, the frames let its rows lay out before they are searched.
        settle();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are bound only when scrolled into view; an unbound row gives a null holder and
            // is passed over.
            list.scrollToPosition(i);
            frames(2);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && contains(row.itemView, text)) {
                tap(clickable(row.itemView));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The view itself when it takes clicks, else its first child that does. */
    private static View clickable(View view) {
        // Non-group views are returned as they are, even without a listener.
        if (view.hasOnClickListeners() || !(view instanceof ViewGroup))
            return view;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            if (((ViewGroup) view).getChildAt(i).hasOnClickListeners())
                return ((ViewGroup) view).getChildAt(i);
        return view;
    }

    /** Whether the view or one of its children shows the text. */
    protected static boolean contains(View view, String text) {
        // This is a substring match, so a shorter text also matches a longer one that contains it.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (contains(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    protected static boolean dialogShown(FragmentActivity activity, int id) {
        View view = dialogView(activity);
        return view != null && view.findViewById(id) != null;
    }
}
