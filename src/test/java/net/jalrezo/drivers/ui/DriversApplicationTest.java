/*
 * Checks app start-up. A session stored before a simulated process end is restored by
 * DriversApplication.onCreate, and the launcher screen then shows a dialog and asks for the
 * camera. It also checks that error and warning messages logged through Timber reach the crash
 * reporting log, while a debug message does not.
 */
package net.jalrezo.drivers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import java.util.List;

import net.jalrezo.drivers.R;
import net.jalrezo.drivers.data.model.Bus;
import net.jalrezo.drivers.data.model.Checkpoint;
import net.jalrezo.drivers.managers.DataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;

public class DriversApplicationTest extends AppTestCase {

    @Test
    public void startRestoresTheSessionChecksPlayServicesAndAsksForTheCamera() throws Exception {
        final Bus bus = new Bus();
        bus.id = 10;
        bus.reference = "B-101";
        bus.checkpoint = new Checkpoint();
        storeDriver(1, "anna@example.com");
        DataManager.getInstance().setBus(app(), bus);
        // Clears the in-memory DataManager and the Timber trees, so anything the next assertions
        // find can only come from the app restoring its stored data.
        endProcess();

        app().onCreate();

        // Exactly one tree: endProcess uprooted them all, so a second plant would give 2.
        assertEquals(1, Timber.treeCount());
        assertEquals("anna@example.com", DataManager.getInstance().getDriver().email);
        assertEquals("B-101", DataManager.getInstance().getBus().reference);

        final LoginActivity login = launchApp();
        final Dialog playServices = ShadowDialog.getLatestDialog();
        assertTrue(playServices.isShowing());
        final ShadowActivity.PermissionsRequest request =
                shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Feeds back a granted camera result by hand, because Robolectric records the permission
        // request without answering it.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(login.getString(R.string.camera_permission_accepted), waitForBanner(login));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.txtMessage).getVisibility());
        // The restored session is refreshed and opens the reader.
        waitUntil(login::isFinishing);
    }

    @Test
    public void infoAndAboveReachCrashReportingAndDebugDoesNot() {
        final Exception failure = new IllegalStateException("no answer");
        Timber.tag("Login").e(failure);
        Timber.tag("Lines").w("slow answer");
        Timber.d("dropped");

        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseCrashlytics");
        // The error and the warning each write four lines (priority, tag, message, then the
        // recorded exception) through the FirebaseCrashlytics class here, and the debug call
        // writes none: 2 × 4 = 8.
        assertEquals(8, logs.size());
        assertEquals("priority=" + Log.ERROR, logs.get(0).msg);
        assertEquals("tag=Login", logs.get(1).msg);
        assertTrue(logs.get(2).msg.startsWith("message=java.lang.IllegalStateException: no answer"));
        assertEquals(failure, logs.get(3).throwable);
        assertEquals("priority=" + Log.WARN, logs.get(4).msg);
        assertEquals("message=slow answer", logs.get(6).msg);
        // The warning was given no exception, yet one carrying its message is recorded, distinct
        // from the error's exception.
        assertEquals("slow answer", logs.get(7).throwable.getMessage());
        assertNotEquals(failure, logs.get(7).throwable);
    }
}
