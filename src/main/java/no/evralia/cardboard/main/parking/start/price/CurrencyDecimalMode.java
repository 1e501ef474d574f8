package no.evralia.cardboard.main.parking.start.price;

/**
 * NONE: whole kroner. IF_NEEDED: two decimals only when the amount has øre. PRECISE: always two.
 */
public enum CurrencyDecimalMode {
    NONE, IF_NEEDED, PRECISE
}
