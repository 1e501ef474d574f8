/*
 * Lets the user buy a permit for a product: pick a variant, fill in a details form, pick or add a
 * payment card, then acquire the permit in the background and hand it back to the caller as the
 * activity result. onCreate reads the category and product from the launch intent, loads the
 * stored payment options for the product's provider, the payment methods and the provider names,
 * then builds a variant list fragment and a details form fragment in two containers. A valid
 * submission reaches onValidFormSubmitted, which buys at once or detours through a dialog or
 * another activity whose result returns through onActivityResult to executeProductPurchase. The
 * running AquirePermitTask, the submitted form, the chosen variant and which container shows all
 * survive recreation through the retained instance and the saved state.
 */
package no.evralia.cardboard.main.product.purchase;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.input.InputForm;
import no.evralia.cardboard.input.InputFormDefinition;
import no.evralia.cardboard.input.InputFormFragment;
import no.evralia.cardboard.input.InputFormHandler;
import no.evralia.cardboard.input.field.InputFieldDefinition;
import no.evralia.cardboard.login.services.client.ProviderInfoService;
import no.evralia.cardboard.login.services.client.store.ProviderInfoServiceStore;
import no.evralia.cardboard.main.history.ProviderInfo;
import no.evralia.cardboard.main.parking.start.price.CurrencyDecimalMode;
import no.evralia.cardboard.main.parking.start.price.CurrencyFormatter;
import no.evralia.cardboard.main.payment.PaymentMethod;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.PaymentOptionBundleManager;
import no.evralia.cardboard.main.payment.add.AddPaymentOptionActivity;
import no.evralia.cardboard.main.payment.overview.PaymentOverviewActivity;
import no.evralia.cardboard.main.payment.select.SelectPaymentActivity;
import no.evralia.cardboard.main.payment.store.PaymentMethodStore;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.main.product.comm.ProductFacade;
import no.evralia.cardboard.main.product.group.PermitCategory;
import no.evralia.cardboard.main.product.permit.Permit;
import no.evralia.cardboard.main.product.permit.PermitBundleManager;
import no.evralia.cardboard.main.product.permit.PermitProduct;
import no.evralia.cardboard.main.product.permit.ProductVariant;
import no.evralia.cardboard.main.product.variant.ProductVariantSelectFragment;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.error.ErrorHandler;
import no.evralia.cardboard.utils.messages.DialogFactory;
import no.evralia.cardboard.utils.visibility.MutuallyExclusiveVisibility;

/**
 * Acts as the InputFormHandler that receives submitted forms and as the click listener for the
 * add-card dialog's button.
 */
public class ProductPurchaseActivity extends AppCompatActivity implements InputFormHandler, DialogInterface.OnClickListener {

    /**
     * Keys under which onSaveInstanceState stores what onCreate restores after recreation.
     */
    private static final String EXTRA_VARIANT_DETAILS_VISIBLE = "EXTRA_VARIANT_DETAILS_VISIBLE";
    private static final String EXTRA_SELECTED_VARIANT = "EXTRA_SELECTED_VARIANT";
    private static final String EXTRA_INPUT_FORM_FIELDS = "EXTRA_INPUT_FORM_FIELDS";

    /**
     * The purchase in flight or the last one started; it is kept across recreation by
     * onRetainCustomNonConfigurationInstance.
     */
    private AquirePermitTask aquirePermitTask;
    /**
     * Set only from an activity result and read only by the purchase started in onActivityResult.
     */
    private PaymentOption selectedPaymentOption;

    private PermitCategory permitCategory;
    private PermitProduct permitProduct;
    private ProductVariant selectedProductVariant;
    private ViewGroup variantSelectFragmentContainer;
    private ViewGroup variantDetailsFragmentContainer;
    private MutuallyExclusiveVisibility fragmentVisibility;
    private InputFormFragment variantDetailsFragment;
    /**
     * Holds only options whose parkingProviders contain the product's providerId; stays empty when
     * the store returns null.
     */
    private List<PaymentOption> paymentOptions = new ArrayList<>();
    private List<PaymentMethod> paymentMethods = new ArrayList<>();
    /**
     * Used only to put a provider name into the add-card dialog text.
     */
    private ArrayList<ProviderInfo> parkingProviders;
    /**
     * The last valid form submitted, kept so a purchase can still start when a payment result
     * arrives later.
     */
    private InputForm inputForm;
    /**
     * Both request codes get the same handling in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_PAYMENT = 103;
    private static final int REQUEST_CODE_ADD_PAYMENT = 104;

    /**
     * The product and category travel in the extras; a successful purchase returns the permit as
     * this activity's result.
     */
    public static Intent createLaunchIntent(Context context, PermitCategory permitCategory, PermitProduct permitProduct) {
        Intent launchIntent = new Intent(context, ProductPurchaseActivity.class);
        launchIntent.putExtras(ProductPurchaseBundleManager.createBundle(permitCategory, permitProduct));
        return launchIntent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_purchase);
        // The containers must be bound before configureFragmentVisibility uses them.
        bindFragmentContainers();
        // Category and product are read before anything else that needs them: the providerId for
        // filtering payment options, the toolbar title and the fragments. Without extras they stay
        // unset.
        setPermitCategory(getIntent().getExtras());
        setPermitProduct(getIntent().getExtras());
        fetchPaymentOptions();
        fetchPaymentMethods();
        getParkingProvidersFromStore();
        configureToolbar();
        configureFragmentVisibility(savedInstanceState);
        addInitialFragments(savedInstanceState);
        restoreInputForm(savedInstanceState);
        // Must run after addInitialFragments, because taking over a running task shows progress on
        // variantDetailsFragment.
        takeOverAquirePermitTask();
        FbAnalytics.logShowSelectProduct(this);
    }

    /**
     * The form submitted before recreation is still needed when a payment result arrives.
     */
    @SuppressWarnings("unchecked")
    private void restoreInputForm(Bundle savedInstanceState) {
        // Saved as a LinkedHashMap, so rebuilding the form adds the fields in their original
        // order.
        Map<String, String> formFields = savedInstanceState != null
                ? (Map<String, String>) savedInstanceState.getSerializable(EXTRA_INPUT_FORM_FIELDS) : null;
        if (formFields != null) {
            InputForm.InputFormBuilder builder = new InputForm.InputFormBuilder();
            for (Map.Entry<String, String> field : formFields.entrySet()) {
                builder.addField(field.getKey(), field.getValue());
            }
            setInputForm(builder.build());
        }
    }

    /**
     * A purchase still running when the screen was recreated reports to this screen, which shows
     * its progress meanwhile.
     */
    private void takeOverAquirePermitTask() {
        // Null on first creation. A task that has already finished is not taken over.
        aquirePermitTask = (AquirePermitTask) getLastCustomNonConfigurationInstance();
        if (aquirePermitTask != null && aquirePermitTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Pointing host at the new screen makes onPostExecute act on this screen's fragment
            // and finish this activity. The error handler is rebuilt with this context.
            aquirePermitTask.host = this;
            aquirePermitTask.errorHandler = new ErrorHandler(this);
            // The new fragment has no knowledge of the running task, so progress is shown again
            // here.
            variantDetailsFragment.showProgress();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Null when no purchase was started, in which case nothing is carried over.
        return aquirePermitTask;
    }

    private void bindFragmentContainers() {
        variantSelectFragmentContainer = (ViewGroup) findViewById(R.id.product_purchase_variant_select_fragment_container);
        variantDetailsFragmentContainer = (ViewGroup) findViewById(R.id.product_purchase_variant_details_fragment_container);
    }

    private void setPermitCategory(Bundle extras) {
        if (extras != null) {
            permitCategory = ProductPurchaseBundleManager.extractPermitCategory(extras);
        }
    }

    private void setPermitProduct(Bundle extras) {
        if (extras != null) {
            permitProduct = ProductPurchaseBundleManager.extractPermitProduct(extras);
        }
    }

    private void fetchPaymentOptions() {
        PaymentOptionStore paymentOptionStore = new PaymentOptionStore(this);
        // The stored options are filtered down to the product's provider before being kept.
        getPaymentOptionsForProvider(paymentOptionStore.getPaymentOptions());
    }

    private void fetchPaymentMethods() {
        PaymentMethodStore paymentMethodStore = new PaymentMethodStore(this);
        paymentMethods = paymentMethodStore.getPaymentMethods();
    }

    private void getParkingProvidersFromStore() {
        ProviderInfoServiceStore providerInfoServiceStore = new ProviderInfoServiceStore(this);
        ProviderInfoService providerInfoService = (ProviderInfoService) providerInfoServiceStore.get();
        parkingProviders = providerInfoService.providers;
    }

    private void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);
        // The title comes from the category's startActionText, so permitCategory must already be
        // set.
        ActionBarManager.configure(getSupportActionBar(), permitCategory.startActionText, true);
    }

    private void configureFragmentVisibility(Bundle savedInstanceState) {
        fragmentVisibility = new MutuallyExclusiveVisibility();
        fragmentVisibility.addView(variantSelectFragmentContainer);
        fragmentVisibility.addView(variantDetailsFragmentContainer);
        fragmentVisibility.setVisibleView(getInitialVisibleView(savedInstanceState));
    }

    private View getInitialVisibleView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getBoolean gives false when the key is missing, which falls back to the variant
            // list.
            boolean detailsVisible = savedInstanceState.getBoolean(EXTRA_VARIANT_DETAILS_VISIBLE);
            if (detailsVisible) {
                return variantDetailsFragmentContainer;
            }
        }
        return variantSelectFragmentContainer;
    }

    private void addInitialFragments(Bundle savedInstanceState) {
        // With no variants neither fragment is added, and selectedProductVariant stays unset.
        if (permitProduct.variants != null && !permitProduct.variants.isEmpty()) {
            // The first variant is preselected, or after recreation the one chosen before, so the
            // details form can be built and the list shows a selection.
            selectedProductVariant = savedInstanceState != null
                    ? (ProductVariant) savedInstanceState.getSerializable(EXTRA_SELECTED_VARIANT)
                    : permitProduct.variants.get(0);
            // The select fragment is built after the variant is chosen so it can show that
            // selection. The details form is built from the same variant.
            replaceVariantSelectFragment();
            replaceVariantDetailsFragment(createVariantDetailsFragment(savedInstanceState));
        }
    }

    private void replaceVariantDetailsFragment(InputFormFragment productVariantDetailsFragment) {
        replaceFragment(R.id.product_purchase_variant_details_fragment_container, productVariantDetailsFragment);
    }

    private void replaceVariantSelectFragment() {
        replaceFragment(R.id.product_purchase_variant_select_fragment_container, createVariantSelectFragment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @NonNull
    private ProductVariantSelectFragment createVariantSelectFragment() {
        // A new select fragment each time, marked with the current selectedProductVariant.
        ProductVariantSelectFragment variantSelectFragment = ProductVariantSelectFragment.getInstance(permitCategory, permitProduct);
        variantSelectFragment.setSelectedVariant(selectedProductVariant);
        return variantSelectFragment;
    }

    @NonNull
    private InputFormFragment createVariantDetailsFragment(Bundle savedInstanceState) {
        // A new form fragment on each call, stored in the field so back handling, progress and
        // purchases use the latest one. The clicked vehicle definition is restored only from saved
        // state; a fresh variant choice passes null.
        final InputFormDefinition formDefinition = createInputFormDefinition();
        InputFieldDefinition vehicleDef = null;
        if (savedInstanceState != null) {
            vehicleDef = (InputFieldDefinition) savedInstanceState.getSerializable("EXTRA_CLICKED_VEHICLE_DEFINITION");
        }
        variantDetailsFragment = InputFormFragment.getInstance(formDefinition, vehicleDef);
        return variantDetailsFragment;
    }

    /**
     * Every value but the title and the submit text comes from selectedProductVariant, which must
     * be set.
     */
    private InputFormDefinition createInputFormDefinition() {
        InputFormDefinition definition = new InputFormDefinition();
        definition.descriptionTitle = permitProduct.name;
        definition.description = buildDescription(selectedProductVariant);
        definition.fieldDefinitions = selectedProductVariant.inputFieldDefinitions;
        definition.priceCents = selectedProductVariant.priceCents;
        definition.submitText = permitCategory.aquireActionText;
        definition.termsUrl = selectedProductVariant.termsUrl;
        return definition;
    }

    /**
     * Joins the scope and the formatted price with a newline. For example, scope "Zone A" with
     * 12550 cents gives "Zone A", a newline, then 125.5 formatted. An empty scope gives the price
     * alone. A price of zero or less adds no price line, so an empty scope then gives an empty
     * string.
     */
    private String buildDescription(ProductVariant productVariant) {
        String description = "";
        if (!TextUtils.isEmpty(productVariant.scope)) {
            description += productVariant.scope;
        }
        if (productVariant.priceCents > 0) {
            if (!TextUtils.isEmpty(description)) {
                description += "\n";
            }
            // Dividing by 100.0 keeps the cents as a fraction: 12550 becomes 125.5 rather than
            // 125.
            Double price = Double.valueOf(productVariant.priceCents / 100.0);
            description += new CurrencyFormatter().format(price, CurrencyDecimalMode.IF_NEEDED);
        }
        return description;
    }

    /**
     * Passing the fragment already in the container does nothing. Otherwise any old fragment is
     * removed and the new one added in one committed transaction.
     */
    private void replaceFragment(int containerId, Fragment newFragment) {
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment oldFragment = getFragmentManager().findFragmentById(containerId);
        if (newFragment != oldFragment) {
            if (oldFragment != null) {
                fragmentTransaction.remove(oldFragment);
            }
            fragmentTransaction.add(containerId, newFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Rebuilds the details form for the new variant with no saved vehicle, then switches from the
     * list to the form.
     */
    public void onProductVariantSelected(ProductVariant productVariant) {
        selectedProductVariant = productVariant;
        replaceVariantDetailsFragment(createVariantDetailsFragment(null));
        fragmentVisibility.setVisibleView(variantDetailsFragmentContainer);
        FbAnalytics.logShowProductForm(this);
    }

    @Override
    public void onBackPressed() {
        // Back from a showing form returns to the variant list instead of leaving the screen. Both
        // checks are needed, since the fragment and its container can differ in visibility.
        if (isDetailsFragmentVisible() && isDetailsContainerVisible()) {
            fragmentVisibility.setVisibleView(variantSelectFragmentContainer);
        } else {
            super.onBackPressed();
        }
    }

    private boolean isDetailsFragmentVisible() {
        return variantDetailsFragment != null && variantDetailsFragment.isVisible();
    }

    private boolean isDetailsContainerVisible() {
        return variantDetailsFragmentContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onValidFormSubmitted(InputForm inputForm) {
        setInputForm(inputForm);
        // The card chosen in the form buys at once. Without one, no options opens a dialog whose
        // button lands in onClick, exactly one option buys at once and several open a picker.
        PaymentOption selectedPaymentOption = variantDetailsFragment.getSelectedPaymentOption();
        if (selectedPaymentOption != null) {
            executeProductPurchase(selectedProductVariant, inputForm, selectedPaymentOption);
        } else if (hasNoPaymentOptions(paymentOptions)) {
            // This activity is passed as the button listener, so the add-card flow continues in
            // onClick.
            DialogFactory.showAddPaymentCardDialog(this, getString(R.string.add_payment_option_title),
                    createAddPaymentDialogText(permitProduct.providerId), this)
                    .show();
            FbAnalytics.logShowMustAddPayment(this);
        } else if (hasMultiplePaymentOptions(paymentOptions)) {
            launchSelectPaymentOptionActivity();
        } else {
            // Exactly one option remains here, so it is used without asking.
            executeProductPurchase(selectedProductVariant, inputForm, paymentOptions.get(0));
        }
    }

    public void setInputForm(InputForm inputForm) {
        this.inputForm = inputForm;
    }

    private boolean hasNoPaymentOptions(List<PaymentOption> paymentOptions) {
        // True for an empty list, which the caller treats as having no card to pay with.
        return paymentOptions.size() < 1;
    }

    private String createAddPaymentDialogText(String providerId) {
        String text;
        // Uses the provider's name in the text when found, otherwise the generic fallback text.
        if (getProviderNameForZone(providerId) != null) {
            String provider = getProviderNameForZone(providerId);
            text = String.format(getString(R.string.add_payment_option_for_permit_text), provider);
        } else {
            text = getString(R.string.add_payment_option_for_permit_fallback_text);
        }
        return text;
    }

    private String getProviderNameForZone(String providerId) {
        // Linear scan where the first provider whose id matches wins. Returns null when the list
        // is null, empty or has no match.
        if (parkingProviders != null && !parkingProviders.isEmpty()) {
            for (ProviderInfo providerInfo : parkingProviders) {
                if (providerInfo.id.equals(providerId)) {
                    return providerInfo.name;
                }
            }
        }
        return null;
    }

    private boolean hasMultiplePaymentOptions(List<PaymentOption> paymentOptions) {
        // More than one option means the user must choose one in the picker.
        return paymentOptions.size() > 1;
    }

    private void launchSelectPaymentOptionActivity() {
        // Offers only the options already filtered to the product's provider.
        Intent intent = SelectPaymentActivity.createLaunchIntent(this, paymentOptions);
        startActivityForResult(intent, REQUEST_CODE_SELECT_PAYMENT);
        FbAnalytics.logShowSelectPayment(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is not checked, so every button given this listener leads on to adding
        // a card. The method is the first one whose providers include the product's provider, or
        // null if none does.
        final PaymentMethod paymentMethod = getPaymentMethodForProvider(paymentMethods);
        // When an agreement must be shown first, accepting it records the acceptance before the
        // add-card screen opens.
        if (PaymentOverviewActivity.shouldShowAgreement(this, paymentMethod)) {
            PaymentOverviewActivity.showAgreementDialog(this, paymentMethod, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PaymentOverviewActivity.setAgreementAcceptedForProvider(paymentMethod, ProductPurchaseActivity.this);
                    launchAddPaymentOption(paymentMethod);
                }
            });

        } else {
            launchAddPaymentOption(getPaymentMethodForProvider(paymentMethods));
        }

    }

    private void launchAddPaymentOption(PaymentMethod paymentMethod) {
        Intent launchAddPaymentOptionActivity = AddPaymentOptionActivity.createLaunchIntent(this);
        // The chosen payment method is handed to the add-card screen as an extra.
        launchAddPaymentOptionActivity.putExtra("EXTRA_PAYMENT_METHOD", paymentMethod);
        startActivityForResult(launchAddPaymentOptionActivity, REQUEST_CODE_ADD_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a result without data starts nothing, so the user stays on the
        // form and can submit again.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case REQUEST_CODE_SELECT_PAYMENT:
                    case REQUEST_CODE_ADD_PAYMENT:
                        // Both screens return the chosen option in extras that
                        // PaymentOptionBundleManager reads. The purchase then uses the stored
                        // form, which may have been restored from saved state if the screen was
                        // recreated meanwhile.
                        setPaymentFromResult(data.getExtras());
                        executeProductPurchase(selectedProductVariant, inputForm, selectedPaymentOption);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void setPaymentFromResult(Bundle bundle) {
        PaymentOption paymentOption = PaymentOptionBundleManager.extractPaymentOption(bundle);
        setSelectedPaymentOption(paymentOption);
    }

    private void setSelectedPaymentOption(PaymentOption paymentOption) {
        selectedPaymentOption = paymentOption;
    }

    private void setPaymentOptionsForProvider(List<PaymentOption> paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    /**
     * Any earlier task is cancelled first, so only the newest purchase reports back; a cancelled
     * AsyncTask skips onPostExecute. Submit stays disabled until a failure enables it again.
     */
    private void executeProductPurchase(ProductVariant productVariant, InputForm inputForm, PaymentOption paymentOption) {
        cancelAquirePermitTask();
        // Progress is shown only when the form is on screen, but the submit button is disabled
        // either way.
        if (isDetailsFragmentVisible()) {
            variantDetailsFragment.showProgress();
        }
        variantDetailsFragment.disableSubmitButton();
        aquirePermitTask = new AquirePermitTask(this, productVariant, paymentOption);
        // The form reaches doInBackground as its first argument.
        aquirePermitTask.execute(inputForm);
    }

    private void cancelAquirePermitTask() {
        if (isDetailsFragmentVisible()) {
            variantDetailsFragment.hideProgress();
        }
        if (aquirePermitTask != null) {
            aquirePermitTask.cancel(true);
        }
    }

    /**
     * Returns the first method whose parkingProviders include the product's provider, or null when
     * none does.
     */
    private PaymentMethod getPaymentMethodForProvider(List<PaymentMethod> paymentMethods) {
        for (PaymentMethod paymentMethod : paymentMethods) {
            for (String parkingProviderId : paymentMethod.parkingProviders) {
                if (parkingProviderId.equals(permitProduct.providerId)) {
                    return paymentMethod;
                }
            }
        }
        return null;
    }

    /**
     * Keeps each option that lists the product's providerId. A null input leaves paymentOptions as
     * it was.
     */
    private void getPaymentOptionsForProvider(List<PaymentOption> paymentOptions) {
        List<PaymentOption> options = new ArrayList<>();
        if (paymentOptions != null) {
            for (PaymentOption paymentOption : paymentOptions) {
                for (String parkingProviderId : paymentOption.parkingProviders) {
                    if (parkingProviderId.equals(permitProduct.providerId)) {
                        options.add(paymentOption);
                    }
                }
            }
            setPaymentOptionsForProvider(options);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the visible container, the chosen variant, the submitted form and the clicked
        // vehicle definition for onCreate to restore.
        if (outState != null) {
            // remember whether the details container is showing
            outState.putBoolean(EXTRA_VARIANT_DETAILS_VISIBLE, variantDetailsFragmentContainer.getVisibility() == View.VISIBLE);
            // Null when the product has no variants.
            outState.putSerializable(EXTRA_SELECTED_VARIANT, selectedProductVariant);
            if (inputForm != null) {
                // Copied into a LinkedHashMap, which is Serializable and keeps the fields' order
                // for restoreInputForm.
                outState.putSerializable(EXTRA_INPUT_FORM_FIELDS, new LinkedHashMap<>(inputForm.getFormFields()));
            }
            // the clicked vehicle definition is only stored if the details fragment exists
            if (variantDetailsFragment != null) {
                // Restored by createVariantDetailsFragment, so the form reopens with the same
                // vehicle definition.
                InputFieldDefinition vehicleDef = variantDetailsFragment.getClickedVehicleDefinition();
                outState.putSerializable("EXTRA_CLICKED_VEHICLE_DEFINITION", vehicleDef);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Acquires the permit off the main thread. Any exception is kept in caught and reported on the
     * main thread in onPostExecute, so it never propagates out of doInBackground.
     */
    private class AquirePermitTask extends AsyncTask<InputForm, Void, Permit> {

        private final ProductFacade productFacade;
        /**
         * Set only when acquiring fails; onPostExecute chooses between the error and success paths
         * by checking it.
         */
        private Exception caught;
        private ErrorHandler errorHandler;
        private final ProductVariant productVariant;
        private final PaymentOption paymentOption;
        /** The screen that gets the result; a recreated screen takes the task over. */
        private ProductPurchaseActivity host = ProductPurchaseActivity.this;

        public AquirePermitTask(Context context, ProductVariant productVariant, PaymentOption paymentOption) {
            productFacade = new ProductFacade(context);
            // Replaced by takeOverAquirePermitTask so errors show in the recreated screen.
            errorHandler = new ErrorHandler(context);
            this.productVariant = productVariant;
            this.paymentOption = paymentOption;
        }

        @Override
        protected Permit doInBackground(InputForm... inputForms) {
            Permit aquiredPermit = null;
            try {
                // Only the first form passed to execute is used.
                aquiredPermit = productFacade.aquirePermit(productVariant, inputForms[0], paymentOption);
            } catch (Exception e) {
                caught = e;
            }
            return aquiredPermit;
        }

        @Override
        protected void onPostExecute(Permit aquiredPermit) {
            // On failure the submit button is enabled again, progress is hidden and the error is
            // handled, so the user stays on the form. On success the permit becomes the result and
            // the screen closes.
            if (caught != null) {
                host.variantDetailsFragment.enableSubmitButton();
                if (host.isDetailsFragmentVisible()) {
                    host.variantDetailsFragment.hideProgress();
                }
                errorHandler.handleError(caught);
            } else {
                // The price is logged in whole units: 12550 cents logs 125.5.
                FbAnalytics.logDoPurchaseProduct(host, productVariant.priceCents / 100.0);
                Intent resultIntent = PermitBundleManager.createResultIntent(aquiredPermit);
                host.setResult(RESULT_OK, resultIntent);
                host.finish();
            }
        }

    }

}
