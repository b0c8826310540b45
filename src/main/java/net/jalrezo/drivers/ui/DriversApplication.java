/*
 * Sets up process-wide logging that forwards info and higher entries to Crashlytics, then restores
 * the stored driver and bus so activities started afterwards find them in DataManager.
 */
package net.jalrezo.drivers.ui;

import android.app.Application;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.jalrezo.drivers.managers.DataManager;

import timber.log.Timber;

public class DriversApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.plant(new CrashReportingTree());

        DataManager.getInstance().retrieveData(this);
    }

    /**
     * A tree which logs important information for crash reporting.
     */
    private static class CrashReportingTree extends Timber.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Verbose and debug entries are dropped; everything from info up is reported.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }

            // Custom keys are overwritten on each call, so they describe the latest entry.
            FirebaseCrashlytics.getInstance().setCustomKey("priority", priority);
            FirebaseCrashlytics.getInstance().setCustomKey("tag", tag);
            FirebaseCrashlytics.getInstance().setCustomKey("message", message);

            if (t == null) {
                // Without a throwable, the message is wrapped in a new Exception so it is still
                // recorded as a non-fatal.
                FirebaseCrashlytics.getInstance().recordException(new Exception(message));
            } else {
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        }
    }
}
