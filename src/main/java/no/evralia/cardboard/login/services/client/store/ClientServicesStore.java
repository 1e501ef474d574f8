/*
 * Persists the list of client services and reads each one back, with one typed store per service
 * kind. getStorageForType maps a ClientServiceType to a newly built store subclass, and both the
 * typed getters and save go through it. Types without a mapping yield null, so their getters
 * return null and their entries are not saved. save(List) first clears the preferences file named
 * FILE_NAME, then writes each service through its store. Nothing is cached: every call builds a
 * new store and reads the preferences again.
 */
package no.evralia.cardboard.login.services.client.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.List;

import no.evralia.cardboard.login.services.client.ClientService;
import no.evralia.cardboard.login.services.client.ClientServiceType;
import no.evralia.cardboard.login.services.client.FacilitiesService;
import no.evralia.cardboard.login.services.client.ParkingFeatureService;
import no.evralia.cardboard.login.services.client.PayService;
import no.evralia.cardboard.login.services.client.ProductsService;
import no.evralia.cardboard.login.services.client.ProviderInfoService;
import no.evralia.cardboard.login.services.client.SettingsService;
import no.evralia.cardboard.login.services.client.ZonesService;

public class ClientServicesStore {

    public static final String FILE_NAME = "ClientServiceStore";
    private final Context context;
    private final SharedPreferences sharedPrefs;

    public ClientServicesStore(@NonNull Context context) {
        this.context = context;
        sharedPrefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * FEATURE maps to ParkingFeatureStore, whose get never returns null.
     */
    public ParkingFeatureService getParkingFeatureService() {
        return (ParkingFeatureService) getServiceForType(ClientServiceType.FEATURE);
    }

    public PayService getPayService() {
        return (PayService) getServiceForType(ClientServiceType.PAY);
    }

    /**
     * Returns null when no facilities path was saved, because FacilitiesServiceStore.get builds
     * nothing then.
     */
    public FacilitiesService getFacilitiesService() {
        return (FacilitiesService) getServiceForType(ClientServiceType.FACILITIES);
    }

    public ZonesService getZonesService() {
        return (ZonesService) getServiceForType(ClientServiceType.ZONES);
    }

    public ProductsService getProductsService() {
        return (ProductsService) getServiceForType(ClientServiceType.PRODUCTS);
    }

    public SettingsService getSettingsService() {
        return (SettingsService) getServiceForType(ClientServiceType.SETTINGS);
    }

    /**
     * PROVIDER maps to ProviderInfoServiceStore; PROVIDERS has no store.
     */
    public ProviderInfoService getProviderService() {
        return (ProviderInfoService) getServiceForType(ClientServiceType.PROVIDER);
    }

    private ClientService getServiceForType(ClientServiceType type) {
        ClientServiceStore storage = getStorageForType(type);
        return storage != null ? storage.get() : null;
    }

    /**
     * CC_PAY and PAY share PayServiceStore, so either type reads and writes through the same
     * store; PROVIDERS matches no case and returns null.
     */
    private ClientServiceStore getStorageForType(ClientServiceType type) {
        ClientServiceStore store = null;
        switch (type) {
            case FEATURE:
                store = new ParkingFeatureStore(context);
                break;
            case TERMS:
                store = new TermsServiceStore(context);
                break;
            case CC_PAY:
                store = new PayServiceStore(context);
                break;
            case PAY:
                store = new PayServiceStore(context);
                break;
            case FACILITIES:
                store = new FacilitiesServiceStore(context);
                break;
            case REALTIME_FACILITIES:
                store = new RealtimeFacilitiesServiceStore(context);
                break;
            case ZONES:
                store = new ZonesServiceStore(context);
                break;
            case PRODUCTS:
                store = new ProductsServiceStore(context);
                break;
            case SETTINGS:
                store = new SettingsServiceStore(context);
                break;
            case PROVIDER:
                store = new ProviderInfoServiceStore(context);
                break;
        }
        return store;
    }

    public void save(List<ClientService> clientServices) {
        // Clears before writing, so a null or empty list only empties the FILE_NAME file. Two
        // services of one type go to the same store; in the stores shown, the later one overwrites
        // the earlier.
        clear();
        if (clientServices != null) {
            for (ClientService service : clientServices) {
                save(service);
            }
        }
    }

    private void save(ClientService service) {
        // A type without a store is skipped instead of failing the whole save.
        ClientServiceStore storage = getStorageForType(service.type);
        if (storage != null){
            storage.save(service);
        }
    }

    /**
     * Empties only the preferences file named by FILE_NAME; apply writes to disk in the
     * background, while later reads of these preferences already see it empty.
     */
    public void clear() {
        sharedPrefs.edit()
                .clear()
                .apply();
    }

}
