package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

/**
 * The receipt that was sent, as HTML.
 */
public class TSendReceiptResponse extends TBaseResponse implements Serializable {
    public String reportHtml;
}
