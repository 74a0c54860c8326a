/*
 * Lookup table of plane operations that convert a Picture from one chroma format to another. A
 * static block fills a two-level map, source format to target format to op, once at class load;
 * find reads it and callers then apply the op's transform(src, dst). Every source format maps to
 * itself through PlaneCopier and to YUV444 and YUV440; other targets exist only where an entry is
 * listed.
 */
package com.uxcam.video.screen.codec.converter;

import com.uxcam.video.screen.codec.common.model.ChromaFormat;
import com.uxcam.video.screen.codec.common.model.Picture;
import java.util.HashMap;
import java.util.Map;

public final class CodecRegistry
{
    /**
     * Only written in the static block; afterwards find just reads it, and each op instance is
     * shared by every caller that looks it up.
     */
    private static Map<ChromaFormat, Map<ChromaFormat, PlaneOp>> codecTable = new HashMap();

    static
    {
        Map<ChromaFormat, PlaneOp> mcodec444 = new HashMap();
        mcodec444.put(ChromaFormat.YUV444, new PlaneCopier());
        mcodec444.put(ChromaFormat.YUV440, new Yuv444To440());
        mcodec444.put(ChromaFormat.YUV410, new Yuv444To410());
        mcodec444.put(ChromaFormat.YUV420P, new Yuv444To420(0));
        mcodec444.put(ChromaFormat.YUV420I, new Yuv444To420(2));
        codecTable.put(ChromaFormat.YUV444, mcodec444);

        Map<ChromaFormat, PlaneOp> mcodec440 = new HashMap();
        mcodec440.put(ChromaFormat.YUV440, new PlaneCopier());
        mcodec440.put(ChromaFormat.YUV444, new Yuv440To444());
        mcodec440.put(ChromaFormat.YUV420P, new Yuv440To420(0));
        mcodec440.put(ChromaFormat.YUV420I, new Yuv440To420(2));
        codecTable.put(ChromaFormat.YUV440, mcodec440);

        Map<ChromaFormat, PlaneOp> mcodec420p = new HashMap();
        mcodec420p.put(ChromaFormat.YUV420P, new PlaneCopier());
        mcodec420p.put(ChromaFormat.YUV444, new Yuv420To444(0));
        mcodec420p.put(ChromaFormat.YUV440, new Yuv420To440(0));
        mcodec420p.put(ChromaFormat.YUV410, new Yuv420To410(0));
        codecTable.put(ChromaFormat.YUV420P, mcodec420p);

        Map<ChromaFormat, PlaneOp> mcodec420i = new HashMap();
        mcodec420i.put(ChromaFormat.YUV420I, new PlaneCopier());
        mcodec420i.put(ChromaFormat.YUV444, new Yuv420To444(2));
        mcodec420i.put(ChromaFormat.YUV440, new Yuv420To440(2));
        mcodec420i.put(ChromaFormat.YUV410, new Yuv420To410(2));
        codecTable.put(ChromaFormat.YUV420I, mcodec420i);

        Map<ChromaFormat, PlaneOp> mcodec411p = new HashMap();
        mcodec411p.put(ChromaFormat.YUV411P, new PlaneCopier());
        mcodec411p.put(ChromaFormat.YUV444, new Yuv411To444(0));
        mcodec411p.put(ChromaFormat.YUV440, new Yuv411To440(0));
        codecTable.put(ChromaFormat.YUV411P, mcodec411p);

        Map<ChromaFormat, PlaneOp> mcodec411i = new HashMap();
        mcodec411i.put(ChromaFormat.YUV411I, new PlaneCopier());
        mcodec411i.put(ChromaFormat.YUV444, new Yuv411To444(2));
        mcodec411i.put(ChromaFormat.YUV440, new Yuv411To440(2));
        codecTable.put(ChromaFormat.YUV411I, mcodec411i);

        Map<ChromaFormat, PlaneOp> mcodec410 = new HashMap();

        mcodec410.put(ChromaFormat.YUV410, new PlaneCopier());
        mcodec410.put(ChromaFormat.YUV444, new Yuv410To444());
        mcodec410.put(ChromaFormat.YUV440, new Yuv410To440());
        codecTable.put(ChromaFormat.YUV410, mcodec410);

        Map<ChromaFormat, PlaneOp> mcodec401 = new HashMap();
        mcodec401.put(ChromaFormat.YUV401, new PlaneCopier());
        mcodec401.put(ChromaFormat.YUV444, new Yuv401To444());
        mcodec401.put(ChromaFormat.YUV440, new Yuv401To440());
        // An op resamples by the formats of the pictures it is given, so this one serves 4:0:1 to 4:1:0
        mcodec401.put(ChromaFormat.YUV410, new Yuv420To440(0));
        codecTable.put(ChromaFormat.YUV401, mcodec401);

        Map<ChromaFormat, PlaneOp> mcodec400 = new HashMap();
        mcodec400.put(ChromaFormat.YUV400, new PlaneCopier());
        mcodec400.put(ChromaFormat.YUV444, new Yuv400To444());
        mcodec400.put(ChromaFormat.YUV440, new Yuv400To440());
        // Likewise this one serves 4:0:0 to 4:1:0 (grey chroma)
        mcodec400.put(ChromaFormat.YUV410, new Yuv411To440(0));
        codecTable.put(ChromaFormat.YUV400, mcodec400);
    }

    /**
     * Returns null when the source format has no row or its row lacks the target, e.g.
     * find(YUV420P, YUV411P) gives null because that row lists no YUV411P; callers must check
     * before use.
     */
    public static PlaneOp find(ChromaFormat currentFormat, ChromaFormat targetFormat)
    {
        Map<ChromaFormat, PlaneOp> subm = codecTable.get(currentFormat);
        if (subm == null)
        {
            return null;
        }
        return subm.get(targetFormat);
    }

    public static final class PlaneCopier implements PlaneOp
    {
        @Override
        public final void transform(Picture src, Picture dst)
        {
            // Copies the first three planes, each limited to the smaller of the two
            // width-times-height sizes: a 4x4 source plane (16) into a 4x2 destination plane (8)
            // copies 8 values, and a larger destination keeps its remaining values.
            for (int i = 0; i < 3; i++)
            {
                System.arraycopy(src.data[i], 0, dst.data[i], 0, Math.min(src.getPlaneWidth(i) * src.getPlaneHeight(i), dst.getPlaneWidth(i) * dst.getPlaneHeight(i)));
            }
        }
    }
}
