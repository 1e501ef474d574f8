/*
 * Transport name and version strings; the current version, 1.3.3, lies between the minimum 1.2 and
 * the maximum 1.3.999.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TTransportVersion implements Serializable {
    public static final String TRANSPORT_NAME = "Cardboard";
    public static final String MINIMUM_VERSION = "1.2";
    public static final String MAXIMUM_VERSION = "1.3.999";
    public static final String CURRENT_VERSION = "1.3.3";
}
