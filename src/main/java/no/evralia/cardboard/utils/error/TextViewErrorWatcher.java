/*
 * setError saves a view's normal text and hint colours, switches both to the error colour and can
 * also set the view's error message; clearError puts the saved colours back. watch wires
 * clearError to every text change. The saved colours sit in a map keyed by view, so one watcher
 * can serve several fields.
 */
package no.evralia.cardboard.utils.error;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import no.evralia.cardboard.R;

/**
 * Marks a text view as in error by colouring its text and hint, with a message when one is given,
 * and clears the mark when its text changes.
 */
public class TextViewErrorWatcher {
    private final int errorColor;
    /**
     * A view has an entry only while it is marked; index 0 holds its text colours and index 1 its
     * hint colours.
     */
    private final Map<TextView, ColorStateList[]> normalColors = new HashMap<>();

    public TextViewErrorWatcher(Context context) {
        errorColor = ContextCompat.getColor(context, R.color.error_text);
    }

    public void watch(final TextView textView) {
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearError(textView);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setError(TextView textView) {
        setError(textView, null);
    }

    public void setError(TextView textView, String message) {
        // Colours are saved only on the first mark. Otherwise a second setError before clearing
        // would record the error colour as the normal one, and the view could never get its own
        // colours back.
        if (!normalColors.containsKey(textView)) {
            normalColors.put(textView, new ColorStateList[]{textView.getTextColors(), textView.getHintTextColors()});
        }
        textView.setTextColor(errorColor);
        textView.setHintTextColor(errorColor);
        if (message != null) {
            textView.setError(message);
        }
    }

    public void clearError(TextView textView) {
        // Removing the entry makes clearError do nothing for a view that is not marked, so the
        // watcher's calls on ordinary typing change nothing.
        ColorStateList[] colors = normalColors.remove(textView);
        if (colors != null) {
            textView.setTextColor(colors[0]);
            textView.setHintTextColor(colors[1]);
            textView.setError(null);
        }
    }
}
