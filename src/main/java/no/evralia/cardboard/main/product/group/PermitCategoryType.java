/*
 * Lists the fixed set of permit category kinds, ending with UNKNOWN.
 */
package no.evralia.cardboard.main.product.group;

public enum PermitCategoryType {
    STUDDED_TIRES_TICKET,
    AUTOPARK,
    CRAFTSMAN_PERMIT,
    RESIDENT_PERMIT,
    COMPANY_PERMIT,
    PERMIT,
    PARKING,
    UNKNOWN;
}
