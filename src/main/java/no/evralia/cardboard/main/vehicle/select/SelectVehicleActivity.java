/*
 * Hosts vehicle selection on a separate screen, started through the intent from
 * createLaunchIntent. onCreate inflates the layout, binds the toolbar and only then installs it as
 * the action bar with the selection title. When a vehicle is chosen, finishWithVehicle returns
 * RESULT_OK with the vehicle packed into intent extras by VehicleBundleManager. Pressing up
 * finishes without setting a result, so the caller receives the default canceled result.
 */
package no.evralia.cardboard.main.vehicle.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.vehicle.Vehicle;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ToolbarManager;

public class SelectVehicleActivity extends AppCompatActivity {

    private Toolbar toolbar;

    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, SelectVehicleActivity.class);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_vehicle);

        bindViews();
        // bindViews must run first, because configureToolbar uses the toolbar field it assigns.
        configureToolbar();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void configureToolbar() {
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);
        ActionBarManager.configure(getSupportActionBar(), getString(R.string.vehicle_select_title), true);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            handled = true;
            break;
        default:
            // Returning false lets the framework go on handling items this screen does not know.
            handled = false;
            break;
        }
        return handled;
    }

    public void finishWithVehicle(Vehicle vehicle) {
        // The result has to be set before finish() so it is delivered with the closing activity.
        setResult(RESULT_OK, createResultIntent(vehicle));
        finish();
    }

    private Intent createResultIntent(Vehicle vehicle) {
        Bundle resultData = VehicleBundleManager.createBundle(vehicle);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(resultData);
        return resultIntent;
    }
}
