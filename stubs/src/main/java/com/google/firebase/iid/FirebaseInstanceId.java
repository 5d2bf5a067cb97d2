// Stand-in for Firebase's FirebaseInstanceId (Google's Firebase SDK, not used here): hands out one random id per run.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);

    public static synchronized FirebaseInstanceId getInstance() {
        // This stub needs no initialized FirebaseApp; the library throws when the default
        // FirebaseApp is not initialized.
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getId() {
        return id;
    }
}
