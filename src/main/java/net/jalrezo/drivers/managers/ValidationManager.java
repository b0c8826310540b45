/*
 * Static string checks: validateEmptyString returns true when the text is empty after trimming,
 * and it needs a non-null argument because it calls trim.
 */
package net.jalrezo.drivers.managers;

import android.text.TextUtils;

/**
 * Contains useful strings operations.
 */
public final class ValidationManager {
    private static final String TAG = ValidationManager.class.getSimpleName();

    private ValidationManager() {

    }

    public static Boolean validateEmptyString(final String string) {
        return TextUtils.isEmpty(string.trim());
    }
}
