/*
 * Checks how StartupActivity picks its first screen from stored state. Each launch() builds a
 * fresh StartupActivity and reports the class of the next activity it started. The single test
 * adds state one step at a time: a saved registration service, then a token, then an active
 * service id. Each assertion therefore depends on what the earlier steps left in storage.
 */
package no.evralia.cardboard;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.evralia.cardboard.login.LoginActivity;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.login.services.register.RegisterService;
import no.evralia.cardboard.login.services.register.RegisterServiceStore;
import no.evralia.cardboard.main.MainActivity;
import no.evralia.cardboard.register.RegisterActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AccountPersistor account = new AccountPersistor(context);

    @Test
    public void routesByTheStoredAccount() {
        // With nothing stored yet, the route is the login screen.
        assertEquals(LoginActivity.class.getName(), launch());

        RegisterService registerService = new RegisterService();
        registerService.parkingServiceId = "bluepark";
        new RegisterServiceStore(context).save(registerService);
        // A saved registration service alone does not change the route, because the check for a
        // token comes first.
        assertEquals("no token: log in first", LoginActivity.class.getName(), launch());

        account.setToken("token");
        // A token without an active service id sends the user to registration.
        assertEquals(RegisterActivity.class.getName(), launch());

        account.setActiveServiceId("bluepark");
        // With both a token and an active service id, the route is the main screen.
        assertEquals(MainActivity.class.getName(), launch());
    }

    /**
     * Only onCreate runs, so any routing must happen there. If nothing was started,
     * getNextStartedActivity returns null and the chain throws a NullPointerException.
     */
    private String launch() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).create().get();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
