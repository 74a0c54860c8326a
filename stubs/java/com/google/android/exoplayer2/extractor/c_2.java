// Stand-in for the ExoPlayer r2 DefaultExtractorsFactory under its shortened name.
package com.google.android.exoplayer2.extractor;

public final class c_2 {
}
