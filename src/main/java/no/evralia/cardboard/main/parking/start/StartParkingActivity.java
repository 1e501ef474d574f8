/*
 * Shows a form for starting a parking session (zone, vehicle and duration), starts it with a
 * background request and returns the created parking to the caller. onCreate loads stored
 * providers, the zones service, the selected vehicle, payment options and payment methods.
 * Selection screens launched for a result report back through onActivityResult, which updates the
 * zone and re-filters payment options, or starts parking once a payment option is chosen or added.
 * The start button validates input, then starts at once, opens payment selection, or offers to add
 * a payment card, whose dialog is handled in onClick. The fields parkingZone and
 * paymentOptionsForSelectedZone join these paths, and StartParkingTask reads the views in
 * onPreExecute and finishes the activity with RESULT_OK on success.
 */
package no.evralia.cardboard.main.parking.start;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.login.services.client.ProviderInfoService;
import no.evralia.cardboard.login.services.client.ZonesService;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.login.services.client.store.ProviderInfoServiceStore;
import no.evralia.cardboard.main.history.ProviderInfo;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.comm.ParkingFacade;
import no.evralia.cardboard.main.parking.start.time.ParkingTimePicker;
import no.evralia.cardboard.main.parking.zone.ParkingZone;
import no.evralia.cardboard.main.parking.zone.ParkingZoneBundleManager;
import no.evralia.cardboard.main.parking.zone.SelectParkingZoneActivity;
import no.evralia.cardboard.main.parking.zone.suggest.ParkingZoneSuggestionFacade;
import no.evralia.cardboard.main.parking.zone.view.ParkingZonePicker;
import no.evralia.cardboard.main.payment.PaymentMethod;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.PaymentOptionBundleManager;
import no.evralia.cardboard.main.payment.add.AddPaymentOptionActivity;
import no.evralia.cardboard.main.payment.overview.PaymentOverviewActivity;
import no.evralia.cardboard.main.payment.select.SelectPaymentActivity;
import no.evralia.cardboard.main.payment.store.PaymentMethodStore;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.main.vehicle.Vehicle;
import no.evralia.cardboard.main.vehicle.select.SelectVehicleActivity;
import no.evralia.cardboard.main.vehicle.select.VehicleBundleManager;
import no.evralia.cardboard.main.vehicle.store.VehicleAlreadyExistException;
import no.evralia.cardboard.main.vehicle.store.VehicleStore;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.error.ErrorHandler;
import no.evralia.cardboard.utils.messages.DialogFactory;
import no.evralia.cardboard.view.VehiclePicker;

/**
 * Serves as the click listener of the add-payment-card dialog shown by the start button, besides
 * being the form screen.
 */
public class StartParkingActivity extends AppCompatActivity implements DialogInterface.OnClickListener {
    /**
     * Request codes let onActivityResult tell the returning screens apart; the payment selection
     * and add payment codes share one branch there.
     */
    private static final int REQUEST_CODE_SELECT_VEHICLE = 101;
    private static final int REQUEST_CODE_SELECT_ZONE = 102;
    private static final int REQUEST_CODE_SELECT_PAYMENT = 103;
    private static final int REQUEST_CODE_ADD_PAYMENT = 104;

    private Toolbar toolbar;
    private ParkingZonePicker zonePickerView;
    private VehiclePicker vehiclePickerView;
    private ParkingTimePicker parkingTimePicker;
    private Button startParkingButton;
    private ParkingZone parkingZone;
    /**
     * Payment options usable for the current zone, refilled by filterPaymentOptionsForZone; its
     * size picks the start path: 0 shows the add card dialog, 1 starts at once, more opens the
     * selection screen.
     */
    private List<PaymentOption> paymentOptionsForSelectedZone = new ArrayList<>();
    private List<PaymentOption> allPaymentOptions;
    private ParkingZoneSuggestionFacade suggestionFacade;
    private StartParkingTask startParkingTask;
    private ProgressDialog progressDialog;
    private ZonesService zonesService;
    private List<ProviderInfo> parkingProviders;
    private PaymentOption selectedPaymentOption;
    private List<PaymentMethod> paymentMethods;
    private Context context;
    /**
     * Set as a side effect of getDurationMinutesFromTimePicker and read only for analytics
     * logging.
     */
    private boolean firebaseLoggingIsContinousParking;
    private long firebaseLoggingParkingDurationMinutes;

    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, StartParkingActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: views are bound before use, and providers and the zones service are
        // loaded before fetchPaymentOptions, because that method reads zonesService and the
        // filtering reads parkingProviders.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_parking);

        this.context = this;
        bindViews();
        configureToolbar();
        getParkingProvidersFromStore();
        loadParkingZonesService();
        setSelectedVehicle();
        setSelectVehicleListener();
        setSelectZoneListener();
        setStartParkingListener();
        requestZoneSuggestions();
        fetchPaymentOptions();
        fetchPaymentMethods();
        FbAnalytics.logShowParkingForm(this);
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        zonePickerView = (ParkingZonePicker) findViewById(R.id.start_parking_zone_picker);
        vehiclePickerView = (VehiclePicker) findViewById(R.id.start_parking_vehicle_picker);
        parkingTimePicker = (ParkingTimePicker) findViewById(R.id.start_parking_time_picker);
        startParkingButton = (Button) findViewById(R.id.start_parking_button);
    }

    private void configureToolbar() {
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);
        ActionBarManager.configure(getSupportActionBar(), getString(R.string.start_parking_title), true);
    }

    /**
     * Loads all stored options, then narrows them. When the picker already holds a zone they are
     * filtered by its provider. When there is no zone and zones cannot be selected, a single
     * stored option is taken as the selection; with 2 stored options the list stays empty, so the
     * start button shows the add card dialog.
     */
    private void fetchPaymentOptions() {
        PaymentOptionStore paymentOptionStore = new PaymentOptionStore(this);
        allPaymentOptions = paymentOptionStore.getPaymentOptions();

        parkingZone = zonePickerView.getSelectedParkingZone();
        if (parkingZone != null) {
            filterPaymentOptionsForZone(allPaymentOptions);
        } else if (!canSelectParkingZones() && allPaymentOptions.size() == 1) {
            paymentOptionsForSelectedZone.clear();
            paymentOptionsForSelectedZone.add(allPaymentOptions.get(0));
            setSelectedPaymentOption(allPaymentOptions.get(0));
        }
    }

    /**
     * Zone selection is offered only when a zones service was stored and its servicePath is
     * non-empty.
     */
    private boolean canSelectParkingZones() {
        return zonesService != null && !TextUtils.isEmpty(zonesService.servicePath);
    }

    private void fetchPaymentMethods() {
        PaymentMethodStore paymentMethodStore = new PaymentMethodStore(this);
        paymentMethods = paymentMethodStore.getPaymentMethods();
    }

    /**
     * The provider list is used to look up provider names for the dialog text and to filter
     * options when a zone has no provider id.
     */
    private void getParkingProvidersFromStore() {
        ProviderInfoServiceStore store = new ProviderInfoServiceStore(this);
        ProviderInfoService service = (ProviderInfoService) store.get();
        parkingProviders = service.providers;
    }

    private void loadParkingZonesService() {
        ClientServicesStore servicesStore = new ClientServicesStore(this);
        zonesService = servicesStore.getZonesService();
    }

    private void setSelectedVehicle() {
        VehicleStore vehicleStore = new VehicleStore(this);
        vehiclePickerView.setSelectedVehicle(vehicleStore.getSelectedVehicle());
    }

    /**
     * The chosen vehicle comes back through onActivityResult with REQUEST_CODE_SELECT_VEHICLE.
     */
    private void setSelectVehicleListener() {
        vehiclePickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = SelectVehicleActivity.createLaunchIntent(v.getContext());
                startActivityForResult(intent, REQUEST_CODE_SELECT_VEHICLE);
            }
        });
    }

    private void setSelectZoneListener() {
        zonePickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current zone is passed along so the selection screen can start from it.
                ParkingZone selectedParkingZone = zonePickerView.getSelectedParkingZone();
                Intent intent = SelectParkingZoneActivity.createLaunchIntent(v.getContext(), zonesService, selectedParkingZone);
                startActivityForResult(intent, REQUEST_CODE_SELECT_ZONE);
            }
        });
        // Typed zone text is forwarded to the time picker. Only the first non-empty text creates a
        // ParkingZone holding just that zoneId, with no provider id; later edits update the time
        // picker but not parkingZone.
        zonePickerView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // no implementation needed
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!TextUtils.isEmpty(charSequence)) {
                    parkingTimePicker.setParkingZoneId(charSequence.toString());
                    if (parkingZoneNotSet()) {
                        parkingZone = new ParkingZone();
                        parkingZone.zoneId = charSequence.toString();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // no implementation needed
            }
        });
    }

    private boolean parkingZoneNotSet() {
        return parkingZone == null;
    }

    private void setStartParkingListener() {
        // With valid input, a free zone starts without payment. Otherwise, 2 or more matching
        // options open the selection screen and parking starts from its result; exactly 1 starts
        // at once; 0 shows the add payment card dialog, whose click lands in onClick.
        startParkingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputIsValid()) {
                    if (isFreeParkingZone()) {
                        vehiclePickerView.saveVehicleSelection();
                        // The button is disabled to block a second submit. A failed start in
                        // onPostExecute, or leaving the screen, enables it again.
                        startParkingButton.setEnabled(false);
                        startParkingWithCurrentSelection();
                    } else if (validPaymentOption()) {
                        if (hasMultiplePaymentOptionsForProvider()) {
                            launchSelectPaymentOptionActivity();
                        } else {
                            vehiclePickerView.saveVehicleSelection();
                            startParkingButton.setEnabled(false);
                            startParkingWithCurrentSelection();
                        }
                    } else {
                        DialogFactory.showAddPaymentCardDialog(StartParkingActivity.this,
                                getString(R.string.add_payment_option_title),
                                createAddPaymentDialogText(),
                                StartParkingActivity.this).show();
                        FbAnalytics.logShowMustAddPayment(StartParkingActivity.this);
                    }
                }
            }
        });
    }

    private void launchSelectPaymentOptionActivity() {
        Intent intent = SelectPaymentActivity.createLaunchIntent(this, paymentOptionsForSelectedZone);
        startActivityForResult(intent, REQUEST_CODE_SELECT_PAYMENT);
        FbAnalytics.logShowSelectPayment(this);
    }

    private boolean hasMultiplePaymentOptionsForProvider() {
        return paymentOptionsForSelectedZone.size() > 1;
    }

    /**
     * Each check runs even after an earlier failure, so every invalid field shows its error in the
     * same tap.
     */
    private boolean inputIsValid() {
        boolean hasInvalidInput = false;
        if (!validParkingZone()) {
            zonePickerView.setParkingZoneError();
            hasInvalidInput = true;
        }
        if (!validVehicle()) {
            vehiclePickerView.setVehicleError();
            hasInvalidInput = true;
        }
        if (!validDuration()) {
            parkingTimePicker.setParkingTimeError();
            hasInvalidInput = true;
        }
        return !hasInvalidInput;
    }

    /**
     * The provider comes from the zone or, without one, from the first stored provider. A zone
     * made from typed text has a null providerId, so no name matches and the fallback text is
     * used.
     */
    private String createAddPaymentDialogText() {
        String providerId;
        if (parkingZone != null) {
            providerId = parkingZone.providerId;
        } else {
            providerId = parkingProviders.get(0).id;
        }
        String text;
        if (getProviderNameForZone(providerId) != null) {
            String provider = getProviderNameForZone(providerId);
            text = String.format(getString(R.string.add_payment_option_for_parking_text), provider);
        } else {
            text = getString(R.string.add_payment_option_for_parking_fallback_text);
        }
        return text;
    }

    /**
     * Linear search by provider id; returns null when the list is null or empty or no provider
     * matches.
     */
    private String getProviderNameForZone(String providerId) {
        if (parkingProviders != null && !parkingProviders.isEmpty()) {
            for (ProviderInfo providerInfo : parkingProviders) {
                if (providerInfo.id.equals(providerId)) {
                    return providerInfo.name;
                }
            }
        }
        return null;
    }

    private boolean validVehicle() {
        return vehiclePickerView.hasValidVehicleInput();
    }

    private boolean validParkingZone() {
        // The id is read from the picker, so typed text counts as a zone even without a selected
        // ParkingZone.
        String zoneId = zonePickerView.findParkingZoneId();
        return !TextUtils.isEmpty(zoneId);
    }

    private boolean validPaymentOption() {
        int optionCount = paymentOptionsForSelectedZone.size();
        return optionCount >= 1;
    }

    private boolean isFreeParkingZone() {
        return parkingZone != null && parkingZone.hasFreeParking;
    }

    /**
     * A null duration means unlimited parking and is accepted; limited time needs more than zero
     * minutes, so 0 fails and 30 passes.
     */
    private boolean validDuration() {
        Long duration = getDurationMinutesFromTimePicker();
        return duration == null || duration > 0;
    }

    /**
     * Besides returning the minutes, this stores the analytics values, so each call overwrites
     * them. It runs during validation and again in the task's onPreExecute.
     */
    private Long getDurationMinutesFromTimePicker() {
        Long duration = null;
        if (parkingTimePicker.isLimitedTime()) {
            firebaseLoggingIsContinousParking = false;
            firebaseLoggingParkingDurationMinutes = parkingTimePicker.getTotalMinutes();
            duration = (long) parkingTimePicker.getTotalMinutes();
        } else {
            firebaseLoggingIsContinousParking = true;
            firebaseLoggingParkingDurationMinutes = 0;
        }
        return duration;
    }

    private void startParkingWithCurrentSelection() {
        // Any earlier task is cancelled first so at most one start request is running. The
        // progress dialog cannot be cancelled by the user and is closed by onPostExecute or
        // onPause.
        cancelStartParkingTask();
        startParkingButton.setEnabled(false);
        showProgress(getString(R.string.start_parking_progress));
        executeStartParkingTask();
        // The analytics values come from the last getDurationMinutesFromTimePicker call, made by
        // the task's onPreExecute, which execute runs at once on this thread.
        FbAnalytics.logDoStartParking(this, firebaseLoggingIsContinousParking, getParkingZoneId(), firebaseLoggingParkingDurationMinutes);
    }

    private String getParkingZoneId() {
        // Prefers the selected zone's id and falls back to the id in the picker.
        return parkingZone != null ? parkingZone.zoneId : zonePickerView.findParkingZoneId();
    }

    private void cancelStartParkingTask() {
        if (startParkingTask != null) {
            // AsyncTask.cancel(true) may interrupt the background thread, and a cancelled task
            // calls onCancelled instead of onPostExecute.
            startParkingTask.cancel(true);
        }
    }

    private void showProgress(String message) {
        // A new dialog is made on each call and only the latest is kept in the field for
        // dismissProgress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        //noinspection deprecation
        progressDialog.show();
    }

    private void executeStartParkingTask() {
        startParkingTask = new StartParkingTask(this);
        startParkingTask.execute();
    }

    private void requestZoneSuggestions() {
        // Suggestion updates start here and are cancelled in onPause.
        suggestionFacade = new ParkingZoneSuggestionFacade(this, null);
        suggestionFacade.requestSuggestionUpdates(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission outcome to the suggestion facade as well as to the base
        // activity.
        suggestionFacade.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        // Stops everything started on this screen: the progress dialog, zone suggestions, a
        // pending start request and the time picker's tasks.
        super.onPause();
        dismissProgress();
        cancelSuggestionUpdates();
        cancelStartParkingTask();
        // The cancelled task's onPostExecute never runs, so the button is enabled here instead.
        startParkingButton.setEnabled(true);
        parkingTimePicker.cancelRunningTasks();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void cancelSuggestionUpdates() {
        if (suggestionFacade != null) {
            suggestionFacade.cancelSuggestionUpdates();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // The up button closes the screen without setting a result.
            case android.R.id.home:
                finish();
                consumed = true;
                break;
            default:
                consumed = false;
        }
        return consumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results carrying data are handled; a cancelled screen leaves the form as
        // it was.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_VEHICLE:
                    setVehicleFromResult(data.getExtras());
                    break;

                case REQUEST_CODE_SELECT_ZONE:
                    setZoneFromResult(data.getExtras());
                    break;

                case REQUEST_CODE_SELECT_PAYMENT:
                // A chosen or newly added payment option is stored and parking starts straight
                // away with it.
                case REQUEST_CODE_ADD_PAYMENT:
                    setPaymentFromResult(data.getExtras());
                    startParkingWithCurrentSelection();
                    break;
            }
        }
    }

    private void setVehicleFromResult(Bundle bundle) {
        Vehicle vehicle = VehicleBundleManager.extractVehicle(bundle);
        vehiclePickerView.setSelectedVehicle(vehicle);
    }

    /**
     * parkingZone is assigned before filtering because filterPaymentOptionsForZone reads its
     * providerId; the time picker gets the id as the picker reports it.
     */
    private void setZoneFromResult(Bundle bundle) {
        ParkingZone selectedZone = ParkingZoneBundleManager.extractParkingZone(bundle);
        parkingZone = selectedZone;
        zonePickerView.setSelectedParkingZone(selectedZone);
        parkingTimePicker.setParkingZoneId(zonePickerView.findParkingZoneId());
        filterPaymentOptionsForZone(allPaymentOptions);
    }

    private void setPaymentFromResult(Bundle bundle) {
        PaymentOption paymentOption = PaymentOptionBundleManager.extractPaymentOption(bundle);
        setSelectedPaymentOption(paymentOption);
    }

    /**
     * Set from a returned result or when filtering leaves exactly one option; read by the task's
     * onPreExecute.
     */
    private void setSelectedPaymentOption(PaymentOption paymentOption) {
        this.selectedPaymentOption = paymentOption;
    }

    private PaymentOption getSelectedPaymentOption() {
        return selectedPaymentOption;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the time picker's end time display whenever the screen returns to the
        // foreground.
        parkingTimePicker.updateEndTimeView();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Handles clicks of the add payment card dialog; the which argument is not read. When the
        // provider needs an agreement, the add screen opens only after it is accepted, and
        // acceptance is recorded first. The method is final so the inner listener can use it.
        final PaymentMethod paymentMethod = findPaymentMethodForZone(paymentMethods);

        if (PaymentOverviewActivity.shouldShowAgreement(context, paymentMethod)) {
            PaymentOverviewActivity.showAgreementDialog(context, paymentMethod, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PaymentOverviewActivity.setAgreementAcceptedForProvider(paymentMethod, context);
                    launchAddPaymentOption(paymentMethod);
                }
            });
        } else {
            launchAddPaymentOption(findPaymentMethodForZone(paymentMethods));
        }
    }

    private void launchAddPaymentOption(PaymentMethod paymentMethod) {
        Intent intent = AddPaymentOptionActivity.createLaunchIntent(this);
        // The payment method travels under this literal extra key; the new option returns with
        // REQUEST_CODE_ADD_PAYMENT and starts parking.
        intent.putExtra("EXTRA_PAYMENT_METHOD", paymentMethod);
        startActivityForResult(intent, REQUEST_CODE_ADD_PAYMENT);
    }

    /**
     * Returns the first method whose providers include the zone's provider, otherwise the first
     * method. Example: methods A[p1] and B[p2] with zone provider p2 give B; provider p3 gives A.
     */
    private PaymentMethod findPaymentMethodForZone(List<PaymentMethod> paymentMethods) {
        for (PaymentMethod method : paymentMethods) {
            for (String provider : method.parkingProviders) {
                if (provider.equals(parkingZone.providerId)) {
                    return method;
                }
            }
        }
        return paymentMethods.get(0);
    }

    private void filterPaymentOptionsForZone(List<PaymentOption> paymentOptions) {
        // The list is cleared first so options from a previously selected zone do not remain.
        paymentOptionsForSelectedZone.clear();

        // With a provider id, an option is kept when it lists that provider. Without one, as for a
        // zone made from typed text, an option is kept when it lists any known provider, and the
        // contains check adds each option once.
        if (parkingZone.providerId != null) {
            for (PaymentOption paymentOption : paymentOptions) {
                for (String providerId : paymentOption.parkingProviders) {
                    if (providerId.equals(parkingZone.providerId)) {
                        paymentOptionsForSelectedZone.add(paymentOption);
                    }
                }
            }
        } else {
            for (PaymentOption paymentOption : paymentOptions) {
                for (String providerId : paymentOption.parkingProviders) {
                    for (ProviderInfo providerInfo : parkingProviders) {
                        if (providerId.equals(providerInfo.id) && !paymentOptionsForSelectedZone.contains(paymentOption)) {
                            paymentOptionsForSelectedZone.add(paymentOption);
                        }
                    }
                }
            }
        }

        // Exactly one match becomes the selection; with several the previous selection is kept and
        // the start button opens the selection screen. Example: X[p1] and Y[p1,p2] with zone
        // provider p2 give [Y], so Y is selected.
        if (paymentOptionsForSelectedZone.size() == 1) {
            setSelectedPaymentOption(paymentOptionsForSelectedZone.get(0));
        }
    }

    /**
     * Sends the start request off the UI thread; the inputs are copied from the views in
     * onPreExecute so doInBackground never touches views.
     */
    private class StartParkingTask extends AsyncTask<Void, Void, Parking> {
        private final ParkingFacade parkingFacade;
        private final ErrorHandler errorHandler;
        private PaymentOption paymentOption;
        private String zoneId;
        private String regNumber;
        private Long durationMinutes;
        private String displayParkingZone;
        private Exception caught;

        public StartParkingTask(Context context) {
            this.parkingFacade = new ParkingFacade(context);
            this.errorHandler = new ErrorHandler(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread during execute(), so these reads see the form as
            // it was when the start was requested.
            zoneId = zonePickerView.findParkingZoneId();
            displayParkingZone = zonePickerView.findParkingZoneDisplayId();
            regNumber = getRegNumber();
            durationMinutes = getDurationMinutesFromTimePicker();
            paymentOption = getSelectedPaymentOption();
        }

        private String getRegNumber() {
            // A selected vehicle's registration wins over text typed into the vehicle input.
            return vehiclePickerView.isSelectedVehicleSet() ?
                    vehiclePickerView.getSelectedVehicle().regNumber :
                    vehiclePickerView.getVehicleInputView().getText().toString();
        }

        @Override
        protected Parking doInBackground(Void... params) {
            Parking parking = null;
            try {
                parking = parkingFacade.startParking(context, zoneId, displayParkingZone, regNumber, durationMinutes, paymentOption);
            } catch (RequestExecutorException caught) {
                this.caught = caught;
            }
            return parking;
        }

        @Override
        protected void onPostExecute(Parking parking) {
            dismissProgress();
            // On failure the button is enabled again so the user can retry after the error is
            // handled; on success the screen closes.
            if (caught != null) {
                startParkingButton.setEnabled(true);
                errorHandler.handleError(caught);
            } else {
                saveVehicleToStore();
                finishWithActiveParking(parking);
            }
        }

        /**
         * Stores a default vehicle built from the used registration only when the store is empty;
         * a duplicate is only logged.
         */
        private void saveVehicleToStore() {
            VehicleStore vehicleStore = new VehicleStore(StartParkingActivity.this.context);
            if (vehicleStore.getVehicles().size() < 1) {
                try {
                    vehicleStore.add(Vehicle.createDefault(StartParkingActivity.this.context, regNumber));
                } catch (VehicleAlreadyExistException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Hands the created parking back in the result bundle with RESULT_OK, then closes the
         * screen.
         */
        private void finishWithActiveParking(Parking parking) {
            Intent resultIntent = new Intent();
            resultIntent.putExtras(ParkingBundleManager.createBundle(parking));
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
