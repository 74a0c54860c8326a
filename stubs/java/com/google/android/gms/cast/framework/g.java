// Stand-in for the Cast framework SessionManagerListener under its shortened name, with the sessions under their shortened name e.
package com.google.android.gms.cast.framework;

public interface g extends SessionManagerListener<e> {
}
