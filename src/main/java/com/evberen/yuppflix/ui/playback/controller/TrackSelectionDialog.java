/*
 * Builds and shows a dialog listing the tracks one renderer can play, taken from a
 * MappedTrackInfo, and writes the user's pick back to a MappingTrackSelector. show records the
 * renderer, its track groups, which groups allow adaptive multi-track picks, and the selector's
 * current disabled flag and override, then builds rows through createView. A row click updates the
 * disabled flag and override in memory, redraws the checked rows, pushes both to the selector and
 * dismisses the dialog. show must run before any click handler, since it fills every array and
 * field they read.
 */
package com.evberen.yuppflix.ui.playback.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;
import com.evberen.yuppflix.R;

import java.util.Arrays;

final class TrackSelectionDialog implements DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Shared by every dialog and created in the static block at the end.
     */
    private static final TrackSelection.Factory fixedFactory;
    private static final TrackSelection.Factory randomFactory;

    private TrackGroupArray trackGroups;
    /**
     * One entry per track group: true when that group may hold a multi-track adaptive override.
     */
    private boolean[] adaptiveTrackEnabled;
    /**
     * Together with override, mirrors the selector's state for this renderer; both are written
     * back on each click.
     */
    private boolean disabled;
    private MappingTrackSelector.MappedTrackInfo trackInfo;

    private final MappingTrackSelector trackSelector;
    /**
     * Used for overrides of several tracks when random adaptation is off; a null factory turns
     * adaptive selection off for every group.
     */
    private final TrackSelection.Factory defaultFactory;

    private CheckedTextView autoView;
    private CheckedTextView defaultView;
    private CheckedTextView[][] trackViews;
    private CheckedTextView randomAdaptView;
    private int rendererIndex;

    private MappingTrackSelector.SelectionOverride override;

    private Dialog dialog;

    public TrackSelectionDialog(MappingTrackSelector trackSelector,
        TrackSelection.Factory defaultFactory) {
        this.trackSelector = trackSelector;
        this.defaultFactory = defaultFactory;
    }

    public void show(Activity activity, CharSequence title,
        MappingTrackSelector.MappedTrackInfo trackInfo, int rendererIndex) {
        this.trackInfo = trackInfo;
        this.rendererIndex = rendererIndex;
        // rendererIndex must be valid for trackInfo. Every array built below is sized
        // from this group list.
        trackGroups = trackInfo.getTrackGroups(rendererIndex);

        adaptiveTrackEnabled = new boolean[trackGroups.length];

        for (int i = 0; i < trackGroups.length; i++) {
            // A group qualifies only with a default factory, nonzero adaptive support and at least
            // two tracks. Example: a group of three video tracks with adaptive support gives true,
            // and a single-track audio group gives false.
            adaptiveTrackEnabled[i] = defaultFactory != null
                && trackInfo.getAdaptiveSupport(rendererIndex, i, false) != 0
                && trackGroups.get(i).length > 1;

        }
        disabled = trackSelector.getRendererDisabled(rendererIndex);
        // Loaded before createView, which ends by calling refreshCheckedStates to draw the current
        // choice.
        override = trackSelector.getSelectionOverride(rendererIndex, trackGroups);
        dialog = new Dialog(activity, R.style.Theme_BandwidthDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createView(LayoutInflater.from(dialog.getContext())));
        dialog.show();


    }

    @SuppressLint("InflateParams")
    private View createView(LayoutInflater inflater) {

        // Row order is a divider, the default row, then a divider before every track row.
        View rootView = inflater.inflate(R.layout.track_selection_dialog, null);
        ViewGroup root = (ViewGroup) rootView.findViewById(R.id.root);

        View dividerView = inflater.inflate(R.layout.list_divider, root, false);
        defaultView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);
        defaultView.setText(R.string.selection_default);
        defaultView.setTextColor(Color.parseColor("#ffffff"));
        defaultView.setFocusable(true);
        defaultView.setOnClickListener(this);
        root.addView(dividerView);
        root.addView(defaultView);

        boolean enableAdaptiveSelections = false;
        boolean haveSupportedTracks = false;

        trackViews = new CheckedTextView[trackGroups.length][];
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            enableAdaptiveSelections |= adaptiveTrackEnabled[groupIndex];
            trackViews[groupIndex] = new CheckedTextView[group.length];

            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                if (trackIndex >= 0) {
                    View v = inflater.inflate(R.layout.list_divider, root, false);
                    root.addView(v);
                }

                CheckedTextView trackView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);
                trackView.setText(buildTrackLabel(group.getFormat(trackIndex)));
                trackView.setTextColor(Color.parseColor("#9ea2ac"));
                // only tracks reported with support level 3 are selectable
                if (trackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex) == 3) {
                    haveSupportedTracks = true;
                    trackView.setFocusable(true);
                    // The tag holds the group and track index, read back in onClick.
                    trackView.setTag(Pair.create(groupIndex, trackIndex));
                    trackView.setOnClickListener(this);
                } else {
                    trackView.setFocusable(false);
                    trackView.setEnabled(false);
                }
                // Stored even when the row is not added below, so trackViews keeps one entry per
                // track for refreshCheckedStates.
                trackViews[groupIndex][trackIndex] = trackView;
                // Rows whose label fell back to unknown are left out of the layout.
                if (!trackView.getText().toString().equalsIgnoreCase("unknown")) {
                    root.addView(trackView);
                }
            }
        }

        if (!haveSupportedTracks) {
            // Indicate that the default selection will be nothing.
            defaultView.setText(R.string.selection_default_none);
        } else if (enableAdaptiveSelections) {
            // Built only when some group is adaptive and at least one track is supported.
            randomAdaptView = (CheckedTextView) inflater.inflate(
                android.R.layout.simple_list_item_multiple_choice, root, false);
            randomAdaptView.setText(R.string.enable_random_adaptation);
            randomAdaptView.setOnClickListener(this);
        }

        refreshCheckedStates();
        return rootView;
    }

    /**
     * Redraws every row from disabled and override alone, so it can run after any change to them.
     */
    private void refreshCheckedStates() {
        // The default row is checked only when the renderer is enabled and no override exists.
        if (!disabled && (override == null)) {
            defaultView.setChecked(true);
            defaultView.setCheckMarkDrawable(R.mipmap.ic_bitrate_check);
            defaultView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            defaultView.setChecked(false);
            defaultView.setCheckMarkDrawable(null);
            defaultView.setTextColor(Color.parseColor("#9ea2ac"));
        }


        for (int i = 0; i < trackViews.length; i++) {
            for (int j = 0; j < trackViews[i].length; j++) {
                // A row is checked when the override targets its group and lists its track.
                if ((override != null) && (override.groupIndex == i) && override.containsTrack(j)) {
                    trackViews[i][j].setChecked(true);
                    trackViews[i][j].setCheckMarkDrawable(R.mipmap.ic_bitrate_check);
                    trackViews[i][j].setTextColor(Color.parseColor("#ffffff"));
                } else {
                    trackViews[i][j].setChecked(false);
                    trackViews[i][j].setCheckMarkDrawable(null);
                    trackViews[i][j].setTextColor(Color.parseColor("#9ea2ac"));
                }
            }
        }
        if (randomAdaptView != null) {
            // Random adaptation can be toggled only when the override spans more than one track.
            boolean enableRandomAdaptation = !disabled && (override != null)
                && (override.length > 1);

            randomAdaptView.setEnabled(enableRandomAdaptation);
            randomAdaptView.setFocusable(enableRandomAdaptation);
            if (enableRandomAdaptation) {
                randomAdaptView.setChecked(
                    !disabled && (override.factory instanceof RandomTrackSelection.Factory));
            }
        }
    }


    // DialogInterface.OnClickListener

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Applies the in-memory state as it stands: an override is set if present, otherwise
        // overrides for this renderer are cleared.
        trackSelector.setRendererDisabled(rendererIndex, disabled);
        if (override != null) {

            trackSelector.setSelectionOverride(rendererIndex, trackGroups, override);
        } else {
            trackSelector.clearSelectionOverrides(rendererIndex);

        }

    }

    // View.OnClickListener
    @Override
    public void onClick(View view) {
        if (view == autoView) {
            disabled = true;
            override = null;
        } else if (view == defaultView) {
            disabled = false;
            override = null;
        } else if (view == randomAdaptView) {
            // Rebuilds the override with the same tracks and the opposite factory choice; this row
            // is enabled only while an override of several tracks exists, so override is non-null
            // here.
            boolean isRandom = randomAdaptView.isChecked();
            overrideSelection(override.groupIndex, override.tracks, !isRandom);
        } else {
            disabled = false;
            @SuppressWarnings("unchecked")
            Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
            // The tapped track's group and index come from the tag set in createView.
            int groupIndex = tag.first;
            int trackIndex = tag.second;
            override = null;
            if (!adaptiveTrackEnabled[groupIndex] || (override == null)
                || (override.groupIndex != groupIndex)) {

                // A single-track override uses fixedFactory.
                override = new MappingTrackSelector.SelectionOverride(fixedFactory, groupIndex, trackIndex);
            } else {
                // The group being modified is adaptive and we already have a non-null override.
                boolean isEnabled = ((CheckedTextView) view).isChecked();
                int trackCount = override.length;
                if (isEnabled) {
                    // Remove the current selection if it's no longer enabled.
                    if (trackCount == 1) {
                        // The last track is being removed, so the override becomes empty.
                        override = null;
                        disabled = true;
                    } else {
                        overrideSelection(groupIndex,
                            removeTrack(override, trackIndex), randomAdaptView.isChecked());
                    }
                } else {
                    // Add the new selection to the existing selection.
                    overrideSelection(groupIndex,
                        appendTrack(override, trackIndex), randomAdaptView.isChecked());
                }
            }
        }
        // State is redrawn, pushed to the selector in the same way as the dialog button handler
        // does it, and then the dialog closes.
        refreshCheckedStates();
        trackSelector.setRendererDisabled(rendererIndex, disabled);
        if (override != null) {
            trackSelector.setSelectionOverride(rendererIndex, trackGroups, override);
        } else {
            trackSelector.clearSelectionOverrides(rendererIndex);
        }
        if(dialog.isShowing()){
            dialog.dismiss();
        }
    }

    // Internal methods.

    private void overrideSelection(int groupIndex, int[] tracks, boolean random) {
        // One track gets fixedFactory, and several get randomFactory or defaultFactory. Example:
        // tracks [1, 3] with random false uses defaultFactory.
        TrackSelection.Factory factory = tracks.length == 1 ? fixedFactory
            : (random ? randomFactory : defaultFactory);
        override = new MappingTrackSelector.SelectionOverride(factory, groupIndex, tracks);
    }

    /**
     * Returns a new array one element longer and leaves the override's own array unchanged.
     * Example: [0, 2] plus 3 gives [0, 2, 3].
     */
    private static int[] appendTrack(MappingTrackSelector.SelectionOverride override, int trackIndex) {
        int[] tracks = override.tracks;
        tracks = Arrays.copyOf(tracks, tracks.length + 1);
        tracks[tracks.length - 1] = trackIndex;
        return tracks;
    }

    private static int[] removeTrack(MappingTrackSelector.SelectionOverride override, int trackIndex) {
        // trackIndex must appear exactly once in override.tracks, or j runs past the end of the result.
        // Removing 2 from [0, 2, 3] gives [0, 3].
        int[] tracks = new int[override.length - 1];
        for (int i = 0, j = 0; i < tracks.length + 1; i++) {
            int track = override.tracks[i];
            if (track != trackIndex) {
                tracks[j++] = track;
            }
        }

        return tracks;
    }

    /**
     * Video rows show only bitrate, audio rows join language, channels, bitrate and role, and
     * other rows join language, bitrate and role. Example: an en audio track with 2 channels at
     * 48000 Hz and 128,000 bps gives en, 2ch, 48000Hz, 131 Kbps.
     */
    private static String buildTrackLabel(Format format) {
        String trackName;
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            trackName  = buildBitrateLabel(format);
        } else if (MimeTypes.isAudio(format.sampleMimeType)) {
            trackName =
                joinWithSeparator(
                    joinWithSeparator(
                        joinWithSeparator(buildLanguageLabel(format), buildChannelLabel(format)),
                        buildBitrateLabel(format)),
                    buildRoleLabel(format));
        } else {
            trackName = joinWithSeparator(joinWithSeparator(buildLanguageLabel(format),
                    buildBitrateLabel(format)), buildRoleLabel(format));
        }
        // An empty label becomes unknown, which createView uses to skip the row.
        if(trackName.length() == 0) {
            trackName = "unknown";
        }

        return trackName;
    }

    /**
     * Always empty, so joining it never changes a label.
     */
    private static String buildRoleLabel(Format format) {
        return "";
    }

    private static String buildChannelLabel(Format format) {
        // Either value at -1 drops the whole channel part.
        return (format.channelCount == -1 || format.sampleRate == -1) ? ""
            : format.channelCount + "ch, " + format.sampleRate + "Hz";
    }

    private static String buildLanguageLabel(Format format) {
        // An empty or null language, or the undetermined code und, gives no language part.
        return (TextUtils.isEmpty(format.language) || "und".equals(format.language)) ? ""
            : format.language;
    }

    private static String buildBitrateLabel(Format format) {
        // Scales bits per second by 1024 / 1,000,000 and rounds. Example: 2,000,000 gives 2048
        // Kbps, and -1 gives an empty string.
        return format.bitrate == -1 ? ""
            : Math.round(format.bitrate / 1000000f * 1024 ) + " Kbps";

    }

    /**
     * Empty sides are skipped so no stray separator appears: empty with x gives x, and a with b
     * gives a, b.
     */
    private static String joinWithSeparator(String first, String second) {
        return first.length() == 0 ? second : (second.length() == 0 ? first
            : ( first + ", " + second));
    }

    static {
        // Set once when the class loads, before any instance's overrideSelection can run.
        fixedFactory = new FixedTrackSelection.Factory();
        randomFactory = new RandomTrackSelection.Factory();
    }
}
