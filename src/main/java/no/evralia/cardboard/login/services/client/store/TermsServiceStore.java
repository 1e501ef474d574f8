/*
 * Stores the terms URL of a TermsService under one key in the inherited sharedPrefs. save and get
 * mirror each other, and saving null removes the key.
 */
package no.evralia.cardboard.login.services.client.store;

import android.content.Context;
import android.support.annotation.NonNull;

import no.evralia.cardboard.login.services.client.ClientService;
import no.evralia.cardboard.login.services.client.TermsService;

/**
 * Persists the terms URL; get() returns null when none is stored.
 */
public class TermsServiceStore extends ClientServiceStore {

    private static final String KEY_TERMS_URL = "KEY_TERMS_URL";

    public TermsServiceStore(@NonNull Context context) {
        super(context);
    }

    @Override
    public void save(ClientService clientService) {
        TermsService termsService = (TermsService) clientService;
        sharedPrefs.edit()
                .putString(KEY_TERMS_URL, termsService != null ? termsService.termsUrl : null)
                .apply();
    }

    /**
     * Returning TermsService instead of ClientService narrows the override, so callers need no
     * cast.
     */
    @Override
    public TermsService get() {
        TermsService termsService = null;
        String termsUrl = sharedPrefs.getString(KEY_TERMS_URL, null);
        // Only a missing key gives null; an empty URL still builds a service.
        if (termsUrl != null) {
            termsService = new TermsService();
            termsService.termsUrl = termsUrl;
        }
        return termsService;
    }
}
