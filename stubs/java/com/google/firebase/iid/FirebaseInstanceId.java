// Stand-in for the Firebase FirebaseInstanceId under its shortened members: a() = getInstance, d() = getToken (a token made up once per process, no network).
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    public String d() {
        return token;
    }
}
