package no.evralia.cardboard.login.services;

import java.util.List;

import no.evralia.cardboard.login.services.client.ClientService;

/**
 * The parking service an account logged in to: its id (null while the account is not registered
 * with it) and the client services it offers.
 */
public class ParkingService {

    public String id;
    public List<ClientService> clientServices;
}
