/*
 * Helpers that set an ActionBar's title and up button, doing nothing when the bar is null.
 */
package no.evralia.cardboard.utils;

import android.support.v7.app.ActionBar;

public class ActionBarManager {
    public static void configure(ActionBar actionBar, String title, boolean showHomeAsUp) {
        if (actionBar != null) {
            // Up display and the home button are switched together, so the icon shows and
            // responds, or neither happens.
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
            actionBar.setHomeButtonEnabled(showHomeAsUp);
            setTitle(actionBar, title);
        }
    }

    public static void setTitle(ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
