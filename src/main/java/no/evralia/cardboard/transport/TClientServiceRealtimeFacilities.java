/*
 * Realtime facilities service entry, holding only its service path.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TClientServiceRealtimeFacilities implements Serializable {
    public String servicePath;
}
