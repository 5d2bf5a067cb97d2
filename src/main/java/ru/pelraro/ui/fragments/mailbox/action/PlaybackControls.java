/*
 * Declares the queries and commands a media player exposes: play, pause and stop state, muting,
 * fullscreen, readiness, preparation and release.
 */
package ru.pelraro.ui.fragments.mailbox.action;

public interface PlaybackControls {
    boolean isPlaying();

    void pause();

    boolean isPaused();

    boolean isStopped();

    void stop();

    boolean isMuted();

    void mute();

    boolean isFullscreen();

    void enterFullscreen();

    boolean isReady();

    void prepare();

    void release();
}
