/*
 * Kinds of form input; REGNUMBER fields become vehicle pickers, others become text layouts.
 */
package no.evralia.cardboard.input;

public enum InputFieldType {
    TEXT,
    EMAIL,
    DIGITS,
    REGNUMBER,
    PASSWORD
}
