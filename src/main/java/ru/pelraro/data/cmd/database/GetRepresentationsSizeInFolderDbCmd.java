/*
 * Counts the thread representations in one folder whose thread belongs to one account. The
 * representation table holds no account column that this query uses, so the account is matched
 * through an inner query on threads. RepresentationsSizeParams carries the account and folder id
 * and supports value equality.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class GetRepresentationsSizeInFolderDbCmd
        extends DatabaseCommand<GetRepresentationsSizeInFolderDbCmd.RepresentationsSizeParams, MailThreadRepresentation, Integer> {


    public GetRepresentationsSizeInFolderDbCmd(Context context, RepresentationsSizeParams params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> load(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        // A separate DAO for MailThread is taken from the command, because the dao argument only
        // covers representations.
        QueryBuilder<MailThread, Integer> threadQuery = this.<MailThread, Integer>getTypedDao(MailThread.class).queryBuilder();
        // The inner query selects only the "id" column of threads whose "account" matches, so it
        // can serve as the IN list below.
        threadQuery.selectColumns("id").where().eq("account", getParams().getAccount());
        QueryBuilder<MailThreadRepresentation, Integer> representationQuery = dao.queryBuilder();
        // A representation is counted only when its "folder_id" matches and its "mail_thread" is
        // among that account's thread ids. It runs as one query with a subselect rather than two
        // round trips.
        representationQuery.where().eq("folder_id", getParams().getFolderId()).and()
                .in("mail_thread", threadQuery);
        // countOf returns a long, and the cast to int keeps only its low 32 bits.
        return new AsyncDbHandler.CommonResponse<>((int) representationQuery.countOf());
    }


    /**
     * Compared by value, so two commands for the same account and folder have equal params.
     */
    public static class RepresentationsSizeParams {

        private final String account;
        private final long folderId;

        public RepresentationsSizeParams(String account, long folderId) {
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
            // instanceof, so an instance of a subclass can equal this class when its account and
            // folder match.
            if (!(o instanceof RepresentationsSizeParams)) return false;

            RepresentationsSizeParams that = (RepresentationsSizeParams) o;

            if (folderId != that.folderId) return false;
            return !(account != null ? !account.equals(that.account) : that.account != null);

        }

        @Override
        public int hashCode() {
            int result = account != null ? account.hashCode() : 0;
            // Folds the long into 32 bits: folderId 3 gives 3 ^ 0 = 3, so the result is 31 times
            // the account hash, plus 3.
            result = 31 * result + (int) (folderId ^ (folderId >>> 32));
            return result;
        }
    }
}
