/*
 * Both methods use the same three keys. The type travels as the enum name, and an id is stored
 * only for parking or permit events.
 */
package no.evralia.cardboard.push.broadcast;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import no.evralia.cardboard.push.message.ParkingPushEvent;
import no.evralia.cardboard.push.message.PermitPushEvent;
import no.evralia.cardboard.push.message.PushEvent;
import no.evralia.cardboard.push.message.PushMessageType;

/**
 * Packs a push event into broadcast extras and rebuilds the same kind of event from them.
 */
public class PushEventBundleManager {
    private static final String EXTRA_PUSH_EVENT_TYPE = "EXTRA_PUSH_EVENT_TYPE";
    private static final String EXTRA_PARKING_ID = "EXTRA_PUSH_EVENT_PARKING_ID";
    private static final String EXTRA_PERMIT_ID = "EXTRA_PUSH_EVENT_PERMIT_ID";

    public static Bundle createBundle(@NonNull PushEvent pushEvent) {
        Bundle bundle = new Bundle();
        // Stores the enum name, which extractEvent parses back with valueOf. valueOf throws for a
        // name that is not in PushMessageType.
        bundle.putString(EXTRA_PUSH_EVENT_TYPE, pushEvent.type.name());
        if (pushEvent instanceof ParkingPushEvent) {
            bundle.putString(EXTRA_PARKING_ID, ((ParkingPushEvent) pushEvent).parkingId);
        } else if (pushEvent instanceof PermitPushEvent) {
            bundle.putString(EXTRA_PERMIT_ID, ((PermitPushEvent) pushEvent).permitId);
        }
        return bundle;
    }

    /**
     * Null when the bundle holds no event.
     */
    @Nullable
    public static PushEvent extractEvent(@Nullable Bundle bundle) {
        // A missing bundle and a missing type both give null, so a bundle holding only a parking
        // id still returns null.
        if (bundle == null || bundle.getString(EXTRA_PUSH_EVENT_TYPE) == null) {
            return null;
        }
        PushMessageType type = PushMessageType.valueOf(bundle.getString(EXTRA_PUSH_EVENT_TYPE));
        // containsKey is true even when the stored id is null, so the subclass is kept. The
        // parking key is checked first.
        if (bundle.containsKey(EXTRA_PARKING_ID)) {
            return new ParkingPushEvent(type, bundle.getString(EXTRA_PARKING_ID));
        } else if (bundle.containsKey(EXTRA_PERMIT_ID)) {
            return new PermitPushEvent(type, bundle.getString(EXTRA_PERMIT_ID));
        }
        // Events of any other class come back as a plain PushEvent that carries only their type.
        return new PushEvent(type);
    }
}
