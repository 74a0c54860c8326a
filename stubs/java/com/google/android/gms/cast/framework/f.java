// Stand-in for the Cast framework SessionManager under its shortened name: b() = getCurrentCastSession.
package com.google.android.gms.cast.framework;

public class f extends SessionManager {

    f() {
    }

    public c b() {
        return session;
    }
}
