/*
 * Persists the user's analytics consent as an int in a private SharedPreferences file and converts
 * it to and from a three-state enum. A missing or unrecognised value reads back as UNDECIDED.
 */
package no.evralia.cardboard.firebaseanalytics;

import android.content.Context;
import android.content.SharedPreferences;

public class FirebaseAnalyticsAgreementStore {
    private static final String FILE_NAME = "FirebaseAnalyticsAgreementStore";
    private static final String KEY_FIREBASE_ANALYTICS_AGREEMENT = "FIREBASE_ANALYTICS_AGREEMENT";
    /**
     * Opened in the constructor; callers create a fresh store for each read or write.
     */
    private SharedPreferences sharedPreferences;

    public FirebaseAnalyticsAgreementStore(Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences hold the new value at
     * once.
     */
    public void save(IS_USING_FIREBASE_ANALYTICS loggingAccepted) {
        sharedPreferences.edit().putInt(KEY_FIREBASE_ANALYTICS_AGREEMENT, IS_USING_FIREBASE_ANALYTICS.getIntFromEnum(loggingAccepted)).apply();
    }

    public IS_USING_FIREBASE_ANALYTICS get() {
        // A missing key defaults to UNDECIDED's code, 2, so a fresh install reads as undecided.
        int isUsingFirebaseAnalytics = sharedPreferences.getInt(KEY_FIREBASE_ANALYTICS_AGREEMENT, IS_USING_FIREBASE_ANALYTICS.getIntFromEnum(IS_USING_FIREBASE_ANALYTICS.UNDECIDED));
        return IS_USING_FIREBASE_ANALYTICS.getEnumFromInt(isUsingFirebaseAnalytics);
    }

    public enum IS_USING_FIREBASE_ANALYTICS {
        UNDECIDED, YES, NO;

        public static int getIntFromEnum(IS_USING_FIREBASE_ANALYTICS myEnum) {
            // Mapping: YES to 1, NO to 0, and UNDECIDED keeps the default 2.
            int result = 2;
            switch (myEnum) {
                case YES:
                    result = 1;
                    break;
                case NO:
                    result = 0;
                    break;
            }
            return result;
        }

        public static IS_USING_FIREBASE_ANALYTICS getEnumFromInt(int myInt) {
            // Reverse mapping; any int other than 0 or 1, such as 2 or 7, reads as UNDECIDED,
            // which brings the consent dialog back.
            IS_USING_FIREBASE_ANALYTICS result = UNDECIDED;
            switch (myInt) {
                case 0:
                    result = NO;
                    break;
                case 1:
                    result = YES;
                    break;
            }
            return result;
        }
    }
}
