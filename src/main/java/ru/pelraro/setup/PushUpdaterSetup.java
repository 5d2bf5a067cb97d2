/*
 * Builds the push updater at start-up from the transport already in the Locator and a history kept
 * in a private preferences file, then registers it under PushUpdater. The history can report
 * whether any state was ever stored, so a first run (no record) differs from a run where false was
 * stored.
 */
package ru.pelraro.setup;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.MailApplication;
import ru.pelraro.util.push.DefaultPushUpdater;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.util.push.PushUpdater;

/**
 * Registers the push updater over the registered transport, remembering in shared preferences
 * whether pushes were available the last time.
 */
class PushUpdaterSetup extends ServiceSetup {

    private static final String PREFS_NAME = "push_history";
    private static final String KEY_AVAILABLE = "push_available";

    @Override
    public Object createService(MailApplication application) {
        // The transport is looked up while this service is built, so the step that registers it
        // has to run before this one.
        return new DefaultPushUpdater(application, application.getLocator().locate(PushMessagesTransport.class),
                new PrefsPushHistory(application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)));
    }

    protected PushUpdaterSetup() {
        super(PushUpdater.class);
    }

    private static class PrefsPushHistory implements DefaultPushUpdater.PushHistory {

        private final SharedPreferences mPreferences;

        PrefsPushHistory(SharedPreferences preferences) {
            mPreferences = preferences;
        }

        @Override
        public boolean hasRecord() {
            // True only once storeCurrentState has written the key; until then
            // wasAvailableLastTime falls back to false.
            return mPreferences.contains(KEY_AVAILABLE);
        }

        @Override
        public boolean wasAvailableLastTime() {
            return mPreferences.getBoolean(KEY_AVAILABLE, false);
        }

        @Override
        public void storeCurrentState(boolean state) {
            // apply writes to disk in the background, while reads through the same preferences see
            // the new value at once.
            mPreferences.edit().putBoolean(KEY_AVAILABLE, state).apply();
        }
    }
}
