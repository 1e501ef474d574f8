/*
 * Converts the server's client-service definitions into app objects. toParkingService pairs the
 * active service id with the list built by toClientServices, and toRegisterService builds the
 * registration part separately. toClientServices walks the definitions in a fixed order and adds a
 * typed ClientService for each part that is present. The parking feature and settings entries are
 * added whenever definitions exist. Payment parts go through addPayService and the provider
 * through toProviderInfoService.
 */
package no.evralia.cardboard.login.services;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.input.field.InputFieldMarshaller;
import no.evralia.cardboard.login.services.client.ClientService;
import no.evralia.cardboard.login.services.client.ClientServiceType;
import no.evralia.cardboard.login.services.client.FacilitiesService;
import no.evralia.cardboard.login.services.client.ParkingFeatureService;
import no.evralia.cardboard.login.services.client.PayService;
import no.evralia.cardboard.login.services.client.ProductsService;
import no.evralia.cardboard.login.services.client.ProviderInfoService;
import no.evralia.cardboard.login.services.client.RealtimeFacilitiesService;
import no.evralia.cardboard.login.services.client.SettingsService;
import no.evralia.cardboard.login.services.client.TermsService;
import no.evralia.cardboard.login.services.client.ZonesService;
import no.evralia.cardboard.login.services.register.RegisterService;
import no.evralia.cardboard.main.history.ProviderInfo;
import no.evralia.cardboard.main.payment.PaymentMethod;
import no.evralia.cardboard.transport.TClientServiceDefinitions;
import no.evralia.cardboard.transport.TClientServicePayment;
import no.evralia.cardboard.transport.TClientServiceProviderInfo;
import no.evralia.cardboard.transport.TClientServiceRegistration;
import no.evralia.cardboard.transport.TPaymentMethod;

/**
 * Turns the server's client-service definitions into the client services the stores keep.
 */
public class ParkingServiceMarshaller {

    public static ParkingService toParkingService(String activeServiceId, TClientServiceDefinitions definitions) {
        ParkingService parkingService = new ParkingService();
        parkingService.id = activeServiceId;
        parkingService.clientServices = toClientServices(definitions);
        return parkingService;
    }

    /**
     * Null when the definitions hold no registration.
     */
    public static RegisterService toRegisterService(TClientServiceRegistration registration) {
        if (registration == null) {
            return null;
        }
        RegisterService registerService = new RegisterService();
        registerService.parkingServiceId = registration.parkingServiceId;
        registerService.inputFieldDefinitions = InputFieldMarshaller.toInputDefinitions(registration.formFields);
        return registerService;
    }

    /**
     * Example: definitions holding only terms and pay give TermsService, PayService of type PAY,
     * ParkingFeatureService and SettingsService, in that order. If zones are also present,
     * ZonesService goes between the feature entry and the settings entry.
     */
    private static List<ClientService> toClientServices(TClientServiceDefinitions definitions) {
        List<ClientService> services = new ArrayList<>();
        // Null definitions give an empty, non-null list, so callers can iterate without a check,
        // and no feature or settings entry is added.
        if (definitions == null) {
            return services;
        }
        if (definitions.terms != null) {
            TermsService terms = new TermsService();
            terms.termsUrl = definitions.terms.termsUrl;
            services.add(terms);
        }
        // Each payment part that is present becomes its own PayService, added in this order with
        // the type given here.
        addPayService(services, definitions.pay, ClientServiceType.PAY);
        addPayService(services, definitions.ccpay, ClientServiceType.CC_PAY);
        addPayService(services, definitions.payex, ClientServiceType.CC_PAY);

        // Added even when the flag is false, so non-null definitions always yield a FEATURE entry.
        ParkingFeatureService feature = new ParkingFeatureService();
        feature.hasParkingFeature = definitions.parkingFeature;
        services.add(feature);

        if (definitions.facilities != null) {
            FacilitiesService facilities = new FacilitiesService();
            facilities.servicePath = definitions.facilities.servicePath;
            services.add(facilities);
        }
        if (definitions.pspaces != null) {
            RealtimeFacilitiesService realtime = new RealtimeFacilitiesService();
            realtime.servicePath = definitions.pspaces.servicePath;
            services.add(realtime);
        }
        if (definitions.zones != null) {
            ZonesService zones = new ZonesService();
            zones.servicePath = definitions.zones.servicePath;
            zones.servicePathNearAssist = definitions.zones.servicePathNearAssist;
            services.add(zones);
        }
        if (definitions.products != null) {
            ProductsService products = new ProductsService();
            products.pathToPermitProducts = definitions.products.pathToPermitProducts;
            products.pathToAquirePermit = definitions.products.pathToAquirePermit;
            products.pathToMyPermits = definitions.products.pathToMyPermits;
            products.pathToUpdatePermit = definitions.products.pathToUpdatePermit;
            services.add(products);
        }

        // Also added unconditionally, carrying the extension period and fee calculator as
        // received.
        SettingsService settings = new SettingsService();
        settings.extensionPeriodMinutes = definitions.extensionPeriodMinutes;
        settings.parkingFeeCalculator = definitions.parkingFeeCalculator;
        services.add(settings);

        // The providers list has no store (ClientServiceType.PROVIDERS), so only the provider is kept.
        if (definitions.provider != null) {
            services.add(toProviderInfoService(definitions.provider));
        }
        return services;
    }

    /**
     * The type is passed in because the same transport class carries every payment part.
     */
    private static void addPayService(List<ClientService> services, TClientServicePayment payment, ClientServiceType type) {
        // A missing payment part adds nothing, not an empty PayService.
        if (payment == null) {
            return;
        }
        PayService payService = new PayService();
        payService.type = type;
        payService.agreementUrl = payment.agreementUrl;
        if (payment.paymentMethods != null) {
            // Each transport method is copied field by field into a new PaymentMethod, keeping the
            // server's order.
            for (TPaymentMethod tMethod : payment.paymentMethods) {
                PaymentMethod method = new PaymentMethod();
                method.methodId = tMethod.methodId;
                method.name = tMethod.name;
                method.sourceName = tMethod.sourceName;
                method.agreementUrl = tMethod.agreementUrl;
                // A missing provider list becomes an empty array, so readers of parkingProviders
                // can loop without a null check.
                method.parkingProviders = tMethod.parkingProviders != null ? tMethod.parkingProviders : new String[0];
                payService.paymentMethods.add(method);
            }
        }
        services.add(payService);
    }

    /**
     * Wraps the single provider in the service's list; the caller has already checked it for null.
     */
    private static ProviderInfoService toProviderInfoService(TClientServiceProviderInfo tProvider) {
        ProviderInfoService service = new ProviderInfoService();
        ProviderInfo provider = new ProviderInfo();
        provider.id = tProvider.id;
        provider.name = tProvider.name;
        provider.orgNo = tProvider.orgNo;
        service.providers.add(provider);
        return service;
    }
}
