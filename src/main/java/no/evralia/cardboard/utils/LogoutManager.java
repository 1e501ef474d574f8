package no.evralia.cardboard.utils;

import android.content.Context;
import android.content.Intent;

import no.evralia.cardboard.login.LoginActivity;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.login.services.register.RegisterServiceStore;
import no.evralia.cardboard.push.register.PushTokenStore;

/**
 * Ends the session the server no longer accepts: forgets the account, the services it was given and
 * the push token registered for it, and opens login on a fresh task.
 */
public class LogoutManager {
    public static void onUnauthorized(Context context) {
        new AccountPersistor(context).clear();
        new ClientServicesStore(context).clear();
        new RegisterServiceStore(context).clear();
        new PushTokenStore(context).clear();

        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
