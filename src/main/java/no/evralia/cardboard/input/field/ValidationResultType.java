/*
 * Validation outcomes: VALID or one reason an input was rejected.
 */
package no.evralia.cardboard.input.field;

public enum ValidationResultType {
    VALID,
    INVALID_EMPTY,
    INVALID_EMAIL,
    INVALID_DIGITS
}
