/*
 * watch attaches one text watcher to an InputFieldLayout, and setError writes a message to it.
 * Only that watcher later removes the message, so a field must be watched before its errors can
 * clear themselves.
 */
package no.evralia.cardboard.utils.error;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import no.evralia.cardboard.input.field.InputFieldLayout;

/**
 * Shows an error under an input field until the user changes its text.
 */
public class InputLayoutErrorWatcher {
    public InputLayoutErrorWatcher(Context context) {
    }

    public void watch(final InputFieldLayout inputLayout) {
        inputLayout.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text, including text set from code, clears the message at
                // once; the other two callbacks do nothing.
                inputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setError(InputFieldLayout inputLayout, String errorMessage) {
        inputLayout.setError(errorMessage);
    }
}
