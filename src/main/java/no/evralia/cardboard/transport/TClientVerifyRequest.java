/*
 * Request body carrying a phone number, a code and a client identifier together.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TClientVerifyRequest implements Serializable {
    public String phoneNumber;
    public String code;
    public String clientIdentifier;
}
