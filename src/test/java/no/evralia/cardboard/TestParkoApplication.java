package no.evralia.cardboard;

/**
 * The app under test (robolectric.properties: application=...): starts the server stand-in before
 * ParkoApplication runs, so BuildConfig.BASE_URL points at it.
 */
public class TestParkoApplication extends ParkoApplication {
    @Override
    public void onCreate() {
        StubServer.get();
        super.onCreate();
    }
}
