package no.evralia.cardboard.login.services.register;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.input.field.InputFieldDefinition;

/**
 * The parking service an unregistered account registers with, and the fields its form asks for.
 */
public class RegisterService {

    public String parkingServiceId;
    public List<InputFieldDefinition> inputFieldDefinitions = new ArrayList<>();

    public boolean hasRequiredFields() {
        for (InputFieldDefinition definition : inputFieldDefinitions) {
            if (definition.required) {
                return true;
            }
        }
        return false;
    }
}
