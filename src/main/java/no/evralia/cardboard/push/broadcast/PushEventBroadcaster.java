package no.evralia.cardboard.push.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import no.evralia.cardboard.push.message.PushEvent;

public class PushEventBroadcaster
{
    public static String ACTION_PUSH_EVENT = "no.evralia.parko.bluepark.ACTION_PUSH_EVENT";


    /**
     * Sends the event as a broadcast with the ACTION_PUSH_EVENT action, and PushEventBundleManager
     * packs its fields into the extras. Only this app's receivers get it, and they must filter on
     * that action.
     */
    public static void send(@NonNull Context context, @NonNull PushEvent pushEvent)
    {
        Intent intent = new Intent(ACTION_PUSH_EVENT);
        intent.setPackage(context.getPackageName());

        Bundle bundle = PushEventBundleManager.createBundle(pushEvent);
        intent.putExtras(bundle);

        context.sendBroadcast(intent);
    }
}
