package no.evralia.cardboard.main.history;

import java.io.Serializable;
import java.util.Date;

/**
 * How and when an order was paid; displayType names the card or method used.
 */
public class Payment implements Serializable {
    public Date paidDate;
    public String displayType;
}
