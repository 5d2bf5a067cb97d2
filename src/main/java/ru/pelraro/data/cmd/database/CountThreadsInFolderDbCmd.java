/*
 * Counts one account's mail threads that have at least one representation row in a given folder.
 * The params tag holds the account and the value holds the folder id.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.network.TaggedValue;

public class CountThreadsInFolderDbCmd extends BaseThreadsAndMailsDbCmd<TaggedValue<Long>, MailThread, String> {

    public CountThreadsInFolderDbCmd(Context context, TaggedValue<Long> params) {
        super(context, MailThread.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThread, String> load(Dao<MailThread, String> threadsDao)
            throws SQLException {
        Dao<MailThreadRepresentation, Integer> representationDao = getTypedDao(MailThreadRepresentation.class);
        QueryBuilder<MailThreadRepresentation, Integer> subQuery = representationDao.queryBuilder();
        // The raw condition ties each subquery row to the outer thread row, which makes this a
        // correlated EXISTS. A thread is counted once if any of its representations is in the
        // folder, however many there are.
        subQuery.where().raw("mail_thread = mail_thread.id")
                .and().eq("folder_id", getParams().getValue());

        long count = threadsDao.queryBuilder().where()
                .eq("account", getParams().getTag()).and()
                .exists(subQuery)
                .countOf();

        // The count is cast from long to int for the response.
        return new AsyncDbHandler.CommonResponse<>((int) count);
    }
}
