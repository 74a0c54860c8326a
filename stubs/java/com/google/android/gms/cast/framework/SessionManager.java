// Stand-in for the Cast framework SessionManager: no session exists until startSession starts one on the stand-in device.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Every session is a CastSession, so a listener hears all of them whatever class it names.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SessionManager {

    private final CopyOnWriteArraySet<SessionManagerListener> listeners = new CopyOnWriteArraySet<>();
    CastSession session;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return session;
    }

    public void addSessionManagerListener(SessionManagerListener listener) {
        // No main-thread check, where Cast throws IllegalStateException off the main thread.
        listeners.add(listener);
    }

    public void addSessionManagerListener(SessionManagerListener listener, Class<? extends Session> sessionClass) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener listener) {
        listeners.remove(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener listener, Class<? extends Session> sessionClass) {
        listeners.remove(listener);
    }

    /**
     * Connects a new session to a stand-in device of this name, after ending any current one, and
     * tells the listeners (starting, then started).
     */
    public CastSession startSession(String deviceName) {
        endCurrentSession();
        CastSession started = new CastSession(new CastDevice(deviceName));
        // Both events reach listeners within this call, where Cast reports a session start
        // asynchronously.
        for (SessionManagerListener listener : listeners) {
            listener.onSessionStarting(started);
        }
        started.connected = true;
        session = started;
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener listener : listeners) {
            listener.onSessionStarted(started, sessionId);
        }
        return started;
    }

    /**
     * Ends the current session, if any, and tells the listeners (ending, then ended with error 0).
     */
    public void endCurrentSession() {
        CastSession ended = session;
        if (ended == null) {
            return;
        }
        for (SessionManagerListener listener : listeners) {
            listener.onSessionEnding(ended);
        }
        ended.connected = false;
        session = null;
        for (SessionManagerListener listener : listeners) {
            listener.onSessionEnded(ended, 0);
        }
    }
}
