/*
 * Builds an EventPlaybackListener from the context and state machine, runs its start with the
 * given params and plugin info, and returns that same listener.
 */
package com.evberen.analytics.plugin.impl;

import android.content.Context;

import com.evberen.analytics.plugin.callbacks.EventListener;
import com.evberen.analytics.plugin.callbacks.PluginInfo;

import java.util.Map;

/**
 * The Class DefaultPlaybackFactory.
 */
public class DefaultPlaybackFactory {

	public static final EventListener<String, String> create(Context context, Map<String, String> params,
			PluginInfo pluginInfo, StateMachine stateMachine) {
		return new EventPlaybackListener(context,stateMachine).start(params, pluginInfo);
	}

}
