/*
 * A permit action: its TPermitActionType and a display name.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TPermitAction implements Serializable {
    public TPermitActionType type;
    public String name;
}
