/*
 * Parking rules service entry, holding only its service path.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TClientServiceParkingRules implements Serializable {
    public String servicePath;
}
