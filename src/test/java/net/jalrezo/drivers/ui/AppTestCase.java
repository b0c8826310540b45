package net.jalrezo.drivers.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import driversapi.DriversApiServer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import net.jalrezo.drivers.R;
import net.jalrezo.drivers.data.model.Driver;
import net.jalrezo.drivers.managers.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import timber.log.Timber;

/**
 * Runs each test against a fresh stand-in drivers API on loopback, with the app pointed at it, and
 * ends it as a new process would start: no planted trees and no DataManager.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** NetworkManager keeps its first base URL, so each server after the first takes its port. */
    private static int port = 0;
    DriversApiServer server;

    @Before
    public void startServer() throws Exception {
        server = DriversApiServer.start(port, Paths.get("stubs/drivers-api/driversapi/drivers.json"));
        port = server.port();
        System.setProperty("drivers.api.url", "http://localhost:" + port + "/");
    }

    @After
    public void stop() throws Exception {
        stopServer();
        endProcess();
    }

    /** Drops what the app keeps in memory, as the end of its process does. */
    static void endProcess() throws Exception {
        Timber.uprootAll();
        final Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** A driver as an earlier login stored it. */
    static void storeDriver(int id, String email) {
        final Driver driver = new Driver();
        driver.id = id;
        driver.email = email;
        DataManager.getInstance().setDriver(app(), driver);
    }

    static DriversApplication app() {
        return (DriversApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch(Intent intent)
            throws ClassNotFoundException {
        final Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The launcher activity of the manifest. */
    static LoginActivity launchApp() throws ClassNotFoundException {
        return AppTestCase.<LoginActivity>launch(app().getPackageManager()
                .getLaunchIntentForPackage(app().getPackageName())).get();
    }

    /** Logs in through the login screen, as a driver types and taps. */
    static LoginActivity login(String email, String password) throws ClassNotFoundException {
        final LoginActivity login = launchApp();
        ((TextView) login.findViewById(R.id.txtEmail)).setText(email);
        ((TextView) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnContinue).performClick();
        return login;
    }

    /** Runs the main looper until the condition holds, as network answers arrive. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the banner shown on the activity, or null. */
    static String banner(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        final TextView text = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static String waitForBanner(Activity activity) throws InterruptedException {
        waitUntil(() -> banner(activity) != null);
        return banner(activity);
    }

    static void tapBannerAction(Activity activity) {
        activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_action).performClick();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
