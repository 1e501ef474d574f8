/*
 * Registration entry: the parking service to register with and its form fields.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TClientServiceRegistration implements Serializable {
    public String parkingServiceId;
    public TFormField[] formFields;
}
