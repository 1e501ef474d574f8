package no.evralia.cardboard.main.product.permit;

import java.io.Serializable;

/**
 * An action the server allows on a permit; name labels its button. type is null when unknown.
 */
public class PermitAction implements Serializable {
    public PermitActionType type;
    public String name;
}
