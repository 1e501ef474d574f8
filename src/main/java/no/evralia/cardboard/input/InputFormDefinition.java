package no.evralia.cardboard.input;

import java.io.Serializable;
import java.util.List;

import no.evralia.cardboard.input.field.InputFieldDefinition;

/**
 * What an InputFormFragment shows: an optional description, the fields, the price that makes it
 * show a payment picker, the button and progress texts, and the terms to accept before submitting.
 */
public class InputFormDefinition implements Serializable {
    public String descriptionTitle;
    public String description;
    public List<InputFieldDefinition> fieldDefinitions;
    public int priceCents;
    public String submitText;
    public String progressText;
    public String termsUrl;
}
