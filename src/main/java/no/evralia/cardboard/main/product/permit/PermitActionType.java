/*
 * Action kinds a permit card maps to its edit, cancel and delete buttons.
 */
package no.evralia.cardboard.main.product.permit;

public enum PermitActionType {
    EDIT,
    CANCEL,
    DELETE
}
