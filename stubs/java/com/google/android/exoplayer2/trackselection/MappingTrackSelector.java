// Stand-in for the ExoPlayer r2 MappingTrackSelector: one video renderer with three stand-in bitrates; keeps each renderer's disabled flag and selection override.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class MappingTrackSelector {

    /**
     * The tracks per renderer. getAdaptiveSupport is non-zero for a group of several tracks;
     * getTrackFormatSupport is 3 (handled) for every track, since the stand-in plays them all.
     */
    public static class MappedTrackInfo {

        private final TrackGroupArray[] trackGroups;

        protected MappedTrackInfo(TrackGroupArray... trackGroups) {
            this.trackGroups = trackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            // Decided from the group size alone here, whereas ExoPlayer's asks the renderer's
            // capabilities.
            return trackGroups[rendererIndex].get(groupIndex).length > 1 ? 1 : 0;
        }

        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return 3;
        }
    }

    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            length = tracks.length;
        }

        public boolean containsTrack(int track) {
            for (int selected : tracks) {
                if (selected == track) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Fixed whatever media is prepared, whereas ExoPlayer's maps the tracks of the loaded media.
     */
    private final TrackSelections selections = new TrackSelections(new MappedTrackInfo(new TrackGroupArray(new TrackGroup(
            new Format(800000, "video/avc", -1, -1, null),
            new Format(1500000, "video/avc", -1, -1, null),
            new Format(3000000, "video/avc", -1, -1, null)))));
    private final Set<Integer> disabledRenderers = new HashSet<>();
    private final Map<Integer, SelectionOverride> overrides = new HashMap<>();

    /**
     * The stand-in selects nothing by itself, so it has no event to send.
     */
    public void addListener(Object eventListener) {
    }

    public TrackSelections getCurrentSelections() {
        return selections;
    }

    public final boolean getRendererDisabled(int rendererIndex) {
        return disabledRenderers.contains(rendererIndex);
    }

    /**
     * Neither this nor a change of override triggers a new selection here, unlike ExoPlayer's.
     */
    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (disabled) {
            disabledRenderers.add(rendererIndex);
        } else {
            disabledRenderers.remove(rendererIndex);
        }
    }

    /**
     * Keyed by renderer only, ignoring groups, whereas ExoPlayer's also matches the group array.
     */
    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        return overrides.get(rendererIndex);
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        overrides.put(rendererIndex, override);
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        overrides.remove(rendererIndex);
    }
}
