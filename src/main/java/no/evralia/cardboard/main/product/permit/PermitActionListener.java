/*
 * Receives permit card actions; cancel and delete also pass action type and pressed button.
 */
package no.evralia.cardboard.main.product.permit;

import no.evralia.cardboard.view.BorderlessProgressButton;

public interface PermitActionListener {

    void onPermitEditClicked(Permit permit);

    void onPermitCancelClicked(Permit permit, PermitActionType actionType, BorderlessProgressButton button);
}
