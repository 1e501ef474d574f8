/*
 * Hides the on-screen keyboard by asking the input method manager to close input for the window
 * that holds the activity's focused view.
 */
package no.evralia.cardboard.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardManager {
    public static void hideSoftKeyboard(Activity activity) {
        // With a null activity or no focused view there is no window token to close input for, so
        // nothing happens.
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
