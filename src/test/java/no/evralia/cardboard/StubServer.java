package no.evralia.cardboard;

import parkoserver.ParkoServer;

/** One server stand-in per test JVM; points BuildConfig.BASE_URL at it. */
public final class StubServer {
    private static ParkoServer server;

    public static synchronized ParkoServer get() {
        if (server == null) {
            server = new ParkoServer(0).start();
            System.setProperty("parko.baseUrl", server.baseUrl());
        }
        return server;
    }
}
