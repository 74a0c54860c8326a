// Stand-in for the ExoPlayer r2 C: the DRM scheme UUIDs and the unset-time marker.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    public static final UUID PLAYREADY_UUID = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95");

    private C() {
    }
}
