package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

/**
 * One page of orders, newest first; hasMorePages tells whether a next page exists.
 */
public class TOrderHistoryResponse extends TBaseResponse implements Serializable {
    public TOrderHistoryItem[] orders;
    public boolean hasMorePages;
}
