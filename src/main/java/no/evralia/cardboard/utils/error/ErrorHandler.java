/*
 * Turns exceptions from network calls into dialogs for the user. actionRequired tells a caller
 * whether an error needs more than a message. handleError then sends unauthorized errors to a
 * dialog whose button triggers logout, an outdated-protocol error to an update prompt that cannot
 * be cancelled, and anything else to a plain error dialog with an optional follow-up Action.
 * ErrorMessageResolver supplies the message text for all but the update prompt.
 */
package no.evralia.cardboard.utils.error;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.glt.aquarius_http.exception.OutdatedProtocolVersionException;
import com.glt.aquarius_http.exception.UnauthorizedException;

import no.evralia.cardboard.R;
import no.evralia.cardboard.login.comm.ReAuthException;
import no.evralia.cardboard.utils.Action;
import no.evralia.cardboard.utils.LogoutManager;
import no.evralia.cardboard.utils.messages.DialogFactory;

public class ErrorHandler {
    private final Context context;
    private final ErrorMessageResolver messageResolver;

    public ErrorHandler(Context context) {
        this.context = context;
        messageResolver = new ErrorMessageResolver(context);
    }

    public boolean actionRequired(Exception exception) {
        // Null yields false; otherwise this is true only for the two cases that lead to logout or
        // a forced update.
        return exception != null && (isUnauthorized(exception) || isOutdatedProtocol(exception));
    }

    /**
     * Static so callers can test for an auth failure without building a handler; ReAuthException
     * counts the same as an HTTP unauthorized error.
     */
    public static boolean isUnauthorized(Exception exception) {
        return exception instanceof UnauthorizedException || exception instanceof ReAuthException;
    }

    private boolean isOutdatedProtocol(Exception exception) {
        return exception instanceof OutdatedProtocolVersionException;
    }

    public void handleError(Exception exception) {
        // Same as passing no finish action: the generic error dialog gets a null click listener.
        handleError(exception, null);
    }

    public void handleError(Exception exception, Action finishAction) {
        // A null exception ends in the final branch, since instanceof on null is false.
        if (isUnauthorized(exception)) {
            showUnauthorizedDialog(getErrorMessage(exception));
        } else if (isOutdatedProtocol(exception)) {
            OutdatedProtocolVersionException e = (OutdatedProtocolVersionException) exception;
            showForceUpdateDialog(e.getUpgradeURL());
        } else {
            DialogInterface.OnClickListener clickListener = createErrorDismissListener(finishAction);
            DialogFactory.showErrorDialog(context, getErrorMessage(exception), clickListener);
        }
    }
    private DialogInterface.OnClickListener createErrorDismissListener(final Action finishAction) {
        // Returns null rather than a no-op listener when there is nothing to run after dismissal.
        return finishAction != null ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finishAction.execute();
            }
        } : null;
    }

    private void showUnauthorizedDialog(String errorMessage) {
        DialogFactory.showErrorDialog(context, errorMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout runs on the button click, after the user has read the message.
                LogoutManager.onUnauthorized(context);
            }
        });
    }

    private void showForceUpdateDialog(final String upgradeURL) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.error_forced_update_title)
            .setMessage(R.string.error_forced_update_message)
                .setCancelable(false);
        // With no upgrade URL the button is a plain OK that only dismisses, since there is nowhere
        // to send the user.
        if (!TextUtils.isEmpty(upgradeURL)) {
            builder.setPositiveButton(R.string.error_forced_update_accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openExternalURL(upgradeURL);
                }
            });
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        builder.create().show();
    }

    private void openExternalURL(String url) {
        // Starts whatever activity handles the URL's scheme, normally a browser for an http or
        // https link.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    private String getErrorMessage(Exception exception) {
        return messageResolver.getErrorMessage(exception);
    }
}
