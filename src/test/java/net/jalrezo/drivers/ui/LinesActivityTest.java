/*
 * Drives the bus screen after a real login against the local test server. Continue with a bus, a
 * checkpoint and the out-of-service box either updates the server and stores the bus, or, for
 * position 0 ("Sense bus"), stores it without the server. Rejected or unreachable updates show
 * banners. The stored choice is reselected when the screen reopens or restarts.
 */
package net.jalrezo.drivers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import net.jalrezo.drivers.R;
import net.jalrezo.drivers.data.model.Bus;
import net.jalrezo.drivers.managers.DataManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LinesActivityTest extends AppTestCase {

    /** Logs in and opens the bus screen that login starts. */
    private static ActivityController<LinesActivity> openBusScreen() throws Exception {
        // This email and password are the pair the tests log in with. The finished login leaves
        // the bus screen's intent to be launched next.
        final LoginActivity login = login("anna@example.com", "bus-1234");
        waitUntil(login::isFinishing);
        return launch(nextStarted());
    }

    /**
     * Positions are adapter positions: bus position 0 is "Sense bus", so configured buses start at
     * 1. A ticked box means not operational.
     */
    private static void choose(Activity lines, int bus, int checkpoint, boolean notOperational) {
        ((Spinner) lines.findViewById(R.id.spinnerBus)).setSelection(bus);
        ((Spinner) lines.findViewById(R.id.spinnerLines)).setSelection(checkpoint);
        ((CheckBox) lines.findViewById(R.id.checkBox)).setChecked(notOperational);
        lines.findViewById(R.id.btnContinue).performClick();
    }

    private static void assertChoice(Activity lines, int bus, int checkpoint,
            boolean notOperational) {
        assertEquals(bus, ((Spinner) lines.findViewById(R.id.spinnerBus)).getSelectedItemPosition());
        assertEquals(checkpoint,
                ((Spinner) lines.findViewById(R.id.spinnerLines)).getSelectedItemPosition());
        assertEquals(notOperational, ((CheckBox) lines.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void assigningABusUpdatesTheServerStoresItsBusAndOpensTheReader() throws Exception {
        final LinesActivity lines = openBusScreen().get();
        final Spinner buses = lines.findViewById(R.id.spinnerBus);
        // Four entries: "Sense bus" plus the three buses that LoginActivityTest expects in the
        // configuration.
        assertEquals(4, buses.getCount());
        assertEquals("Sense bus", buses.getItemAtPosition(0));
        assertEquals("B-102", buses.getItemAtPosition(2));
        assertEquals("Hospital", ((Spinner) lines.findViewById(R.id.spinnerLines))
                .getItemAtPosition(2));

        // Bus position 2 (B-102) is expected to have id 11, and checkpoint position 2 ("Hospital")
        // id 3. The ticked box arrives as operational false.
        choose(lines, 2, 2, true);
        waitUntil(lines::isFinishing);
        final Bus bus = DataManager.getInstance().getBus();
        assertEquals(Integer.valueOf(11), bus.id);
        assertEquals(Integer.valueOf(3), bus.checkpoint.id);
        assertFalse(bus.operational);
        assertEquals(ReaderActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A bus screen opened again reselects the stored choice.
        assertChoice(launch(lines.getIntent()).get(), 2, 2, true);
    }

    @Test
    public void rejectedOrUnreachableUpdateShowsItsBanner() throws Exception {
        final LinesActivity lines = openBusScreen().get();
        // The bus was removed on the server after the configuration was loaded.
        DataManager.getInstance().getConfiguration().buses.get(0).id = 99;
        // Bus position 1 is buses.get(0), whose id was just set to 99, so the server has no such
        // bus to update.
        choose(lines, 1, 0, false);
        assertEquals(lines.getString(R.string.error_assign), waitForBanner(lines));

        stopServer();
        // A fresh screen, so the first screen's banner cannot satisfy waitForBanner.
        final Activity again = launch(lines.getIntent()).get();
        choose(again, 2, 0, false);
        assertEquals(lines.getString(R.string.error_network), waitForBanner(again));
        assertNull(DataManager.getInstance().getBus());
    }

    @Test
    public void senseBusIsStoredLocallyAndRestoredOnBack() throws Exception {
        final ActivityController<LinesActivity> controller = openBusScreen();
        final LinesActivity lines = controller.get();
        // With the server down, choosing "Sense bus" still stores a bus and opens the reader, so
        // this choice needs no server.
        stopServer();
        choose(lines, 0, 1, false);
        final Bus bus = DataManager.getInstance().getBus();
        assertEquals(Integer.valueOf(0), bus.id);
        assertEquals(Integer.valueOf(2), bus.checkpoint.id);
        assertEquals(ReaderActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Unlike an assigned bus, this one leaves the screen open behind the reader, so Back
        // returns to it.
        assertFalse(lines.isFinishing());

        // Back from the reader, after the spinners were moved.
        controller.pause().stop();
        ((Spinner) lines.findViewById(R.id.spinnerLines)).setSelection(0);
        ((Spinner) lines.findViewById(R.id.spinnerBus)).setSelection(3);
        // The restart puts back bus 0 and checkpoint 1 over the moved spinners, and the box comes
        // back ticked even though choose left it clear.
        controller.restart().resume();
        assertChoice(lines, 0, 1, true);
    }

    @Test
    public void withNoConfigurationTheScreenOpensAndContinueShowsABanner() throws Exception {
        // A process recreated on the bus screen restores the stored bus but no configuration.
        DataManager.getInstance().setBus(app(), new Bus());
        // Launched directly with no login, so DataManager holds a bus but no configuration.
        final LinesActivity lines =
                AppTestCase.<LinesActivity>launch(new Intent(app(), LinesActivity.class)).get();
        lines.findViewById(R.id.btnContinue).performClick();
        // Read with banner rather than waitForBanner, because this error is expected without any
        // network answer.
        assertEquals(lines.getString(R.string.error_configuration), banner(lines));
        assertEquals(View.INVISIBLE, lines.findViewById(R.id.loading).getVisibility());
    }
}
