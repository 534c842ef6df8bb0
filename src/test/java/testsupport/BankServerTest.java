package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eshqabad.mobilebank.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import app.client.WebServiceUrls;
import bankserver.BankServer;

/** Runs the test against the replacement bank server, started where R.string.url points and reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class BankServerTest {
    /**
     * Static so one server serves every test of a class; stopServer clears it after the class.
     */
    protected static BankServer server;

    @Before
    public void startServer() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.url);
        // Started only on the first test of a class. Later tests reuse it, and reset() restores
        // the data file's state so no test sees another's changes.
        if (server == null)
            server = BankServer.start(url);
        server.reset();
        // The app's client must call the same base URL the server was started on.
        WebServiceUrls.setBaseUrl(url);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null)
            server.stop();
        // Cleared so the next test class starts a fresh server instead of using a stopped one.
        server = null;
    }

    /** Posts a request to the server as the app does, and returns its answer (to check what the server now holds). */
    protected static String post(String name, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://" + RuntimeEnvironment.getApplication().getString(R.string.url) + name).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // With the "\A" delimiter, next() returns the whole body at once. An empty body throws
            // NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Lets the requests still running finish and their answers arrive (for screens that reload more than once). */
    public static void settle() throws Exception {
        // Ten rounds of 50 ms give background requests about half a second. The last idle runs
        // callbacks posted during the final sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the server's answer came and was shown). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds with a failed assertion instead of hanging the build.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
