package no.evralia.cardboard.main.history;

import java.io.Serializable;
import java.util.Date;

import no.evralia.cardboard.main.product.group.PermitCategory;

/**
 * One order of the history. Identity is the id alone, so a fresh copy of an order replaces the
 * cached one.
 */
public class OrderHistoryItem implements Serializable {
    public String id;
    public String name;
    public String description;
    public Double price;
    public Double vat;
    public Date aquiredDate;
    public Date startDate;
    public Date endDate;
    public Payment payment;
    public PermitCategory permitCategory;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderHistoryItem item = (OrderHistoryItem) o;
        return id != null ? id.equals(item.id) : item.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
