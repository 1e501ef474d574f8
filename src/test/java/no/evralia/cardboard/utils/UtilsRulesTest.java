package no.evralia.cardboard.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.utils.date.DurationHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void durationsCountWholeDaysAndExactHours() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(2026, Calendar.MARCH, 2, 0, 0, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        Date start = midnight.getTime();
        Date twoDaysLater = new Date(start.getTime() + TimeUnit.DAYS.toMillis(2));

        assertTrue(DurationHelper.isMidnight(start));
        assertFalse(DurationHelper.isMidnight(new Date(start.getTime() + 1)));
        assertTrue(DurationHelper.isExactNumberOfDaysBetween(twoDaysLater, start, 2));
        assertFalse(DurationHelper.isExactNumberOfDaysBetween(start, new Date(twoDaysLater.getTime() + 1), 2));
        assertEquals(1, DurationHelper.getDaysBetween(start, new Date(twoDaysLater.getTime() - 1)));
        assertEquals(new Date(start.getTime() + TimeUnit.DAYS.toMillis(1)), DurationHelper.getDayBefore(twoDaysLater));
    }

    @Test
    public void navigationStartsTheOnlyInstalledNavigationApp() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PackageManager packageManager = activity.getPackageManager();
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        shadowOf(packageManager).addActivityIfNotPresent(maps);
        shadowOf(packageManager).addIntentFilterForActivity(maps, filter);

        assertTrue(NavigationManager.isNavigationEnabled(activity));
        NavigationManager.startNavigation(activity, 59.91, 10.75);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("google.navigation:q=59.91,10.75", started.getDataString());
        assertEquals("com.google.android.apps.maps", started.getPackage());
    }
}
