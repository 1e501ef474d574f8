package no.evralia.cardboard.main.payment;

/**
 * Kind of payment option; stored by ordinal.
 */
public enum PaymentOptionCategory {
    PAYMENT_CARD,
    OTHER
}
