package no.evralia.cardboard.db;

import android.content.Context;

/**
 * Opens the app's database once, at application start, and hands out its session.
 */
public final class GreenDaoSessionProvider {

    private static DaoSession session;

    private GreenDaoSessionProvider() {
    }

    public static void initialize(Context context, String dbName) {
        ParkoOpenHelper helper = new ParkoOpenHelper(context, dbName, null);
        session = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    /** Null until initialize has run. */
    public static DaoSession getSession() {
        return session;
    }
}
