// Stand-in for the Cast CastDevice: the stand-in device, known by its friendly name.
package com.google.android.gms.cast;

public final class CastDevice {

    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
