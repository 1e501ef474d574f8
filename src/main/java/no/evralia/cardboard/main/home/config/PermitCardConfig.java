package no.evralia.cardboard.main.home.config;

import no.evralia.cardboard.main.product.permit.Permit;
import no.evralia.cardboard.main.product.permit.PermitActionListener;

/**
 * One card per permit: configs of the same permit id are equal, so a new one replaces the old.
 */
public class PermitCardConfig extends CardViewListConfig {
    public Permit permit;
    public PermitActionListener actionListener;

    @Override
    public boolean equals(Object o) {
        return o instanceof PermitCardConfig && permit.id.equals(((PermitCardConfig) o).permit.id);
    }

    @Override
    public int hashCode() {
        return permit.id.hashCode();
    }
}
