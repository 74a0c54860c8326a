// Stand-in for the Cast framework CastSession under its shortened name.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

public class c extends CastSession {

    c(CastDevice castDevice) {
        super(castDevice);
    }
}
