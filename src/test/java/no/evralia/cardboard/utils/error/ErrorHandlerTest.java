/*
 * Robolectric tests that drive ErrorHandler against a bare Activity. Each test passes a library
 * exception to handleError, takes the newest dialog, presses its positive button, and idles the
 * main looper so posted work runs. Only then does it check the effect. An unauthorized error must
 * clear the stored token and push token and start LoginActivity. An outdated protocol must give a
 * dialog that cannot be cancelled and that opens the upgrade URL. A service error must show its
 * mapped message and run the given finish action.
 */
package no.evralia.cardboard.utils.error;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.glt.aquarius_http.exception.OutdatedProtocolVersionException;
import com.glt.aquarius_http.exception.ServiceErrorException;
import com.glt.aquarius_http.exception.UnauthorizedException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import no.evralia.cardboard.R;
import no.evralia.cardboard.login.LoginActivity;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.push.register.PushTokenStore;
import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.utils.Action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {
    private Activity activity;
    private ErrorHandler errorHandler;

    @Before
    public void setUp() {
        // setupActivity takes the Activity through create, start and resume, so the handler has a
        // live window to show dialogs on.
        activity = Robolectric.setupActivity(Activity.class);
        errorHandler = new ErrorHandler(activity);
    }

    @Test
    public void unauthorizedLogsOutWhenTheDialogCloses() {
        // Both stores are filled first so the test can prove that closing the dialog erased them.
        new AccountPersistor(activity).setToken("token");
        new PushTokenStore(activity).save("push-token");
        errorHandler.handleError(new UnauthorizedException("401"));

        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.error_unauthorized), message(dialog));
        click(dialog);

        assertFalse(new AccountPersistor(activity).hasToken());
        assertNull(new PushTokenStore(activity).get());
        Intent login = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void outdatedProtocolForcesTheUpdateDialog() {
        errorHandler.handleError(new OutdatedProtocolVersionException("https://upgrade.example/parko"));

        // This dialog is read as the platform android.app.AlertDialog through ShadowAlertDialog,
        // while the other tests cast theirs to the support AlertDialog.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Because the dialog is not cancelable, neither back nor a tap outside can dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();

        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertEquals("https://upgrade.example/parko", upgrade.getDataString());
    }

    @Test
    public void otherErrorsShowTheirMessageAndRunTheFinishAction() {
        // A one-element array lets the anonymous Action set the flag, since a captured local must
        // be final.
        final boolean[] finished = {false};
        ServiceErrorException serviceError = new ServiceErrorException(TErrorCode.INSUFFICIENT_FUNDS_ERROR);
        errorHandler.handleError(serviceError, new Action() {
            @Override
            public void execute() {
                finished[0] = true;
            }
        });
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.error_insufficient_funds), message(dialog));
        click(dialog);
        assertTrue(finished[0]);
        // An unauthorized error reports that action is required, while a service error does not.
        assertFalse(errorHandler.actionRequired(serviceError));
        assertTrue(errorHandler.actionRequired(new UnauthorizedException("401")));
    }

    /**
     * Casts the newest Robolectric dialog to the support AlertDialog, which throws
     * ClassCastException if that dialog is of another type.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the test checks its
        // effects.
        shadowOf(activity.getMainLooper()).idle();
    }
}
