/*
 * Saves a per-profile thread preference flag into the app's default SharedPreferences on the
 * FILE_IO executor. The caller wraps a MailboxContext and the flag in ThreadSettingsParams.
 * saveSettings gets the preference key for the context's profile from ThreadPreferenceActivity and
 * stores the boolean under that key.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadsSettingsSaveLocalCommand")
public class ThreadsSettingsSaveLocalCommand extends Command {

    private final static transient Log LOG = Log.getLog(ThreadsSettingsSaveLocalCommand.class);
    private final Context context;

    /**
     * Holds the mailbox context whose profile selects the key, and the value to store. equals and
     * hashCode cover both fields and require exactly this class.
     */
    public static class ThreadSettingsParams {
        private final MailboxContext thread;
        private final boolean enabled;

        public ThreadSettingsParams(MailboxContext thread, boolean enabled) {
            this.thread = thread;
            this.enabled = enabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ThreadSettingsParams that = (ThreadSettingsParams) o;

            if (enabled != that.enabled) return false;
            return !(thread != null ? !thread.equals(that.thread) : that.thread != null);
        }

        @Override
        public int hashCode() {
            int result = thread != null ? thread.hashCode() : 0;
            result = 31 * result + (enabled ? 1 : 0);
            return result;
        }
    }

    public ThreadsSettingsSaveLocalCommand(Context context, ThreadSettingsParams threadSettingsParams) {
        super(threadSettingsParams);
        LOG.d("init");
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext contextProvider) {
        return contextProvider.getExecutor("FILE_IO");
    }

    @Override
    protected Object onExecute(CommandContext commandContext) {
        return saveSettings(commandContext);
    }

    protected MailCommandResult saveSettings(CommandContext contextProvider) {
        // thread and its profile are used without a null check, so a null context throws
        // NullPointerException before anything is written.
        String threadPreferenceValueKey = ThreadPreferenceActivity.getThreadPreferenceKey(((ThreadSettingsParams) getParams()).thread.getProfile());
        LOG.d("threadPreferenceValueKey, =" + threadPreferenceValueKey);
        LOG.d("set thread enabled to , =" + ((ThreadSettingsParams) getParams()).enabled);
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting failures, so no write error can reach this command.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(threadPreferenceValueKey, ((ThreadSettingsParams) getParams()).enabled).apply();
        // The same empty MailCommandResult comes back in every case, whatever happens to the
        // write.
        return new MailCommandResult();
    }
}
