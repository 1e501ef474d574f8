/*
 * Provider entry holding its id, name and orgNo as plain strings.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TClientServiceProviderInfo implements Serializable {
    public String id;
    public String name;
    public String orgNo;
}
