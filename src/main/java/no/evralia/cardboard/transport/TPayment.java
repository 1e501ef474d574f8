/*
 * One payment: the time it was paid, as text, and its display type.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TPayment implements Serializable {
    public String paidAt;
    public String displayType;
}
