/*
 * Turns the raw key/value data of an incoming push into a PushMessage whose event carries a
 * PushMessageType and, for parking or permit types, the related id. buildFromMap reads five string
 * keys and logs them. It maps the type code through toPushMessageType, then uses isParkingEvent
 * and isPermitEvent to choose a ParkingPushEvent, a PermitPushEvent or a plain PushEvent. All
 * members are static, and the class holds no state beyond its logger.
 */
package no.evralia.cardboard.push.message;

import android.text.TextUtils;

import java.util.Map;

import no.evralia.cardboard.utils.ParkoLog;

public class PushMessageFactory
{
    /**
     * Subject and body keys are copied into every PushMessage the factory builds.
     */
    public static final String KEY_SUBJECT = "subj";
    public static final String KEY_BODY = "body";

    /**
     * toPushMessageType compares type codes by exact string equality, so "101" matches but " 101"
     * or "0101" do not.
     */
    public static final String KEY_TYPE = "type";
    public static final String TYPE_MESSAGE_SHOW_ALWAYS = "1";
    public static final String TYPE_PARKING_STARTED = "101";
    public static final String TYPE_PARKING_STOPPED = "102";
    public static final String TYPE_PARKING_EXTENDED = "103";
    public static final String TYPE_PARKING_CANCELLED = "104";
    public static final String TYPE_PERMIT_CREATED = "201";
    public static final String TYPE_PERMIT_CANCELLED = "202";
    public static final String TYPE_PERMIT_CHANGED = "203";
    public static final String TYPE_PAYMENT_FAILING = "301";
    public static final String TYPE_PAYMENT_FAILED = "302";

    /**
     * The parking id is read only for parking types and the permit id only for permit types;
     * otherwise each is ignored.
     */
    public static final String KEY_PARKING_ID = "x-parkingId";
    public static final String KEY_PERMIT_ID = "x-permitId";

    private static final ParkoLog logger = new ParkoLog();


    /**
     * Returns null when data is null, or when the type is missing or unknown and the body is
     * empty. Values are cast to String, so a non-String value under any of the five keys throws
     * ClassCastException. Example: {type=101, body=Hi} without x-parkingId gives a PushMessage
     * whose event is null.
     */
    public static PushMessage buildFromMap(Map data)
    {
        PushMessage pushMessage = null;

        if (data != null)
        {
            String subject = (String) data.get(KEY_SUBJECT);
            String body = (String) data.get(KEY_BODY);
            String type = (String) data.get(KEY_TYPE);
            String parkingId = (String) data.get(KEY_PARKING_ID);
            String permitId = (String) data.get(KEY_PERMIT_ID);

            writeLogLine(subject, body, type, parkingId, permitId);

            PushMessageType pushMessageType = toPushMessageType(type, body);

            if (isParkingEvent(pushMessageType))
            {
                PushEvent pushEvent = null;

                // A parking type without an id still produces a message, but its event stays null,
                // and PushMessageHandler.handlePushMessage does nothing for a null event.
                if ( !TextUtils.isEmpty(parkingId))
                {
                    pushEvent = new ParkingPushEvent(pushMessageType, parkingId);
                }

                pushMessage = new PushMessage(subject, body, pushEvent);
            }
            else if (isPermitEvent(pushMessageType))
            {
                PushEvent pushEvent = null;

                if ( !TextUtils.isEmpty(permitId))
                {
                    pushEvent = new PermitPushEvent(pushMessageType, permitId);
                }

                pushMessage = new PushMessage(subject, body, pushEvent);
            }
            else if (pushMessageType != null)
            {
                PushEvent pushEvent = new PushEvent(pushMessageType);
                pushMessage = new PushMessage(subject, body, pushEvent);
            }
        }

        return pushMessage;
    }


    private static void writeLogLine(
        String subject,
        String body,
        String type,
        String parkingId,
        String permitId)
    {
        // Every field is logged, and String.format prints missing ones as null.
        String logLine = "Push (subj=%s, body=%s, type=%s, x-parkingId=%s, x-permitId=%s)";

        logger.d(String.format(
            logLine,
            subject,
            body,
            type,
            parkingId,
            permitId));
    }


    /**
     * A known code wins whatever the body holds. An empty or unmatched code falls back to
     * MESSAGE_SHOW_WHEN_BACKGROUND only when the body is non-empty. Example: type=999 with
     * body=Hello gives MESSAGE_SHOW_WHEN_BACKGROUND, while type=999 with no body gives null.
     */
    private static PushMessageType toPushMessageType(String type, String body)
    {
        if ( !TextUtils.isEmpty(type))
        {
            if (type.equals(TYPE_MESSAGE_SHOW_ALWAYS))
            {
                return PushMessageType.MESSAGE_SHOW_ALWAYS;
            }
            else if (type.equals(TYPE_PARKING_STARTED))
            {
                return PushMessageType.PARKING_STARTED;
            }
            else if (type.equals(TYPE_PARKING_STOPPED))
            {
                return PushMessageType.PARKING_STOPPED;
            }
            else if (type.equals(TYPE_PARKING_EXTENDED))
            {
                return PushMessageType.PARKING_EXTENDED;
            }
            else if (type.equals(TYPE_PARKING_CANCELLED))
            {
                return PushMessageType.PARKING_CANCELLED;
            }
            else if (type.equals(TYPE_PERMIT_CREATED))
            {
                return PushMessageType.PERMIT_CREATED;
            }
            else if (type.equals(TYPE_PERMIT_CANCELLED))
            {
                return PushMessageType.PERMIT_CANCELLED;
            }
            else if (type.equals(TYPE_PERMIT_CHANGED))
            {
                return PushMessageType.PERMIT_CHANGED;
            }
            else if (type.equals(TYPE_PAYMENT_FAILING))
            {
                return PushMessageType.PAYMENT_FAILING;
            }
            else if (type.equals(TYPE_PAYMENT_FAILED))
            {
                return PushMessageType.PAYMENT_FAILED;
            }
        }

        // Unknown or missing type: a message with a body is only shown in the background
        if ( !TextUtils.isEmpty(body))
        {
            return PushMessageType.MESSAGE_SHOW_WHEN_BACKGROUND;
        }

        return null;
    }


    /**
     * The null check is needed because toPushMessageType can return null, and a switch on a null
     * enum throws NullPointerException.
     */
    private static boolean isParkingEvent(PushMessageType pushMessageType)
    {
        if (pushMessageType != null)
        {
            switch (pushMessageType)
            {
                case PARKING_STARTED:
                case PARKING_STOPPED:
                case PARKING_EXTENDED:
                case PARKING_CANCELLED:
                    return true;

                default:
                    break;
            }
        }

        return false;
    }


    /**
     * Uses the same null guard as isParkingEvent, for the three permit types.
     */
    private static boolean isPermitEvent(PushMessageType pushMessageType)
    {
        if (pushMessageType != null)
        {
            switch (pushMessageType)
            {
                case PERMIT_CREATED:
                case PERMIT_CANCELLED:
                case PERMIT_CHANGED:
                    return true;

                default:
                    break;
            }
        }

        return false;
    }
}
