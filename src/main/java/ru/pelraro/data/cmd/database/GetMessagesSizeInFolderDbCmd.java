/*
 * Counts the messages of one account in one folder and returns the count as the response value.
 * MessagesSizeParams carries the account and folder id and supports value equality.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class GetMessagesSizeInFolderDbCmd extends DatabaseCommand<GetMessagesSizeInFolderDbCmd.MessagesSizeParams, MailMessage, Integer> {


    public GetMessagesSizeInFolderDbCmd(Context context, MessagesSizeParams params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        QueryBuilder<MailMessage, Integer> messageQuery = dao.queryBuilder();
        // Both the folder and the account must match, so a folder id shared across accounts counts
        // only this account's messages.
        messageQuery.where().eq("mFolder", getParams().getFolderId()).and().eq("account", getParams().getAccount());
        // countOf returns a long, and the cast to int keeps only its low 32 bits.
        return new AsyncDbHandler.CommonResponse<>((int) messageQuery.countOf());
    }


    /**
     * Compared by value, so two commands for the same account and folder have equal params.
     */
    public static class MessagesSizeParams {

        private final String account;
        private final long folderId;

        public MessagesSizeParams(String account, long folderId) {
            this.account = account;
            this.folderId = folderId;
        }

        public String getAccount() {
            return account;
        }

        public long getFolderId() {
            return folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // instanceof, unlike AddressbookParams, so an instance of a subclass can equal this
            // class.
            if (!(o instanceof MessagesSizeParams)) return false;

            MessagesSizeParams that = (MessagesSizeParams) o;

            if (folderId != that.folderId) return false;
            return !(account != null ? !account.equals(that.account) : that.account != null);

        }

        @Override
        public int hashCode() {
            int result = account != null ? account.hashCode() : 0;
            // Folds the long into 32 bits: folderId 2^32 + 1 XORed with its high half 1 gives
            // 2^32, which casts to 0.
            result = 31 * result + (int) (folderId ^ (folderId >>> 32));
            return result;
        }
    }
}
