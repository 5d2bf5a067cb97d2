/*
 * Reports whether playback has completed and its current position, and lets callers reset it.
 */
package ru.pelraro.ui.fragments.mailbox.action;

public interface PlaybackPosition {
    boolean isCompleted();

    void reset();

    int getPosition();
}
