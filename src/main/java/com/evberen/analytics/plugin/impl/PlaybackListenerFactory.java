package com.evberen.analytics.plugin.impl;

import android.content.Context;

import com.evberen.analytics.plugin.callbacks.EventListener;
import com.evberen.analytics.plugin.callbacks.PluginInfo;

import java.util.Map;
import java.util.logging.Logger;

/**
 * The Class PlaybackListenerFactory.
 */
public final class PlaybackListenerFactory {

	/** The logger. */
	private final static Logger logger = Logger.getLogger(PlaybackListenerFactory.class.getSimpleName());

	/**
	 * Creates event based Analytics plugin.
	 *
	 * @param context the context
	 * @param params the params
	 * @return the event listener
	 */
	public final static EventListener<String, String> create(Context context, Map<String, String> params,
			PluginInfo pluginInfo, StateMachine stateMachine) {
		// Delegates to DefaultPlaybackFactory, so the returned listener has already run start():
		// config set, queue started and state machine reset.
		return DefaultPlaybackFactory.create(context, params, pluginInfo, stateMachine);
	}


}
