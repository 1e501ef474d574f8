package no.evralia.cardboard.firebaseanalytics;

/**
 * Told when the user accepts analytics logging in the consent dialog.
 */
public interface AgreementDialogCallback {
    void OnAcceptClicked();
}
