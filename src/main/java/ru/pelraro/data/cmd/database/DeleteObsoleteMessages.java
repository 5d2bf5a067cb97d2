/*
 * Deletes one account's cached messages in a single container whose _id is below a given last item
 * id, and returns how many were removed. Params extend the mail loading parameters with that
 * boundary id and with the name of the column that holds the container. This lets the caller
 * choose which container column the filter uses. The command runs on the executor registered under
 * DATABASE.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Log;

public class DeleteObsoleteMessages extends DatabaseCommand<DeleteObsoleteMessages.Params<?>, MailMessage, Integer> {

    private static final Log log = Log.getLog(DeleteObsoleteMessages.class);

    /**
     * Adds the boundary id and the container column name to the inherited load params. equals and
     * hashCode include both fields, handling null, on top of the inherited ones.
     */
    public static class Params<ID> extends LoadMailsParams<ID> {
        private final String mLastItemId;
        private final String mContainerField;

        public Params(LoadMailsParams<ID> params, String lastItemId, String containerField) {
            super(params);
            mLastItemId = lastItemId;
            mContainerField = containerField;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Inherited fields must match before the two added fields are compared.
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (mContainerField != null ? !mContainerField.equals(params.mContainerField) : params.mContainerField != null)
                return false;
            if (mLastItemId != null ? !mLastItemId.equals(params.mLastItemId) : params.mLastItemId != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mContainerField != null ? mContainerField.hashCode() : 0);
            result = 31 * result + (mLastItemId != null ? mLastItemId.hashCode() : 0);
            return result;
        }
    }

    public DeleteObsoleteMessages(Context context, Params<?> params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        // Takes the executor registered under the DATABASE key from the command context.
        return commandContext.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> mailsDao) throws SQLException {
        QueryBuilder<MailMessage, Integer> queryBuilder = mailsDao.queryBuilder();
        log.d("delete getContainerId: " + getParams().getContainerId() + " lastItemId: " + getParams().mLastItemId);
        // First selects the rows where the named container column equals the container id, _id is
        // less than the last item id, and account matches. That list is then passed to delete,
        // which removes the rows by id and returns the count; an empty list gives 0.
        int delete = mailsDao.delete(queryBuilder.where()
                .eq(getParams().mContainerField, getParams().getContainerId()).and()
                .lt("_id", getParams().mLastItemId).and()
                .eq("account", getParams().getAccount()).query());
        log.d("deleted count: " + delete);
        return new AsyncDbHandler.CommonResponse<>(delete);
    }
}
