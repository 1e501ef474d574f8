/*
 * Compound minus/plus control whose buttons report a fixed step, read from the minutes XML
 * attribute, to a ParkingTimePickerListener as a negative or positive change. It keeps no running
 * total itself; the listener owns the sum. Both buttons start disabled until the owner calls
 * setButtonsEnabled.
 */
package no.evralia.cardboard.main.parking.start.time;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.cardboard.R;
import no.evralia.cardboard.utils.Action;

@SuppressWarnings("PMD.DataClass")
public class ParkingTimeMinutesPicker extends LinearLayout {
    private RepeatingButton minusButton;
    private RepeatingButton plusButton;
    private ParkingTimePickerListener listener;
    private TextView labelView;
    /**
     * Step size sent per repeat, not a running total; set once from the XML attributes.
     */
    private int minutes = 0;

    public ParkingTimeMinutesPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ParkingTimeMinutesPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * bindViews must come first, because setAttributes writes into labelView and setButtonActions
     * attaches to the bound buttons.
     */
    private void init(Context context, AttributeSet attrs) {
        inflateLayout(context);
        bindViews();
        setAttributes(attrs);
        setButtonsEnabled(false);
        setButtonActions();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.parking_time_minutes_picker, this, true);
    }

    private void bindViews() {
        minusButton = (RepeatingButton) findViewById(R.id.parking_time_minutes_minus_button);
        plusButton = (RepeatingButton) findViewById(R.id.parking_time_minutes_plus_button);
        labelView = (TextView) findViewById(R.id.parking_time_minutes_label);
    }

    private void setAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ParkingTimeMinutes, 0, 0);
        labelView.setText(array.getString(R.styleable.ParkingTimeMinutes_label));
        // Without the attribute the step is 0, so both buttons report a change of 0.
        minutes = array.getInteger(R.styleable.ParkingTimeMinutes_minutes, 0);
        array.recycle();
    }

    private void setButtonActions() {
        minusButton.setRepeatAction(new Action() {
            @Override
            public void execute() {
                // Fires once per repeat of a held button; with a step of 5, minus sends -5 each
                // time and plus sends +5.
                notifyMinuteChange(-minutes);
            }
        });
        plusButton.setRepeatAction(new Action() {
            @Override
            public void execute() {
                notifyMinuteChange(minutes);
            }
        });
    }

    /**
     * Changes made before a listener is set are dropped.
     */
    private void notifyMinuteChange(int minuteChange) {
        if (listener != null) {
            listener.onParkingTimeChanged(minuteChange);
        }
    }

    public void setTimePickerListener(ParkingTimePickerListener listener) {
        this.listener = listener;
    }

    public void setButtonsEnabled(boolean enabled) {
        minusButton.setEnabled(enabled);
        plusButton.setEnabled(enabled);
    }
}
