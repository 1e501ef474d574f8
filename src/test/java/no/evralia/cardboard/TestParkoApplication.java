package no.evralia.cardboard;

import java.lang.reflect.Field;

import no.evralia.cardboard.main.vehicle.store.VehicleStore;

/**
 * The app under test (robolectric.properties: application=...): starts the server stand-in before
 * ParkoApplication runs, so BuildConfig.BASE_URL points at it. Each test is a new app process, so the
 * DAO that VehicleStore caches statically for its process is dropped too.
 */
public class TestParkoApplication extends ParkoApplication {
    @Override
    public void onCreate() {
        StubServer.get();
        try {
            Field dao = VehicleStore.class.getDeclaredField("dao");
            dao.setAccessible(true);
            dao.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
