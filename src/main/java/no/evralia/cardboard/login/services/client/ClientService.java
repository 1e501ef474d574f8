package no.evralia.cardboard.login.services.client;

import java.io.Serializable;

/**
 * One client service of the parking service; its type picks the store that keeps it.
 */
public abstract class ClientService implements Serializable {

    public ClientServiceType type;

    protected ClientService(ClientServiceType type) {
        this.type = type;
    }
}
