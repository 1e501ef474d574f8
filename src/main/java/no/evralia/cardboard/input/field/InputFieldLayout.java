/*
 * A text input view that inflates an inner TextInputLayout and edit text into itself and forwards
 * hint, error, input type, IME and text calls to those inner views. setFieldDefinition stores the
 * field definition and picks the keyboard type from it. validate later reads the stored
 * definition's type and required flag together with the current text, and returns a
 * ValidationResultType. Because validate and isRequired read the stored definition,
 * setFieldDefinition must be called before validating.
 */
package no.evralia.cardboard.input.field;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import no.evralia.cardboard.R;
import no.evralia.cardboard.input.InputFieldType;

/**
 * The outer layout adds no visible decoration of its own. Hint and error are routed to
 * innerLayout, and getEditText returns the inner edit text.
 */
public class InputFieldLayout extends TextInputLayout {

    private InputFieldDefinition definition;
    private AppCompatEditText editText;
    private TextInputLayout innerLayout;

    /**
     * Every constructor calls init only after super returns. Until then editText and innerLayout
     * are null.
     */
    public InputFieldLayout(Context context) {
        super(context);
        init(context);
    }

    public InputFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InputFieldLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        // Passing true as the last argument attaches the inflated views as children of this
        // layout. bindViews can then find them from here.
        LayoutInflater.from(context).inflate(R.layout.input_field, this, true);
    }

    private void bindViews() {
        innerLayout = (TextInputLayout) findViewById(R.id.input_field_layout);
        editText = (AppCompatEditText) findViewById(R.id.input_field_view);
    }

    /**
     * Only the input type is applied here, not the hint or value. The definition and its
     * inputFieldType must be non-null, because a switch on a null enum throws
     * NullPointerException.
     */
    public void setFieldDefinition(InputFieldDefinition definition) {
        this.definition = definition;
        setInputType(toInputType(definition.inputFieldType));
    }

    /**
     * Maps the field type to an Android input type. EMAIL and PASSWORD get their text variations
     * and DIGITS gets the numeric keyboard. TEXT, REGNUMBER and any other type fall to
     * capitalised-words text.
     */
    private static int toInputType(InputFieldType type) {

        int inputType;

        switch (type) {
            case EMAIL:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case DIGITS:
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case PASSWORD:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case TEXT:
            default:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                break;
        }

        return inputType;
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public InputFieldDefinition getFieldDefinition() {
        return definition;
    }

    @Override
    public void setError(@Nullable CharSequence error) {
        // A null or empty message clears the error and then disables the error area, so its space
        // goes away. Otherwise the area is enabled before the message is set, so the message has a
        // view to show in.
        if (TextUtils.isEmpty(error)) {
            innerLayout.setError(null);
            innerLayout.setErrorEnabled(false);
        } else {
            innerLayout.setErrorEnabled(true);
            innerLayout.setError(error);
        }
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        // Turning the error area off removes any error already shown on the inner layout before
        // the watcher is attached.
        innerLayout.setErrorEnabled(false);
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    public void setHint(@Nullable CharSequence hint) {
        // innerLayout is still null during the superclass constructor, because init runs after it.
        // A hint set from there is ignored.
        if (innerLayout != null) {
            innerLayout.setHint(hint);
        }
    }

    public void setActionDone(TextView.OnEditorActionListener onEditorActionListener) {
        // Sets the keyboard action to DONE and attaches the listener, so pressing that key reaches
        // the listener with IME_ACTION_DONE.
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(onEditorActionListener);
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    @NonNull
    @Override
    public EditText getEditText() {
        return editText;
    }


    public String getValue() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        // The text must not be null, because its length is used to place the cursor after the last
        // character.
        editText.setText(text);
        editText.setSelection(text.length());
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        editText.setOnEditorActionListener(onEditorActionListener);
    }

    public ValidationResultType validate() {

        ValidationResultType result;

        // An empty field is invalid only when it is required, and an optional empty field is
        // always VALID. Non-empty text is then checked by type. For example, a DIGITS field
        // holding "12a" gives INVALID_DIGITS. PASSWORD, REGNUMBER and TEXT fields always pass once
        // they are non-empty.
        if (isRequired() && isEmpty()) {
            result = ValidationResultType.INVALID_EMPTY;
        } else {
            if (isEmpty()) {
                result = ValidationResultType.VALID;
            } else {
                switch (definition.inputFieldType) {
                    case EMAIL:
                        result = validateEmailFormat();
                        break;
                    case DIGITS:
                        result = validateDigitsOnly();
                        break;
                    case TEXT:
                    default:
                        result = ValidationResultType.VALID;
                        break;
                }
            }
        }

        return result;
    }

    private boolean isRequired() {
        return definition.required;
    }

    private boolean isEmpty() {
        String content = editText.getText().toString();
        return TextUtils.isEmpty(content);
    }

    private ValidationResultType validateEmailFormat() {
        boolean valid = validatePattern(Patterns.EMAIL_ADDRESS);
        return valid ? ValidationResultType.VALID : ValidationResultType.INVALID_EMAIL;
    }

    private ValidationResultType validateDigitsOnly() {
        // "\\d+" with matches() needs the whole text to be one or more digits. "0042" passes,
        // while "42 " or "-1" fail.
        boolean valid = validatePattern(Pattern.compile("\\d+"));
        return valid ? ValidationResultType.VALID : ValidationResultType.INVALID_DIGITS;
    }

    private boolean validatePattern(Pattern pattern) {
        String content = editText.getText().toString();
        // Empty text counts as a match, so this returns false only for non-empty text that does
        // not fully match.
        return TextUtils.isEmpty(content) || pattern.matcher(content).matches();
    }
}
