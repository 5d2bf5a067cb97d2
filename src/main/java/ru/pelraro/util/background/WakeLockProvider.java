/*
 * Hands out wake-lock handles so a caller can acquire and release a partial CPU wake lock the same
 * way whether locking is enabled or not. A disabled provider, or a missing PowerManager, yields a
 * handle whose calls do nothing.
 */
package ru.pelraro.util.background;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.NonNull;

public class WakeLockProvider {

    private final boolean useWakeLock;
    private final String tag;

    public WakeLockProvider(boolean useWakeLock, String name) {
        this.useWakeLock = useWakeLock;
        // For a name of "Sync" the tag becomes "Sync_wake_lock_tag".
        tag = name + "_wake_lock_tag";
    }

    @NonNull
    public WakeLockHandle create(Context context) {
        if (useWakeLock) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // A new partial lock is created on each call, so every handle owns its own lock.
                PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
                return new HeldWakeLock(lock);
            }
        }
        return new NoOpWakeLock();
    }

    public interface WakeLockHandle {

        void acquire();

        void release();
    }

    public static class NoOpWakeLock implements WakeLockHandle {

        @Override
        public void acquire() {
        }

        @Override
        public void release() {
        }
    }

    public static class HeldWakeLock implements WakeLockHandle {

        /**
         * Both acquire and release synchronize on this object, so the isHeld check and the release
         * are done together.
         */
        public final PowerManager.WakeLock lock;

        public HeldWakeLock(PowerManager.WakeLock lock) {
            this.lock = lock;
        }

        @Override
        @SuppressLint("WakelockTimeout")
        public void acquire() {
            synchronized (lock) {
                // No timeout is given; the lock is held until release or finalization.
                lock.acquire();
            }
        }

        @Override
        public void release() {
            releaseIfHeld();
        }

        @Override
        protected void finalize() throws Throwable {
            // Releases a lock that was never released, so a lost handle does not keep the CPU
            // awake.
            releaseIfHeld();
            super.finalize();
        }

        private void releaseIfHeld() {
            synchronized (lock) {
                // Checking isHeld first makes release a no-op when the lock was never acquired or
                // has already been released.
                if (lock.isHeld()) {
                    lock.release();
                }
            }
        }
    }
}
