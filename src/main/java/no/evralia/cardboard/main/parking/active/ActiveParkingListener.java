/*
 * Receives an active parking card's actions: extend with the chosen minutes, stop, remove, and a
 * required status check; the extend, stop and status check calls pass the card's progress button
 * so the handler can show progress on it.
 */
package no.evralia.cardboard.main.parking.active;

import no.evralia.cardboard.view.BorderlessProgressButton;

public interface ActiveParkingListener {
    void onExtendConfirmClicked(ActiveParkingCardView parkingCardView, BorderlessProgressButton progressButton, Long extendMinutes);

    void onStopClicked(ActiveParkingCardView parkingCardView, BorderlessProgressButton progressButton);

    void onRemoveClicked(ActiveParkingCardView parkingCardView);

    void onStatusCheckRequired(String parkingId, BorderlessProgressButton progressButton);
}
