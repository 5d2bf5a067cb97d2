/*
 * Adapts an Android MediaPlayer to the Playable interface. play restarts from the beginning, and
 * stop also releases the player so it cannot be used again. The player's completion callback is
 * forwarded to a CompletionListener.
 */
package ru.pelraro.util.sound;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;

public class MediaPlayerWrapper implements Playable {
    private final MediaPlayer player;

    public MediaPlayerWrapper(@NonNull MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void play() {
        // Seeking to zero first lets a cached player that has already played restart from the
        // start.
        player.seekTo(0);
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
        player.release();
    }

    @Override
    public boolean isFinished() {
        return player.getCurrentPosition() == player.getDuration();
    }

    @Override
    public void setCompletionListener(final CompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                listener.onComplete();
            }
        });
    }
}
