/*
 * Plain data holder for one form field: hint, field type, name, current value and the required and
 * editable flags. InputFieldMarshaller fills it from the transport model, and InputFieldLayout
 * reads the type for its keyboard setting and the type and required flag for validation. The
 * fields are public and mutable, and there is no constructor logic.
 */
package no.evralia.cardboard.input.field;

import java.io.Serializable;

import no.evralia.cardboard.input.InputFieldType;

public class InputFieldDefinition implements Serializable {

    public String inputHint;
    public InputFieldType inputFieldType;
    public String fieldName;
    public String fieldValue;
    public boolean required;
    public boolean editable;

    /**
     * Two definitions are equal only when all six fields match. String fields compare null-safely,
     * so two null hints count as equal, and the enum type compares by identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InputFieldDefinition that = (InputFieldDefinition) o;

        if (required != that.required) return false;
        if (editable != that.editable) return false;
        if (inputHint != null ? !inputHint.equals(that.inputHint) : that.inputHint != null)
            return false;
        if (inputFieldType != that.inputFieldType) return false;
        if (fieldName != null ? !fieldName.equals(that.fieldName) : that.fieldName != null)
            return false;
        return fieldValue != null ? fieldValue.equals(that.fieldValue) : that.fieldValue == null;

    }

    @Override
    public int hashCode() {
        // Combines the same six fields as equals, so equal definitions always hash alike. Null
        // fields count as 0 and the booleans as 1 or 0, each step multiplying by 31. Changing a
        // field after the instance is placed in a hashed collection changes its hash.
        int result = inputHint != null ? inputHint.hashCode() : 0;
        result = 31 * result + (inputFieldType != null ? inputFieldType.hashCode() : 0);
        result = 31 * result + (fieldName != null ? fieldName.hashCode() : 0);
        result = 31 * result + (fieldValue != null ? fieldValue.hashCode() : 0);
        result = 31 * result + (required ? 1 : 0);
        result = 31 * result + (editable ? 1 : 0);
        return result;
    }
}
