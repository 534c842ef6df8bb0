package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;
import com.valdelix.activities.LoginActivity;
import com.valdelix.activities.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.valdelix.activities.BaseActivity;

import app.client.ConnectionState;
import app.client.ItemCache;
import app.common.AppSession;
import app.model.PermissionManager;

/** Drives the app as a user does, from its launcher, against the replacement bank server. */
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
        resetStatic(BaseActivity.class, "lastPauseTime", 0L);
        resetStatic(ConnectionState.class, "instance", null);
        resetStatic(ItemCache.class, "items", null);
        resetStatic(ItemCache.class, "loadTask", null);
        resetStatic(PermissionManager.class, "instance", null);
        resetStatic(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    private static void resetStatic(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected ActivityController<LoginActivity> loginController;

    /** The login screen as Android starts it, once it has the branch's information. */
    protected LoginActivity launch() throws Exception {
        loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginController.get();
        await(() -> AppSession.branchInfo != null);
        return login;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the last toast, whether the app's own toast view or a plain one. */
    protected static String lastToast() {
        if (ShadowToast.getLatestToast() == null)
            return null;
        View view = ShadowToast.getLatestToast().getView();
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
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; )
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()))
                    found[0] = intent;
            return found[0] != null;
        });
        return found[0];
    }

    /** Signs in with the user's name and password, confirming the device with the password when asked. */
    protected MainActivity signIn(String user, String password) throws Exception {
        AppSession.setStartTime(0);
        LoginActivity login = launch();
        type(login, R.id.txtUserName, user);
        type(login, R.id.txtPassword, password);
        click(login, R.id.btnLogin);
        await(() -> AppSession.getStartTime() > 0 || dialogShown(login, R.id.btn_confirm));
        if (AppSession.getStartTime() == 0) {
            EditText confirm = (EditText) dialogView(login).findViewById(R.id.txtPassword);
            confirm.setText(password);
            dialogView(login).findViewById(R.id.btn_confirm).performClick();
            await(() -> AppSession.getStartTime() > 0);
        }
        return follow(login, MainActivity.class);
    }

    /** Signs in and closes the welcome dialog: the main screen, ready for use. */
    protected MainActivity mainScreen(String user, String password) throws Exception {
        MainActivity main = signIn(user, password);
        inDialog(main, R.id.btnDismiss).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps an item of the drawer's grid, by its title. */
    protected static void openDrawerItem(MainActivity main, int title) {
        RecyclerView grid = main.findViewById(R.id.bottom_recycler);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (contains(grid.getChildAt(i), main.getString(title)))
                grid.getChildAt(i).findViewById(R.id.btn_icon).performClick();
    }

    /** The window of the dialog the activity shows on top, or null. */
    protected static View dialogView(FragmentActivity activity) {
        View top = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing())
                top = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
        return top;
    }

    /** The view of the given id in the dialog on top, once it is there. */
    protected static <T extends View> T inDialog(FragmentActivity activity, int id) throws Exception {
        await(() -> dialogView(activity) != null && dialogView(activity).findViewById(id) != null);
        return dialogView(activity).findViewById(id);
    }

    /** Clicks the row of a list (a RecyclerView) that shows the text. */
    protected static void clickRow(View root, int listId, String text) throws Exception {
        RecyclerView list = root.findViewById(listId);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && contains(row.itemView, text)) {
                clickable(row.itemView).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The view itself when it takes clicks, else its first child that does. */
    private static View clickable(View view) {
        if (view.hasOnClickListeners() || !(view instanceof ViewGroup))
            return view;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            if (((ViewGroup) view).getChildAt(i).hasOnClickListeners())
                return ((ViewGroup) view).getChildAt(i);
        return view;
    }

    /** Whether the view or one of its children shows the text. */
    protected static boolean contains(View view, String text) {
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
