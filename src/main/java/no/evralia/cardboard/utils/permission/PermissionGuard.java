package no.evralia.cardboard.utils.permission;

import no.evralia.cardboard.utils.ParkoLog;

/**
 * Runs a PermittedAction; a missing permission is logged instead of crashing the app.
 */
public class PermissionGuard {
    private static final ParkoLog logger = new ParkoLog();

    public static void safeExecute(PermittedAction action) {
        try {
            action.execute();
        } catch (SecurityException e) {
            logger.w("Permission missing: " + e.getMessage());
        }
    }
}
