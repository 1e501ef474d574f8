/*
 * Request body pairing a phone number with a client identifier.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TClientCodeRequest implements Serializable {
    public String phoneNumber;
    public String clientIdentifier;
}
