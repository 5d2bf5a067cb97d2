/*
 * Queues sound requests and plays them one at a time. Every change to the queue, the cache of
 * prepared players and the current playback happens in tasks on a single-thread executor.
 * Completion callbacks also hand their work to that executor instead of acting directly. play
 * enqueues a request task; when playback completes, a release task frees or keeps the player and
 * then starts the next pending sound. Prepared players are cached per Sound, so a sound queued
 * again can reuse its player.
 */
package ru.pelraro.util.sound;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "SoundService", logLevel = Level.V)
public class SoundService {
    private static final Log log = Log.getLog(SoundService.class);
    /**
     * Cache of prepared players keyed by Sound equality, which for PreferenceSound means by
     * resource id.
     */
    private final Map<Sound, Playable> playables = new HashMap<Sound, Playable>();
    private final List<Sound> pending = new ArrayList<Sound>();
    private final ExecutorService executor;
    private final Context context;
    /**
     * Current playback, or null when idle; only one sound plays at a time.
     */
    private Playback playback;

    public SoundService(Context context) {
        log.i("SoundService created");
        executor = Executors.newSingleThreadExecutor();
        this.context = context;
    }

    private void playNext() {
        if (playback != null || pending.size() == 0) return;

        final Sound sound = pending.remove(0);

        final Playable playable = obtainPlayable(sound);

        if (playable != null) {
            playback = new Playback(sound, playable);
            playable.setCompletionListener(new ReleaseListener(playback));
            playable.play();
        } else {
            // A sound that is disabled or failed to prepare is dropped, and the next pending sound
            // is tried in a later task instead of by recursion.
            executor.submit(new PlayNextRunnable());
        }
    }

    @Nullable
    private Playable createPlayable(Sound sound) {
        final Playable playable = sound.setUp(context);
        if (playable != null) {
            playables.put(sound, playable);
        }
        return playable;
    }

    private Playable obtainPlayable(Sound sound) {
        Playable playable = playables.get(sound);
        if (playable == null) playable = createPlayable(sound);
        return playable;
    }

    private void releasePlayback(Playback playback) {
        // Skips a release for a playback that has already been replaced, for example a completion
        // that arrives after an interruption released it.
        if (this.playback == playback) {
            this.playback = null;

            Playable playable = playback.getPlayable();
            playable.pause();

            // The player stays cached only when it stopped midway and the same sound is queued
            // again; otherwise it is removed and stopped, which releases it.
            if (playable.isFinished() || !pending.contains(playback.getSound())) {
                playables.remove(playback.getSound());
                playable.stop();
            }
        }
    }

    public void play(final Sound sound) {
        executor.submit(new PlayMusicRunnable(sound));
    }

    public static SoundService fromContext(Context context) {
        Locator locator = Locator.from(context);
        return locator.locate(SoundService.class);
    }

    private static class Playback {
        private final Sound sound;
        private final Playable playable;


        public Playback(Sound sound, Playable playable) {
            this.sound = sound;
            this.playable = playable;
        }

        public Sound getSound() {
            return sound;
        }

        public Playable getPlayable() {
            return playable;
        }
    }

    private class ReleaseListener implements Playable.CompletionListener {
        private final Playback playback;

        public ReleaseListener(Playback playback) {
            this.playback = playback;
        }

        @Override
        public void onComplete() {
            executor.submit(new ReleaseRunnable(playback));
        }
    }

    private class PlayNextRunnable implements Runnable {
        @Override
        public void run() {
            playNext();
        }
    }

    private class ReleaseRunnable implements Runnable {
        private final Playback mPlayable;

        public ReleaseRunnable(Playback playable) {
            mPlayable = playable;
        }

        @Override
        public void run() {
            releasePlayback(mPlayable);
            playNext();
        }
    }

    private class PlayMusicRunnable implements Runnable {
        private final Sound mSound;

        PlayMusicRunnable(Sound sound) {
            mSound = sound;
        }

        @Override
        public void run() {
            // Example: while an interruptable select sound plays, a send request is queued and
            // select is released at once; if send is playing instead, a skippable error request is
            // dropped and a remove request waits.
            if (playback != null) {
                if (playback.getSound().isInterruptable()) {
                    log.i("Sound " + playback.getSound() + " is interrupted");
                    // Queuing before the release lets releasePlayback find the sound in pending,
                    // so requesting the playing interruptable sound again keeps its player and
                    // restarts it from zero.
                    pending.add(mSound);
                    releasePlayback(playback);
                    playNext();
                } else if (!mSound.isSkippable()) {
                    pending.add(mSound);
                } else {
                    log.i("Sound " + mSound + " is skipped");
                }
            } else {
                pending.add(mSound);
                playNext();
            }
        }
    }
}
