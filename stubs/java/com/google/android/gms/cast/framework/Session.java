// Stand-in for the Cast framework Session: the base of the stand-in device's sessions.
package com.google.android.gms.cast.framework;

public abstract class Session {

    Session() {
    }
}
