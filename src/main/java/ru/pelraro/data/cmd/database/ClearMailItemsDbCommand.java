/*
 * Deletes by account across four tables in one load call and adds each table's count into one
 * total. The cleared entity kinds are recorded in the account's entity storage before any row
 * goes.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailEntityType;
import ru.pelraro.util.AccountSettings;

/**
 * Clears the stored mail items of an account (messages, thread representations, threads and meta
 * threads), so the next load stores them afresh; the entity storage records the cleared kinds.
 * The count is the number of rows deleted.
 */
public class ClearMailItemsDbCommand extends DatabaseCommand<String, MailMessage, Integer> {

    /**
     * Obtained from the account settings and used only to record which entity kinds were cleared.
     */
    private final MailEntityStorage storage;

    public ClearMailItemsDbCommand(Context context, String account, AccountSettings settings) {
        super(context, MailMessage.class, account);
        // The storage is handed this command's DAO factory, so its records are written through the
        // same command's DAOs.
        storage = settings.getEntityStorage(asDaoFactory());
    }

    @Override
    public CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        String account = getParams();
        // Records are added before any delete, one for each of MESSAGE, THREAD and META_THREAD;
        // representations get no record of their own.
        storage.addEntityRecord(MailEntityType.MESSAGE, account);
        storage.addEntityRecord(MailEntityType.THREAD, account);
        storage.addEntityRecord(MailEntityType.META_THREAD, account);
        int deleted = deleteByAccount(dao, account);
        Dao<MailThread, String> threadDao = getTypedDao(MailThread.class);
        Dao<MailThreadRepresentation, Integer> representationDao = getTypedDao(MailThreadRepresentation.class);
        DeleteBuilder<MailThreadRepresentation, Integer> representations = representationDao.deleteBuilder();
        // Representations are matched by thread rather than by account, through a subquery of the
        // account's thread ids.
        QueryBuilder<MailThread, String> threadIds = threadDao.queryBuilder().selectColumns("id");
        threadIds.where().eq("account", account);
        // Representations must be deleted before threads, because once the account's threads are
        // gone this subquery finds no ids and the representations would stay.
        representations.where().in("mail_thread", threadIds);
        // Example: 10 messages, 4 representations, 3 threads and 1 meta thread give a total of 18.
        deleted += representations.delete();
        deleted += deleteByAccount(threadDao, account);
        // The explicit type arguments fix the DAO's entity and id types for this generic call.
        deleted += deleteByAccount(this.<MetaThread, String>getTypedDao(MetaThread.class), account);
        return new CommonResponse<>(deleted);
    }

    /**
     * Every table passed here is filtered on a column literally named account.
     */
    private static <T, ID> int deleteByAccount(Dao<T, ID> dao, String account) throws SQLException {
        DeleteBuilder<T, ID> builder = dao.deleteBuilder();
        builder.where().eq("account", account);
        return builder.delete();
    }
}
