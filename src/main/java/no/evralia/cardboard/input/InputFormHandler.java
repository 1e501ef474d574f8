package no.evralia.cardboard.input;

/**
 * Implemented by the activity hosting an InputFormFragment; receives the form once every field is
 * valid.
 */
public interface InputFormHandler {
    void onValidFormSubmitted(InputForm inputForm);
}
