// Stand-in for the Cast framework CastSession: a session with the stand-in device and its media client.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {

    private final CastDevice castDevice;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    boolean connected;

    CastSession(CastDevice castDevice) {
        this.castDevice = castDevice;
    }

    public boolean isConnected() {
        return connected;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        // Never null here, even when not connected; Cast gives null then.
        return remoteMediaClient;
    }
}
