/*
 * Tests the login screen. Blank fields are rejected before anything is sent. Valid credentials
 * store the driver, load the configuration and open the bus screen. A driver left from an earlier
 * session is refreshed from the server and sent to the reader, or else shown an inactive or
 * configuration banner. When the server is unreachable, a retry action loads the configuration
 * once the server is back.
 */
package net.jalrezo.drivers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import net.jalrezo.drivers.R;
import net.jalrezo.drivers.data.model.Bus;
import net.jalrezo.drivers.managers.DataManager;

import org.junit.Test;

public class LoginActivityTest extends AppTestCase {

    private static int visibility(LoginActivity login, int id) {
        return login.findViewById(id).getVisibility();
    }

    @Test
    public void emptyOrBlankFieldsShowEmptyFieldAndSendNothing() throws Exception {
        // A single space counts as empty, so both error labels show and loading never starts.
        LoginActivity login = login(" ", "");
        assertEquals(View.VISIBLE, visibility(login, R.id.txtErrorEmail));
        assertEquals(View.VISIBLE, visibility(login, R.id.txtErrorPassword));
        assertEquals(login.getString(R.string.empty_field),
                ((TextView) login.findViewById(R.id.txtErrorPassword)).getText().toString());
        assertEquals(View.INVISIBLE, visibility(login, R.id.loading));

        login = login("anna@example.com", "  ");
        // A valid email hides its error label with GONE, not INVISIBLE.
        assertEquals(View.GONE, visibility(login, R.id.txtErrorEmail));
        assertEquals(View.VISIBLE, visibility(login, R.id.txtErrorPassword));
        assertEquals(View.INVISIBLE, visibility(login, R.id.loading));
        assertNull(DataManager.getInstance().getDriver());
    }

    @Test
    public void loginStoresTheDriverLoadsTheConfigurationAndOpensTheBusScreen() throws Exception {
        final LoginActivity login = login("anna@example.com", "bus-1234");
        // Loading is visible right after the click, before any answer, because waitUntil has not
        // yet run the main looper.
        assertEquals(View.VISIBLE, visibility(login, R.id.loading));
        waitUntil(login::isFinishing);

        assertEquals(Integer.valueOf(1), DataManager.getInstance().getDriver().id);
        assertEquals(3, DataManager.getInstance().getConfiguration().buses.size());
        assertEquals(LinesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginRejectedOrUnreachableShowsItsBanner() throws Exception {
        // A wrong password gives the user-not-exist banner, because the server refuses the login.
        LoginActivity login = login("anna@example.com", "wrong");
        assertEquals(login.getString(R.string.error_user_not_exist), waitForBanner(login));

        // With the server stopped, the same valid login becomes a network failure and shows a
        // different banner.
        stopServer();
        login = login("anna@example.com", "bus-1234");
        assertEquals(login.getString(R.string.error_network), waitForBanner(login));
        assertNull(DataManager.getInstance().getDriver());
    }

    @Test
    public void storedDriverIsRefreshedAndItsStoredBusOpensTheReader() throws Exception {
        // Stored with an old email; the refresh is expected to replace it with the server's record
        // for id 1.
        storeDriver(1, "stored@example.com");
        final Bus bus = new Bus();
        bus.id = 11;
        DataManager.getInstance().setBus(app(), bus);

        final LoginActivity login = launchApp();
        // While the stored driver is being refreshed, the form is locked and shows the stored
        // email.
        assertFalse(login.findViewById(R.id.btnContinue).isEnabled());
        assertEquals("stored@example.com",
                ((TextView) login.findViewById(R.id.txtEmail)).getText().toString());
        waitUntil(login::isFinishing);

        assertEquals("anna@example.com", DataManager.getInstance().getDriver().email);
        // The stored bus held only id 11, so its reference B-102 must have come from the server.
        assertEquals("B-102", DataManager.getInstance().getBus().reference);
        assertEquals(ReaderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void storedDriverThatIsInactiveOrUnknownShowsItsBanner() throws Exception {
        // Id 2 is expected to be inactive on the server, and the refreshed record replaces the
        // stored one, hence active is false.
        storeDriver(2, "stored@example.com");
        LoginActivity login = launchApp();
        assertEquals(login.getString(R.string.error_inactive), waitForBanner(login));
        assertFalse(DataManager.getInstance().getDriver().active);

        // An id the server does not have gives the configuration banner, and the screen stays
        // open.
        storeDriver(99, "stored@example.com");
        login = launchApp();
        assertEquals(login.getString(R.string.error_configuration), waitForBanner(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void unreachableRefreshUnlocksTheFormAndRetryLoadsTheConfiguration() throws Exception {
        storeDriver(1, "stored@example.com");
        // The server stops before launch, so the refresh fails and the form is unlocked for a
        // manual login.
        stopServer();
        final LoginActivity login = launchApp();
        assertEquals(login.getString(R.string.error_configuration), waitForBanner(login));
        assertTrue(login.findViewById(R.id.btnContinue).isEnabled());

        // startServer reuses the saved port, so the retry reaches the base URL that NetworkManager
        // kept from the first test.
        startServer();
        tapBannerAction(login);
        waitUntil(login::isFinishing);
        assertEquals(3, DataManager.getInstance().getConfiguration().buses.size());
        assertEquals(LinesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unreachableConfigurationOffersRetry() throws Exception {
        final LoginActivity login = launchApp();
        stopServer();
        // Called directly, with no stored driver and the server down, to reach the configuration
        // failure path.
        login.retrieveConfiguration();
        assertEquals(login.getString(R.string.error_configuration), waitForBanner(login));
        assertEquals(login.getString(R.string.snack_retry), ((TextView) login.getWindow()
                .getDecorView().findViewById(com.google.android.material.R.id.snackbar_action))
                .getText().toString());

        startServer();
        tapBannerAction(login);
        waitUntil(login::isFinishing);
        assertEquals(LinesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
