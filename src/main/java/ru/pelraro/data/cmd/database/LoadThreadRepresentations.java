/*
 * Loads a page of thread representations for one folder, restricted to threads of one account. A
 * subquery selects the ids of that account's MailThread rows. The main query keeps representations
 * whose mail_thread is among those ids and whose folder_id is the container id, sorted by last
 * with the highest first.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.LoadMailsParams;

public class LoadThreadRepresentations extends DatabaseCommand<LoadMailsParams<Long>, MailThreadRepresentation, Integer> {

    public LoadThreadRepresentations(Context context, LoadMailsParams<Long> item) {
        super(context, MailThreadRepresentation.class, item);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> load(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        Dao<MailThread, String> threadDao = getTypedDao(MailThread.class);
        QueryBuilder<MailThread, String> threadQuery = threadDao.queryBuilder();
        // Only one column is selected, so the subquery yields a single column for the IN clause.
        threadQuery.selectColumns("id").where().eq("account", getParams().getAccount());
        QueryBuilder<MailThreadRepresentation, Integer> queryBuilder = dao.queryBuilder();
        // Limit and offset page through the representations after they are sorted by last in
        // descending order.
        queryBuilder.orderBy("last", false)
                .limit((long) getParams().getLimit())
                .offset((long) getParams().getOffset())
                .where()
                .eq("folder_id", getParams().getContainerId())
                .and().in("mail_thread", threadQuery);
        final List<MailThreadRepresentation> representations = dao.query(queryBuilder.prepare());
        // The count is the size of this page only.
        return new AsyncDbHandler.CommonResponse<>(representations, representations.size());
    }
}
