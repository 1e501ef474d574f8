package no.evralia.cardboard.login.services.client;

public class SettingsService  extends ClientService{

    public int extensionPeriodMinutes; //How much time an active parking session can be extended
    /**
     * Stored as false when missing.
     */
    public boolean parkingFeeCalculator;
    public SettingsService() {
        super(ClientServiceType.SETTINGS);
    }
}
