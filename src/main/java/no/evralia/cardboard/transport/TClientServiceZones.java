/*
 * Zones service entry with a main path and a separate servicePathNearAssist path.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TClientServiceZones implements Serializable {
    public String servicePath;
    public String servicePathNearAssist;
}
