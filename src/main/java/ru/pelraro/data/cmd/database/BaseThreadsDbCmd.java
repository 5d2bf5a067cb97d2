package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

/**
 * Thread commands whose result entity is MailThreadRepresentation with Integer ids.
 */
public abstract class BaseThreadsDbCmd<P> extends BaseThreadsAndMailsDbCmd<P, MailThreadRepresentation, Integer> {

    public BaseThreadsDbCmd(Context context, P params) {
        super(context, MailThreadRepresentation.class, params);
    }

    /**
     * Nested subquery: it picks representation ids in the folder, then selects whole
     * representations by those ids.
     */
    protected QueryBuilder<MailThreadRepresentation, Integer> queryRepresentationsByThreads(long folderId, QueryBuilder<MailThread, String> threadsQuery) throws SQLException {
        QueryBuilder<MailThreadRepresentation, Integer> representationsQuery = getDao2(MailThreadRepresentation.class).queryBuilder();
        representationsQuery.where().in("_id", queryRepresentationsByFolder(folderId, threadsQuery));
        return representationsQuery;
    }

    protected QueryBuilder<MailThreadRepresentation, Integer> queryRepresentationsByFolder(long folderId, QueryBuilder<MailThread, String> threadsQuery) throws SQLException {
        QueryBuilder<MailThreadRepresentation, Integer> representationsQuery = getDao2(MailThreadRepresentation.class).queryBuilder();
        // Selects only _id so the result can serve as an IN subquery.
        representationsQuery.selectColumns("_id").where()
                .eq("folder_id", folderId)
                .and()
                .in("mail_thread", threadsQuery.selectColumns("id"));
        return representationsQuery;
    }

    @Override
    protected QueryBuilder<MailThread, String> queryThreadsByAccount(String account) throws SQLException {
        final Dao<MailThread, String> mailThreadDao = getDao2(MailThread.class);
        final QueryBuilder<MailThread, String> queryBuilder = mailThreadDao.queryBuilder();
        queryBuilder.selectColumns("id").where().eq("account", account);
        return queryBuilder;
    }
}
