package no.evralia.cardboard.input;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A submitted form: each field name with its value, in the order the fields were added. A value
 * may be null.
 */
public class InputForm {
    private final Map<String, String> formFields;

    private InputForm(Map<String, String> formFields) {
        this.formFields = Collections.unmodifiableMap(formFields);
    }

    public Map<String, String> getFormFields() {
        return formFields;
    }

    public static class InputFormBuilder {
        private final Map<String, String> formFields = new LinkedHashMap<>();

        public InputFormBuilder addField(String name, String value) {
            formFields.put(name, value);
            return this;
        }

        public InputForm build() {
            return new InputForm(new LinkedHashMap<>(formFields));
        }
    }
}
