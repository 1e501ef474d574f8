/*
 * Kinds of client service; ClientServicesStore chooses a store class from each.
 */
package no.evralia.cardboard.login.services.client;

public enum ClientServiceType {
    TERMS,
    PAY,
    CC_PAY,
    FEATURE,
    FACILITIES,
    REALTIME_FACILITIES,
    ZONES,
    PRODUCTS,
    SETTINGS, PROVIDER, PROVIDERS
}
