/*
 * A vehicle field that shows either a text view with the selected vehicle or an EditText for
 * typing a registration number, with MutuallyExclusiveVisibility keeping one of them visible.
 * Typing is offered only while nothing is selected and the VehicleStore is empty. Built from an
 * InputFieldDefinition it takes its value, hint, editable and required flags from it; built from
 * XML it preselects the store's selected vehicle. Callers check hasValidVehicleInput and then
 * store typed text with saveVehicleSelection or createVehicleFromInput. The left icon is tinted
 * with the selected vehicle's color.
 */
package no.evralia.cardboard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.cardboard.R;
import no.evralia.cardboard.input.field.InputFieldDefinition;
import no.evralia.cardboard.main.vehicle.AddVehicleActivity;
import no.evralia.cardboard.main.vehicle.Vehicle;
import no.evralia.cardboard.main.vehicle.store.VehicleAlreadyExistException;
import no.evralia.cardboard.main.vehicle.store.VehicleStore;
import no.evralia.cardboard.utils.color.ColorModifier;
import no.evralia.cardboard.utils.error.TextViewErrorWatcher;
import no.evralia.cardboard.utils.visibility.MutuallyExclusiveVisibility;

public class VehiclePicker extends LinearLayout implements View.OnLongClickListener {

    /**
     * Null when built from XML; isRequiredField and getCompoundRightDrawable treat null as
     * required and editable.
     */
    private InputFieldDefinition fieldDefinition;

    private TextView selectedVehicleView;
    private EditText vehicleInputView;
    private Vehicle selectedVehicle;
    private VehicleStore vehicleStore;

    private TextViewErrorWatcher errorWatcher;
    private MutuallyExclusiveVisibility exclusiveVisibility;

    public VehiclePicker(Context context, InputFieldDefinition definition) {
        super(context);
        // Assigned before init because init reads it to choose how the selection is set up.
        this.fieldDefinition = definition;
        init(context);
    }

    public VehiclePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VehiclePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * vehicleStore must exist before configureExclusiveVisibility, since the visibility choice
     * asks the store whether it is empty, and exclusiveVisibility must exist before
     * setSelectedVehicle, which updates it. The later tint call covers the case where no vehicle
     * is ever set, giving the icon the black tint.
     */
    private void init(Context context) {
        inflateLayout(context);
        bindViews();

        configureManualInput();

        vehicleStore = new VehicleStore(getContext());
        configureExclusiveVisibility();
        addErrorWatcher();

        if (fieldDefinition != null) {
            configureFromDefinition();
        } else {
            setSelectedVehicle(vehicleStore.getSelectedVehicle());
        }

        updateCompoundVehicleColor();
        setDrawableRight();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.vehicle_picker, this, true);
    }

    private void bindViews() {
        vehicleInputView = findViewById(R.id.vehicle_picker_input);
        selectedVehicleView = findViewById(R.id.vehicle_picker_selected);
    }

    private void configureManualInput() {
        vehicleInputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        vehicleInputView.setOnEditorActionListener(createActionDoneListener());
    }

    /**
     * Returns false so the editor's own handling of the action still runs after focus is cleared
     * and the keyboard hidden.
     */
    private TextView.OnEditorActionListener createActionDoneListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isDoneAction(actionId, event)) {
                    clearFocus();
                    hideSoftKeyboard();
                }

                return false;
            }
        };
    }

    /**
     * Accepts the IME done action or a hardware Enter key going down; the event is null for many
     * IME actions, so it is checked before use.
     */
    private boolean isDoneAction(int actionId, KeyEvent event) {
        return actionId == EditorInfo.IME_ACTION_DONE ||
                event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void configureExclusiveVisibility() {
        exclusiveVisibility = new MutuallyExclusiveVisibility();
        exclusiveVisibility.addView(vehicleInputView);
        exclusiveVisibility.addView(selectedVehicleView);
        updateExclusiveVisibility();
    }

    private void addErrorWatcher() {
        errorWatcher = new TextViewErrorWatcher(getContext());
        errorWatcher.watch(selectedVehicleView);
        errorWatcher.watch(vehicleInputView);
    }

    /**
     * A value found in the store selects that vehicle; an unknown value selects a default Vehicle
     * built from it, which is not added to the store. An empty value selects the store's selected
     * vehicle only for a required field. Long-press clearing is allowed only when the field is
     * editable and not required.
     */
    private void configureFromDefinition() {
        if (!TextUtils.isEmpty(fieldDefinition.fieldValue)) {
            Vehicle selectedVehicle = vehicleStore.findVehicleByRegNumber(fieldDefinition.fieldValue);
            if (selectedVehicle == null) {
                selectedVehicle = Vehicle.createDefault(getContext(), fieldDefinition.fieldValue);
            }
            setSelectedVehicle(selectedVehicle);
        } else if (fieldDefinition.required) {
            setSelectedVehicle(vehicleStore.getSelectedVehicle());
        }

        setInputHint(fieldDefinition.inputHint);
        setEditable(fieldDefinition.editable);

        boolean allowDeleteSelectedVehicle = fieldDefinition.editable && !fieldDefinition.required;
        selectedVehicleView.setOnLongClickListener(allowDeleteSelectedVehicle ? this : null);
    }

    private void setInputHint(String hint) {
        selectedVehicleView.setHint(hint);
        vehicleInputView.setHint(hint);
    }

    private void setEditable(boolean enabled) {
        setTextViewEditable(selectedVehicleView, enabled);
        setTextViewEditable(vehicleInputView, enabled);
    }

    /**
     * Each call also sets this picker's own enabled state to the same value.
     */
    private void setTextViewEditable(TextView textView, boolean enabled) {
        setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    public InputFieldDefinition getFieldDefinition() {
        return fieldDefinition;
    }

    /**
     * Both views are flagged because either one may be the visible one.
     */
    public void setVehicleError() {
        errorWatcher.setError(selectedVehicleView, null);
        errorWatcher.setError(vehicleInputView, null);
    }

    /**
     * The label is "name - REG" or just the upper-cased registration when the name is empty; a
     * vehicle named "Car" with "ab12" shows "Car - AB12". Null clears the text, which can switch
     * to manual input when the store is empty.
     */
    public void setSelectedVehicle(Vehicle vehicle) {
        selectedVehicle = vehicle;
        if (vehicle != null) {
            String name = vehicle.regNumber.toUpperCase();
            if (!TextUtils.isEmpty(vehicle.name)) {
                name = vehicle.name + " - " + name;
            }
            selectedVehicleView.setText(name);
        } else {
            selectedVehicleView.setText("");
        }

        updateCompoundVehicleColor();
        updateExclusiveVisibility();
    }

    private void updateCompoundVehicleColor() {
        int drawableId = R.drawable.ic_menu_vehicles;
        if (selectedVehicle != null) {
            // rgbHexColor must be a string Color.parseColor accepts, such as "#RRGGBB", or it
            // throws IllegalArgumentException.
            int color = Color.parseColor(selectedVehicle.rgbHexColor);
            ColorModifier.updateDrawableLeftWithColor(selectedVehicleView, drawableId, color);
        } else {
            int color = ContextCompat.getColor(getContext(), R.color.black);
            ColorModifier.updateDrawableLeftWithColor(selectedVehicleView, drawableId, color);
        }
    }

    private void setDrawableRight() {
        Drawable right = getCompoundRightDrawable();
        setCompoundRightDrawable(selectedVehicleView, right);
    }

    /**
     * The chevron shows when the field is editable, or has no definition, and the picker is not in
     * manual input mode; this is evaluated only during init.
     */
    private Drawable getCompoundRightDrawable() {
        return (fieldDefinition == null || fieldDefinition.editable) && !allowManualVehicleInput()
                ? getChevronRightDrawable()
                : null;
    }

    private Drawable getChevronRightDrawable() {
        return ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_right_light_gray_24dp);
    }

    private void setCompoundRightDrawable(TextView textView, Drawable right) {
        // getCompoundDrawables returns left, top, right, bottom, so indexes 0, 1 and 3 keep the
        // other drawables and only the right one is replaced.
        Drawable[] currentDrawables = textView.getCompoundDrawables();
        textView.setCompoundDrawablesWithIntrinsicBounds(
                currentDrawables[0], currentDrawables[1], right, currentDrawables[3]);
    }

    private void updateExclusiveVisibility() {
        exclusiveVisibility.setVisibleView(allowManualVehicleInput() ?
                vehicleInputView :
                selectedVehicleView);
    }

    /**
     * On first use, with an empty store and no selection, this is true and the EditText is shown.
     */
    private boolean allowManualVehicleInput() {
        return selectedVehicle == null && vehicleStore.isEmpty();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        selectedVehicleView.setOnClickListener(l);
    }

    /**
     * Normalizes the typed text first, rewriting the EditText. The input is valid when the field
     * is not required, a vehicle is selected, or the normalized text is not empty.
     */
    public boolean hasValidVehicleInput() {
        updateVehicleInput();
        return !isRequiredField() || selectedVehicle != null || !TextUtils.isEmpty(vehicleInputView.getText());
    }

    private boolean isRequiredField() {
        return fieldDefinition == null || fieldDefinition.required;
    }

    public TextView getVehicleInputView() {
        return vehicleInputView;
    }

    /**
     * Returns a new default Vehicle built from the typed text, or null when it is empty, and adds
     * it to the store; when the store already holds it the new object is still returned. The
     * selection is not changed.
     */
    public Vehicle createVehicleFromInput() {
        Vehicle vehicle = null;

        if (!TextUtils.isEmpty(vehicleInputView.getText())) {
            vehicle = Vehicle.createDefault(getContext(), vehicleInputView.getText().toString());
            try {
                vehicleStore.add(vehicle);
            } catch (VehicleAlreadyExistException e) {
                // Ignore
            }
        }

        return vehicle;
    }

    private void updateVehicleInput() {
        String reg = AddVehicleActivity.normalize(vehicleInputView.getText().toString());
        vehicleInputView.setText(reg);
        // Moves the cursor to the end of the rewritten text.
        vehicleInputView.setSelection(reg.length());
    }

    public Vehicle getSelectedVehicle() {
        return selectedVehicle;
    }

    public boolean isSelectedVehicleSet() {
        return selectedVehicle != null;
    }

    /**
     * Acts only when nothing is selected and text was typed; when the store reports the vehicle
     * already exists, setSelectedVehicle is skipped and the selection stays empty.
     */
    public void saveVehicleSelection() {
        if (selectedVehicle == null && !TextUtils.isEmpty(vehicleInputView.getText())) {
            try {
                String regNumber = vehicleInputView.getText().toString();
                Vehicle vehicle = Vehicle.createDefault(getContext(), regNumber);
                vehicleStore.add(vehicle);
                setSelectedVehicle(vehicle);
            } catch (VehicleAlreadyExistException e) {
                // Ignore
            }

        }
    }

    @Override
    public boolean onLongClick(View v) {
        setSelectedVehicle(null);
        return true;
    }
}
