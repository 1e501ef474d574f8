/*
 * Screen for creating a vehicle or editing the one passed in the launch intent; edit mode depends
 * only on whether the intent carried a vehicle. The form is filled once, just before the first
 * draw, and every color picker change recolors the icon on the registration field. Saving copies
 * the form into the vehicle, checks the registration number, then adds or updates it in
 * VehicleStore. If the store reports the vehicle already exists, a warning dialog offers to delete
 * that entry and save again. The result intent returns the saved vehicle and any deleted one to
 * the caller.
 */
package no.evralia.cardboard.main.vehicle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.main.vehicle.select.VehicleBundleManager;
import no.evralia.cardboard.main.vehicle.store.VehicleAlreadyExistException;
import no.evralia.cardboard.main.vehicle.store.VehicleStore;
import no.evralia.cardboard.main.vehicle.view.ColorPicker;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ParkoLog;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.color.ColorModifier;
import no.evralia.cardboard.utils.messages.DialogFactory;

public class AddVehicleActivity extends AppCompatActivity implements ColorPicker.ColorChangeListener {
    private ParkoLog logger = new ParkoLog();

    private EditText regNumberView;
    private EditText nameView;
    private ColorPicker colorPicker;
    private Toolbar toolbar;

    /**
     * Fixed in onCreate from whether the intent held a vehicle; it stays false in add mode even
     * after updateVehicle creates one, so storeVehicle keeps calling add.
     */
    private boolean isEditMode;
    /**
     * Null in add mode until the first save attempt, when updateVehicle creates it; later attempts
     * reuse the same instance and its id.
     */
    private Vehicle vehicle;

    private VehicleStore vehicleStore;

    /**
     * A null vehicle gives an add-mode launch; setVehicleFromBundle reads the bundle back through
     * the same VehicleBundleManager.
     */
    public static Intent createLaunchIntent(Context context, Vehicle vehicle) {
        Intent intent = new Intent(context, AddVehicleActivity.class);
        Bundle bundle = VehicleBundleManager.createBundle(vehicle);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_vehicle);
        bindViews();

        addPopulateViewsListener();

        colorPicker.setChangeListener(this);

        vehicleStore = new VehicleStore(this);
        // The vehicle must be extracted before isEditMode is derived, and isEditMode must be set
        // before configureToolbar picks the title.
        setVehicleFromBundle();
        isEditMode = vehicle != null;
        configureToolbar();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        regNumberView = (EditText) findViewById(R.id.add_vehicle_regnumber);
        nameView = (EditText) findViewById(R.id.add_vehicle_name);
        colorPicker = (ColorPicker) findViewById(R.id.add_vehicle_color_picker);
    }

    private void addPopulateViewsListener() {
        getContentObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs once, just before the first frame is drawn, and then unregisters itself;
                // returning true lets that frame draw.
                populateViews();
                getContentObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private ViewTreeObserver getContentObserver() {
        return findViewById(android.R.id.content).getViewTreeObserver();
    }

    private void populateViews() {
        if (vehicle != null) {
            populateEditText(regNumberView, vehicle.regNumber);
            populateEditText(nameView, vehicle.name);
        }

        // The picker's color views are built here, preselecting the stored color in edit mode; the
        // icon is then tinted with whatever the picker reports as selected.
        colorPicker.addColorViews(vehicle != null ? vehicle.rgbHexColor : null);
        updateCompoundVehicleColor();
    }

    private void updateCompoundVehicleColor() {
        String hexColor = colorPicker.getSelectedHexColor();
        // With no selected color the icon is left as is; Color.parseColor throws
        // IllegalArgumentException on text it cannot parse, for example "#1E88E5" parses and
        // "blue1" does not.
        if (hexColor != null) {
            int drawableResId = R.drawable.ic_menu_vehicles;
            int color = Color.parseColor(hexColor);
            ColorModifier.updateDrawableLeftWithColor(regNumberView, drawableResId, color);
        }
    }

    private void populateEditText(EditText editText, String value) {
        editText.setText(value);
        if (value != null) {
            // Puts the caret after the last character; it is skipped for null because there is no
            // length to use.
            editText.setSelection(value.length());
        }
    }

    private void setVehicleFromBundle() {
        vehicle = VehicleBundleManager.extractVehicle(getIntent().getExtras());
    }

    private void configureToolbar() {
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);

        int titleResId = isEditMode ? R.string.add_vehicle_title_edit : R.string.add_vehicle_title_add;
        ActionBarManager.configure(getSupportActionBar(), getString(titleResId), true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_vehicle, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Leaving without setResult means the caller receives RESULT_CANCELED and ignores the
            // result.
            case android.R.id.home:
                finish();
                break;

            case R.id.action_save_vehicle:
                onSaveVehicle();
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    private void onSaveVehicle() {
        // The form is copied first, so validation sees the normalized registration number; in add
        // mode a Vehicle with a new id exists from here on, even if validation then fails.
        updateVehicle();
        if (validateVehicle()) {
            try {
                storeVehicle();
                finishWithVehicles(null, vehicle);
            } catch (VehicleAlreadyExistException e) {
                // The stored vehicle that clashed, as carried by the exception; it is captured so
                // the dialog callback can delete it later.
                final Vehicle existing = e.getFoundVehicle();
                DialogFactory.showWarningDialog(this, getString(R.string.add_vehicle_duplicate_error),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onVehicleOverwriteAccepted(existing);
                            }
                        });
            }
        } else {
            DialogFactory.showErrorDialog(this, null, getString(R.string.add_vehicle_regnumber_error), null);
        }
    }

    private void finishWithVehicles(Vehicle deleted, Vehicle saved) {
        // deleted is null on a plain save; VehicleListActivity checks hasRemovedVehicle before
        // reading it.
        Bundle vehicleBundle = VehicleBundleManager.createBundle(deleted, saved);
        Intent resultData = new Intent();
        resultData.putExtras(vehicleBundle);
        setResult(RESULT_OK, resultData);
        finish();
    }

    private void onVehicleOverwriteAccepted(Vehicle existing) {
        // The clashing entry is deleted before storing again so the second attempt does not hit
        // the same conflict.
        vehicleStore.delete(existing);
        try {
            storeVehicle();
        } catch (VehicleAlreadyExistException e) {
            // A second conflict is only logged; the finally block still finishes and reports
            // existing as deleted and vehicle as saved.
            logger.w("Unable to replace vehicle: " + vehicle.regNumber);
        } finally {
            finishWithVehicles(existing, vehicle);
        }
    }

    private boolean validateVehicle() {
        // Only the registration number is required, and it is checked after normalization, so
        // input such as "--" becomes "" and fails; an empty name is accepted.
        return vehicle != null && !TextUtils.isEmpty(vehicle.regNumber);
    }

    private void storeVehicle() throws VehicleAlreadyExistException {
        // The color analytics event is sent only when the picker reported more than one change.
        if(numColorChoices > 1) {
            FbAnalytics.logDoSelectVehicleColor(this, vehicle.rgbHexColor);
        }

        if (isEditMode) {
            // Edit mode updates the entry that was passed in; add mode inserts, and either call
            // may throw VehicleAlreadyExistException before its analytics event is logged.
            vehicleStore.update(vehicle);
            FbAnalytics.logDoEditVehicle(this);

        } else {
            vehicleStore.add(vehicle);
            FbAnalytics.logDoAddVehicle(this);

        }
    }

    private void updateVehicle() {
        updateRegNumber();

        String regNumber = regNumberView.getText().toString();
        String nickName = nameView.getText().toString();
        String hexColor = colorPicker.getSelectedHexColor();

        if (vehicle == null) {
            vehicle = Vehicle.create(nickName, regNumber, hexColor);

        } else {
            vehicle.name = nickName;
            vehicle.regNumber = regNumber;
            vehicle.rgbHexColor = hexColor;
        }
    }

    private void updateRegNumber() {
        // The normalized text is written back into the field so the user sees exactly what gets
        // saved, with the caret moved to its end.
        String normalizedRegNumber = normalize(regNumberView.getText().toString());
        regNumberView.setText(normalizedRegNumber);
        regNumberView.setSelection(normalizedRegNumber.length());
    }

    public static String normalize(String regNumber) {
        // Upper-cases the input, then strips every character outside 0-9 and A-Z: "ab-12 345"
        // becomes "AB12345". Null yields "".
        return regNumber != null ? regNumber.toUpperCase().replaceAll("[^0-9A-Z]", "") : "";
    }

    /**
     * Counts change callbacks from the picker; storeVehicle reads it to decide whether to log the
     * color choice.
     */
    private int numColorChoices = 0;
    @Override
    public void onHexColorChanged(String hexColor) {
        updateCompoundVehicleColor();
        numColorChoices++;
    }
}
