// Stand-in for the ExoPlayer r2 ParserException.
package com.google.android.exoplayer2;

import java.io.IOException;

public class ParserException extends IOException {
}
