/*
 * Shows the details of one order history item and lets the user email a receipt for it. onCreate
 * reads the item from the intent extras, binds the views and fills each field, hiding a row's
 * label and value together when its data is missing. The toolbar menu opens a dialog holding an
 * email field; the activity is itself the field's TextWatcher and enables the send button only for
 * addresses that pass isValidEmailAddress. Confirming checks connectivity and starts
 * SendReceiptTask, which calls HistoryFacade in the background, swaps the menu item for a progress
 * bar, and on success shows a toast, stores the address for the next dialog and logs analytics.
 */
package no.evralia.cardboard.main.history.details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.login.services.client.ProviderInfoService;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.main.history.OrderHistoryItem;
import no.evralia.cardboard.main.history.Payment;
import no.evralia.cardboard.main.history.ProviderInfo;
import no.evralia.cardboard.main.history.comm.HistoryFacade;
import no.evralia.cardboard.main.parking.start.price.CurrencyDecimalMode;
import no.evralia.cardboard.main.parking.start.price.CurrencyFormatter;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.date.DateFormatter;
import no.evralia.cardboard.utils.error.ErrorHandler;
import no.evralia.cardboard.utils.messages.DialogFactory;

public class HistoryDetailsActivity extends AppCompatActivity implements TextWatcher {

    /**
     * Intent key for the provider info; populateViews reads it back with getSerializableExtra, and
     * a missing value simply hides the provider section.
     */
    private static final String EXTRA_PROVIDER_INFO = "EXTRA_PROVIDER_INFO";

    /**
     * The dialog fields are shared between showDialog, afterTextChanged and SendReceiptTask; input
     * is created anew for each dialog and read both when the task starts and when it finishes.
     */
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    EditText input;
    private TextView permitCategoryView;
    private TextView descriptionView;
    private TextView providerNameView;
    private TextView providerNumberView;

    private LabelValuePair pricePair;
    private LabelValuePair vatPair;
    private LabelValuePair paidAtPair;
    private LabelValuePair paidWithPair;

    private LabelValuePair aquiredDatePair;
    private LabelValuePair startDatePair;
    private LabelValuePair endDatePair;

    private HistoryFacade historyFacade;

    private OrderHistoryItem historyItem;
    private CurrencyFormatter currencyFormatter;
    private ErrorHandler errorHandler;

    private MenuItem receiptItem;
    private ProgressBar progressBar;
    private SendReceiptTask sendReceiptTask;
    private ProviderInfo provider;
    private Context context;
    private ViewGroup providerInfoContainer;

    /**
     * The history item is spread into the intent extras by HistoryItemBundleManager, while the
     * provider travels as a single extra under EXTRA_PROVIDER_INFO.
     */
    public static Intent createLaunchIntent(Context context, OrderHistoryItem historyItem, ProviderInfo providerInfo) {
        Intent intent = new Intent(context, HistoryDetailsActivity.class);
        intent.putExtras(HistoryItemBundleManager.createBundle(historyItem));
        intent.putExtra(EXTRA_PROVIDER_INFO, providerInfo);
        return intent;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_details);
        // Kept so the dialog click listener and the task's toast can reach the activity, since
        // inside those anonymous and inner classes this refers to another object.
        context = this;

        // Must run before populateViews, which dereferences historyItem throughout; the intent
        // therefore has to carry the bundle built by createLaunchIntent.
        setHistoryItem(getIntent().getExtras());

        configureToolbar();
        // Views are looked up here, after setContentView, and must be bound before populateViews
        // writes to them.
        bindViews();
        currencyFormatter = new CurrencyFormatter();
        historyFacade = new HistoryFacade(this);
        errorHandler = new ErrorHandler(this);
        populateViews();

        FbAnalytics.logShowOrderDetails(this);
    }

    private void setHistoryItem(Bundle extras) {
        if (extras != null) {
            historyItem = HistoryItemBundleManager.extractHistoryItem(extras);
        }
    }

    private void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);
        ActionBarManager.configure(getSupportActionBar(),
                getString(R.string.order_history_details_title),
                true);
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        permitCategoryView = (TextView) findViewById(R.id.history_details_permit_category_name);
        descriptionView = (TextView) findViewById(R.id.history_details_item_description);
        providerNameView = (TextView) findViewById(R.id.history_details_provider_name_value);
        providerNumberView = (TextView) findViewById(R.id.history_details_provider_number_value);
        providerInfoContainer = (ViewGroup) findViewById(R.id.history_details_provider_container);
        bindLabelValuePairs();
    }

    /**
     * Each LabelValuePair resolves its two TextViews in its constructor, so these calls depend on
     * the layout already being set.
     */
    private void bindLabelValuePairs() {
        pricePair = new LabelValuePair(R.id.history_details_price_label, R.id.history_details_price_value);
        vatPair = new LabelValuePair(R.id.history_details_vat_label, R.id.history_details_vat_value);
        paidAtPair = new LabelValuePair(R.id.history_details_paid_at_label, R.id.history_details_paid_at_value);
        paidWithPair = new LabelValuePair(R.id.history_details_paid_with_label, R.id.history_details_paid_with_value);
        aquiredDatePair = new LabelValuePair(R.id.history_details_aquired_date_label, R.id.history_details_aquired_date_value);
        startDatePair = new LabelValuePair(R.id.history_details_start_date_label, R.id.history_details_start_date_value);
        endDatePair = new LabelValuePair(R.id.history_details_end_date_label, R.id.history_details_end_date_value);
    }

    private void populateViews() {
        setName();
        setDescription();
        setPrice();
        setPayment();
        setProvider((ProviderInfo) getIntent().getSerializableExtra(EXTRA_PROVIDER_INFO));
        setAquiredDate();
        setStartDate();
        setEndDate();
    }

    private void setName() {
        // A null or empty category name hides the view instead of leaving a blank line.
        final boolean nameAvailable = !TextUtils.isEmpty(historyItem.permitCategory.name);

        if (nameAvailable) {
            permitCategoryView.setText(historyItem.permitCategory.name);
        }

        permitCategoryView.setVisibility(nameAvailable ? View.VISIBLE : View.GONE);
    }

    private void setDescription() {
        // With description "Zone A" and name "Monthly" the text is "Zone A - Monthly"; if either
        // is empty only the name is shown, so a description without a name is dropped.
        final boolean hasDescriptionAndName = !TextUtils.isEmpty(historyItem.description) && !TextUtils.isEmpty(historyItem.name);

        if (hasDescriptionAndName) {
            descriptionView.setText(historyItem.description + " - " +historyItem.name);
        } else {
            descriptionView.setText(historyItem.name);
        }

    }

    private void setPayment() {
        setPaidAt(historyItem.payment);
        setPaidWith(historyItem.payment);
    }

    private void setPrice() {
        setPriceTotal(historyItem.price);
        setPriceVat(historyItem.vat);
    }

    /**
     * A null price hides both label and value; PRECISE mode is used for the amount here as it is
     * for VAT.
     */
    private void setPriceTotal(Double price) {
        if (price != null) {
            pricePair.setValue(currencyFormatter.format(price, CurrencyDecimalMode.PRECISE));
        }
        pricePair.setVisibility(price != null ? View.VISIBLE : View.GONE);
    }

    private void setPriceVat(Double vat) {
        if (vat != null) {
            vatPair.setValue(currencyFormatter.format(vat, CurrencyDecimalMode.PRECISE));
        }
        vatPair.setVisibility(vat != null ? View.VISIBLE : View.GONE);
    }

    private void setPaidAt(Payment payment) {
        // The payment object itself may be null, which is treated the same as having no paid date.
        final boolean hasPaidDate = (payment != null) && (payment.paidDate != null);

        if (hasPaidDate) {
            String displayDate = DateFormatter.getFormattedDateTime(payment.paidDate.getTime());
            paidAtPair.setValue(displayDate);
        }
        paidAtPair.setVisibility(hasPaidDate ? View.VISIBLE : View.GONE);
    }

    private void setPaidWith(Payment payment) {
        final boolean hasDisplayType = (payment != null) && !TextUtils.isEmpty(payment.displayType);

        if (hasDisplayType) {
            paidWithPair.setValue(payment.displayType);
        }
        paidWithPair.setVisibility(hasDisplayType ? View.VISIBLE : View.GONE);
    }

    private void setProvider(ProviderInfo provider) {
        ProviderInfoService providerInfoService = new ClientServicesStore(this).getProviderService();

        // The section appears only when ClientServicesStore supplies a provider service and the
        // intent carried a provider; inside it, name and org number hide independently.
        final boolean hasProviderInfo = (providerInfoService != null) && (provider != null);
        if (hasProviderInfo) {
            setProviderName(provider);
            setProviderOrgNumber(provider);
        }

        providerInfoContainer.setVisibility(hasProviderInfo ? View.VISIBLE : View.GONE);
    }

    private void setProviderName(ProviderInfo provider) {
        final boolean hasProviderName = (provider != null) && !TextUtils.isEmpty(provider.name);
        if (hasProviderName) {
            providerNameView.setText(provider.name);
        }

        providerNameView.setVisibility(hasProviderName ? View.VISIBLE : View.GONE);
    }

    private void setProviderOrgNumber(ProviderInfo provider) {
        final boolean hasOrgNumber = (provider != null) && !TextUtils.isEmpty(provider.orgNo);
        if (hasOrgNumber) {
            // The org number is inserted into a localized format string rather than shown bare.
            String orgNumberText = getString(R.string.order_history_details_org_number, provider.orgNo);
            providerNumberView.setText(orgNumberText);
        }

        providerNumberView.setVisibility(hasOrgNumber ? View.VISIBLE : View.GONE);
    }

    private void setAquiredDate() {
        final boolean hasAquiredDate = historyItem.aquiredDate != null;

        if (hasAquiredDate) {
            String displayDate = DateFormatter.getFormattedDateTime(historyItem.aquiredDate.getTime());
            aquiredDatePair.setValue(displayDate);
        }

        // The acquired row is also hidden when it matches the start date to the minute, so the
        // same moment is not shown twice.
        aquiredDatePair.setVisibility(hasAquiredDate && !isSameDateTime() ? View.VISIBLE : View.GONE);
    }

    /**
     * Compares year, day of year, hour and minute in the default calendar and ignores seconds:
     * acquired 10:15:05 and start 10:15:50 on the same day give true, 10:15 against 10:16 gives
     * false. Returns false when either date is null.
     */
    private boolean isSameDateTime() {
        boolean sameDateTime = false;
        boolean hasStartDate = (historyItem.aquiredDate != null) && (historyItem.startDate != null);
        if (hasStartDate) {
            Calendar aquiredCalendar = Calendar.getInstance();
            aquiredCalendar.setTime(historyItem.aquiredDate);

            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(historyItem.startDate);

            sameDateTime = aquiredCalendar.get(Calendar.YEAR) == startCalendar.get(Calendar.YEAR)
                    &&
                    aquiredCalendar.get(Calendar.DAY_OF_YEAR) == startCalendar.get(Calendar.DAY_OF_YEAR)
                    &&
                    aquiredCalendar.get(Calendar.HOUR_OF_DAY) == startCalendar.get(Calendar.HOUR_OF_DAY)
                    &&
                    aquiredCalendar.get(Calendar.MINUTE) == startCalendar.get(Calendar.MINUTE);
        }

        return sameDateTime;
    }

    private void setStartDate() {
        final boolean hasStartDate = historyItem.startDate != null;

        if (hasStartDate) {
            String displayDate = DateFormatter.getFormattedDateTime(historyItem.startDate.getTime());
            startDatePair.setValue(displayDate);
        }

        startDatePair.setVisibility(hasStartDate ? View.VISIBLE : View.GONE);
    }

    private void setEndDate() {
        final boolean hasEndDate = historyItem.endDate != null;

        if (hasEndDate) {
            String displayDate = DateFormatter.getFormattedDateTime(historyItem.endDate.getTime());
            endDatePair.setValue(displayDate);
        }

        endDatePair.setVisibility(hasEndDate ? View.VISIBLE : View.GONE);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send_receipt, menu);
        // Kept so showProgress and hideProgress can hide and restore the send action while a
        // request runs.
        receiptItem = menu.findItem(R.id.send_receipt_menu_item);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button simply finishes, returning to the previous screen.
            case android.R.id.home:
                finish();
                return true;
            case R.id.send_receipt_menu_item:
                // No return here, so selecting this item falls through and reports false after
                // opening the dialog.
                showDialog();
        }
        return false;
    }

    /**
     * Builds the receipt dialog around a fresh input field; the positive button's listener checks
     * connectivity first and only then starts the send, otherwise it shows a communication error
     * dialog.
     */
    public void showDialog() {
        dialogBuilder = DialogFactory.showSendReceiptDialog(this, createEditText(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (hasInternetConnectivity()) {
                            executeSendReceiptTask();
                        } else {
                            DialogFactory.showErrorDialog(context, context.getString(R.string.app_name),
                                    getString(R.string.error_communication), null);
                        }
                    }
                });
        dialog = dialogBuilder.create();
        dialog.show();
        // positive button starts enabled only when a previously used address is prefilled
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(getLastUsedEmailAddress() != null);
        // The dimmed alpha mirrors the disabled state so the button looks inactive until a valid
        // address is present.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(getLastUsedEmailAddress() != null ? 1 : 0.5F);
    }

    /**
     * Any earlier task is cancelled first so at most one send is in flight; the address is taken
     * from the field at the moment of confirmation.
     */
    private void executeSendReceiptTask() {
        cancelSendReceiptTask();
        sendReceiptTask = new SendReceiptTask(historyItem.id, input.getText().toString());
        sendReceiptTask.execute();
    }

    private void cancelSendReceiptTask() {
        if (sendReceiptTask != null) {
            sendReceiptTask.cancel(true);
        }
    }

    /**
     * Prefills the last address that was sent to successfully, or shows a hint when none is
     * stored.
     */
    private EditText createEditText() {
        input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (getLastUsedEmailAddress() == null) {
            input.setHint(context.getString(R.string.order_history_details_email_address));
        } else {
            input.setText(getLastUsedEmailAddress());
        }
        input.setTextColor(getResources().getColor(R.color.brandColor));
        // The listener is added after setText, so the prefill does not call afterTextChanged
        // before the dialog exists.
        input.addTextChangedListener(this);
        return input;
    }

    /**
     * A new EmailAddressStore is created on each call, so repeated calls in showDialog and
     * createEditText each read the stored value again.
     */
    private String getLastUsedEmailAddress() {
        EmailAddressStore emailAddressStore = new EmailAddressStore(this);
        return emailAddressStore.getEmailAddress();
    }

    /**
     * Called only after a successful send, so a failed request never replaces the remembered
     * address.
     */
    private void storeEmailAddressToPreference(String emailAddress) {
        EmailAddressStore emailAddressStore = new EmailAddressStore(this);
        emailAddressStore.setEmailAddress(emailAddress);
    }

    private boolean hasInternetConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network means no connection at all, so it is checked before isConnected.
        return netInfo != null && netInfo.isConnected();
    }

    // Override TextWatcher methods
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void afterTextChanged(Editable s) {
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (!isValidEmailAddress(input.getText().toString())) {
            button.setEnabled(false);
            button.setAlpha(0.5F);
        } else {
            button.setEnabled(true);
            button.setAlpha(1);
        }
    }

    public static boolean isValidEmailAddress(String email) {
        String emailPattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\" +
                ".[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        // The pattern is compiled on each call, which happens once per keystroke through
        // afterTextChanged.
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Hiding the menu item stops a second send from being started from the toolbar while the
     * progress bar is visible.
     */
    private void showProgress() {
        receiptItem.setVisible(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        receiptItem.setVisible(true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sends the receipt request off the main thread; the progress and result callbacks run on the
     * main thread and touch the activity's views directly.
     */
    private class SendReceiptTask extends AsyncTask<Void, Void, String> {

        /**
         * Set in the background when the request fails and read in onPostExecute to pick between
         * error handling and the success path.
         */
        Exception caught;
        String itemId;
        String emailReceiver;

        public SendReceiptTask(String itemId, String emailReceiver) {
            this.itemId = itemId;
            this.emailReceiver = emailReceiver;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The returned string is passed on but onPostExecute does not use its content; success
            // is judged only by caught being null.
            String reportHtml = null;
            try {
                reportHtml = historyFacade.sendReceipt(itemId, emailReceiver);
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return reportHtml;
        }

        @Override
        protected void onPostExecute(String response) {
            hideProgress();
            // Only RequestExecutorException is captured, so the error handler sees request
            // failures and other exceptions are not routed through it.
            if (caught != null) {
                errorHandler.handleError(caught);
            } else {
                // The confirmation reads the address from the input again instead of
                // emailReceiver, and the same text is then stored as the last used address.
                Toast.makeText(context,
                        String.format(getString(R.string.order_history_detail_receipt_sent_to),
                                input.getText().toString()), Toast.LENGTH_LONG).show();
                storeEmailAddressToPreference(input.getText().toString());

                FbAnalytics.logDoSendOrderReceipt(HistoryDetailsActivity.this);
            }
        }
    }

    /**
     * Groups a label and its value view so a missing value hides both together and leaves no
     * orphan label on screen.
     */
    private class LabelValuePair {
        private final TextView labelView;
        private final TextView valueView;

        private LabelValuePair(int labelViewId, int valueViewId) {
            this.labelView = (TextView) HistoryDetailsActivity.this.findViewById(labelViewId);
            this.valueView = (TextView) HistoryDetailsActivity.this.findViewById(valueViewId);
        }

        /**
         * Only the value text changes; the label text comes from the layout.
         */
        private void setValue(String value) {
            this.valueView.setText(value);
        }

        private void setVisibility(int visibility) {
            this.labelView.setVisibility(visibility);
            this.valueView.setVisibility(visibility);
        }
    }
}
