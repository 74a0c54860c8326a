/*
 * Holds the chroma format as a ChromaFormat constant rather than a raw number.
 */
package com.uxcam.video.screen.codec.codecs.h264.io.model;

import com.uxcam.video.screen.codec.common.model.ChromaFormat;

public final class SeqParameterSet
{
    public ChromaFormat chroma_format_idc;
}
