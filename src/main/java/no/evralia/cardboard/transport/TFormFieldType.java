/*
 * Kinds of input a TFormField can ask for, from text to password.
 */
package no.evralia.cardboard.transport;

public enum TFormFieldType {
    TEXT,
    EMAIL,
    DIGITS,
    PLATENO,
    PASSWORD
}
