/*
 * Runs RegisterActivity against the stub ParkoServer after an SMS code login and checks where
 * registration leads. The login goes through LoginFacade using the server's own SMS code. The
 * activity then builds its form, takes an email in its first field and submits. Outcomes are read
 * from the next started activity, the server account and local account storage.
 */
package no.evralia.cardboard.register;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import no.evralia.cardboard.R;
import no.evralia.cardboard.StubServer;
import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.input.field.InputFieldLayout;
import no.evralia.cardboard.login.LoginActivity;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.login.comm.LoginFacade;
import no.evralia.cardboard.login.services.register.RegisterServiceStore;
import no.evralia.cardboard.main.MainActivity;
import parkoserver.ParkoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ParkoServer server;

    @Before
    public void setUp() {
        server = StubServer.get();
        // AsyncTasks run inline on the calling thread, so the network work behind each step is
        // done before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void registersWithTheServersFormAndOpensMain() throws Exception {
        verify("4790000201");

        RegisterActivity activity = submitForm();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Registration sets the active service both on the server account and in local storage,
        // and clears the stored register service.
        assertEquals("bluepark", server.account("4790000201").activeServiceId);
        assertEquals("bluepark", new AccountPersistor(context).getActiveServiceId());
        assertNull(new RegisterServiceStore(context).get());
    }

    @Test
    public void anAlreadyRegisteredAccountGoesBackToLogin() throws Exception {
        // Logging the number in beforehand makes the account already registered by the time the
        // form is submitted.
        TestAccounts.logIn("4790000202");
        verify("4790000202");

        RegisterActivity activity = submitForm();
        // Two dialogs are confirmed in turn before the app returns to login with the token
        // cleared.
        clickOk();
        clickOk();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new AccountPersistor(context).hasToken());
    }

    private void verify(String phoneNumber) throws Exception {
        LoginFacade loginFacade = new LoginFacade(context);
        loginFacade.requestValidationCode(phoneNumber);
        // Completes the login with the code the stub server sent to that number.
        loginFacade.verifyValidationCode(phoneNumber, server.smsCode(phoneNumber));
    }

    private RegisterActivity submitForm() {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        // Idling lets the form fields arrive before the first one is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup fields = (ViewGroup) activity.findViewById(R.id.input_form_simple_input_container);
        ((InputFieldLayout) fields.getChildAt(0)).setText("driver@example.com");
        activity.findViewById(R.id.input_form_submit_button).performClick();
        // Idled again so that the submit result, a started activity or a dialog, is in place
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
