/*
 * Serializable description of one form input: name, caption, input type, value, and editable and
 * required flags.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TFormField implements Serializable {
    public String name;
    public String caption;
    public TFormFieldType type;
    public String value;
    public boolean editable;
    public boolean required;
}
