/*
 * Serializable record of one acquired order; the times are strings, and the boxed vat and price
 * may be null.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TOrderHistoryItem implements Serializable {
    public String id;
    public TPayment payment;
    public TPermitCategory permitCategory;

    public String aquiredAt;
    public String name;
    public String description;
    public String startTime;
    public String endTime;

    public Double vat;
    public Double price;
}
