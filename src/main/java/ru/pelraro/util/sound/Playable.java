package ru.pelraro.util.sound;

public interface Playable {
    /** Starts playback. */
    void play();

    /** Pauses playback. */
    void pause();

    /**
     * Ends playback and frees the underlying resources; no calls may follow.
     */
    void stop();

    /**
     * True once playback has reached the end.
     */
    boolean isFinished();

    /**
     * Sets the completion listener.
     *
     * @param listener the new completion listener
     */
    void setCompletionListener(CompletionListener listener);

    interface CompletionListener {

        /** Called when playback completes. */
        void onComplete();
    }
}
