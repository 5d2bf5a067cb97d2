/*
 * Builds a single UPDATE on thread representations. A subquery picks the account's threads among
 * the given ids, and the update filters representations by those threads and by the folder, and
 * optionally also by the newsletter flag. The changes column is then rewritten through an SQL
 * expression, and the row count from update() is the response. MaskParams copies its thread id
 * array and defines equality over every field.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

/**
 * Sets one change bit on the representations, in one folder, of the given threads of an account,
 * optionally only on newsletters; the threads counterpart of UpdateMessagesMaskCommand.
 */
public class UpdateThreadsMaskCommand extends DatabaseCommand<UpdateThreadsMaskCommand.MaskParams, MailThreadRepresentation, Integer> {

    public UpdateThreadsMaskCommand(Context context, MaskParams params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> load(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        Dao<MailThread, String> threadDao = getTypedDao(MailThread.class);
        QueryBuilder<MailThread, String> threads = threadDao.queryBuilder().selectColumns("id");
        // The cast makes the String array the varargs array itself, giving one IN value per thread
        // id.
        threads.where().eq("account", getParams().getAccount()).and().in("_id", (Object[]) getParams().threadIds);
        UpdateBuilder<MailThreadRepresentation, Integer> updateBuilder = dao.updateBuilder();
        // Passing a QueryBuilder to in() embeds it as a subquery, so the thread lookup runs inside
        // the UPDATE rather than as a separate query.
        Where<MailThreadRepresentation, Integer> filter = updateBuilder.where().in("mail_thread", threads).and()
                .eq("folder_id", getParams().getFolderId());
        // When set, only representations flagged as newsletters change; the others in the same
        // threads and folder keep their changes value.
        if (getParams().isNewsletterOnly()) {
            filter.and().eq("is_newsletter", true);
        }
        // The column is set by an expression from buildFlagUpdate rather than a fixed value, so
        // each row's new mask is computed from its current one within the same statement, with no
        // read first.
        updateBuilder.updateColumnExpression("changes", BaseThreadsAndMailsDbCmd.buildFlagUpdate("changes", getParams().getMask(), true));
        // update() returns the rows changed, which is 0 when no representation meets the thread,
        // folder and newsletter conditions.
        return new AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer>(updateBuilder.update());
    }

    public static class MaskParams {

        private final String account;
        private final int mask;
        private final String[] threadIds;
        private final long folderId;
        private final boolean silent;
        private final boolean newsletterOnly;

        public MaskParams(String account, int mask, String[] threadIds, long folderId, boolean silent, boolean newsletterOnly) {
            this.account = account;
            this.mask = mask;
            // The clone means that later changes to the caller's array do not alter these params
            // or their hash; a null array throws here.
            this.threadIds = threadIds.clone();
            this.folderId = folderId;
            this.silent = silent;
            this.newsletterOnly = newsletterOnly;
        }

        public String getAccount() {
            return account;
        }

        public int getMask() {
            return mask;
        }

        public long getFolderId() {
            return folderId;
        }

        public boolean isNewsletterOnly() {
            return newsletterOnly;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MaskParams)) return false;
            MaskParams that = (MaskParams) o;
            // Thread ids are compared in order, so the same ids listed differently make different
            // params.
            return mask == that.mask && folderId == that.folderId && silent == that.silent && newsletterOnly == that.newsletterOnly
                    && Objects.equals(account, that.account) && Arrays.equals(threadIds, that.threadIds);
        }

        @Override
        public int hashCode() {
            int result = Objects.hash(account, mask, folderId, silent, newsletterOnly);
            // The array is hashed apart with Arrays.hashCode because Objects.hash would use its
            // identity hash, which would not agree with the Arrays.equals in equals.
            return 31 * result + Arrays.hashCode(threadIds);
        }
    }
}
