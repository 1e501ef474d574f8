package no.evralia.cardboard.notify;

import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.push.message.PushMessageType;

/**
 * Stable notification ids, also used as alarm request codes: one per parking or card and kind, so
 * that each can be replaced or cancelled alone.
 */
public class NotificationIdGenerator {
    private static final String PARKING_STARTED = "parking_started:";
    private static final String PARKING_REMINDER = "parking_reminder:";
    private static final String PARKING_ENDED = "parking_ended:";
    private static final String CREDIT_CARD = "credit_card:";
    private static final String CREDIT_CARD_EXPIRED = "credit_card_expired:";
    private static final String PUSH_MESSAGE = "push:";

    public static int idForParkingStartedNotify(Parking parking) {
        return (PARKING_STARTED + parking.parkingId).hashCode();
    }

    public static int idForParkingReminderNotify(Parking parking) {
        return (PARKING_REMINDER + parking.parkingId).hashCode();
    }

    public static int idForParkingEndedNotify(Parking parking) {
        return (PARKING_ENDED + parking.parkingId).hashCode();
    }

    public static int idForCreditCardNotify(PaymentOption paymentOption) {
        return (CREDIT_CARD + paymentOption.getReferenceId()).hashCode();
    }

    public static int idForCreditCardExpired(PaymentOption paymentOption) {
        return (CREDIT_CARD_EXPIRED + paymentOption.getReferenceId()).hashCode();
    }

    /**
     * One id per message type, so a newer push of a kind replaces the older one and never shares an
     * id with the parking notifications.
     */
    public static int idForPushMessage(PushMessageType type) {
        return (PUSH_MESSAGE + type.name()).hashCode();
    }
}
