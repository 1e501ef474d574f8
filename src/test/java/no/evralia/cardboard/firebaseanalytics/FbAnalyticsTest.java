/*
 * Checks that FbAnalytics writes an event only while the consent stored in
 * FirebaseAnalyticsAgreementStore is YES. The observable effect is the entries that Robolectric's
 * ShadowLog captures under the "FirebaseAnalytics" tag.
 */
package no.evralia.cardboard.firebaseanalytics;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FbAnalyticsTest {

    @Test
    public void eventsAreLoggedOnlyWithConsent() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseAnalyticsAgreementStore store = new FirebaseAnalyticsAgreementStore(context);

        store.save(FirebaseAnalyticsAgreementStore.IS_USING_FIREBASE_ANALYTICS.NO);
        FbAnalytics.logDoStopParking(context, 12.5);
        // With consent set to NO, the stop-parking event leaves no log entry.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());

        store.save(FirebaseAnalyticsAgreementStore.IS_USING_FIREBASE_ANALYTICS.YES);
        FbAnalytics.logDoStopParking(context, 12.5);
        // Exactly one entry after the YES call shows the earlier NO call logged nothing, even
        // counting late entries.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("DoStopParking"));
    }
}
