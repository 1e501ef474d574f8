/*
 * Permit service entry holding four separate paths: products, acquire, own permits and update.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TClientServicePermitProducts implements Serializable {
    public String pathToPermitProducts;
    public String pathToAquirePermit;
    public String pathToMyPermits;
    public String pathToUpdatePermit;
}
