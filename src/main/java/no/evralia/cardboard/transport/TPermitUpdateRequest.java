/*
 * Request applying one action type, with form data, to a permit chosen by id.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TPermitUpdateRequest implements Serializable {
    public String permitId;
    public TPermitActionType action;
    public TFormFieldValue[] formData;
}
