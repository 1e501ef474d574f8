/*
 * Carries the terms URL as the TERMS client service.
 */
package no.evralia.cardboard.login.services.client;

public class TermsService extends ClientService {

    public String termsUrl;

    public TermsService() {
        super(ClientServiceType.TERMS);
    }
}
