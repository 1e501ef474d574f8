/*
 * Kinds of permit category, from studded tire tickets to plain parking.
 */
package no.evralia.cardboard.transport;

public enum TPermitCategoryType {
    STUDDED_TIRES_TICKET,
    AUTOPARK,
    CRAFTSMAN_PERMIT,
    RESIDENT_PERMIT,
    COMPANY_PERMIT,
    PERMIT,
    PARKING
}
