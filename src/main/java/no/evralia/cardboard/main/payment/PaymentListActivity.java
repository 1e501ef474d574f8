/*
 * Base screen that lists the user's saved payment options in a RecyclerView and lets them add,
 * select and delete options; subclasses decide whether the list is in select mode and react to
 * newly added options. onCreate wires views, stores and the adapter, which is seeded from locally
 * stored options so rows appear before any network call. Each onResume starts a background fetch
 * that replaces the adapter's options, and reloads payment methods from the method store. Adding
 * passes through an optional agreement dialog and then a child activity for result, while deleting
 * runs a task bound to the tapped row's button. Both tasks are cancelled in onPause, and a
 * MutuallyExclusiveVisibility switches between the list and the progress container.
 */
package no.evralia.cardboard.main.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.login.services.client.store.AgreementAcceptStore;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.main.payment.add.AddPaymentOptionActivity;
import no.evralia.cardboard.main.payment.comm.PaymentOptionsFacade;
import no.evralia.cardboard.main.payment.list.PaymentAddListener;
import no.evralia.cardboard.main.payment.list.PaymentListAdapter;
import no.evralia.cardboard.main.payment.list.PaymentListListener;
import no.evralia.cardboard.main.payment.store.PaymentMethodStore;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.notify.ParkoNotificationManager;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.error.ErrorHandler;
import no.evralia.cardboard.utils.messages.DialogFactory;
import no.evralia.cardboard.utils.visibility.MutuallyExclusiveVisibility;
import no.evralia.cardboard.view.BorderlessProgressButton;

public abstract class PaymentListActivity extends AppCompatActivity implements PaymentListListener, PaymentAddListener {

    /**
     * Request code for the add-payment child activity; onActivityResult ignores results that carry
     * any other code.
     */
    public final static int REQUEST_CODE_ADD_PAYMENT = 201;

    /**
     * Card payments count as supported only when the client services store returns a non-null pay
     * service; a new store is built from the context on every call.
     */
    public static boolean paymentCardSupported(Context context) {
        final ClientServicesStore clientServicesStore = new ClientServicesStore(context);
        return clientServicesStore.getPayService() != null;
    }

    private RecyclerView paymentRecyclerView;
    private Toolbar toolbar;
    private ViewGroup progressContainer;

    /**
     * Stores, layout manager and adapter are protected so subclasses can read and update the same
     * list state from their hooks.
     */
    protected PaymentOptionStore paymentOptionStore;
    protected PaymentMethodStore paymentMethodStore;
    protected LinearLayoutManager layoutManager;
    protected PaymentListAdapter paymentListAdapter;
    /**
     * Only the latest fetch task is kept; starting a new fetch cancels the previous one through
     * this reference.
     */
    private PaymentOptionsTask paymentOptionsTask;
    /**
     * Only one delete runs at a time: a new delete cancels the previous task, whose onCancelled
     * then clears that task's own button progress instead of running onPostExecute.
     */
    private DeletePaymentOptionTask deletePaymentTask;

    private PaymentOptionsFacade paymentFacade;
    private ErrorHandler errorHandler;
    private MutuallyExclusiveVisibility exclusiveVisibility;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: bindViews must run before configureToolbar and configurePaymentList,
        // which use the bound views, and the stores must exist before configurePaymentList reads
        // paymentOptionStore.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_list);

        bindViews();
        configureToolbar();

        paymentOptionStore = new PaymentOptionStore(this);
        paymentMethodStore = new PaymentMethodStore(this);
        paymentFacade = new PaymentOptionsFacade(this);
        errorHandler = new ErrorHandler(this);

        configurePaymentList();
        configureVisibility();
        updateVisibility();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        paymentRecyclerView = (RecyclerView) findViewById(R.id.payment_list_recyclerview);
        progressContainer = (ViewGroup) findViewById(R.id.payment_option_progress);
    }

    private void configureToolbar() {
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);

        final String title = getString(R.string.payment_list_payment);
        ActionBarManager.configure(getSupportActionBar(), title, true);
    }

    /**
     * Passed to the adapter when the list is built, so it must return a fixed answer that does not
     * depend on fields set later in onCreate.
     */
    protected abstract boolean isSelectMode();

    public void configurePaymentList() {
        layoutManager = new LinearLayoutManager(this);
        // The activity serves as both the list listener and the add listener, so row and
        // add-button clicks come back to the callbacks below.
        paymentListAdapter = new PaymentListAdapter(this, isSelectMode(), this, this);
        paymentListAdapter.setPaymentOptions(paymentOptionStore.getPaymentOptions());
        paymentRecyclerView.setAdapter(paymentListAdapter);
        paymentRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onAddPaymentClicked(View v, final PaymentMethod paymentMethod) {
        // When an agreement is pending, launching waits for the dialog's click; accepting stores
        // the acceptance first, so later taps on the same method skip the dialog.
        if (shouldShowAgreement(this, paymentMethod)) {

            showAgreementDialog(this, paymentMethod, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setAgreementAcceptedForProvider(paymentMethod, getBaseContext());
                    launchAddPaymentOption(paymentMethod);
                }
            });
        } else {
            launchAddPaymentOption(paymentMethod);
        }
    }

    /**
     * Acceptance is recorded per methodId, so accepting one provider's agreement does not cover
     * another method.
     */
    public static void setAgreementAcceptedForProvider(PaymentMethod paymentMethod, Context context) {
        AgreementAcceptStore agreementAcceptStore = new AgreementAcceptStore(context);
        agreementAcceptStore.setAgreementAccepted(paymentMethod.methodId, true);
    }

    public static void showAgreementDialog(Context context, PaymentMethod paymentMethod, DialogInterface.OnClickListener listener) {
        DialogFactory.showPaymentAgreementDialog(context, paymentMethod.agreementUrl, listener);
    }

    private void launchAddPaymentOption(PaymentMethod paymentMethod) {
        Intent intent = AddPaymentOptionActivity.createLaunchIntent(this);
        // The selected method travels to the add screen as a serialized extra under this literal
        // key.
        intent.putExtra("EXTRA_PAYMENT_METHOD", paymentMethod);
        startActivityForResult(intent, REQUEST_CODE_ADD_PAYMENT);
    }

    /**
     * Returns true only when the method has an agreement URL and its methodId has not been
     * accepted yet; a method with a null URL never prompts.
     */
    public static boolean shouldShowAgreement(Context context, PaymentMethod paymentMethod) {
        AgreementAcceptStore agreementAcceptStore = new AgreementAcceptStore(context);
        return paymentMethod.agreementUrl != null && !agreementAcceptStore.isAgreementAccepted(paymentMethod.methodId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying the add request code is handled; data is read without
        // a null check, so an OK result is expected to carry extras.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_PAYMENT) {
                Bundle extras = data.getExtras();
                PaymentOption paymentOption = PaymentOptionBundleManager.extractPaymentOption(extras);
                if (paymentOption != null) {
                    // The new option is inserted at the top, and the same position 0 is handed to
                    // the subclass hook before the whole list is redrawn; a null option is dropped
                    // without logging.
                    paymentListAdapter.addPaymentOption(0, paymentOption);
                    onPaymentOptionAdded(0, paymentOption);
                    paymentListAdapter.notifyDataSetChanged();
                    FbAnalytics.logDoAddPayment(this);
                }
            }
        }
    }

    /**
     * Called after the option is already in the adapter but before notifyDataSetChanged, so
     * subclasses see the updated adapter.
     */
    protected abstract void onPaymentOptionAdded(int position, PaymentOption paymentOption);

    private void configureVisibility() {
        exclusiveVisibility = new MutuallyExclusiveVisibility();
        exclusiveVisibility.addView(paymentRecyclerView);
        exclusiveVisibility.addView(progressContainer);
    }

    private void updateVisibility() {
        exclusiveVisibility.setVisibleView(paymentRecyclerView);
    }

    private void executePaymentOptionsTask() {
        // The spinner replaces the list only when the adapter holds no rows; with cached rows the
        // list stays visible while the refresh runs.
        if (paymentListAdapter.getItemCount() <= 0) {
            showProgress();
        }

        cancelPaymentOptionsTask();
        paymentOptionsTask = new PaymentOptionsTask();
        paymentOptionsTask.execute();
    }

    private void showProgress() {
        exclusiveVisibility.setVisibleView(progressContainer);
    }

    private void cancelPaymentOptionsTask() {
        if (paymentOptionsTask != null) {
            // Passing true lets the running fetch be interrupted; a cancelled AsyncTask skips
            // onPostExecute, so its result never reaches the adapter.
            paymentOptionsTask.cancel(true);
        }
    }

    @Override
    public void onPaymentContentClicked(View v, PaymentOption paymentOption) {
        // The selection is persisted in the option store and the full redraw lets the adapter show
        // the new selected row.
        paymentOptionStore.setSelectedPaymentOption(paymentOption);
        paymentListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPaymentDeleteClicked(BorderlessProgressButton deleteButton, PaymentOption paymentOption) {
        executeDeletePaymentTask(deleteButton, paymentOption);
    }

    private void executeDeletePaymentTask(BorderlessProgressButton deleteButton, PaymentOption paymentOption) {
        cancelDeletePaymentTask();
        deletePaymentTask = new DeletePaymentOptionTask(deleteButton);
        deletePaymentTask.execute(paymentOption);
    }

    private void cancelDeletePaymentTask() {
        if (deletePaymentTask != null) {
            deletePaymentTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        // Cancelling here keeps task callbacks from updating views after the activity leaves the
        // foreground; onResume then starts a new fetch.
        super.onPause();
        cancelPaymentOptionsTask();
        cancelDeletePaymentTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.payment_list_title));
        // A fetch counts as running only in RUNNING status and not cancelled; a task still PENDING
        // is not detected here.
        if (!paymentOptionsTaskIsRunning()) {
            executePaymentOptionsTask();
        }
        setAvailablePaymentMethods();
    }

    /**
     * Methods come from the local store rather than the network, so they reflect whatever was last
     * saved there.
     */
    private void setAvailablePaymentMethods() {
        paymentListAdapter.setPaymentMethods(paymentMethodStore.getPaymentMethods());
        paymentListAdapter.notifyDataSetChanged();
    }

    //------------------------------------------------------------------------
    // Payment Options Task
    //------------------------------------------------------------------------
    private class PaymentOptionsTask extends AsyncTask<Void, Void, List<PaymentOption>> {
        private Exception caught;

        @Override
        protected List<PaymentOption> doInBackground(Void... params) {
            // Any exception is stored and null is returned, so onPostExecute must check caught
            // before using the list.
            List<PaymentOption> paymentOptions = null;

            try {
                paymentOptions = paymentFacade.fetchPaymentOptions();
            } catch (Exception e) {
                caught = e;
            }
            return paymentOptions;
        }

        @Override
        protected void onPostExecute(List<PaymentOption> paymentOptions) {

            // On failure the adapter is left as it is and the list is shown again. The error
            // handler is invoked when it reports that action is required, or when the spinner
            // stood in for an empty list, so the user who waited on it learns of the failure.
            if (caught != null) {
                if (errorHandler.actionRequired(caught) || progressContainer.getVisibility() == View.VISIBLE) {
                    errorHandler.handleError(caught);
                }
                updateVisibility();
            } else {
                // On success the fetched list replaces the adapter contents, then methods are
                // recomputed against the new options before one redraw.
                paymentListAdapter.setPaymentOptions(paymentOptions);
                paymentListAdapter.updatePaymentMethods();
                paymentListAdapter.notifyDataSetChanged();
                updateVisibility();
            }
        }
    }

    /**
     * A PENDING or cancelled task counts as not running, so onResume may start a fresh fetch in
     * those states.
     */
    private boolean paymentOptionsTaskIsRunning() {
        return (paymentOptionsTask != null && (paymentOptionsTask.getStatus() == AsyncTask.Status.RUNNING) && !paymentOptionsTask.isCancelled());
    }

    //------------------------------------------------------------------------
    // Delete Payment Option Task
    //------------------------------------------------------------------------
    private class DeletePaymentOptionTask extends AsyncTask<PaymentOption, Void, PaymentOption> {
        private Exception caught;
        private final BorderlessProgressButton progressButton;

        public DeletePaymentOptionTask(BorderlessProgressButton deleteButton) {
            progressButton = deleteButton;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressButton.showProgress(true);
        }

        @Override
        protected PaymentOption doInBackground(PaymentOption... params) {
            // Reset so that a reused value from a prior run cannot make a successful delete look
            // failed.
            caught = null;
            PaymentOption paymentOption = null;
            try {
                // Only the first parameter is deleted; executeDeletePaymentTask always passes
                // exactly one option.
                paymentOption = params[0];
                paymentFacade.deletePaymentOption(paymentOption);
            } catch (RequestExecutorException e) {
                caught = e;
                paymentOption = null;
            }
            return paymentOption;
        }

        @Override
        protected void onPostExecute(PaymentOption deletedOption) {
            // The button's progress is cleared on both outcomes, and on failure the option stays
            // in the list.
            hideProgress();
            if (caught != null) {
                errorHandler.handleError(caught);
            } else {
                paymentListAdapter.removePaymentOption(deletedOption);
                // The visibility update waits for the empty-list transition time from resources,
                // so removing the last row can finish its transition before the list view is set
                // visible again.
                paymentRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateVisibility();
                    }
                }, getVisibilityCheckDelay());
                paymentListAdapter.updatePaymentMethods();
                paymentListAdapter.notifyDataSetChanged();
                // After a successful delete, the credit-card expiry notification for that option
                // is stopped, so no reminder is left for a removed card.
                cancelCreditCardNotification(deletedOption);
                FbAnalytics.logDoDeletePayment(PaymentListActivity.this);
            }
        }

        private int getVisibilityCheckDelay() {
            return getResources().getInteger(R.integer.empty_list_transition_time_ms);
        }

        /**
         * Both onCancelled overloads hide progress, since which one the framework calls depends on
         * the platform version.
         */
        @Override
        protected void onCancelled(PaymentOption paymentOption) {
            super.onCancelled(paymentOption);
            hideProgress();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgress();
        }

        private void hideProgress() {
            progressButton.showProgress(false);
        }
    }

    //------------------------------------------------------------------------
    // PaymentOption Notification
    //------------------------------------------------------------------------
    private void cancelCreditCardNotification(PaymentOption paymentOption) {
        ParkoNotificationManager parkoNotificationManager = new ParkoNotificationManager(this);
        parkoNotificationManager.stopCreditCardExpiryNotification(paymentOption);
    }

    /**
     * The toolbar home arrow, enabled through ActionBarManager in configureToolbar, closes the
     * screen; other items return false without calling super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = false;
        }
        return handled;
    }

}
