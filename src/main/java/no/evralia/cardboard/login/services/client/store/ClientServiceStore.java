package no.evralia.cardboard.login.services.client.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import no.evralia.cardboard.login.services.client.ClientService;

/**
 * Every per-type store writes to the preferences file of ClientServicesStore, so that its clear()
 * removes all of them.
 */
public abstract class ClientServiceStore {

    protected final Context context;
    protected final SharedPreferences sharedPrefs;

    public ClientServiceStore(@NonNull Context context) {
        this.context = context;
        sharedPrefs = context.getSharedPreferences(ClientServicesStore.FILE_NAME, Context.MODE_PRIVATE);
    }

    public abstract void save(ClientService clientService);

    public abstract ClientService get();
}
