/*
 * Kinds of push message: two display-only kinds, then the parking, permit and payment events that
 * the factory maps from type codes.
 */
package no.evralia.cardboard.push.message;

public enum PushMessageType
{
    MESSAGE_SHOW_ALWAYS,
    MESSAGE_SHOW_WHEN_BACKGROUND,

    PARKING_STARTED,
    PARKING_STOPPED,
    PARKING_EXTENDED,
    PARKING_CANCELLED,

    PERMIT_CREATED,
    PERMIT_CANCELLED,
    PERMIT_CHANGED,

    PAYMENT_FAILING,
    PAYMENT_FAILED
}
