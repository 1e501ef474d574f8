/*
 * Drives InputFormFragment inside a minimal host activity. Fields are filled through their views,
 * submit() clicks the button and drains the main looper, and the host's submitted field records
 * what the fragment handed over. Helpers build a four-field definition and find views by child
 * index, with plate in the special input container and the other fields in the simple one. Tests
 * therefore rely on the order in which those containers are filled. The tests cover the terms
 * dialog, vehicle and payment pickers across activity results and a recreate, validation errors,
 * and InputFieldMarshaller conversion.
 */
package no.evralia.cardboard.input;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.evralia.cardboard.R;
import no.evralia.cardboard.input.field.InputFieldDefinition;
import no.evralia.cardboard.input.field.InputFieldLayout;
import no.evralia.cardboard.input.field.InputFieldMarshaller;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.PaymentOptionBundleManager;
import no.evralia.cardboard.main.payment.select.SelectPaymentActivity;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.main.vehicle.Vehicle;
import no.evralia.cardboard.main.vehicle.select.SelectVehicleActivity;
import no.evralia.cardboard.main.vehicle.select.VehicleBundleManager;
import no.evralia.cardboard.main.vehicle.store.VehicleStore;
import no.evralia.cardboard.transport.TFormField;
import no.evralia.cardboard.transport.TFormFieldType;
import no.evralia.cardboard.transport.TFormFieldValue;
import no.evralia.cardboard.view.VehiclePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InputFormFragmentTest {

    /** The smallest host an InputFormFragment needs: an activity that takes the valid form. */
    public static class FormHostActivity extends Activity implements InputFormHandler {
        /**
         * Stays null until the fragment reports a valid form, and the tests read null as "nothing
         * submitted".
         */
        InputForm submitted;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate so the fragment's views inflate with it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onValidFormSubmitted(InputForm inputForm) {
            submitted = inputForm;
        }
    }

    /**
     * Shared by the helpers. show() creates a host only when the test has not already made one.
     */
    private FormHostActivity host;
    private InputFormFragment fragment;
    private View form;

    @Test
    public void validFormIsHandedToTheHostAfterTheTermsAreAccepted() {
        InputFormDefinition definition = definition();
        // Setting a terms URL makes submit show a terms dialog before the form reaches the host.
        definition.termsUrl = "terms/permit";
        show(definition);

        // The plate is typed as "ab 12-345" and submitted as "AB12345", uppercased with the space
        // and hyphen removed.
        vehiclePicker().getVehicleInputView().setText("ab 12-345");
        vehiclePicker().getVehicleInputView().onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The name is field(0) and the email is field(1), because the REGNUMBER plate sits in the
        // special container and not among the simple fields.
        field(0).setText("Ola Nordmann");
        field(1).setText("ola@example.com");
        submit();
        // Nothing reaches the host while the terms dialog is waiting.
        assertNull(host.submitted);

        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so the work posted by the dialog click runs before the check.
        shadowOf(host.getMainLooper()).idle();

        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("plate", "AB12345");
        expected.put("name", "Ola Nordmann");
        expected.put("email", "ola@example.com");
        // The optional customer number was never filled, and it is still submitted as an empty
        // string.
        expected.put("customerNo", "");
        assertEquals(expected, host.submitted.getFormFields());
    }

    @Test
    public void vehiclePickedInSelectVehicleActivityGoesIntoTheForm() throws Exception {
        // Keeps the controller so the host can be recreated later in this test.
        ActivityController<FormHostActivity> controller = Robolectric.buildActivity(FormHostActivity.class).setup();
        host = controller.get();
        // The vehicle is stored before the form is shown, so the picker starts with it selected.
        new VehicleStore(host).add(Vehicle.createDefault(host, "EL12345"));
        show(definition());
        assertEquals("EL12345", vehiclePicker().getSelectedVehicle().regNumber);

        vehiclePicker().performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(SelectVehicleActivity.class.getName(), pick.getComponent().getClassName());
        // The host is recreated, as on rotation, before the selection comes back.
        host = controller.recreate().get();
        // The old fragment and view belong to the destroyed host, so both are looked up again on
        // the new one.
        fragment = (InputFormFragment) host.getFragmentManager().findFragmentById(android.R.id.content);
        form = fragment.getView();
        Vehicle picked = Vehicle.createDefault(host, "CD67890");
        // Delivers the picked vehicle to the recreated host as the result of the intent that the
        // old host started.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtras(VehicleBundleManager.createBundle(picked)));
        field(0).setText("Ola");
        field(1).setText("ola@example.com");
        submit();

        // The plate submitted is the picked vehicle, not the preselected one, so the result
        // reached the recreated fragment.
        assertEquals("CD67890", host.submitted.getFormFields().get("plate"));
    }

    @Test
    public void paymentPickerOffersTheStoredOptionsWhenTheFormHasAPrice() {
        // The host is created first because it is the context PaymentOptionStore saves through.
        // show() then reuses this host.
        host = Robolectric.setupActivity(FormHostActivity.class);
        PaymentOption card = new PaymentOption("card-1");
        PaymentOption other = new PaymentOption("card-2");
        new PaymentOptionStore(host).savePaymentOptions(Arrays.asList(card, other));
        InputFormDefinition definition = definition();
        // A price of 5000 cents makes the form show a payment picker.
        definition.priceCents = 5000;
        show(definition);
        // With no choice made, the first stored option is selected.
        assertEquals("card-1", fragment.getSelectedPaymentOption().getReferenceId());

        ((ViewGroup) form.findViewById(R.id.input_form_special_input_container)).getChildAt(0).performClick();
        // The picker starts SelectPaymentActivity for a result, passing both stored options as a
        // serializable list extra.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(2, ((List<?>) pick.getSerializableExtra(SelectPaymentActivity.EXTRA_PAYMENT_OPTIONS)).size());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtras(PaymentOptionBundleManager.createBundle(other)));

        // The returned option replaces the default selection.
        assertEquals("card-2", fragment.getSelectedPaymentOption().getReferenceId());
    }

    @Test
    public void invalidFieldsShowTheirErrorAndKeepTheFormBack() {
        // Nothing is typed into the name or the plate, so both required fields stay empty.
        show(definition());
        // "ola@example" is judged an invalid email and "12a" fails the digits rule.
        field(1).setText("ola@example");
        field(2).setText("12a");
        submit();

        assertNull(host.submitted);
        assertEquals(host.getString(R.string.register_error_empty_field), error(field(0)));
        assertEquals(host.getString(R.string.register_error_invalid_email), error(field(1)));
        assertEquals(host.getString(R.string.register_error_invalid_digits), error(field(2)));

        field(0).setText("Ola");
        // Typing into a field clears its error before the next submit.
        assertNull(error(field(0)));
        field(1).setText("ola@example.com");
        field(2).setText("123");
        submit();
        assertNull("a required plate number is still missing", host.submitted);
    }

    @Test
    public void marshallerMapsTransportFieldsAndKeepsFormOrder() {
        TFormField plate = new TFormField();
        plate.name = "plate";
        plate.type = TFormFieldType.PLATENO;
        TFormField unknown = new TFormField();
        unknown.name = "note";
        unknown.type = null;
        List<InputFieldDefinition> definitions = InputFieldMarshaller.toInputDefinitions(new TFormField[]{plate, unknown});
        assertEquals(InputFieldType.REGNUMBER, definitions.get(0).inputFieldType);
        assertEquals(InputFieldType.TEXT, definitions.get(1).inputFieldType);

        TFormFieldValue[] values = InputFieldMarshaller.toTransportFormFieldValues(
                new InputForm.InputFormBuilder().addField("b", "2").addField("a", null).build());
        assertEquals("b", values[0].name);
        assertEquals("2", values[0].value);
        assertEquals("a", values[1].name);
        assertNull(values[1].value);
        assertNull(InputFieldMarshaller.toTransportFormFieldValues(new InputForm.InputFormBuilder().build()));
    }

    /**
     * Order matters: name, email and customerNo fill the simple container at indexes 0, 1 and 2,
     * and the plate becomes the vehicle picker.
     */
    private static InputFormDefinition definition() {
        InputFormDefinition definition = new InputFormDefinition();
        definition.submitText = "Send";
        definition.fieldDefinitions = Arrays.asList(
                field("name", InputFieldType.TEXT, true),
                field("plate", InputFieldType.REGNUMBER, true),
                field("email", InputFieldType.EMAIL, true),
                field("customerNo", InputFieldType.DIGITS, false));
        return definition;
    }

    /**
     * Every field is editable and uses its name as its hint.
     */
    private static InputFieldDefinition field(String name, InputFieldType type, boolean required) {
        InputFieldDefinition definition = new InputFieldDefinition();
        definition.fieldName = name;
        definition.inputHint = name;
        definition.inputFieldType = type;
        definition.required = required;
        definition.editable = true;
        return definition;
    }

    private void show(InputFormDefinition definition) {
        if (host == null) {
            host = Robolectric.setupActivity(FormHostActivity.class);
        }
        fragment = InputFormFragment.getInstance(definition, null);
        // commitNow makes the fragment's view exist as soon as the transaction returns, so
        // getView() below is non-null.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        form = fragment.getView();
    }

    /**
     * The index counts only the simple container's children, which exclude the plate.
     */
    private InputFieldLayout field(int index) {
        return (InputFieldLayout) ((ViewGroup) form.findViewById(R.id.input_form_simple_input_container)).getChildAt(index);
    }

    private VehiclePicker vehiclePicker() {
        return (VehiclePicker) ((ViewGroup) form.findViewById(R.id.input_form_special_input_container)).getChildAt(0);
    }

    /**
     * Returns null when the field shows no error, so assertNull can check that an error is gone.
     */
    private static String error(InputFieldLayout field) {
        CharSequence error = ((TextInputLayout) field.findViewById(R.id.input_field_layout)).getError();
        return error != null ? error.toString() : null;
    }

    private void submit() {
        form.findViewById(R.id.input_form_submit_button).performClick();
        // Drains the main looper so any work posted by the click, such as a dialog or the hand-off
        // to the host, has run.
        shadowOf(host.getMainLooper()).idle();
    }
}
