/*
 * Builds a form screen from an InputFormDefinition carried in the fragment arguments: a
 * description block, a payment picker when a price is set, a vehicle picker for each REGNUMBER
 * field and a text layout for every other field. onViewCreated binds the views first, then
 * onActivityCreated reads the definition and fills them. On submit, every field is validated, a
 * terms dialog may be shown, and the values are collected into an InputForm for the host activity,
 * which is cast to InputFormHandler. Picker clicks open selection activities whose results return
 * through onActivityResult, with clickedVehicleDefinition recording which vehicle picker is
 * waiting. The public show/hide methods store the requested state in flags, so calls made before
 * the views exist are applied by initVisibility.
 */
package no.evralia.cardboard.input;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.input.field.InputFieldDefinition;
import no.evralia.cardboard.input.field.InputFieldLayout;
import no.evralia.cardboard.input.field.ValidationResultType;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.PaymentOptionBundleManager;
import no.evralia.cardboard.main.payment.select.SelectPaymentActivity;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.main.vehicle.Vehicle;
import no.evralia.cardboard.main.vehicle.select.SelectVehicleActivity;
import no.evralia.cardboard.main.vehicle.select.VehicleBundleManager;
import no.evralia.cardboard.utils.error.InputLayoutErrorWatcher;
import no.evralia.cardboard.utils.messages.DialogFactory;
import no.evralia.cardboard.utils.visibility.MutuallyExclusiveVisibility;
import no.evralia.cardboard.view.PaymentPicker;
import no.evralia.cardboard.view.VehiclePicker;

public class InputFormFragment extends Fragment {

    /**
     * Key for the clicked vehicle definition, used both in the creation arguments and in the saved
     * instance state.
     */
    public static final String EXTRA_CLICKED_VEHICLE_DEFINITION = "EXTRA_CLICKED_VEHICLE_DEFINITION";
    /** Request code used by {@link #startActivityForResult(Intent, int)} when opening {@link SelectVehicleActivity} */
    private static final int REQUEST_CODE_SELECT_VEHICLE = 101;

    /** Request code of the payment option selection result handled in {@link #onActivityResult(int, int, Intent)} */
    private static final int REQUEST_CODE_SELECT_PAYMENT = 102;


    private InputFormDefinition formDefinition;
    private TextView descriptionTitleView;
    private TextView descriptionView;
    private ViewGroup descriptionContainerView;
    private LinearLayout outerInputContainer;
    private LinearLayout specialFieldsContainer;
    private LinearLayout simpleFieldsContainer;
    private Button submitButton;
    private LinearLayout progressLayout;
    private TextView progressTextView;

    private InputLayoutErrorWatcher simpleFieldsErrorWatcher;
    private MutuallyExclusiveVisibility exclusiveVisibility;

    /**
     * These flags hold the visibility asked for through the public methods and are reapplied each
     * time onActivityCreated rebuilds the view state; submit button and description start visible.
     */
    private boolean progressVisible;
    private boolean submitVisible = true;
    private boolean descriptionVisible = true;
    /**
     * Reset to false in onActivityCreated; once the agreement dialog is accepted, later submits in
     * this instance skip the dialog.
     */
    private boolean agreementAccepted;
    /**
     * Set when a vehicle picker is clicked, read by setVehicleFromResult to find that picker, and
     * cleared after every activity result.
     */
    private InputFieldDefinition clickedVehicleDefinition;


    /**
     * The definition is packed into the arguments by InputFormDefinitionBundleManager; the
     * optional clicked vehicle definition is stored beside it so a pending selection survives.
     */
    public static InputFormFragment getInstance(@NonNull InputFormDefinition inputFormDefinition, @Nullable InputFieldDefinition clickedVehicleDefinition) {
        InputFormFragment fragment = new InputFormFragment();
        Bundle args = InputFormDefinitionBundleManager.createBundle(inputFormDefinition);
        if (clickedVehicleDefinition != null) {
            args.putSerializable(EXTRA_CLICKED_VEHICLE_DEFINITION, clickedVehicleDefinition);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.input_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View root) {
        descriptionTitleView = (TextView) root.findViewById(R.id.input_form_description_title);
        descriptionView = (TextView) root.findViewById(R.id.input_form_description);
        descriptionContainerView = (ViewGroup) root.findViewById(R.id.input_form_description_container);
        outerInputContainer = (LinearLayout) root.findViewById(R.id.input_form_outer_input_container);
        specialFieldsContainer = (LinearLayout) root.findViewById(R.id.input_form_special_input_container);
        simpleFieldsContainer = (LinearLayout) root.findViewById(R.id.input_form_simple_input_container);
        progressLayout = (LinearLayout) root.findViewById(R.id.input_form_progress);
        progressTextView = (TextView) root.findViewById(R.id.input_form_progress_text);
        submitButton = (Button) root.findViewById(R.id.input_form_submit_button);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The restored state is read second, so a definition clicked before recreation replaces
        // the one the arguments supplied.
        restoreVehicleDefinition(getArguments());
        restoreVehicleDefinition(savedInstanceState);

        //Setting initial state for views
        initVisibility();

        // Must exist before addInputFields, since addInputLayout registers every text layout with
        // this watcher.
        simpleFieldsErrorWatcher = new InputLayoutErrorWatcher(getActivity());

        formDefinition = getFormDefinitionFromArguments();
        agreementAccepted = false;

        setDescription();
        addInputFields();
        setProgressText();
        setSubmitButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when null, so after recreation a restored null also replaces any value the
        // arguments held.
        outState.putSerializable(EXTRA_CLICKED_VEHICLE_DEFINITION, clickedVehicleDefinition);
    }

    /**
     * getSerializable returns null for a missing key, so a bundle without the key clears the
     * field; a null bundle leaves it unchanged.
     */
    private void restoreVehicleDefinition(Bundle extras) {
        if (extras != null) {
            clickedVehicleDefinition = (InputFieldDefinition) extras.getSerializable(EXTRA_CLICKED_VEHICLE_DEFINITION);
        }
    }

    private void initVisibility() {
        initExclusiveVisibility();
        initSubmitButtonVisibility();
        initDescriptionVisibility();
    }

    /**
     * Only one of the input container and the progress layout is shown; progressVisible decides
     * which, so a showProgress call made before the views existed still takes effect.
     */
    private void initExclusiveVisibility() {
        exclusiveVisibility = new MutuallyExclusiveVisibility();
        exclusiveVisibility.addView(outerInputContainer);
        exclusiveVisibility.addView(progressLayout);
        exclusiveVisibility.setVisibleView(progressVisible ? progressLayout : outerInputContainer);
    }

    private void initSubmitButtonVisibility() {
        if (submitVisible) {
            showSubmitButton();
        } else {
            hideSubmitButton();
        }
    }

    private void initDescriptionVisibility() {
        if (descriptionVisible) {
            showDescription();
        } else {
            hideDescription();
        }
    }

    private InputFormDefinition getFormDefinitionFromArguments() {
        return InputFormDefinitionBundleManager.extractInputFormDefinition(getArguments());
    }

    /**
     * Each text view is hidden when its string is null or empty, and the container only when both
     * are. Example: title "Pay" and empty description gives a visible title, a GONE description
     * and a visible container.
     */
    private void setDescription() {
        boolean descriptionTitleAvailable = !TextUtils.isEmpty(formDefinition.descriptionTitle);
        if (descriptionTitleAvailable) {
            descriptionTitleView.setText(formDefinition.descriptionTitle);
        }
        descriptionTitleView.setVisibility(descriptionTitleAvailable ? View.VISIBLE : View.GONE);

        boolean descriptionValueAvailable = !TextUtils.isEmpty(formDefinition.description);
        if (descriptionValueAvailable) {
            descriptionView.setText(formDefinition.description);
        }
        descriptionView.setVisibility(descriptionValueAvailable ? View.VISIBLE : View.GONE);

        boolean descriptionAvailable = descriptionTitleAvailable || descriptionValueAvailable;
        descriptionContainerView.setVisibility(descriptionAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * Clearing both containers first keeps a rebuild from adding duplicate views. The payment
     * picker goes in first, so it sits at index 0 of the special container. Only the final
     * definition gets the done action, and only if it is not REGNUMBER: for [EMAIL, REGNUMBER],
     * i=0 is not count-1, so no text field gets it.
     */
    private void addInputFields() {
        specialFieldsContainer.removeAllViews();
        simpleFieldsContainer.removeAllViews();

        if (formDefinition.priceCents > 0) {
            addPaymentItem();
        }

        if (formDefinition.fieldDefinitions != null) {
            int count = formDefinition.fieldDefinitions.size();
            for (int i = 0; i < count; i++) {
                InputFieldDefinition definition = formDefinition.fieldDefinitions.get(i);
                if (definition.inputFieldType == InputFieldType.REGNUMBER) {
                    addVehiclePicker(definition);
                } else {
                    addInputLayout(definition, i == count - 1);
                }
            }
        }

        // Containers are only switched to visible here; an empty container keeps whatever
        // visibility the layout gives it.
        if (specialFieldsContainer.getChildCount() > 0) {
            specialFieldsContainer.setVisibility(View.VISIBLE);
        }

        if (simpleFieldsContainer.getChildCount() > 0) {
            simpleFieldsContainer.setVisibility(View.VISIBLE);
        }
    }

    private void addPaymentItem() {
        PaymentPicker paymentPicker = createPaymentPicker();
        specialFieldsContainer.addView(paymentPicker);
    }

    @SuppressWarnings("ConstantConditions")
    private PaymentPicker createPaymentPicker() {
        PaymentPicker paymentPicker = new PaymentPicker(getActivity());
        paymentPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Options are read from the store at click time, so the list reflects what is
                // stored when the picker is tapped.
                List<PaymentOption> options = new PaymentOptionStore(v.getContext()).getPaymentOptions();
                startActivityForResult(SelectPaymentActivity.createLaunchIntent(v.getContext(), options), REQUEST_CODE_SELECT_PAYMENT);
            }
        });
        return paymentPicker;
    }

    private void addVehiclePicker(InputFieldDefinition definition) {
        VehiclePicker vehiclePicker = createVehiclePicker(definition);
        specialFieldsContainer.addView(vehiclePicker);
    }

    @SuppressWarnings("ConstantConditions")
    private VehiclePicker createVehiclePicker(final InputFieldDefinition definition) {
        final VehiclePicker vehiclePicker = new VehiclePicker(getActivity(), definition);
        vehiclePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be recorded before launching, because setVehicleFromResult throws when no
                // clicked definition is set.
                clickedVehicleDefinition = vehiclePicker.getFieldDefinition();
                Intent intent = SelectVehicleActivity.createLaunchIntent(v.getContext());
                startActivityForResult(intent, REQUEST_CODE_SELECT_VEHICLE);
            }
        });
        return vehiclePicker;
    }

    /**
     * The last text field gets a done listener that clears focus and hides the keyboard; every
     * field is registered with the error watcher so errors can be shown on it.
     */
    private void addInputLayout(InputFieldDefinition definition, boolean isLastItem) {
        InputFieldLayout inputLayout = createFieldForDefinition(definition);
        if (isLastItem) {
            inputLayout.setActionDone(createActionDoneListener());
        }
        simpleFieldsErrorWatcher.watch(inputLayout);
        simpleFieldsContainer.addView(inputLayout);
    }

    /**
     * The definition is attached so collectForm can read its fieldName later; text is prefilled
     * only when fieldValue is non-empty.
     */
    private InputFieldLayout createFieldForDefinition(InputFieldDefinition definition) {
        InputFieldLayout inputLayout = new InputFieldLayout(getActivity());
        inputLayout.setHint(definition.inputHint);
        inputLayout.setFieldDefinition(definition);

        if (!TextUtils.isEmpty(definition.fieldValue)) {
            inputLayout.setText(definition.fieldValue);
        }
        return inputLayout;
    }

    private TextView.OnEditorActionListener createActionDoneListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Moving focus to the outer container takes it off the field before the keyboard
                // is hidden.
                if (isSendAction(actionId, event)) {
                    outerInputContainer.requestFocus();
                    hideSoftKeyboard();
                }
                // Returning false leaves the action to the editor's default handling as well.
                return false;
            }
        };
    }

    /**
     * True for the Done or Send IME actions, or for a hardware Enter key press; event is null for
     * IME actions, hence the null check.
     */
    private boolean isSendAction(int actionId, KeyEvent event) {
        return actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEND
                || (event != null
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }

    /**
     * Falls back to the please_wait string when the definition gives no progress text.
     */
    private void setProgressText() {
        if (!TextUtils.isEmpty(formDefinition.progressText)) {
            progressTextView.setText(formDefinition.progressText);
        } else {
            progressTextView.setText(getString(R.string.please_wait));
        }
    }

    private void setSubmitButton() {
        submitButton.setText(formDefinition.submitText);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });
    }

    /**
     * Nothing happens when any field is invalid; the validation methods already showed the errors.
     * The host activity must implement InputFormHandler or the cast throws. With the dialog, the
     * form is only submitted from its click callback, which also marks the agreement accepted so a
     * second submit goes straight through.
     */
    private void onSubmitClicked() {
        if (allFieldsValid()) {
            hideSoftKeyboard();
            final InputFormHandler handler = (InputFormHandler) getActivity();
            if (shouldShowAgreementDialog()) {
                DialogFactory.showProductPurchaseAgreementDialog(getActivity(), formDefinition.termsUrl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        agreementAccepted = true;
                        handler.onValidFormSubmitted(collectForm());
                    }
                });
                FbAnalytics.logShowProductTerms(getActivity());
            } else {
                handler.onValidFormSubmitted(collectForm());
            }
        }
    }

    /**
     * The dialog is needed only when a termsUrl is present and it has not yet been accepted in
     * this fragment instance.
     */
    private boolean shouldShowAgreementDialog() {
        return !agreementAccepted && !TextUtils.isEmpty(formDefinition.termsUrl);
    }

    /**
     * Both validations are run separately rather than joined with &&, so errors are shown on
     * special and simple fields in the same pass.
     */
    private boolean allFieldsValid() {
        boolean fieldsValid = true;
        if (!validateSpecialInputFields()) {
            fieldsValid = false;
        }

        if (!validateSimpleInputFields()) {
            fieldsValid = false;
        }
        return fieldsValid;

    }

    /**
     * Only VehiclePickers are checked here. invalidCount++ == 0 is true just for the first invalid
     * picker, so with invalid pickers at indexes 1 and 2, firstInvalidIndex stays 1 and focus goes
     * to that picker's input view.
     */
    private boolean validateSpecialInputFields() {
        int invalidCount = 0;
        int firstInvalidIndex = -1;
        for (int i = 0; i < specialFieldsContainer.getChildCount(); i++) {
            View view = specialFieldsContainer.getChildAt(i);
            if (view instanceof VehiclePicker) {
                VehiclePicker vehiclePicker = (VehiclePicker) view;
                if (!vehiclePicker.hasValidVehicleInput()) {
                    vehiclePicker.setVehicleError();
                    if (invalidCount++ == 0) {
                        firstInvalidIndex = i;
                    }
                }
            }
        }
        if (firstInvalidIndex >= 0) {
            View child = specialFieldsContainer.getChildAt(firstInvalidIndex);
            if (child instanceof PaymentPicker) {
                child.requestFocus();
            } else if (child instanceof VehiclePicker) {
                ((VehiclePicker) child).getVehicleInputView().requestFocus();
            }
        }

        return invalidCount == 0;
    }

    /**
     * Every child is cast to InputFieldLayout, so this container must hold nothing else. Each
     * invalid field shows its error, and focus goes to the first invalid one's edit text.
     */
    private boolean validateSimpleInputFields() {
        int invalidCount = 0;
        int firstInvalidIndex = -1;
        for (int i = 0; i < simpleFieldsContainer.getChildCount(); i++) {
            View view = simpleFieldsContainer.getChildAt(i);
            InputFieldLayout inputLayout = (InputFieldLayout) view;
            ValidationResultType resultType = inputLayout.validate();
            if (resultType != ValidationResultType.VALID) {
                if (invalidCount++ == 0) {
                    firstInvalidIndex = i;
                }

                showErrorForResult(inputLayout, resultType);
            }
        }

        if (firstInvalidIndex >= 0) {
            InputFieldLayout inputLayout = (InputFieldLayout) simpleFieldsContainer.getChildAt(firstInvalidIndex);
            inputLayout.getEditText().requestFocus();
        }

        return invalidCount == 0;
    }

    /**
     * Result types other than the three listed leave the message null, so no error is set for
     * them.
     */
    private void showErrorForResult(InputFieldLayout inputLayout, ValidationResultType resultType) {
        String errorMessage = null;
        switch (resultType) {
            case INVALID_EMPTY:
                errorMessage = getString(R.string.register_error_empty_field);
                break;
            case INVALID_EMAIL:
                errorMessage = getString(R.string.register_error_invalid_email);
                break;
            case INVALID_DIGITS:
                errorMessage = getString(R.string.register_error_invalid_digits);
                break;
        }

        if (errorMessage != null) {
            simpleFieldsErrorWatcher.setError(inputLayout, errorMessage);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void hideSoftKeyboard() {
        // Only hide when a view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 requests the default hide behaviour using the focused view's window token.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Vehicle fields are added before text fields, whatever their order in the definition; the
     * payment picker adds nothing here and is read through getSelectedPaymentOption instead.
     */
    private InputForm collectForm() {
        InputForm.InputFormBuilder builder = new InputForm.InputFormBuilder();

        addVehicleFieldsToFormBuilder(builder);
        addSimpleFieldsToFormBuilder(builder);

        return builder.build();
    }

    private void addVehicleFieldsToFormBuilder(InputForm.InputFormBuilder builder) {
        for (int i = 0; i < specialFieldsContainer.getChildCount(); i++) {
            View view = specialFieldsContainer.getChildAt(i);
            if (view instanceof VehiclePicker) {
                VehiclePicker vehiclePicker = (VehiclePicker) view;
                addVehicleFieldToFormBuilder(vehiclePicker, builder);
            }
        }
    }

    /**
     * Prefers a vehicle chosen through the selection activity, otherwise builds one from the typed
     * input; if neither gives a vehicle, the field is added with a null value.
     */
    private void addVehicleFieldToFormBuilder(VehiclePicker vehiclePicker, InputForm.InputFormBuilder builder) {
        if (vehiclePicker != null) {
            InputFieldDefinition def = vehiclePicker.getFieldDefinition();
            Vehicle inputVehicle = vehiclePicker.getSelectedVehicle();
            if (inputVehicle == null) {
                //noinspection ConstantConditions
                inputVehicle = vehiclePicker.createVehicleFromInput();
            }

            builder.addField(def.fieldName, inputVehicle != null ? inputVehicle.regNumber : null);
        }
    }

    private void addSimpleFieldsToFormBuilder(InputForm.InputFormBuilder builder) {
        for (int i = 0; i < simpleFieldsContainer.getChildCount(); i++) {
            View view = simpleFieldsContainer.getChildAt(i);
            if (view instanceof InputFieldLayout) {
                InputFieldLayout inputLayout = (InputFieldLayout) view;
                InputFieldDefinition definition = inputLayout.getFieldDefinition();
                builder.addField(definition.fieldName, inputLayout.getValue());
            }
        }
    }

    /**
     * Only RESULT_OK with data is handled, but clickedVehicleDefinition is cleared for every
     * result, including cancellations and unknown request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_VEHICLE:
                    setVehicleFromResult(data.getExtras());
                    break;
                case REQUEST_CODE_SELECT_PAYMENT:
                    setPaymentFromResult(data.getExtras());
                    break;
                default: {
                }
            }
        }
        clickedVehicleDefinition = null;
    }

    /**
     * Throws when no clicked definition was recorded, or when no picker in the layout has a
     * definition equal to it.
     */
    private void setVehicleFromResult(Bundle bundle) {
        if (clickedVehicleDefinition == null) {
            throw new IllegalStateException("clickedVehicleDefinition was not set before requesting activity result.");
        }
        Vehicle vehicle = VehicleBundleManager.extractVehicle(bundle);
        VehiclePicker vehiclePicker = findVehiclePickerByDefinition(clickedVehicleDefinition);
        if (vehiclePicker != null) {
            vehiclePicker.setSelectedVehicle(vehicle);
        } else {
            throw new IllegalStateException("Unable to handle activity result. No matching vehiclePicker found in layout.");
        }
    }

    /**
     * Matching uses equals rather than identity, since the definition may have come back through a
     * Bundle. Returns the first match, or null when none is found.
     */
    private VehiclePicker findVehiclePickerByDefinition(InputFieldDefinition fieldDefinition) {
        for (int i = 0; i < specialFieldsContainer.getChildCount(); i++) {
            View view = specialFieldsContainer.getChildAt(i);
            if (view instanceof VehiclePicker) {
                VehiclePicker picker = (VehiclePicker) view;
                InputFieldDefinition def = picker.getFieldDefinition();
                if (def != null && def.equals(fieldDefinition)) {
                    return picker;
                }
            }
        }
        return null;
    }

    /**
     * The selection goes to the first payment picker; one exists only when priceCents was above
     * zero, otherwise this throws.
     */
    private void setPaymentFromResult(Bundle bundle) {
        PaymentOption paymentOption = PaymentOptionBundleManager.extractPaymentOption(bundle);
        PaymentPicker paymentPicker = findFirstPaymentPicker();
        if (paymentPicker != null) {
            paymentPicker.setSelectedPayment(paymentOption);
        } else {
            throw new IllegalStateException("Unable to handle activity result. No paymentPicker found in layout.");
        }

    }

    /**
     * Returns null when there is no payment picker or its option is not valid.
     */
    public PaymentOption getSelectedPaymentOption() {
        PaymentOption paymentOption = null;
        PaymentPicker paymentPicker = findFirstPaymentPicker();
        if (paymentPicker != null && paymentPicker.hasValidPaymentOption()) {
            paymentOption = paymentPicker.getSelectedPayment();
        }

        return paymentOption;
    }

    private PaymentPicker findFirstPaymentPicker() {
        for (int i = 0; i < specialFieldsContainer.getChildCount(); i++) {
            View view = specialFieldsContainer.getChildAt(i);
            if (view instanceof PaymentPicker) {
                return (PaymentPicker) view;
            }
        }

        return null;
    }


    /**
     * Shows the progress layout and hides the input form.
     */
    public void showProgress() {
        // The flag is kept so initExclusiveVisibility applies it later; exclusiveVisibility is
        // null until onActivityCreated.
        progressVisible = true;
        if (exclusiveVisibility != null) {
            exclusiveVisibility.setVisibleView(progressLayout);
        }
    }

    /**
     * Shows the input form and hides the progress layout.
     */
    public void hideProgress() {
        progressVisible = false;
        if (exclusiveVisibility != null) {
            exclusiveVisibility.setVisibleView(outerInputContainer);
        }
    }

    public void showSubmitButton() {
        // Recorded in submitVisible so initSubmitButtonVisibility reapplies it; the null check
        // covers calls before the views are bound.
        submitVisible = true;
        if (submitButton != null) {
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideSubmitButton() {
        submitVisible = false;
        if (submitButton != null) {
            submitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike visibility, the enabled state is not recorded in a flag, so it is not reapplied when
     * the view state is rebuilt.
     */
    public void enableSubmitButton() {
        if (submitButton != null) {
            submitButton.setEnabled(true);
        }
    }

    public void disableSubmitButton() {
        if (submitButton != null) {
            submitButton.setEnabled(false);
        }
    }

    public void showDescription() {
        // Recorded in descriptionVisible and reapplied by initDescriptionVisibility;
        // setDescription runs afterwards and sets the container again from the text it finds.
        descriptionVisible = true;
        if (descriptionContainerView != null) {
            descriptionContainerView.setVisibility(View.VISIBLE);
        }
    }

    public void hideDescription() {
        descriptionVisible = false;
        if (descriptionContainerView != null) {
            descriptionContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Non-null only while a vehicle selection started from this fragment is waiting for its
     * result.
     */
    public InputFieldDefinition getClickedVehicleDefinition() {
        return clickedVehicleDefinition;
    }
}
