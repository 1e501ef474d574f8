// Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId), which needs
// Google Play services and Google's servers. It gives this process one instance id and one push
// token made from it; no message ever comes from Google.
package com.google.firebase.iid;

import java.security.SecureRandom;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String id;
    private final String token;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
        StringBuilder secret = new StringBuilder();
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        for (int i = 0; i < 140; i++) {
            secret.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        token = id + ":" + secret;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
