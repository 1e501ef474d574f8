/*
 * Builds a PushFacade on the application context, so it never holds a shorter-lived Activity.
 */
package no.evralia.cardboard.push.register;

import android.content.Context;

public class PushFacadeFactory {

    public static PushFacade create(Context context) {
        return new PushFacade(context.getApplicationContext());
    }
}
