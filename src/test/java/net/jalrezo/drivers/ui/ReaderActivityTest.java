/*
 * Checks that the reader shows the stored bus. Logout must then clear the driver both in memory
 * and in storage, and land on an empty, enabled login form in a cleared task.
 */
package net.jalrezo.drivers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.jalrezo.drivers.R;
import net.jalrezo.drivers.data.model.Bus;
import net.jalrezo.drivers.data.model.Checkpoint;
import net.jalrezo.drivers.managers.DataManager;

import org.junit.Test;

public class ReaderActivityTest extends AppTestCase {

    @Test
    public void readerShowsTheStoredBusAndLogoutLeavesAnEmptyLogin() throws Exception {
        storeDriver(1, "anna@example.com");
        final Bus bus = new Bus();
        bus.reference = "B-101";
        bus.checkpoint = new Checkpoint();
        bus.checkpoint.name = "Estació Nord";
        DataManager.getInstance().setBus(app(), bus);

        // start is called with the application context; the intent it records is then launched as
        // the system would.
        ReaderActivity.start(app());
        final ReaderActivity reader = AppTestCase.<ReaderActivity>launch(nextStarted()).get();
        assertEquals("B-101", ((TextView) reader.findViewById(R.id.txtBus)).getText().toString());
        assertEquals("Estació Nord",
                ((TextView) reader.findViewById(R.id.txtCheckpoint)).getText().toString());

        reader.findViewById(R.id.btnLogout).performClick();
        assertNull(DataManager.getInstance().getDriver());
        final Intent next = nextStarted();
        // With CLEAR_TASK set, Back cannot return to the reader after logout.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        final LoginActivity login = AppTestCase.<LoginActivity>launch(next).get();
        assertTrue(login.findViewById(R.id.txtEmail).isEnabled());
        assertEquals("", ((TextView) login.findViewById(R.id.txtEmail)).getText().toString());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.loading).getVisibility());

        // Nor does a new start of the app find the driver.
        endProcess();
        // After a simulated process end, onCreate restores from storage, so a null driver shows
        // that logout also cleared the stored one.
        app().onCreate();
        assertNull(DataManager.getInstance().getDriver());
    }
}
