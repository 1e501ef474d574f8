/*
 * Routing activity with no screen of its own. It reads stored account state, starts the main,
 * registration or login screen, and finishes itself so the back button skips it.
 */
package no.evralia.cardboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import no.evralia.cardboard.login.LoginActivity;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.login.services.register.RegisterService;
import no.evralia.cardboard.login.services.register.RegisterServiceStore;
import no.evralia.cardboard.main.MainActivity;
import no.evralia.cardboard.register.RegisterActivity;

public class StartupActivity extends AppCompatActivity {
    private AccountPersistor accountPersistor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountPersistor = new AccountPersistor(this);

        // A token together with an active service id means a fully set-up account, so the main
        // screen opens directly.
        if (accountPersistor.hasToken() && accountPersistor.hasActiveServiceId()) {
            Intent intent = MainActivity.createLaunchIntent(this);
            launchNextActivity(intent);
        } else if (shouldRegister() && canRegister()) {
            Intent intent = RegisterActivity.createLaunchIntent(this);
            launchNextActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            launchNextActivity(intent);
        }
    }

    private void launchNextActivity(Intent intent) {
        // finish removes this activity from the back stack, so going back from the next screen
        // does not return here.
        startActivity(intent);
        finish();
    }

    private boolean shouldRegister() {
        return !accountPersistor.hasActiveServiceId();
    }

    private boolean canRegister() {
        RegisterService registerService = new RegisterServiceStore(this).get();

        return registerService != null && accountPersistor.hasToken();
    }
}
