/*
 * Common entry point for the chroma converters, so callers can hold any conversion as a PlaneOp.
 */
package com.uxcam.video.screen.codec.converter;

import com.uxcam.video.screen.codec.common.model.Picture;

/**
 * Fills the planes of dst, in dst's chroma format, from the planes of src.
 */
public interface PlaneOp
{
    void transform(Picture src, Picture dst);
}
