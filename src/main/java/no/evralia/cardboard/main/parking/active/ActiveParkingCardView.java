/*
 * Shows one parking on a home-screen card and lets the user extend, stop or remove it.
 * bindFromConfig restores the card: it creates a ParkingStateManager that reports back through
 * onParkingStateChanged, and that callback redraws the labels, the summary or countdown, the time
 * picker and the buttons. Extending works on a copy, editModeParking, whose end date the picker
 * moves while the real parking stays unchanged until the listener confirms the extension. The edit
 * flag and the copy are reported to the config change listener, and the flag is also kept in
 * EditModeStore. bindFromConfig must run before updateParking, and setParkingListener must run
 * before the buttons respond.
 */
package no.evralia.cardboard.main.parking.active;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.main.home.config.parking.ParkingCardConfig;
import no.evralia.cardboard.main.home.config.parking.ParkingCardConfigChangeListener;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.start.price.CurrencyDecimalMode;
import no.evralia.cardboard.main.parking.start.price.CurrencyFormatter;
import no.evralia.cardboard.main.parking.start.time.ParkingTimePickerListener;
import no.evralia.cardboard.main.parking.state.ParkingState;
import no.evralia.cardboard.main.parking.state.ParkingStateListener;
import no.evralia.cardboard.main.parking.state.ParkingStateManager;
import no.evralia.cardboard.main.parking.store.ParkingStore;
import no.evralia.cardboard.main.vehicle.Vehicle;
import no.evralia.cardboard.main.vehicle.store.VehicleStore;
import no.evralia.cardboard.push.message.ParkingPushEvent;
import no.evralia.cardboard.utils.Action;
import no.evralia.cardboard.utils.ParkoLog;
import no.evralia.cardboard.utils.ViewCollapser;
import no.evralia.cardboard.utils.ZoneStringFacade;
import no.evralia.cardboard.utils.date.DateFormatter;
import no.evralia.cardboard.utils.messages.DialogFactory;
import no.evralia.cardboard.view.BorderlessProgressButton;

/**
 * Card view displaying details for active parking on the home screen.
 * The visible components depend on the ParkingState of the parking and on the edit mode flag.
 */
public class ActiveParkingCardView extends LinearLayout implements ParkingCountView.CountDownCallback, ParkingStateListener, ParkingTimePickerListener {

    /**
     * Child views found once in bindViews, which every constructor runs through init.
     */
    private CardView cardView;
    private TextView vehicleView;
    private TextView zoneLabelView;
    private TextView zoneValueView;
    private TextView summaryView;
    private TextView endTimeLabelView;
    private TextView endTimeValueView;
    private TextView timePassedView;
    private ParkingCountView countView;
    private ActiveParkingTimePicker extendTimePicker;
    private BorderlessProgressButton extendCancelButton;
    private BorderlessProgressButton extendButton;
    private BorderlessProgressButton stopButton;
    private BorderlessProgressButton removeButton;

    /**
     * Created anew on each bindFromConfig with this view as its state listener, so it stays null
     * until the first bind; updateParking and the count view callbacks dereference it.
     */
    private ParkingStateManager parkingStateManager;
    /**
     * The real parking on display; updateParking replaces it and handlePushEvent changes it in
     * place.
     */
    private Parking parking;
    /**
     * Receives extend, stop, remove and status-check requests; the button handlers call it without
     * a null check.
     */
    private ActiveParkingListener parkingListener;
    /**
     * May be null; every call on it is guarded.
     */
    private ParkingCardConfigChangeListener configChangeListener;

    // Indicates if the extend time picker is open. This flag is used to trigger show/hide animations.
    private boolean editMode;
    // Used to calculate the new end time. I.e. param parking's end time plus edit mode duration.
    private Parking editModeParking;
    private ParkoLog logger = new ParkoLog();

    public ActiveParkingCardView(Context context) {
        super(context);
        init(context);
    }

    public ActiveParkingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActiveParkingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters: the layout must be inflated before bindViews can find its children, and the
     * last two steps use those bound views.
     */
    private void init(Context context) {
        inflateLayout(context);
        bindViews();
        setZoneLabel(context);
        setExtendTimeListener();
    }

    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Attaching to this LinearLayout makes the inflated views its children, which is where
        // findViewById in bindViews looks.
        layoutInflater.inflate(R.layout.active_parking_card, this, true);
    }

    private void bindViews() {
        cardView = (CardView) findViewById(R.id.active_parking_card_cardview);
        vehicleView = (TextView) findViewById(R.id.active_parking_card_vehicle_value);
        zoneLabelView = (TextView) findViewById(R.id.active_parking_card_zone_title);
        zoneValueView = (TextView) findViewById(R.id.active_parking_card_zone_value);
        summaryView = (TextView) findViewById(R.id.active_parking_card_summary_view);
        countView = (ParkingCountView) findViewById(R.id.active_parking_card_count_view);
        endTimeLabelView = (TextView) findViewById(R.id.active_parking_card_endtime_title);
        endTimeValueView = (TextView) findViewById(R.id.active_parking_card_endtime_value);
        timePassedView = (TextView) findViewById(R.id.active_parking_card_time_passed);
        extendTimePicker = (ActiveParkingTimePicker) findViewById(R.id.active_parking_time_picker);
        extendCancelButton = (BorderlessProgressButton) findViewById(R.id.active_parking_card_extend_cancel_button);
        extendButton = (BorderlessProgressButton) findViewById(R.id.active_parking_card_extend_button);
        stopButton = (BorderlessProgressButton) findViewById(R.id.active_parking_card_stop_button);
        removeButton = (BorderlessProgressButton) findViewById(R.id.active_parking_card_remove_button);
    }

    private void setZoneLabel(Context context) {
        String zonePart = ZoneStringFacade.getSingular(context);
        // The label comes from a format string that takes the singular zone word as its argument.
        zoneLabelView.setText(context.getString(R.string.active_parking_zone_label, zonePart));
    }

    private void setExtendTimeListener() {
        extendTimePicker.setListeners(this);
    }

    /**
     * Both pickers call this with a minute delta. The delta is added to editModeParking, so this
     * needs a copy built by buildEditModeParking or restored from the config. The end label and
     * the countdown are then redrawn from the edited end date rather than the real one.
     */
    @Override
    public void onParkingTimeChanged(int minutesChange) {
        updateEditModeEndDate(minutesChange);
        setEndDate(editModeParking);
        countView.setEditModeEndDate(editModeParking.endDate);
        countView.updateCountView();
    }

    /**
     * Updates the "edit mode parking" for this card view. Its
     * end date is calculated by adding <i>minutesChange</i> to the edit mode parking's end
     * date. If this results in an end time before the parking's end time, the parking's
     * end time is used instead.
     *
     * @param minutesChange
     */
    private void updateEditModeEndDate(int minutesChange) {
        // Starts from the copy's end date, not the parking's, so successive deltas add up: +60
        // then +5 gives +65.
        long endDateMillis = editModeParking.endDate.getTime();
        long timeDiff = TimeUnit.MINUTES.toMillis(minutesChange);

        Date newEditModeEndDate = new Date(endDateMillis + timeDiff);
        // Clamps to the real end date. For example, the parking ends 12:00, the copy ends 12:05
        // and a delta of -60 gives 11:05, which is earlier, so the copy's end is reset to 12:00.
        if (newEditModeEndDate.after(parking.endDate) || newEditModeEndDate.getTime() == parking.endDate.getTime()) {
            editModeParking.endDate = newEditModeEndDate;
        } else {
            // A separate Date object, so the two parkings never share one mutable end date from
            // this branch.
            editModeParking.endDate = new Date(parking.endDate.getTime());
        }

        if (configChangeListener != null) {
            configChangeListener.onEditModeParkingChanged(editModeParking);
        }
    }

    // *** Events ***

    @Override
    public void setClickable(boolean clickable) {
        // The flag goes to both this layout and the inner card, because click listeners are placed
        // on the card.
        super.setClickable(clickable);
        cardView.setClickable(clickable);
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        // Routed to the inner CardView; super is not called, so this layout itself keeps no
        // listener.
        cardView.setOnClickListener(clickListener);
    }

    public void setConfigChangeListener(ParkingCardConfigChangeListener configChangeListener) {
        this.configChangeListener = configChangeListener;
    }

    public void setParkingListener(ActiveParkingListener parkingListener) {
        this.parkingListener = parkingListener;
        // Button click handlers are attached only here, so the buttons do nothing until a listener
        // has been set.
        setOnClickListeners();
    }

    /**
     * Uses items from config to restore edit mode and other potentially active states.
     *
     * @param cardConfig
     */
    public void bindFromConfig(ParkingCardConfig cardConfig) {
        this.editMode = cardConfig.editMode;
        this.editModeParking = cardConfig.editModeParking;
        // The manager starts with the config's parking, and its state checks come back through
        // onParkingStateChanged.
        this.parkingStateManager = new ParkingStateManager(cardConfig.parking, this);
        this.countView.setCountDownCallback(this);
        // Runs after the manager exists, because updateParking forwards the parking to it.
        updateParking(cardConfig.parking);
        setVehicle(parking);
        setZoneId(parking);
        if (editModeParking != null) {
            // A zero delta redraws the end date and countdown from the restored copy without
            // moving it, although the copy is still clamped to the real end date.
            onParkingTimeChanged(0);
        }
        // Without animation, this opens or closes the picker to match the restored edit flag; no
        // completion action is needed here.
        updateExtendTimePickerVisibility(false, null);
        // A pending extend, stop or cancel event replaces the regular state check for this bind.
        if (cardConfig.pendingPushEvent != null) {
            handlePushEvent(cardConfig.pendingPushEvent);
        } else {
            parkingStateManager.checkParkingState();
        }
    }

    // *** Get/Set components *** //

    private void setVehicle(Parking parking) {
        // The display name comes from the local vehicle store, matched by registration number. For
        // example, a name "Work car" with registration "ab12345" shows "Work car - AB12345"; with
        // no match or an empty name, only "AB12345" is shown.
        VehicleStore store = new VehicleStore(getContext());
        Vehicle vehicle = store.findVehicleByRegNumber(parking.regNumber);
        String vehicleName = vehicle != null ? vehicle.name : null;
        String vehicleText = parking.regNumber.toUpperCase();
        if (!TextUtils.isEmpty(vehicleName)) {
            vehicleText = vehicle.name + " - " + vehicleText;
        }
        vehicleView.setText(vehicleText);
    }

    private void setZoneId(Parking parking) {
        zoneValueView.setText(parking.displayZoneId);
    }

    /**
     * Called with editModeParking while editing, so the proposed end is shown. The label choice
     * checks stopped first, then expired, then expires, and the colour is red whenever the parking
     * is not active. Both views are hidden when there is no end date.
     */
    private void setEndDate(Parking parking) {
        if (parking.endDate != null) {
            if (parking.isStopConfirmed()) {
                endTimeLabelView.setText(R.string.active_parking_endtime_label_stopped);
            } else if (parking.isExpiryConfirmed()) {
                endTimeLabelView.setText(R.string.active_parking_endtime_label_expired);
            } else {
                endTimeLabelView.setText(getContext().getString(R.string.active_parking_endtime_label_expires));
            }
            endTimeLabelView.setTextColor(getExpiryTextColor(parking));
            String dateFormatted = DateFormatter.getFormattedDateTimeRelative(getContext(), parking.endDate.getTime());
            endTimeValueView.setText(dateFormatted);
            endTimeValueView.setTextColor(getExpiryTextColor(parking));
        }

        endTimeLabelView.setVisibility(parking.endDate != null ? VISIBLE : GONE);
        endTimeValueView.setVisibility(parking.endDate != null ? VISIBLE : GONE);
    }

    private void setTimePassed(Parking parking) {
        // Elapsed time is shown only once the parking is no longer active; an active parking gets
        // empty text.
        if (!parking.isActive()) {
            // A trailing space is appended to the formatted text.
            String format = getProperTimePassedFormat(parking.secondsPassed, parking.secondsRemaining) + " ";
            timePassedView.setText(format);
            timePassedView.setTextColor(getExpiryTextColor(parking));
        } else {
            timePassedView.setText("");
        }
    }

    private String getProperTimePassedFormat(long secondsPassed, Long secondsRemaining) {
        long timePassedMillis;
        String formattedTimePassed;

        // A negative remaining time means the parking ran past its end, and adding it removes that
        // overrun. For example, 4000 s passed and -400 s remaining give 3600 s, which shows as 1
        // hour and 0 minutes.
        if (secondsRemaining != null && secondsRemaining < 0) {
            timePassedMillis = TimeUnit.SECONDS.toMillis(secondsPassed) + TimeUnit.SECONDS.toMillis(secondsRemaining);
        } else {
            timePassedMillis = TimeUnit.SECONDS.toMillis(secondsPassed);
        }

        // Each unit wraps at the next one up, and days wrap modulo 7, so 8 days of elapsed time
        // gives days = 1.
        long days = (timePassedMillis / (1000 * 60 * 60 * 24)) % 7;
        long hours = (timePassedMillis / (1000 * 60 * 60)) % 24;
        long minutes = (timePassedMillis / (1000 * 60)) % 60;
        long seconds = (timePassedMillis / 1000) % 60;

        // If hours are non-zero within the first day, hours and minutes are shown; otherwise, within
        // the first day with hours zero and minutes non-zero, minutes and seconds (90 s gives 1 and 30); otherwise
        // seconds alone. The last branch is reached only when days is non-zero.
        if (days == 0 && hours != 0) {
            formattedTimePassed = String.format(getContext().getString(R.string.active_parking_time_passed_hrs_min),
                    String.valueOf(hours), String.valueOf(minutes));
        } else if (days == 0 && hours == 0 && minutes != 0) {
            formattedTimePassed = String.format(getContext().getString(R.string.active_parking_time_passed_min_sec),
                    String.valueOf(minutes), String.valueOf(seconds));
        } else if (days == 0) {
            // With days, hours and minutes all zero, for example 45 s, only the seconds are shown.
            formattedTimePassed = String.format(getContext().getString(R.string.active_parking_time_passed_sec)
                    , String.valueOf(seconds));
        } else {
            formattedTimePassed = String.format(getContext().getString(R.string.active_parking_time_passed_days_hrs_min),
                    String.valueOf(days), String.valueOf(hours), String.valueOf(minutes));
        }

        return formattedTimePassed;
    }

    /**
     * Red if not active, black otherwise.
     */
    private int getExpiryTextColor(Parking parking) {
        return parking.isActive() ? ContextCompat.getColor(getContext(), R.color.black) : ContextCompat.getColor(getContext(), R.color.red);
    }

    /**
     * Blue while active, black otherwise.
     */
    private int getExpiryTextColorForSummaryView(Parking parking) {
        return parking.isActive() ? ContextCompat.getColor(getContext(), R.color.blue) : ContextCompat.getColor(getContext(), R.color.black);
    }

    private void setSummary(Parking parking) {
        // Text is written only in the COMPLETED state. A known price is formatted first, otherwise
        // the stopped or expired label is used, otherwise the text is cleared. In other states the
        // old text stays and only the colour changes. Visibility is set separately in
        // updateCountdownVisibilities.
        ParkingState state = ParkingStateManager.findParkingState(parking);
        if (shouldShowSummary(state)) {
            if (parking.price != null) {
                CurrencyFormatter formatter = new CurrencyFormatter();
                summaryView.setText(formatter.format(parking.price, CurrencyDecimalMode.IF_NEEDED));
            } else if (parking.isStopConfirmed()) {
                // The label text is trimmed here, unlike in setEndDate.
                summaryView.setText(getContext().getString(R.string.active_parking_endtime_label_stopped).trim());
            } else if (parking.isExpiryConfirmed()) {
                summaryView.setText(getContext().getString(R.string.active_parking_endtime_label_expired).trim());
            } else {
                summaryView.setText("");
            }
        }

        summaryView.setTextColor(getExpiryTextColorForSummaryView(parking));
    }

    // *** Update components ***

    public void updateParking(Parking parking) {
        // Needs parkingStateManager from bindFromConfig. Buttons and visibilities are not touched
        // here; they change when the manager reports a state change.
        this.parking = parking;
        parkingStateManager.updateParking(this.parking);
        resetAnimation();
        setEndDate(parking);
        setTimePassed(parking);
        setSummary(parking);
        countView.bindParking(parking);
        // Every update removes the stored edit mode for this parking id.
        removeEditModeFromPrefs(parking.parkingId);
    }

    private void removeEditModeFromPrefs(String parkingId) {
        EditModeStore store = new EditModeStore(getContext());
        store.remove(parkingId);
    }

    private void resetAnimation() {
        // The fading animation is stopped only once expiry is confirmed; otherwise it is left
        // running.
        if (parking.isExpiryConfirmed()) {
            countView.stopFadingAnimation();
        }
    }

    private void setOnClickListeners() {
        extendCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy is dropped first, so the end date and countdown revert before the edit
                // flag turns off and the picker collapses.
                removeEditModeParking();
                toggleEditMode();
            }
        });

        extendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press builds the copy and opens the picker; a press while editing
                // confirms the extension.
                if (!editMode) {
                    buildEditModeParking();
                    toggleEditMode();
                } else {
                    // For example, a real end of 12:00 and an edited end of 13:30 give 90 minutes.
                    Long extendMinutes = getCurrentExtendMinutes();
                    // With no gain (null or 0 minutes), a toast is shown and edit mode stays open.
                    if (extendMinutes != null && extendMinutes > 0) {
                        // Edit mode is closed before the listener is told, but editModeParking is
                        // kept until onParkingExtended clears it.
                        toggleEditMode();
                        parkingListener.onExtendConfirmClicked(ActiveParkingCardView.this, extendButton, extendMinutes);
                        FbAnalytics.logDoExtendParking(getContext(), extendMinutes);
                    } else {
                        Toast.makeText(view.getContext(), R.string.active_parking_extend_not_possible, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String warningMessage = getContext().getString(R.string.active_parking_stop_warning);
                // The stop request is sent only after the user confirms the warning dialog.
                DialogFactory.showWarningDialog(view.getContext(), warningMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        parkingListener.onStopClicked(ActiveParkingCardView.this, stopButton);
                    }
                });
            }
        });

        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is requested with no confirmation dialog.
                parkingListener.onRemoveClicked(ActiveParkingCardView.this);
            }
        });
    }

    /**
     * Toggles editMode and updates various views correspondingly. The button visibilities
     * are updated after the extend time picker has toggled its visibility.
     */
    private void toggleEditMode() {
        // Order: the flag is flipped, saved and reported, then the picker animates; the buttons
        // change only in the completion action.
        editMode = !editMode;

        saveEditModeToPrefs(editMode);
        if (configChangeListener != null) {
            configChangeListener.onEditModeChanged(editMode);
        }

        updateExtendTimePickerVisibility(true, new Action() {
            @Override
            public void execute() {
                // The state is recomputed from the current parking when the animation ends, not
                // when the toggle started.
                updateButtonVisibilities(ParkingStateManager.findParkingState(parking));
            }
        });
    }

    private void saveEditModeToPrefs(boolean isInEditMode) {
        EditModeStore store = new EditModeStore(getContext());
        store.setEditModeEnabled(parking.parkingId, isInEditMode);
    }

    /**
     * Creates the "edit mode" parking. This parking's start date equals the start date of
     * <i>parking</i>, and its end date will initially be the same.
     */
    private void buildEditModeParking() {
        // The copy keeps the id, registration and zone. Its start and end dates are the parking's
        // own Date objects, and only onParkingTimeChanged later replaces the copy's end date with
        // a new one.
        editModeParking = new Parking(parking.parkingId, parking.regNumber, parking.zoneId);
        editModeParking.price = parking.price;
        editModeParking.secondsPassed = parking.secondsPassed;
        editModeParking.startDate = parking.startDate;

        editModeParking.endDate = parking.endDate;
        editModeParking.updateAbsoluteEndDate();
        editModeParking.setExtensionPeriodMinutes(parking.getExtensionMinutes());
        editModeParking.setExpiryConfirmed(parking.isExpiryConfirmed());
        editModeParking.setStopConfirmed(parking.isStopConfirmed());

        // The listener receives the fresh copy, so a later bindFromConfig can restore it.
        if (configChangeListener != null) {
            configChangeListener.onEditModeParkingChanged(editModeParking);
        }
    }

    private Long getCurrentExtendMinutes() {
        // Returns null when there is no copy, no end date, or the copy does not end later than the
        // parking.
        if (editModeParking != null && editModeParking.endDate != null && editModeParking.endDate.after(parking.endDate)) {
            long diffMillis = editModeParking.endDate.getTime() - parking.endDate.getTime();
            // Whole minutes, with any leftover seconds dropped: a gain of 90 min 40 s gives 90.
            return TimeUnit.MILLISECONDS.toMinutes(diffMillis);
        }
        return null;
    }

    /**
     * Brings end time back to be parking time and clears edit mode parking.
     */
    private void removeEditModeParking() {
        // The count view's edit end date is cleared and the end label is redrawn from the real
        // parking.
        editModeParking = null;
        setEndDate(parking);
        countView.setEditModeEndDate(null);
        countView.updateCountView();

        if (configChangeListener != null) {
            // The listener is passed null here, so a later bind restores no copy.
            configChangeListener.onEditModeParkingChanged(editModeParking);
        }
    }

    /**
     * Callback when an extension has been confirmed.
     */
    public void onParkingExtended() {
        // Only the copy is cleared; the edit flag was already turned off when the extend button
        // was confirmed.
        removeEditModeParking();
    }

    // *** Count view callback ***

    @Override
    public void onActiveTimeExpired() {
        // The countdown reaching the end triggers a fresh state check, and any change arrives
        // through onParkingStateChanged.
        parkingStateManager.checkParkingState();
    }

    @Override
    public void onExtendTimeExpired() {
        parkingStateManager.checkParkingState();
        // The buttons are refreshed here as well, from the state of the current parking, in
        // addition to the state check.
        updateButtonVisibilities(ParkingStateManager.findParkingState(parking));
    }

    // *** Helper methods ***

    public Parking getParking() {
        return parking;
    }

    @Override
    public void onParkingStateChanged(ParkingState oldState, ParkingState newState) {
        logger.d("ParkingState changed from " + getNameOrNull(oldState) + " to " + getNameOrNull(newState) + ".");
        setSummary(parking);
        setEndDate(parking);
        updateEditModeFlag();
        updateEditModePreference(newState);
        updateExtendTimePickerVisibility(false, null);
        updateCountdownVisibilities(newState);
        updateButtonVisibilities(newState);

        // Unlike the button handlers, this call is guarded against a missing listener.
        if (parkingListener != null && needsStatusCheck(newState)) {
            parkingListener.onStatusCheckRequired(parking.parkingId, removeButton);
        }
    }

    private void updateEditModePreference(ParkingState newState) {
        // Finished states drop the stored edit mode so it is not restored later.
        if (newState.equals(ParkingState.COMPLETED) || newState.equals(ParkingState.EXPIRED)) {
            EditModeStore store = new EditModeStore(getContext());
            store.remove(parking.parkingId);
        }
    }

    /**
     * If the current parking state does not allow editing, set the internal edit mode flag
     * to false.
     */
    private void updateEditModeFlag() {
        // This can only turn the flag off, never on, and the listener is told even when the value
        // did not change.
        editMode = canExtendParking() && editMode;
        if (configChangeListener != null) {
            configChangeListener.onEditModeChanged(editMode);
        }
    }

    /**
     * If the edit mode flag is set to true, expand the time picker view.
     * If edit mode is false, but the time picker component is visible,
     * collapse it. Optionally executes the action on completion.
     *
     * @param action
     */
    private void updateExtendTimePickerVisibility(boolean animate, Action action) {
        // The action is only handed to ViewCollapser. When the picker already matches the flag,
        // neither branch runs and the action is never executed.
        boolean shouldExpand = editMode && extendTimePicker.getVisibility() != VISIBLE;
        if (shouldExpand) {
            ViewCollapser.expand(extendTimePicker, action, animate);
        } else if (!editMode && extendTimePicker.getVisibility() == VISIBLE) {
            ViewCollapser.collapse(extendTimePicker, action, animate);
        }
    }

    private void handlePushEvent(ParkingPushEvent pushEvent) {
        switch (pushEvent.type) {
            // An extension push asks the listener for a status check instead of running the local
            // state check.
            case PARKING_EXTENDED:
                parkingListener.onStatusCheckRequired(parking.parkingId, extendButton);
                break;
            case PARKING_STOPPED:
            case PARKING_CANCELLED:
                // A stop or cancel push marks the parking stopped with no time left and stores it
                // before the status check, so the stored copy already reflects the stop.
                parking.setStopConfirmed(true);
                parking.setTotalSecondsRemaining(0L);
                storeUpdatedParking(parking);
                parkingListener.onStatusCheckRequired(parking.parkingId, stopButton);
                break;
            default:
                // Every other event type falls back to the normal state check.
                parkingStateManager.checkParkingState();
        }
    }

    private void storeUpdatedParking(Parking parking) {
        ParkingStore parkingStore = new ParkingStore();
        parkingStore.addOrUpdate(parking);
    }

    /**
     * Sets visibility of the summary and countdown views. They will not be shown
     * at the same time.
     *
     * @param parkingState
     */
    private void updateCountdownVisibilities(ParkingState parkingState) {
        // Summary and countdown are exact complements: COMPLETED shows the summary and every other
        // state shows the countdown.
        summaryView.setVisibility(shouldShowSummary(parkingState) ? VISIBLE : GONE);
        countView.setVisibility(shouldShowCountDown(parkingState) ? VISIBLE : GONE);
    }

    /**
     * Sets visibilities of the steering buttons based on the current edit mode flag,
     * and the supplied parking state.
     *
     * @param parkingState
     */
    private void updateButtonVisibilities(ParkingState parkingState) {
        // Example: ACTIVE and not editing shows extend (if the parking can be extended) and stop.
        // While editing, only cancel and extend can show. A non-active parking outside edit mode
        // shows remove.
        extendCancelButton.setVisibility(shouldShowCancelExtendButton() ? VISIBLE : GONE);
        extendButton.setVisibility(shouldShowExtendButton() ? VISIBLE : GONE);
        stopButton.setVisibility(shouldShowStopButton(parkingState) ? VISIBLE : GONE);
        removeButton.setVisibility(shouldShowRemoveButton(parkingState) ? VISIBLE : GONE);
    }

    // *** Should show logic ***

    private boolean shouldShowSummary(ParkingState parkingState) {
        return parkingState == ParkingState.COMPLETED;
    }

    private boolean shouldShowCountDown(ParkingState parkingState) {
        return !shouldShowSummary(parkingState);
    }

    private boolean shouldShowCancelExtendButton() {
        return editMode && canExtendParking();
    }

    private boolean shouldShowExtendButton() {
        return canExtendParking();
    }

    private boolean canExtendParking() {
        return parking.canExtend();
    }

    private boolean shouldShowStopButton(ParkingState parkingState) {
        // Outside edit mode exactly one of stop and remove is visible, and while editing neither
        // is.
        return !editMode && parkingState == ParkingState.ACTIVE;
    }

    private boolean shouldShowRemoveButton(ParkingState parkingState) {
        return !editMode && parkingState != ParkingState.ACTIVE;
    }

    /**
     * Returns true if we should request status from the server.
     * If the parking is expiryConfirmed or stopConfirmed, status is requested only when
     * no price is set. Otherwise status is requested when the new state is EXPIRED or
     * AWAITING_COMPLETE.
     *
     * @param newState the state after the current state change.
     * @return true if ParkingStateChanged should request status from the server.
     */
    private boolean needsStatusCheck(ParkingState newState) {
        if (parking.isExpiryConfirmed() || parking.isStopConfirmed()) {
            return parking.price == null;
        }
        return newState == ParkingState.EXPIRED || newState == ParkingState.AWAITING_COMPLETE;
    }


    private String getNameOrNull(ParkingState parkingState) {
        // Returns null instead of throwing when a state is null, so the log line can always be
        // built.
        return parkingState != null ? parkingState.name() : null;
    }
}
