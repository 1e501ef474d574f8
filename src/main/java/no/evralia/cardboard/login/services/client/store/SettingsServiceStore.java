/*
 * Persists the extension period in minutes and the fee calculator flag as two preferences and
 * rebuilds a SettingsService from them; get always returns a service, never null.
 */
package no.evralia.cardboard.login.services.client.store;

import android.content.Context;
import android.support.annotation.NonNull;

import no.evralia.cardboard.login.services.client.ClientService;
import no.evralia.cardboard.login.services.client.SettingsService;

public class SettingsServiceStore extends ClientServiceStore {

    private static final String KEY_EXTENTION_MINUTES = "KEY_EXTENTION_MINUTES";
    private static final String KEY_PARKING_FEE_CALCULATOR_ENABLED = "KEY_PARKING_FEE_CALCULATOR_ENABLED";

    public SettingsServiceStore(@NonNull Context context) {
        super(context);
    }

    @Override
    public void save(ClientService clientService) {
        SettingsService settingsService = (SettingsService) clientService;
        // A null service saves 0 minutes and false, the same defaults get uses, so saving null and
        // saving nothing read back alike.
        sharedPrefs.edit()
                .putInt(KEY_EXTENTION_MINUTES, settingsService != null ? settingsService.extensionPeriodMinutes : 0)
                .putBoolean(KEY_PARKING_FEE_CALCULATOR_ENABLED, settingsService != null && settingsService.parkingFeeCalculator)
                .apply();
    }

    @Override
    public ClientService get() {
        SettingsService settingsService = new SettingsService();
        // Example: saving extensionPeriodMinutes 30 with the calculator off reads back as 30 and
        // false.
        settingsService.extensionPeriodMinutes = sharedPrefs.getInt(KEY_EXTENTION_MINUTES, 0);
        settingsService.parkingFeeCalculator = sharedPrefs.getBoolean(KEY_PARKING_FEE_CALCULATOR_ENABLED, false);
        return settingsService;
    }
}
