/*
 * Hides the soft keyboard for a list of fields and shows long Snackbar banners tinted by outcome.
 * Each banner can carry an optional action button, such as a retry.
 */
package net.jalrezo.drivers.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import net.jalrezo.drivers.R;

/**
 * Keyboard and banner helpers shared by the screens.
 */
public final class PCTUtils {

    private PCTUtils() {

    }

    /**
     * Asks the input method manager once per field, using each field's window token; an empty list
     * hides nothing.
     */
    public static void dismissKeyboard(Activity activity, List<EditText> fields) {
        final InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (EditText field : fields) {
            inputMethodManager.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
    }

    /**
     * Failure and success banners differ only in the colour resource they pass to showBanner.
     */
    public static void showFailureBanner(Activity activity, View container, String message,
            View.OnClickListener action, String actionText) {
        showBanner(activity, container, message, action, actionText, R.color.banner_failure);
    }

    public static void showSuccessBanner(Activity activity, View container, String message,
            View.OnClickListener action, String actionText) {
        showBanner(activity, container, message, action, actionText, R.color.banner_success);
    }

    /**
     * The action, such as Retry, is shown only when one is given.
     */
    private static void showBanner(Activity activity, View container, String message,
            View.OnClickListener action, String actionText, int color) {
        // ContextCompat resolves the colour id through the activity before it becomes the
        // background tint; Snackbar attaches to a parent it finds from container.
        final Snackbar snackbar = Snackbar.make(container, message, Snackbar.LENGTH_LONG)
                .setBackgroundTint(ContextCompat.getColor(activity, color));
        // With a null action the banner has no button, and actionText is ignored.
        if (action != null) {
            snackbar.setAction(actionText, action);
        }
        snackbar.show();
    }
}
