/*
 * Terms entry, holding only the URL of the terms.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TClientServiceTerms implements Serializable {
    public String termsUrl;
}
