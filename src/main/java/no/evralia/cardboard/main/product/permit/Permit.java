/*
 * Holds one permit: its name, scope, validity dates, input fields, category and available actions.
 * Its identity is the id alone. Two permits with equal ids, or both with null ids, are equal
 * whatever their other fields hold, and hashCode follows the same rule.
 */
package no.evralia.cardboard.main.product.permit;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import no.evralia.cardboard.input.field.InputFieldDefinition;
import no.evralia.cardboard.main.product.group.PermitCategory;

public class Permit implements Serializable {
    public String id;
    public String name;
    public String scope;
    public Date validFrom;
    public Date expiresAt;
    public List<InputFieldDefinition> inputFieldDefinitions;
    public PermitCategory category;
    public List<PermitAction> actions;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Permit permit = (Permit) o;

        return id != null ? id.equals(permit.id) : permit.id == null;

    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals treating two null ids as
        // equal.
        return id != null ? id.hashCode() : 0;
    }
}
