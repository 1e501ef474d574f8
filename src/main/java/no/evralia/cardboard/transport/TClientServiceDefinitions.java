/*
 * Serializable bundle of a client service's settings: registration, providers, zones, parking
 * rules, payment, terms, permit products, facilities and realtime spaces.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TClientServiceDefinitions implements Serializable {
    public String description;

    public TClientServiceRegistration registration;
    public TClientServiceProviderInfo provider;
    public TClientServiceProviderInfo[] providers;
    public TClientServiceZones zones;
    public TClientServiceParkingRules prules;
    public TClientServicePayment pay;
    public TClientServiceCCPay ccpay;
    public TClientServiceTerms terms;
    public TClientServicePermitProducts products;

    public TClientServiceRealtimeFacilities pspaces;

    public TClientServiceCCPay payex;

    public TClientServiceFacilities facilities;

    /**
     * These defaults hold whenever nothing else sets the fields: no extension period, the fee
     * calculator off and the parking feature on.
     */
    public int extensionPeriodMinutes = 0;

    public boolean parkingFeeCalculator = false;

    public boolean parkingFeature = true;
}
