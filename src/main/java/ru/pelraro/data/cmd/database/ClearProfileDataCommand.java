/*
 * Uses the profile's login as the account value for every delete. A generic helper fetches each
 * table's DAO by class, and representations, matched by thread, are removed through a subquery on
 * the threads table.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.util.AccountSettings;

/**
 * Deletes the mail stored for a profile's account: its messages, message contents, thread
 * representations, threads, meta threads and folders. The profile row stays. The response count
 * is the number of rows deleted.
 */
public class ClearProfileDataCommand extends DatabaseCommand<MailboxProfile, MailboxProfile, String> {

    public ClearProfileDataCommand(Context context, MailboxProfile profile, AccountSettings accountSettings) {
        super(context, MailboxProfile.class, profile);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> load(@NonNull Dao<MailboxProfile, String> dao) throws SQLException {
        // The profile must not be null, since getLogin is called on it directly; its login is the
        // account key in every table touched below.
        String account = getParams().getLogin();
        // Java evaluates the sum left to right, so representations are deleted before threads, and
        // reversing that would empty their subquery and leave them; for example, 5 + 5 + 2 + 2 + 1
        // + 3 gives 18.
        int deleted = deleteByAccount(MailMessage.class, account)
                + deleteByAccount(MailMessageContent.class, account)
                + deleteRepresentations(account)
                + deleteByAccount(MailThread.class, account)
                + deleteByAccount(MetaThread.class, account)
                + deleteByAccount(MailBoxFolder.class, account);
        return new AsyncDbHandler.CommonResponse<>(deleted);
    }

    private <T> int deleteByAccount(Class<T> entityClass, String account) throws SQLException {
        // Declaring the id type as Object lets one helper serve tables with String or Integer ids,
        // since only the delete builder is used.
        Dao<T, Object> entityDao = getTypedDao(entityClass);
        DeleteBuilder<T, Object> builder = entityDao.deleteBuilder();
        builder.where().eq("account", account);
        return builder.delete();
    }

    /**
     * Must run while the account's threads still exist, because it finds representations through
     * their thread ids.
     */
    private int deleteRepresentations(String account) throws SQLException {
        Dao<MailThread, Object> threadDao = getTypedDao(MailThread.class);
        QueryBuilder<MailThread, Object> threadIds = threadDao.queryBuilder().selectColumns("id");
        threadIds.where().eq("account", account);
        Dao<MailThreadRepresentation, Object> representationDao = getTypedDao(MailThreadRepresentation.class);
        DeleteBuilder<MailThreadRepresentation, Object> builder = representationDao.deleteBuilder();
        builder.where().in("mail_thread", threadIds);
        return builder.delete();
    }
}
