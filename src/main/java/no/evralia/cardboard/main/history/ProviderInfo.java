package no.evralia.cardboard.main.history;

import java.io.Serializable;

/**
 * A parking provider (operator). Travels between screens as a Serializable extra.
 */
public class ProviderInfo implements Serializable {
    public String id;
    public String name;
    public String orgNo;
}
