/*
 * Holds session state for the whole process as a lazily created singleton. The driver and the
 * selected bus are kept in memory and mirrored to private SharedPreferences as Gson JSON, while
 * the configuration lives only in memory. retrieveData reloads both stored values and is called
 * from the application's onCreate. setDriver and setBus both update the field and write it
 * through, and logout removes the stored driver synchronously.
 */
package net.jalrezo.drivers.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import net.jalrezo.drivers.data.model.Bus;
import net.jalrezo.drivers.data.model.Checkpoint;
import net.jalrezo.drivers.data.model.Configuration;
import net.jalrezo.drivers.data.model.Driver;

public class DataManager {
    private static final String PREFERENCES = "net.jalrezo.drivers:Preferences";
    private static final String PREFERENCES_DRIVER = "net.jalrezo.drivers:" + Driver.class.getSimpleName();
    /**
     * Bus JSON is stored under a key built from the Checkpoint class name; changing the key would
     * strand bus data already stored under it.
     */
    private static final String PREFERENCES_BUS = "net.jalrezo.drivers:" + Checkpoint.class.getSimpleName();
    private static DataManager instance = null;
    private final Gson gson;
    private Driver driver;
    private Bus bus = null;
    private Configuration configuration = null;

    private DataManager() {
        gson = new Gson();
    }

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Context context, Driver driver) {
        this.driver = driver;
        storeDriver(context);
    }

    public Bus getBus() {
        return bus;
    }

    public void setBus(Context context, Bus bus) {
        this.bus = bus;
        storeBus(context);
    }

    private void storeDriver(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(PREFERENCES_DRIVER, gson.toJson(driver));
        // apply returns at once and reports no result; the in-memory field already holds the new
        // value.
        editor.apply();
    }

    private void retrieveUser(Context context) {
        SharedPreferences sharedPref =
                context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPref.contains(PREFERENCES_DRIVER)) {
            String gotPreference = sharedPref.getString(PREFERENCES_DRIVER, null);
            if (gotPreference != null) {
                // A stored null driver is the JSON text null, which parses back to null.
                driver = gson.fromJson(gotPreference, Driver.class);
            }
        }
    }

    public void retrieveData(Context context) {
        retrieveUser(context);
        retrieveBus(context);
    }

    private void storeBus(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(PREFERENCES_BUS, gson.toJson(bus));
        editor.apply();
    }

    private void retrieveBus(Context context) {
        SharedPreferences sharedPref =
                context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPref.contains(PREFERENCES_BUS)) {
            String gotPreference = sharedPref.getString(PREFERENCES_BUS, null);
            if (gotPreference != null) {
                Bus bus = gson.fromJson(gotPreference, Bus.class);
                if (bus != null) {
                    // Goes through setBus, so the same JSON is written back to preferences; a
                    // stored null bus parses to null and is skipped.
                    setBus(context, bus);
                }
            }
        }
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Not persisted, so it must be loaded again after each process start.
     */
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void logout(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.remove(PREFERENCES_DRIVER);
        // commit writes synchronously and returns success, and memory is cleared only then. The
        // stored bus key is left in place.
        if (editor.commit()) {
            this.driver = null;
            this.bus = null;
        }
    }
}
