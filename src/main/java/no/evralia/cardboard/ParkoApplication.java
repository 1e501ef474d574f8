/*
 * Application subclass that, at process start, stores itself in a static field and then sets up
 * the database session and crash reporting, so other code can get an application context through
 * getContext.
 */
package no.evralia.cardboard;

import android.app.Application;
import android.content.Context;

import no.evralia.cardboard.db.GreenDaoSessionProvider;
import no.evralia.cardboard.utils.CritterHelper;

public class ParkoApplication extends Application {
    private static Application INSTANCE;
    private static final String DB_NAME = "parko.db";

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;

        initDatabase();
        initCrittercism();
    }

    private void initDatabase() {
        GreenDaoSessionProvider.initialize(this, DB_NAME);
    }

    private void initCrittercism() {
        CritterHelper.init(getApplicationContext());
    }

    /**
     * Valid only after onCreate has run; before that INSTANCE is null and this call throws.
     */
    public static Context getContext() {
        return INSTANCE.getApplicationContext();
    }
}
