// Stand-in for the Cast MiniControllerFragment: the title the stand-in device holds, shown while a session has media loaded; a tap opens the expanded controller activity of the app's CastOptions.
package com.google.android.gms.cast.framework.media.widget;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Follows the session manager and the current session's media client, and hides itself when no
 * connected session holds media.
 */
public class MiniControllerFragment extends Fragment implements SessionManagerListener<Session>, RemoteMediaClient.Listener {

    private TextView title;
    private SessionManager sessionManager;
    private RemoteMediaClient client;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a title line, without the play/pause button, artwork and progress bar of Cast's
        // mini controller.
        title = new TextView(getContext());
        title.setBackgroundColor(Color.DKGRAY);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(24, 0, 24, 0);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CastContext castContext = CastContext.getSharedInstance(getContext());
                startActivity(new Intent().setClassName(getContext(),
                        castContext.getCastOptions().getCastMediaOptions().getExpandedControllerActivityClassName()));
            }
        });
        sessionManager = CastContext.getSharedInstance(getContext()).getSessionManager();
        sessionManager.addSessionManagerListener(this);
        update();
        return title;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sessionManager.removeSessionManagerListener(this);
        follow(null);
    }

    private void update() {
        CastSession session = sessionManager.getCurrentCastSession();
        follow(session == null ? null : session.getRemoteMediaClient());
        MediaInfo media = client == null ? null : client.getMediaInfo();
        if (media == null || !session.isConnected()) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(media.getMetadata().getString(MediaMetadata.KEY_TITLE));
            title.setVisibility(View.VISIBLE);
        }
    }

    private void follow(RemoteMediaClient next) {
        if (client != next) {
            if (client != null) client.removeListener(this);
            if (next != null) next.addListener(this);
            client = next;
        }
    }

    @Override
    public void onSessionStarted(Session session, String sessionId) {
        update();
    }

    @Override
    public void onSessionEnded(Session session, int error) {
        update();
    }

    @Override
    public void onMetadataUpdated() {
        update();
    }

    @Override
    public void onStatusUpdated() {
        update();
    }

    @Override
    public void onSessionStarting(Session session) {
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {
    }

    @Override
    public void onSessionEnding(Session session) {
    }

    @Override
    public void onSessionResuming(Session session, String sessionId) {
    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {
    }

    @Override
    public void onSessionSuspended(Session session, int reason) {
    }

    @Override
    public void onQueueStatusUpdated() {
    }

    @Override
    public void onPreloadStatusUpdated() {
    }

    @Override
    public void onSendingRemoteMediaRequest() {
    }

    @Override
    public void onAdBreakStatusUpdated() {
    }
}
