/*
 * Permit category: its name, its TPermitCategoryType, and texts for its start and acquire actions.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TPermitCategory implements Serializable {
    public String name;
    public TPermitCategoryType type;
    public String startActionText;
    public String aquireActionText;
}
