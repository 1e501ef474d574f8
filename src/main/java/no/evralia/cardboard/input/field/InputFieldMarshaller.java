/*
 * Converts between the transport form model and the input layer. Incoming TFormField arrays become
 * InputFieldDefinition lists, one per element and in the same order, and the transport field type
 * is mapped onto InputFieldType. Going outward, the name-to-value map of an InputForm becomes a
 * TFormFieldValue array. The methods are static, and the class keeps no state.
 */
package no.evralia.cardboard.input.field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.evralia.cardboard.input.InputFieldType;
import no.evralia.cardboard.input.InputForm;
import no.evralia.cardboard.transport.TFormField;
import no.evralia.cardboard.transport.TFormFieldType;
import no.evralia.cardboard.transport.TFormFieldValue;

public class InputFieldMarshaller {

    /**
     * A null array gives an empty list, not null. A null element in the array throws when its
     * fields are read.
     */
    public static List<InputFieldDefinition> toInputDefinitions(TFormField[] tFormFields) {
        List<InputFieldDefinition> inputDefinitions = new ArrayList<>();
        if (null != tFormFields) {
            for (TFormField tFormField : tFormFields) {
                inputDefinitions.add(toInputFieldDefinition(tFormField));
            }
        }
        return inputDefinitions;
    }

    /**
     * Copies the fields one to one. The caption becomes the input hint, and the type is the only
     * field converted rather than copied.
     */
    private static InputFieldDefinition toInputFieldDefinition(TFormField tFormField) {
        InputFieldDefinition definition = new InputFieldDefinition();
        definition.inputHint = tFormField.caption;
        definition.inputFieldType = toInputFieldType(tFormField.type);
        definition.fieldName = tFormField.name;
        definition.fieldValue = tFormField.value;
        definition.required = tFormField.required;
        definition.editable = tFormField.editable;
        return definition;
    }

    private static InputFieldType toInputFieldType(TFormFieldType type) {
        InputFieldType inputFieldType;

        // A null transport type is treated as TEXT, so the switch never sees null. PLATENO is the
        // one case renamed, mapping to REGNUMBER. Any type not listed also becomes TEXT.
        switch (type != null ? type : TFormFieldType.TEXT) {
            case EMAIL:
                inputFieldType = InputFieldType.EMAIL;
                break;
            case DIGITS:
                inputFieldType = InputFieldType.DIGITS;
                break;
            case TEXT:
                inputFieldType = InputFieldType.TEXT;
                break;
            case PLATENO:
                inputFieldType = InputFieldType.REGNUMBER;
                break;
            case PASSWORD:
                inputFieldType = InputFieldType.PASSWORD;
                break;
            default:
                inputFieldType = InputFieldType.TEXT;
                break;
        }

        return inputFieldType;
    }

    /**
     * Returns null rather than an empty array when the form is null or its map is null or empty.
     * Callers must handle a null result. The array order follows the map's entry iteration order,
     * with one value per map entry.
     */
    public static TFormFieldValue[] toTransportFormFieldValues(InputForm inputForm) {
        if (null != inputForm) {
            Map<String, String> formFields = inputForm.getFormFields();
            if (null != formFields && !formFields.isEmpty()) {
                List<TFormFieldValue> tFieldValues = new ArrayList<>();
                for (Map.Entry<String, String> formEntry : formFields.entrySet()) {
                    tFieldValues.add(toTransportField(formEntry));
                }
                return tFieldValues.toArray(new TFormFieldValue[tFieldValues.size()]);
            }
        }
        return null;
    }

    private static TFormFieldValue toTransportField(Map.Entry<String, String> formEntry) {
        TFormFieldValue tFieldValue = new TFormFieldValue();
        tFieldValue.name = formEntry.getKey();
        tFieldValue.value = formEntry.getValue();
        return tFieldValue;
    }
}
