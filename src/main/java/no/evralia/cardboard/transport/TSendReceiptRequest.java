/*
 * Request to send one order's receipt to an email address.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TSendReceiptRequest implements Serializable {
    public String orderId;
    public String email;
}
