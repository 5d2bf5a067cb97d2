/*
 * Stores the meta-thread option for one account in the default shared preferences. When the stored
 * value actually changes, it also sets the messages and threads modification columns of the
 * account's folder row whose _id is 0. load compares the old preference with Params.enabled,
 * writes the new value, and only then runs the update. The response carries the number of updated
 * rows, which is 0 when the value was unchanged.
 */
package ru.pelraro.logic.cmd.metathreads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class SyncLocalMetaThreadOptionCommand extends DatabaseCommand<SyncLocalMetaThreadOptionCommand.Params, MailBoxFolder, Integer> {

    public SyncLocalMetaThreadOptionCommand(Context context, Params params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> load(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        String key = ThreadPreferenceActivity.getPreferenceKey(getParams().getAccount());
        // A missing key reads as false. So enabling for the first time counts as a change, and
        // disabling for the first time does not.
        boolean isChanged = defaultPreferences.getBoolean(key, false) != getParams().getEnabled();
        // apply writes asynchronously, but isChanged was computed just before, so the comparison
        // used the old stored value.
        defaultPreferences.edit().putBoolean(key, getParams().getEnabled()).apply();

        int updatedRows = 0;
        if (isChanged) {
            updatedRows = markFoldersModified(dao);
        }

        return new AsyncDbHandler.CommonResponse<>(updatedRows);
    }

    private int markFoldersModified(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        final UpdateBuilder<MailBoxFolder, Integer> builder = dao.updateBuilder();
        // Only the folder row with _id 0 for this account is touched; if no such row exists,
        // update returns 0.
        builder.where().eq("_id", 0L)
                .and().eq("account", getParams().getAccount());
        builder.updateColumnValue("messages_last_modified", 1);
        builder.updateColumnValue("threads_last_modified", 1);

        return builder.update();
    }

    /**
     * Immutable input holding the account login and the desired option value. equals and hashCode
     * compare both fields, so parameters with the same account and value are equal.
     */
    public static class Params{
        private final String account;
        private final boolean enabled;

        public Params(@NonNull String account, boolean enabled) {
            this.account = account;
            this.enabled = enabled;
        }

        String getAccount() {
            return account;
        }

        boolean getEnabled() {
            return enabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (enabled != params.enabled) return false;
            return account.equals(params.account);

        }

        @Override
        public int hashCode() {
            // Combines both fields with the usual 31 multiplier. account must not be null here, or
            // the hashCode call throws.
            int result = account.hashCode();
            result = 31 * result + (enabled ? 1 : 0);
            return result;
        }
    }
}
