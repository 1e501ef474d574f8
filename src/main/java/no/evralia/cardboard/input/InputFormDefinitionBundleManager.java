/*
 * Puts an InputFormDefinition into a Bundle as a Serializable under one key and reads it back;
 * extraction gives null for a null bundle or a missing entry.
 */
package no.evralia.cardboard.input;

import android.os.Bundle;

public class InputFormDefinitionBundleManager {
    private static final String EXTRA_INPUT_FORM_DEFINITION = "EXTRA_INPUT_FORM_DEFINITION";

    public static Bundle createBundle(InputFormDefinition definition) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_INPUT_FORM_DEFINITION, definition);
        return bundle;
    }

    public static InputFormDefinition extractInputFormDefinition(Bundle bundle) {
        return bundle != null ? (InputFormDefinition) bundle.getSerializable(EXTRA_INPUT_FORM_DEFINITION) : null;
    }
}
