/*
 * Registration body: the parking service id plus the filled-in form field values.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TRegisterRequest implements Serializable {
    public String parkingServiceId;
    public TFormFieldValue[] formFields;
}
