package no.evralia.cardboard.login;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import no.evralia.cardboard.R;
import no.evralia.cardboard.StubServer;
import no.evralia.cardboard.input.field.InputFieldLayout;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.login.services.register.RegisterServiceStore;
import no.evralia.cardboard.register.RegisterActivity;
import no.evralia.cardboard.view.BorderlessProgressButton;
import parkoserver.ParkoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ParkoServer server;
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = StubServer.get();
        // AsyncTasks now run on the calling thread, so their requests finish inside the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(LoginActivity.class);
        // Drains the looper so the activity's first fragment is in place before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logsInWithTheSmsCodeAndOpensRegistration() {
        // The server issues a code for this number, which smsCode reads back below.
        submit(R.id.login_phone_number_input_layout, "4790000101", R.id.login_submit_phone_number);
        // After the code request, the container holds the code verification fragment.
        assertTrue(fragment() instanceof VerifyCodeFragment);

        submit(R.id.login_verify_code_input_layout, server.smsCode("4790000101"), R.id.login_submit_code);

        // A new number has no active service, so a successful login opens registration and
        // finishes the login screen.
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        AccountPersistor account = new AccountPersistor(activity);
        assertTrue(account.hasToken() && account.canReAuthenticate() && !account.hasActiveServiceId());
        // The registration service and the client services from the verify reply are stored for
        // the next screens.
        assertNotNull(new RegisterServiceStore(activity).get());
        assertNotNull(new ClientServicesStore(activity).getZonesService());
    }

    @Test
    public void refusesEmptyInputAndAWrongCode() {
        // An empty phone number shows an error and leaves the request fragment in place.
        InputFieldLayout phone = submit(R.id.login_phone_number_input_layout, "", R.id.login_submit_phone_number);
        assertNotNull(error(phone));
        assertTrue(fragment() instanceof RequestCodeFragment);

        submit(R.id.login_phone_number_input_layout, "4790000102", R.id.login_submit_phone_number);
        InputFieldLayout code = submit(R.id.login_verify_code_input_layout, "", R.id.login_submit_code);
        assertNotNull(error(code));
        // Runs the field's editor action after the error. Nothing is asserted, so the call only
        // has to run without throwing.
        code.getEditText().onEditorAction(EditorInfo.IME_ACTION_NEXT);

        // Appending a digit makes the submitted code differ from the issued one.
        submit(R.id.login_verify_code_input_layout, server.smsCode("4790000102") + "1", R.id.login_submit_code);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertEquals(activity.getString(R.string.error_invalid_single_use_code),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // A refused code starts no screen and stores no token.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new AccountPersistor(activity).hasToken());

        ((BorderlessProgressButton) activity.findViewById(R.id.login_request_code)).callOnClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment() instanceof RequestCodeFragment);
        // Going back with the request-code button shows the request fragment again with the
        // earlier number still filled in.
        assertEquals("4790000102", ((InputFieldLayout) activity.findViewById(R.id.login_phone_number_input_layout)).getValue());
    }

    /**
     * Returns the field so a test can check its error afterwards.
     */
    private InputFieldLayout submit(int fieldId, String text, int buttonId) {
        InputFieldLayout field = (InputFieldLayout) activity.findViewById(fieldId);
        field.setText(text);
        ((BorderlessProgressButton) activity.findViewById(buttonId)).callOnClick();
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    private CharSequence error(InputFieldLayout field) {
        return ((TextInputLayout) field.findViewById(R.id.input_field_layout)).getError();
    }

    private Fragment fragment() {
        return activity.getFragmentManager().findFragmentById(R.id.login_fragment_container);
    }
}
