package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import testsupport.AppTest;

/**
 * The README's start: the replacement bank server, then the app as Android starts it (MobileBankApp, then the launcher
 * LoginActivity) under Robolectric, on AppTest's drawn 360x640dp screen. It signs in as ali and writes each screen as
 * target/start-*.png with its texts.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        show(launch(), "login");
        show(signIn("ali", "1234"), "main");
    }

    private static void show(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view, so the screen must already be
        // measured; a zero size cannot make a bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File("target", "start-" + name + ".txt")), StandardCharsets.UTF_8)) {
            writeTexts(screen, out);
        }
    }

    private static void writeTexts(View view, Writer out) throws Exception {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are left out, so the file lists only what is shown.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.write(((TextView) view).getText() + "\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                writeTexts(((ViewGroup) view).getChildAt(i), out);
    }
}
