/*
 * Gates Firebase Analytics reporting behind a stored consent choice. While the choice read from
 * FirebaseAnalyticsAgreementStore is UNDECIDED, showFirebaseLoggingDecisionDialogIfNecessary asks
 * the user and records YES or NO from the dialog buttons. Every public log method funnels into
 * logEvent, which rereads the stored choice on each call and sends the event only when it is YES.
 * The partner-id user property is set under the same check. Events are fixed string names, some
 * with a Bundle of parameters, and nothing is sent or held back for later while consent is missing
 * or refused.
 */
package no.evralia.cardboard.firebaseanalytics;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import no.evralia.cardboard.BuildConfig;
import no.evralia.cardboard.utils.messages.DialogFactory;

public class FbAnalytics {

    private static final String PARAM_ZONE = "zone";
    private static final String PARAM_CONTINUOUS = "continous";
    private static final String VALUE_TRUE = "true";
    private static final String VALUE_FALSE = "false";
    private static final String PARAM_COLOR_CODE = "colorCode";
    private static final String SHOW_PARKING_FORM = "ShowParkingForm";
    private static final String SHOW_MUST_ADD_PAYMENT = "ShowMustAddPayment";
    private static final String SHOW_SELECT_PAYMENT = "ShowSelectPayment";
    private static final String DO_START_PARKING = "DoStartParking";
    private static final String DO_EXTEND_PARKING = "DoExtendParking";
    private static final String DO_STOP_PARKING = "DoStopParking";
    private static final String SHOW_SELECT_PRODUCT_CATEGORY = "ShowSelectProductCategory";
    private static final String SHOW_SELECT_PRODUCT = "ShowSelectProduct";
    private static final String SHOW_PRODUCT_FORM = "ShowProductForm";
    private static final String SHOW_PRODUCT_TERMS = "ShowProductTerms";
    private static final String DO_VIEW_PRODUCT_TERMS = "DoViewProductTerms";
    private static final String DO_PURCHASE_PRODUCT = "DoPurchaseProduct";
    private static final String DO_DELETE_PRODUCT = "DoDeleteProduct";
    private static final String DO_CANCEL_PRODUCT = "DoCancelProduct";
    private static final String DO_EDIT_PRODUCT = "DoEditProduct";
    private static final String SHOW_PAYMENT_METHODS = "ShowPaymentMethods";
    private static final String DO_ADD_PAYMENT = "DoAddPayment";
    private static final String DO_DELETE_PAYMENT = "DoDeletePayment";
    private static final String SHOW_VEHICLES = "ShowVehicles";
    private static final String DO_ADD_VEHICLE = "DoAddVehicle";
    private static final String DO_DELETE_VEHICLE = "DoDeleteVehicle";
    private static final String DO_EDIT_VEHICLE = "DoEditVehicle";
    private static final String DO_SELECT_VEHICLE_COLOR = "DoSelectVehicleColor";
    private static final String SHOW_ORDER_HISTORY = "ShowOrderHistory";
    private static final String SHOW_ORDER_DETAILS = "ShowOrderDetails";
    private static final String DO_SEND_ORDER_RECEIPT = "DoSendOrderReceipt";
    private static final String SHOW_FACILITIES = "ShowFacilities";
    private static final String DO_SELECT_FACILITIES_MAP_VIEW = "DoSelectFacilitiesMapView";
    private static final String DO_SELECT_FACILITIES_LIST_VIEW = "DoSelectFacilitiesListView";
    private static final String DO_VIEW_FACILITY_DETAILS = "DoViewFacilityDetails";
    private static final String DO_NAVIGATE_TO_FACILITY = "DoNavigateToFacility";
    private static final String SHOW_USER_REGISTRATION_FORM = "ShowUserRegistrationForm";
    private static final String DO_REGISTER_USER = "DoRegisterUser";
    private static final String USER_PROPERTY_PARTNER_ID = "partnerId";
    /**
     * Fetched again from FirebaseAnalytics.getInstance on every call that passes the consent check
     * and used right away, so no logic depends on its value between calls.
     */
    private static FirebaseAnalytics firebaseAnalytics;


    /**
     * Runs the consent flow. While the choice is undecided it shows the dialog and returns without
     * setting the partner id. Otherwise it sets the partner id, which only takes effect if the
     * stored choice is YES. The callback fires on accept only; deny just records NO.
     */
    public static void showFirebaseLoggingDecisionDialogIfNecessary(final Context context, final AgreementDialogCallback agreementDialogCallback) {
        // Only UNDECIDED opens the dialog, so once either button has been pressed the dialog is
        // not shown on later calls.
        if (isLoggingEnabledUndecided(context)) {
            DialogFactory.showFirebaseLoggingAgreementDialog(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // YES is saved before the callback runs, so log calls made from inside the
                    // callback already pass the consent check.
                    FbAnalytics.acceptedClicked(context);
                    agreementDialogCallback.OnAcceptClicked();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saving NO makes the choice decided, which stops the dialog from reappearing
                    // while also keeping every log call disabled.
                    FbAnalytics.denyClicked(context);
                }
            }).show();
        } else {
            // Reached once a decision exists; with NO stored this call does nothing.
            setUserPropertyPartnerId(context, BuildConfig.PARTNER_ID);
        }
    }

    /**
     * Each helper opens its own store over the same preferences file, so no store instance is kept
     * between calls.
     */
    private static void acceptedClicked(Context context) {
        FirebaseAnalyticsAgreementStore firebaseAnalyticsAgreementStore = new FirebaseAnalyticsAgreementStore(context);
        firebaseAnalyticsAgreementStore.save(FirebaseAnalyticsAgreementStore.IS_USING_FIREBASE_ANALYTICS.YES);
    }

    private static void denyClicked(Context context) {
        FirebaseAnalyticsAgreementStore firebaseAnalyticsAgreementStore = new FirebaseAnalyticsAgreementStore(context);
        firebaseAnalyticsAgreementStore.save(FirebaseAnalyticsAgreementStore.IS_USING_FIREBASE_ANALYTICS.NO);
    }

    /**
     * True only for an explicit YES; UNDECIDED and NO both disable logging, so events fired before
     * the dialog is answered are dropped, not delayed.
     */
    private static boolean isLoggingEnabled(Context context) {
        FirebaseAnalyticsAgreementStore firebaseAnalyticsAgreementStore = new FirebaseAnalyticsAgreementStore(context);
        FirebaseAnalyticsAgreementStore.IS_USING_FIREBASE_ANALYTICS loggingPref = firebaseAnalyticsAgreementStore.get();
        return (loggingPref == FirebaseAnalyticsAgreementStore.IS_USING_FIREBASE_ANALYTICS.YES);
    }

    /**
     * Separates never answered from refused: a stored NO is not undecided, so a user who denied is
     * not asked again.
     */
    private static boolean isLoggingEnabledUndecided(Context context) {
        FirebaseAnalyticsAgreementStore firebaseAnalyticsAgreementStore = new FirebaseAnalyticsAgreementStore(context);
        FirebaseAnalyticsAgreementStore.IS_USING_FIREBASE_ANALYTICS loggingPref = firebaseAnalyticsAgreementStore.get();
        return (loggingPref == FirebaseAnalyticsAgreementStore.IS_USING_FIREBASE_ANALYTICS.UNDECIDED);
    }

    /**
     * Sets the partnerId user property under the same YES-only gate as logEvent; the value is
     * passed through unchanged.
     */
    public static void setUserPropertyPartnerId(final Context context, String partnerId) {
        if (isLoggingEnabled(context)) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setUserProperty(USER_PROPERTY_PARTNER_ID, partnerId);
        }
    }

    public static void logShowParkingForm(Context context) {
        logEvent(context, SHOW_PARKING_FORM, null);
    }

    public static void logShowMustAddPayment(Context context) {
        logEvent(context, SHOW_MUST_ADD_PAYMENT, null);
    }

    public static void logShowSelectPayment(Context context) {
        logEvent(context, SHOW_SELECT_PAYMENT, null);
    }

    /**
     * Minutes go under Firebase's standard VALUE parameter. For example, (true, "12", 30) sends
     * continous="true", zone="12", value=30.
     */
    public static void logDoStartParking(Context context, boolean continuous, String zone, long withExplicitlySetMinutes) {
        Bundle params = new Bundle();
        // The flag is sent as the string "true" or "false" rather than as a boolean.
        params.putString(PARAM_CONTINUOUS, (continuous) ? VALUE_TRUE : VALUE_FALSE);
        params.putString(PARAM_ZONE, zone);
        params.putLong(FirebaseAnalytics.Param.VALUE, withExplicitlySetMinutes);
        logEvent(context, DO_START_PARKING, params);
    }

    /**
     * Extension length in minutes, again under the VALUE key.
     */
    public static void logDoExtendParking(Context context, long minutes) {
        Bundle params = new Bundle();
        params.putLong(FirebaseAnalytics.Param.VALUE, minutes);
        logEvent(context, DO_EXTEND_PARKING, params);
    }

    /**
     * Price as a double under VALUE; logDoPurchaseProduct uses the same key for its price, so the
     * key's meaning depends on the event name.
     */
    public static void logDoStopParking(Context context, double price) {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, price);
        logEvent(context, DO_STOP_PARKING, params);
    }

    public static void logShowSelectProductCategory(Context context) {
        logEvent(context, SHOW_SELECT_PRODUCT_CATEGORY, null);
    }

    public static void logShowSelectProduct(Context context) {
        logEvent(context, SHOW_SELECT_PRODUCT, null);
    }

    public static void logShowProductForm(Context context) {
        logEvent(context, SHOW_PRODUCT_FORM, null);
    }

    public static void logShowProductTerms(Context context) {
        logEvent(context, SHOW_PRODUCT_TERMS, null);
    }

    public static void logDoViewProductTerms(Context context) {
        logEvent(context, DO_VIEW_PRODUCT_TERMS, null);
    }

    public static void logDoPurchaseProduct(Context context, double price) {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, price);
        logEvent(context, DO_PURCHASE_PRODUCT, params);
    }

    public static void logDoDeleteProduct(Context context) {
        logEvent(context, DO_DELETE_PRODUCT, null);
    }

    public static void logDoCancelProduct(Context context) {
        logEvent(context, DO_CANCEL_PRODUCT, null);
    }

    public static void logDoEditProduct(Context context) {
        logEvent(context, DO_EDIT_PRODUCT, null);
    }

    public static void logShowPaymentMethods(Context context) {
        logEvent(context, SHOW_PAYMENT_METHODS, null);
    }

    public static void logDoAddPayment(Context context) {
        logEvent(context, DO_ADD_PAYMENT, null);
    }

    public static void logDoDeletePayment(Context context) {
        logEvent(context, DO_DELETE_PAYMENT, null);
    }

    public static void logShowVehicles(Context context) {
        logEvent(context, SHOW_VEHICLES, null);
    }

    public static void logDoAddVehicle(Context context) {
        logEvent(context, DO_ADD_VEHICLE, null);
    }

    public static void logDoDeleteVehicle(Context context) {
        logEvent(context, DO_DELETE_VEHICLE, null);
    }

    public static void logDoEditVehicle(Context context) {
        logEvent(context, DO_EDIT_VEHICLE, null);
    }

    /**
     * Sends the caller's colour code as given under the colorCode parameter.
     */
    public static void logDoSelectVehicleColor(Context context, String colorCode) {
        Bundle params = new Bundle();
        params.putString(PARAM_COLOR_CODE, colorCode);
        logEvent(context, DO_SELECT_VEHICLE_COLOR, params);
    }

    public static void logShowOrderHistory(Context context) {
        logEvent(context, SHOW_ORDER_HISTORY, null);
    }

    public static void logShowOrderDetails(Context context) {
        logEvent(context, SHOW_ORDER_DETAILS, null);
    }

    public static void logDoSendOrderReceipt(Context context) {
        logEvent(context, DO_SEND_ORDER_RECEIPT, null);
    }

    public static void logShowFacilities(Context context) {
        logEvent(context, SHOW_FACILITIES, null);
    }

    public static void logDoSelectFacilitiesMapView(Context context) {
        logEvent(context, DO_SELECT_FACILITIES_MAP_VIEW, null);
    }

    public static void logDoSelectFacilitiesListView(Context context) {
        logEvent(context, DO_SELECT_FACILITIES_LIST_VIEW, null);
    }

    public static void logDoViewFacilityDetails(Context context) {
        logEvent(context, DO_VIEW_FACILITY_DETAILS, null);
    }

    public static void logDoNavigateToFacility(Context context) {
        logEvent(context, DO_NAVIGATE_TO_FACILITY, null);
    }

    public static void logShowUserRegistrationForm(Context context) {
        logEvent(context, SHOW_USER_REGISTRATION_FORM, null);
    }

    public static void logDoRegisterUser(Context context) {
        logEvent(context, DO_REGISTER_USER, null);
    }

    /**
     * Single exit point for every log method: it checks consent, then gets the Firebase instance
     * and logs the event name with the bundle, which is null for the events that carry no
     * parameters.
     */
    private static void logEvent(final Context context, String event, Bundle bundle) {
        // The consent check reads preferences on every call, so a choice made in the dialog
        // applies from the next event on.
        if (isLoggingEnabled(context)) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(event, bundle);
        }
    }
}
