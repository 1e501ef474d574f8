/*
 * One form field's value, keyed by the field name; both are strings.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TFormFieldValue implements Serializable {
    public String name;
    public String value;
}
