/*
 * Hosts two minute pickers, inflated from their own layout with their buttons enabled, which let
 * the user move a parking's end time while extending it. setListeners gives both pickers the same
 * listener, so each change goes straight from a picker to that listener; the active card view
 * passes itself and adds up the deltas itself.
 */
package no.evralia.cardboard.main.parking.active;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.parking.start.time.ParkingTimeMinutesPicker;
import no.evralia.cardboard.main.parking.start.time.ParkingTimePickerListener;

/**
 * Custom view with a five minutes picker and an hour picker, from which
 * a desired extend time can be chosen. Changes are made known through
 * the ParkingTimePickerListener.
 */
public class ActiveParkingTimePicker extends LinearLayout {

    private ParkingTimeMinutesPicker fiveMinutesPicker;
    private ParkingTimeMinutesPicker hourPicker;

    private int totalMinutes = 0;

    public ActiveParkingTimePicker(Context context) {
        super(context);
        init(context);
    }

    public ActiveParkingTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActiveParkingTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout must be inflated before bindViews can find the two pickers.
     */
    private void init(Context context) {
        inflateLayout(context);
        bindViews();
        enableLimitedTimeButtons();
    }

    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Attaching to this view makes the pickers its children for findViewById.
        layoutInflater.inflate(R.layout.active_parking_time_picker, this, true);
    }

    private void bindViews() {
        fiveMinutesPicker = (ParkingTimeMinutesPicker) findViewById(R.id.active_parking_time_picker_five_minutes);
        hourPicker = (ParkingTimeMinutesPicker) findViewById(R.id.active_parking_time_picker_one_hour);
    }

    // Enables the buttons of both minute pickers.
    private void enableLimitedTimeButtons() {
        fiveMinutesPicker.setButtonsEnabled(true);
        hourPicker.setButtonsEnabled(true);
    }

    /**
     * The one listener is given to both pickers; the card view calls this from its own init.
     */
    public void setListeners(ParkingTimePickerListener listener) {
        fiveMinutesPicker.setTimePickerListener(listener);
        hourPicker.setTimePickerListener(listener);
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }
}
