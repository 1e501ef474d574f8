/*
 * Serializable permit with category, id, name, validity strings, scope, its form fields and the
 * actions it allows.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TPermit implements Serializable {
    public TPermitCategory category;
    public String id;
    public String name;
    public String validFrom;
    public String expiresAt;
    public String scope;
    public TFormField[] formFields;
    public TPermitAction[] actions;
}
