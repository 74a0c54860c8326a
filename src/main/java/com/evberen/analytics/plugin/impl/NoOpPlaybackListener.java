package com.evberen.analytics.plugin.impl;

import com.evberen.analytics.plugin.callbacks.EventListener;

import java.util.Map;

/**
 * Empty flush, onSeek and onPlay, so subclasses override only the callbacks they report.
 */
public abstract class NoOpPlaybackListener implements EventListener<String, String> {

	@Override
	public void flush() {
		// NoOp
	}

	@Override
	public void onSeek(Map<String, String> params) {
		// NoOp
	}

	@Override
	public void onPlay(Map<String, String> params) {
		// NoOp
	}
	

}
