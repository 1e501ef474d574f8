/*
 * Serializable holder of the facilities service path.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TClientServiceFacilities implements Serializable {
    public String servicePath;
}
