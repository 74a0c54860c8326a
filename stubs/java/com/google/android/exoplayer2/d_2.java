// Stand-in for the ExoPlayer r2 ExoPlayer interface under its shortened name; a_2 is its EventListener.
package com.google.android.exoplayer2;

public interface d_2 {

    /**
     * The player's listener. The app implements the timeline event both under the shortened
     * Timeline name n and under Timeline, so both forms are here and n reaches the Timeline one.
     */
    interface a_2 {
        void a(boolean isLoading);

        void a(boolean playWhenReady, int playbackState);

        default void a(n timeline, Object manifest) {
            a((Timeline) timeline, manifest);
        }

        default void a(Timeline timeline, Object manifest) {
        }

        void a(ExoPlaybackException error);

        void a();
    }

    void a(a_2 listener);

    void b(a_2 listener);

    boolean b();

    void a(boolean playWhenReady);

    int a();

    void a(long positionMs);

    void a(int windowIndex);

    void a(int windowIndex, long positionMs);

    long g();

    long h();

    long i();

    int j();

    n e();

    int f();

    void a(com.google.android.exoplayer2.source.e mediaSource, boolean resetPosition);

    void d();
}
