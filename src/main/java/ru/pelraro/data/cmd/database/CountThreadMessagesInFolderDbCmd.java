/*
 * Counts the stored mail messages that belong to one account, one thread and one folder, and
 * returns that count in the shared response type. The nested params class holds the three filter
 * values and gives them value-based equals and hashCode.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;

public class CountThreadMessagesInFolderDbCmd extends BaseThreadsAndMailsDbCmd<CountThreadMessagesInFolderDbCmd.ThreadMessagesFolderParams, MailMessage, String> {

    /**
     * Immutable holder for the three filter values. Both equals and hashCode call methods on
     * account and threadId directly, so both must be non-null.
     */
    public static class ThreadMessagesFolderParams {
        private final String account;
        private final String threadId;
        private final long folder;

        public ThreadMessagesFolderParams(String account, String threadId, long folder) {
            this.account = account;
            this.threadId = threadId;
            this.folder = folder;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ThreadMessagesFolderParams that = (ThreadMessagesFolderParams) o;

            if (folder != that.folder) return false;
            if (!account.equals(that.account)) return false;
            return threadId.equals(that.threadId);

        }

        @Override
        public int hashCode() {
            int result = account.hashCode();
            result = 31 * result + threadId.hashCode();
            // Folds the 64-bit folder id into an int by XOR-ing its high and low halves, as
            // Long.hashCode does; for example, folder 5 has a zero high half and contributes 5.
            result = 31 * result + (int) (folder ^ (folder >>> 32));
            return result;
        }
    }

    public CountThreadMessagesInFolderDbCmd(Context context, ThreadMessagesFolderParams params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> load(Dao<MailMessage, String> mailsDao) throws SQLException {
        // countOf runs a SELECT COUNT over the rows that match all three equality filters joined
        // with AND, so no message rows are loaded.
        long count = mailsDao.queryBuilder().where().eq("account", getParams().account)
                .and().eq("mail_thread_id", getParams().threadId)
                .and().eq("mFolder", getParams().folder).countOf();
        // The long count is cast to int for the response, so a count above Integer.MAX_VALUE would
        // wrap around.
        return new AsyncDbHandler.CommonResponse<>((int) count);
    }
}
