/*
 * Sets a toolbar's elevation from the toolbar_elevation dimension, going through ViewCompat rather
 * than the platform call.
 */
package no.evralia.cardboard.utils;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;

import no.evralia.cardboard.R;

public class ToolbarManager {
    public static void setDefaultElevation(Toolbar toolbar) {
        ViewCompat.setElevation(toolbar, toolbar.getResources().getDimension(R.dimen.toolbar_elevation));
    }
}
