// Stand-in for the ExoPlayer r2 C under its shortened name: c = WIDEVINE_UUID, d = PLAYREADY_UUID.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class b_2 {

    public static final UUID c = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    public static final UUID d = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95");

    private b_2() {
    }
}
