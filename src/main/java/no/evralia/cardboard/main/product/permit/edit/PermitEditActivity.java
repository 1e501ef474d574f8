/*
 * Shows an editable form for a permit passed in through intent extras and submits the edited
 * values in the background. createLaunchIntent packs the permit into a bundle, and onCreate
 * unpacks it before building the form definition and toolbar, both of which read the permit.
 * Submitting cancels any running update, disables the submit button and starts PermitUpdateTask.
 * On success the activity returns the updated permit as RESULT_OK and finishes; on failure it
 * re-enables the form and reports the error. The clicked vehicle field definition survives
 * recreation under a single saved-state key.
 */
package no.evralia.cardboard.main.product.permit.edit;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.input.InputForm;
import no.evralia.cardboard.input.InputFormDefinition;
import no.evralia.cardboard.input.InputFormFragment;
import no.evralia.cardboard.input.InputFormHandler;
import no.evralia.cardboard.input.field.InputFieldDefinition;
import no.evralia.cardboard.main.product.comm.ProductFacade;
import no.evralia.cardboard.main.product.permit.Permit;
import no.evralia.cardboard.main.product.permit.PermitActionType;
import no.evralia.cardboard.main.product.permit.PermitBundleManager;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.error.ErrorHandler;

public class PermitEditActivity extends AppCompatActivity implements InputFormHandler {
    private Permit permit;
    private InputFormFragment inputFormFragment;
    /**
     * Holds the latest update task so that a new submission or onPause can cancel it; it is null
     * until the first submit.
     */
    private PermitUpdateTask permitUpdateTask;

    public static Intent createLaunchIntent(Context ctx, Permit permit) {
        Bundle extras = PermitBundleManager.createBundle(permit);

        Intent intent = new Intent(ctx, PermitEditActivity.class);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permit_edit);
        extractPermitExtras();
        // Must run after extractPermitExtras because the form definition reads name, scope and
        // fields from the permit; configureToolbar likewise needs permit.category.
        addEditFragment(savedInstanceState);
        configureToolbar();
    }

    private void extractPermitExtras() {
        Bundle extras = getIntent().getExtras();
        this.permit = PermitBundleManager.extractPermit(extras);
    }

    private void addEditFragment(Bundle savedInstanceState) {
        InputFormDefinition inputFormDefinition = createInputFormDefinition();
        InputFieldDefinition clickedVehicleDefinition;
        // On first launch there is no saved state, so the fragment starts with no clicked vehicle
        // definition; after recreation the value stored by onSaveInstanceState is restored.
        if (savedInstanceState != null) {
            clickedVehicleDefinition = (InputFieldDefinition) savedInstanceState.getSerializable("EXTRA_CLICKED_VEHICLE_DEFINITION");
        } else {
            clickedVehicleDefinition = null;
        }
        this.inputFormFragment = InputFormFragment.getInstance(inputFormDefinition, clickedVehicleDefinition);
        addFragment(inputFormFragment);
    }

    private InputFormDefinition createInputFormDefinition() {
        InputFormDefinition inputFormDefinition = new InputFormDefinition();
        inputFormDefinition.descriptionTitle = this.permit.name;
        inputFormDefinition.description = this.permit.scope;
        inputFormDefinition.fieldDefinitions = this.permit.inputFieldDefinitions;
        inputFormDefinition.priceCents = 0;
        inputFormDefinition.submitText = getString(R.string.confirm);
        return inputFormDefinition;
    }


    public void addFragment(android.app.Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replace rather than add, so running onCreate again after recreation swaps in the new
        // fragment instead of stacking a second one in the container.
        transaction.replace(R.id.fragment_container_layout, fragment);
        transaction.commit();
    }

    private void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);
        ActionBarManager.configure(getSupportActionBar(), permit.category.name, true);
    }

    @Override
    public void onValidFormSubmitted(InputForm inputForm) {
        // Cancelling first resets the progress and button state, and executeUpdateRequest then
        // disables them again, so a repeated submission drops the earlier request rather than
        // running two at once.
        cancelPermitUpdateTask();
        executeUpdateRequest(inputForm);
    }

    private void cancelPermitUpdateTask() {
        inputFormFragment.hideProgress();
        inputFormFragment.enableSubmitButton();
        if (permitUpdateTask != null) {
            permitUpdateTask.cancel(true);
        }
    }

    private void executeUpdateRequest(InputForm inputForm) {
        inputFormFragment.disableSubmitButton();
        inputFormFragment.showProgress();

        this.permitUpdateTask = new PermitUpdateTask(this);
        permitUpdateTask.execute(inputForm);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here means a cancelled AsyncTask skips onPostExecute, so no result is set and
        // the form is left enabled when the user returns.
        cancelPermitUpdateTask();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                consumed = true;
                break;
            default:
                consumed = false;
        }

        return consumed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the clicked vehicle definition under the same key addEditFragment reads back; the
        // stored value may itself be null.
        if (outState != null && inputFormFragment != null) {
            InputFieldDefinition clickedVehicleDefinition = inputFormFragment.getClickedVehicleDefinition();
            outState.putSerializable("EXTRA_CLICKED_VEHICLE_DEFINITION", clickedVehicleDefinition);
        }
        super.onSaveInstanceState(outState);
    }

    private class PermitUpdateTask extends AsyncTask<InputForm, Void, Permit> {
        private final ProductFacade productFacade;
        /**
         * Set on the background thread when updatePermit throws; onPostExecute reads it on the UI
         * thread to choose between the error and success paths.
         */
        private Exception caught;
        private final ErrorHandler errorHandler;

        public PermitUpdateTask(Context context) {
            this.productFacade = new ProductFacade(context);
            this.errorHandler = new ErrorHandler(context);
        }

        @Override
        protected Permit doInBackground(InputForm... params) {
            Permit result = null;
            try {
                // Sends the activity's original permit with the first form passed to execute,
                // which executeUpdateRequest always calls with exactly one form.
                result = productFacade.updatePermit(params[0], permit, PermitActionType.EDIT);
            } catch (Exception e) {
                this.caught = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Permit permit) {
            // A non-null caught value means failure: the form becomes usable again, the error goes
            // to ErrorHandler and the activity stays open.
            if (caught != null) {
                inputFormFragment.enableSubmitButton();
                inputFormFragment.hideProgress();
                this.errorHandler.handleError(caught);
            } else {
                FbAnalytics.logDoEditProduct(PermitEditActivity.this);

                // The parameter shadows the activity field here, so the result intent carries the
                // permit returned by the server call, not the one the activity was launched with.
                Intent resultIntent = PermitBundleManager.createResultIntent(permit);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }
}
