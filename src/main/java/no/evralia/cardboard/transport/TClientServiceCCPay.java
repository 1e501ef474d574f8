package no.evralia.cardboard.transport;

import java.io.Serializable;

/**
 * Card payment service; same shape as TClientServicePayment.
 */
public class TClientServiceCCPay extends TClientServicePayment implements Serializable {
}
