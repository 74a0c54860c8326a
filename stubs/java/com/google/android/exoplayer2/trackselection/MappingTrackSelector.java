// Stand-in for the ExoPlayer r2 MappingTrackSelector with its shortened members: keeps each renderer's disabled flag and selection override.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class MappingTrackSelector {

    /**
     * The tracks per renderer. a(r) = getTrackGroups, a(r, g, false) = adaptive support (non-zero
     * for a group of several tracks), a(r, g, t) = format support (3 = handled: the stand-in plays
     * every track).
     */
    public static class MappedTrackInfo {

        private final TrackGroupArray[] trackGroups;

        protected MappedTrackInfo(TrackGroupArray... trackGroups) {
            this.trackGroups = trackGroups;
        }

        public TrackGroupArray a(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        public int a(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            return trackGroups[rendererIndex].a(groupIndex).a > 1 ? 1 : 0;
        }

        public int a(int rendererIndex, int groupIndex, int trackIndex) {
            return 3;
        }
    }

    /**
     * a = factory, b = groupIndex, c = tracks, d = track count; a(track) = containsTrack.
     */
    public static final class SelectionOverride {

        public final TrackSelection.Factory a;
        public final int b;
        public final int[] c;
        public final int d;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            a = factory;
            b = groupIndex;
            c = tracks;
            d = tracks.length;
        }

        public boolean a(int track) {
            for (int selected : c) {
                if (selected == track) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Set<Integer> disabledRenderers = new HashSet<>();
    private final Map<Integer, SelectionOverride> overrides = new HashMap<>();

    public final boolean a(int rendererIndex) {
        return disabledRenderers.contains(rendererIndex);
    }

    public final void a(int rendererIndex, boolean disabled) {
        if (disabled) {
            disabledRenderers.add(rendererIndex);
        } else {
            disabledRenderers.remove(rendererIndex);
        }
    }

    public final SelectionOverride a(int rendererIndex, TrackGroupArray groups) {
        return overrides.get(rendererIndex);
    }

    public final void a(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        overrides.put(rendererIndex, override);
    }

    public final void b(int rendererIndex) {
        overrides.remove(rendererIndex);
    }
}
