package no.evralia.cardboard.main.home.config;

/**
 * What one card of the home list shows. Static cards stay when the dynamic content is cleared.
 */
public abstract class CardViewListConfig {

    public boolean isStatic() {
        return false;
    }
}
