package no.evralia.cardboard.push.register;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Registers the Firebase messaging token of this install with the server and remembers it.
 */
public class PushFacade {
    private final Context context;

    public PushFacade(Context context) {
        this.context = context;
    }

    /**
     * A token that is already stored is not sent again.
     */
    public void registerToken() throws Exception {
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        String token = instanceId.getToken();
        PushTokenStore store = new PushTokenStore(context);
        if (token != null && !token.equals(store.get())) {
            new PushTokenRequest(context).register(token, instanceId.getId());
            store.save(token);
        }
    }
}
