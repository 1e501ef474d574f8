/*
 * Actions a permit may offer: editing, cancelling or deleting it.
 */
package no.evralia.cardboard.transport;

public enum TPermitActionType {
    EDIT,
    CANCEL,
    DELETE
}
