// Stand-in for the Cast framework Session under its shortened name.
package com.google.android.gms.cast.framework;

public abstract class e extends Session {

    e() {
    }
}
