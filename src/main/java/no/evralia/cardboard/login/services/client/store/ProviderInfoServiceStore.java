/*
 * Keeps the provider list of a ProviderInfoService as one JSON string in the inherited
 * sharedPrefs. save serialises the list with Gson, and get parses it back into a new service.
 */
package no.evralia.cardboard.login.services.client.store;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import no.evralia.cardboard.login.services.client.ClientService;
import no.evralia.cardboard.login.services.client.ProviderInfoService;
import no.evralia.cardboard.main.history.ProviderInfo;

/**
 * Persists the provider list as JSON; get() returns null when none is stored.
 */
public class ProviderInfoServiceStore extends ClientServiceStore {

    private static final String KEY_PROVIDERS = "KEY_PROVIDERS";

    public ProviderInfoServiceStore(@NonNull Context context) {
        super(context);
    }

    @Override
    public void save(ClientService clientService) {
        // A null argument passes the cast; another ClientService type throws ClassCastException.
        ProviderInfoService service = (ProviderInfoService) clientService;
        sharedPrefs.edit()
                .putString(KEY_PROVIDERS, service != null ? new Gson().toJson(service.providers) : null)
                .apply();
    }

    @Override
    public ClientService get() {
        ProviderInfoService service = null;
        String providers = sharedPrefs.getString(KEY_PROVIDERS, null);
        if (providers != null) {
            service = new ProviderInfoService();
            // The TypeToken keeps the element type ProviderInfo, which erasure would lose; stored
            // text null yields a service with a null list.
            service.providers = new Gson().fromJson(providers, new TypeToken<ArrayList<ProviderInfo>>() {}.getType());
        }
        return service;
    }
}
