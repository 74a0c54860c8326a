/*
 * A single check whose isReady tells HeartbeatManager whether a send succeeded.
 */
package com.evberen.analytics.plugin.utils;

public interface ReadinessCheck {
    boolean isReady();
}
