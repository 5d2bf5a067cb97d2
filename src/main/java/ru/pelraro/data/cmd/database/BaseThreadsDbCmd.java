/*
 * Serves as the base for commands that read or change thread representations. load only delegates
 * to executeRequest. The helpers give typed DAOs and build nested queries: thread ids of an
 * account, representation ids in a folder among those threads, and then the full representation
 * rows with those ids. A typical chain is queryRepresentationsByThreads(folderId,
 * queryThreadsByAccount(account)).
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

public abstract class BaseThreadsDbCmd<P> extends BaseThreadsAndMailsDbCmd<P, MailThreadRepresentation, Integer> {

    public BaseThreadsDbCmd(Context context, P params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> load(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        return executeRequest(dao);
    }

    /**
     * The work of the command, run on the database thread with the representations DAO.
     */
    public abstract AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> executeRequest(Dao<MailThreadRepresentation, Integer> dao) throws SQLException;

    /**
     * Raw, so that a chained queryBuilder() takes the caller's id type.
     */
    @SuppressWarnings("rawtypes")
    protected <T> Dao getDao(Class<T> entityClass) {
        return getTypedDao(entityClass);
    }

    protected Dao<MailMessage, Integer> getMessageDao() {
        return getTypedDao(MailMessage.class);
    }

    protected Dao<MailThreadRepresentation, Integer> getRepresentationDao() {
        return getTypedDao(MailThreadRepresentation.class);
    }

    /**
     * The DAOs of this command, for helpers that work on other tables.
     */
    protected DaoFactory getDbContext() {
        return asDaoFactory();
    }

    /**
     * Wraps the id-only folder subquery in an IN on "_id", which turns a filter on folder and
     * thread into a query that returns whole representation rows.
     */
    protected QueryBuilder<MailThreadRepresentation, Integer> queryRepresentationsByThreads(long folderId, QueryBuilder<MailThread, String> threadsQuery) throws SQLException {
        QueryBuilder<MailThreadRepresentation, Integer> representationsQuery = getRepresentationDao().queryBuilder();
        representationsQuery.where().in("_id", queryRepresentationsByFolder(folderId, threadsQuery));
        return representationsQuery;
    }

    /**
     * Selects only "_id" of the representations in the folder whose "mail_thread" is among the
     * given threads. selectColumns("id") changes the caller's threadsQuery in place, so the IN
     * subquery returns one column.
     */
    protected QueryBuilder<MailThreadRepresentation, Integer> queryRepresentationsByFolder(long folderId, QueryBuilder<MailThread, String> threadsQuery) throws SQLException {
        QueryBuilder<MailThreadRepresentation, Integer> representationsQuery = getRepresentationDao().queryBuilder();
        representationsQuery.selectColumns("_id").where()
                .eq("folder_id", folderId)
                .and()
                .in("mail_thread", threadsQuery.selectColumns("id"));
        return representationsQuery;
    }

    @Override
    protected QueryBuilder<MailThread, String> queryThreadsByAccount(String account) throws SQLException {
        final Dao<MailThread, String> mailThreadDao = getTypedDao(MailThread.class);
        final QueryBuilder<MailThread, String> queryBuilder = mailThreadDao.queryBuilder();
        queryBuilder.selectColumns("id").where().eq("account", account);
        return queryBuilder;
    }
}
