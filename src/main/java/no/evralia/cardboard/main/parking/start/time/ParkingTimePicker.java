/*
 * Lets the user choose between ongoing parking and a limited duration, keeping a running total of
 * minutes built from two step pickers for the limited case. Each step reaches
 * onParkingTimeChanged, which clamps the total, selects the limited option, and refreshes the
 * duration text, end clock, price estimate and error state. MutuallyExclusiveRadioButtons groups
 * the two radio buttons, and MutuallyExclusiveVisibility switches between the values container and
 * the disabled label. Toggling the limited button enables or disables the step pickers. The zone
 * id comes from the most recently used zone or from setParkingZoneId and feeds the price view.
 */
package no.evralia.cardboard.main.parking.start.time;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.R;
import no.evralia.cardboard.login.services.client.SettingsService;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.main.parking.start.price.ParkingPriceTextView;
import no.evralia.cardboard.main.parking.zone.ParkingZone;
import no.evralia.cardboard.main.parking.zone.store.RecentParkingZoneStore;
import no.evralia.cardboard.utils.Action;
import no.evralia.cardboard.utils.date.DateFormatter;
import no.evralia.cardboard.utils.error.TextViewErrorWatcher;
import no.evralia.cardboard.utils.visibility.MutuallyExclusiveRadioButtons;
import no.evralia.cardboard.utils.visibility.MutuallyExclusiveVisibility;

@SuppressWarnings({"PMD.DataClass", "PMD.ExcessiveImports"})
public class ParkingTimePicker extends LinearLayout implements ParkingTimePickerListener {
    private RadioButton ongoingTimeRadioButton;
    private ViewGroup ongoingTimePickerContainer;

    private RadioButton limitedTimeRadioButton;
    private InterceptingLayout limitedTimePickerContainer;
    private ViewGroup limitedTimeValuesContainer;

    private TextView limitedTimeRelativeView;
    private TextView limitedTimeEndTimeView;
    private ParkingPriceTextView limitedTimePriceView;
    private TextView limitedTimeDisabledLabelView;
    private ParkingTimeMinutesPicker fiveMinutesPicker;
    private ParkingTimeMinutesPicker hourPicker;

    private MutuallyExclusiveVisibility exclusiveLimitedTimeVisibility;
    private MutuallyExclusiveRadioButtons exclusiveRadioButtons;

    // Null until a recent zone or setParkingZoneId provides one; updatePriceEstimate skips
    // fetching while it is empty.
    private String zoneId;
    // Total limited duration: 0 until the first step, and at least 5 after any step.
    private int totalMinutes = 0;
    private TextViewErrorWatcher errorWatcher;
    private Action clearErrorAction;

    public ParkingTimePicker(Context context) {
        super(context);
        init(context);
    }

    public ParkingTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParkingTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // Views are bound before anything else uses them. setRecentParkingZone runs before
    // configurePriceEstimateView, so at that point the price view's flag is still false and
    // totalMinutes is 0, and construction starts no fetch. The last two calls render an empty
    // duration and an end time of now.
    private void init(Context context) {
        inflateLayout(context);
        bindViews();
        addErrorWatcher();
        setListeners();
        setRecentParkingZone();
        configureExclusivelyChecked();
        configureExclusiveVisibility();
        configurePriceEstimateView();
        updateParkingTimeView();
        updateEndTimeView();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.parking_time_picker, this, true);
    }

    private void bindViews() {
        ongoingTimeRadioButton = (RadioButton) findViewById(R.id.parking_time_picker_ongoing_radio_button);
        ongoingTimePickerContainer = (ViewGroup) findViewById(R.id.parking_time_picker_ongoing_container);

        limitedTimeRadioButton = (RadioButton) findViewById(R.id.parking_time_picker_limited_radio_button);
        limitedTimePickerContainer = (InterceptingLayout) findViewById(R.id.parking_time_picker_limited_container);
        limitedTimeValuesContainer = (ViewGroup) findViewById(R.id.parking_time_picker_limited_time_values_container);

        limitedTimeDisabledLabelView = (TextView) findViewById(R.id.parking_time_picker_limited_time_disabled_title);
        limitedTimeRelativeView = (TextView) findViewById(R.id.parking_time_picker_limited_relative_time);
        limitedTimeEndTimeView = (TextView) findViewById(R.id.parking_time_picker_limited_clock);

        limitedTimePriceView = (ParkingPriceTextView) findViewById(R.id.parking_time_picker_limited_time_price_estimate);

        fiveMinutesPicker = (ParkingTimeMinutesPicker) findViewById(R.id.parking_time_picker_five_minutes);
        hourPicker = (ParkingTimeMinutesPicker) findViewById(R.id.parking_time_picker_one_hour);
    }

    private void addErrorWatcher() {
        errorWatcher = new TextViewErrorWatcher(getContext());
        errorWatcher.watch(getErrorView());
    }

    private void setListeners() {
        setContainerListeners();
        setRadioButtonClickListeners();
        // Checking the limited button enables the step buttons and shows either the values or the
        // disabled label; unchecking it disables them, shows the label and clears any duration
        // error.
        limitedTimeRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    activateLimitedTime();
                } else {
                    activateOngoingTime();
                }
            }
        });
        fiveMinutesPicker.setTimePickerListener(this);
        hourPicker.setTimePickerListener(this);
    }

    private void setContainerListeners() {
        View.OnClickListener limitedClickListener = createContainerClickedListener(limitedTimeRadioButton);
        limitedTimePickerContainer.setOnClickListener(limitedClickListener);
        // A release on the limited container while limited is unchecked selects limited and
        // returns true; every other event returns false.
        limitedTimePickerContainer.setMotionEventListener(new MotionEventListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_UP && !limitedTimeRadioButton.isChecked()) {
                    exclusiveRadioButtons.setChecked(limitedTimeRadioButton);
                    return true;
                }

                return false;
            }
        });

        View.OnClickListener ongoingClickListener = createContainerClickedListener(ongoingTimeRadioButton);
        ongoingTimePickerContainer.setOnClickListener(ongoingClickListener);
    }

    @NonNull
    private View.OnClickListener createContainerClickedListener(final RadioButton buttonToCheck) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                exclusiveRadioButtons.setChecked(buttonToCheck);
            }
        };
    }

    private void setRadioButtonClickListeners() {
        View.OnClickListener clickListener = createRadioButtonClickedListener();
        ongoingTimeRadioButton.setOnClickListener(clickListener);
        limitedTimeRadioButton.setOnClickListener(clickListener);
    }

    @NonNull
    private View.OnClickListener createRadioButtonClickedListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direct taps on either radio button go through the same group object as the
                // container taps.
                if (v instanceof Checkable) {
                    exclusiveRadioButtons.setChecked((Checkable) v);
                }
            }
        };
    }

    private void activateLimitedTime() {
        enableLimitedTimeButtons();
        updateLimitedTimeLabel();
    }

    // The values container is shown only once a total exists; at 0 the disabled label stays in its
    // place.
    private void updateLimitedTimeLabel() {
        if (totalMinutes > 0) {
            showCurrentLimitedTime();
        } else {
            hideCurrentLimitedTime();
        }
    }

    private void enableLimitedTimeButtons() {
        fiveMinutesPicker.setButtonsEnabled(true);
        hourPicker.setButtonsEnabled(true);
    }

    private void showCurrentLimitedTime() {
        exclusiveLimitedTimeVisibility.setVisibleView(limitedTimeValuesContainer);
    }

    private void activateOngoingTime() {
        disableLimitedTimeButtons();
        hideCurrentLimitedTime();
        clearDurationError();
    }

    private void disableLimitedTimeButtons() {
        fiveMinutesPicker.setButtonsEnabled(false);
        hourPicker.setButtonsEnabled(false);
    }

    private void hideCurrentLimitedTime() {
        exclusiveLimitedTimeVisibility.setVisibleView(limitedTimeDisabledLabelView);
    }

    private void clearDurationError() {
        errorWatcher.clearError(getErrorView());
    }

    // Clamped to a minimum of 5: from 0, a +5 step gives 5; from 5, a -5 step gives max(0, 5) = 5;
    // from 0, a -60 step also gives 5. Any step also checks the limited option.
    @Override
    public void onParkingTimeChanged(int minutesChange) {
        totalMinutes = Math.max((totalMinutes + minutesChange), 5);
        exclusiveRadioButtons.setChecked(limitedTimeRadioButton);
        updateLimitedTimeLabel();
        updateParkingTimeView();
        updateEndTimeView();
        updatePriceEstimate();
        clearDurationError();
    }

    // Splits totalMinutes into days, hours and minutes and joins the non-zero parts with commas.
    // For 1565: minutes = 1565 % 60 = 5, hoursInMinutes = 1560, allHours = 26, hours = 26 % 24 =
    // 2, days = 26 / 24 = 1, giving the day, hour and minute strings for 1, 2 and 5. A total of 0
    // gives empty text.
    private void updateParkingTimeView() {
        int minutes = totalMinutes % 60;
        int hoursInMinutes = totalMinutes - minutes;
        int allHours = hoursInMinutes > 0 ? hoursInMinutes / 60 : 0;
        int hours = hoursInMinutes > 0 ? allHours % 24 : 0;
        int days = allHours > 0 ? allHours / 24 : 0;

        String formatted = "";

        if (days > 0) {
            formatted += getContext().getString(R.string.parking_time_picker_days, days);
        }

        if (hours > 0) {
            if (!TextUtils.isEmpty(formatted)) {
                formatted += ", ";
            }
            formatted += getContext().getString(R.string.parking_time_picker_hours, hours);
        }

        if (minutes > 0) {
            if (!TextUtils.isEmpty(formatted)) {
                formatted += ", ";
            }
            formatted += getContext().getString(R.string.parking_time_picker_minutes, minutes);
        }

        limitedTimeRelativeView.setText(formatted);
    }

    // Uses the clock at the moment of the call, so the end time is recomputed on each step, and
    // the owner can refresh it through this public method.
    public void updateEndTimeView() {
        long endTimeMs = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(totalMinutes);
        String formatted = DateFormatter.getFormattedDateTimeRelative(getContext(), endTimeMs);
        limitedTimeEndTimeView.setText(formatted);
    }

    private void updatePriceEstimate() {
        // Requires both the enabled flag and a non-empty zone, because the price view throws
        // IllegalStateException when it is not enabled.
        if (isFeeCalculatorEnabled() && !TextUtils.isEmpty(zoneId)) {
            limitedTimePriceView.calculate(zoneId, totalMinutes);
        }
    }

    private boolean isFeeCalculatorEnabled() {
        return limitedTimePriceView.isFeeCalculatorEnabled();
    }

    private void setRecentParkingZone() {
        RecentParkingZoneStore recentStore = new RecentParkingZoneStore(getContext());
        ParkingZone recentZone = recentStore.getRecentParkingZone();
        if (recentZone != null) {
            setParkingZoneId(recentZone.zoneId);
        }
    }

    // A new zone triggers a refetch only when a total already exists; unlike updatePriceEstimate,
    // an empty zone id is not filtered out here.
    public void setParkingZoneId(String zoneId) {
        this.zoneId = zoneId;

        if (isFeeCalculatorEnabled() && totalMinutes > 0) {
            limitedTimePriceView.calculate(zoneId, totalMinutes);
        }
    }

    // Ongoing is the initial selection.
    private void configureExclusivelyChecked() {
        exclusiveRadioButtons = new MutuallyExclusiveRadioButtons();
        exclusiveRadioButtons.addCheckable(ongoingTimeRadioButton);
        exclusiveRadioButtons.addCheckable(limitedTimeRadioButton);
        exclusiveRadioButtons.setChecked(ongoingTimeRadioButton);
    }

    private void configureExclusiveVisibility() {
        exclusiveLimitedTimeVisibility = new MutuallyExclusiveVisibility();
        exclusiveLimitedTimeVisibility.addView(limitedTimeValuesContainer);
        exclusiveLimitedTimeVisibility.addView(limitedTimeDisabledLabelView);
    }

    // The price view's flag comes from the stored SettingsService; with no settings stored, the
    // estimate stays off.
    private void configurePriceEstimateView() {
        boolean enable = isFeeCalculatorServiceAvailable();
        limitedTimePriceView.setFeeCalculatorEnabled(enable);
    }

    private boolean isFeeCalculatorServiceAvailable() {
        ClientServicesStore clientServicesStore = new ClientServicesStore(getContext());
        SettingsService settingsService = clientServicesStore.getSettingsService();
        return settingsService != null && settingsService.parkingFeeCalculator;
    }

    // Read from the radio button, so it reflects the selection even while totalMinutes is 0.
    public boolean isLimitedTime() {
        return limitedTimeRadioButton.isChecked();
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }

    public void cancelRunningTasks() {
        limitedTimePriceView.cancelRunningTasks();
    }

    // The error is shown on the disabled label, the same view that clearDurationError clears on
    // any step or when ongoing is chosen.
    public void setParkingTimeError() {
        errorWatcher.setError(getErrorView());
    }

    private TextView getErrorView() {
        return limitedTimeDisabledLabelView;
    }
}
