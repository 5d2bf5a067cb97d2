/*
 * Loads one page of messages for a folder and account described by LoadMailsParams. For the
 * outbox, messages with a send date come first in send-date order, followed by descending _id. For
 * any other folder the page is ordered by descending _id. When that folder's row stores a last
 * message id, the page is also limited to _id values at or above it. The response carries the list
 * and its size.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LoadMails")
public class LoadMails extends DatabaseCommand<LoadMailsParams<Long>, MailMessage, Integer> {

    private static final Log log = Log.getLog(LoadMails.class);

    public LoadMails(Context context, LoadMailsParams<Long> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(@NonNull CommandContext context) {
        return context.getCodeExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        final List<MailMessage> messages;
        // The outbox check on the container id decides which of the two queries runs.
        if (MailBoxFolder.isOutbox(getParams().getContainerId())) {
            messages = queryOutboxMessages(dao);
        } else {
            messages = queryMessagePage(dao);
        }
        log.d(String.format("Loaded %d messages in folder %d from DB.", messages.size(), getParams().getContainerId()));
        // The count passed here is the size of this page, not the total number of messages in the
        // folder.
        return new AsyncDbHandler.CommonResponse<>(messages, messages.size());
    }

    private List<MailMessage> queryMessagePage(Dao<MailMessage, Integer> dao) throws SQLException {
        QueryBuilder<MailMessage, Integer> messageQ = dao.queryBuilder();
        // Sorts newest first by _id, and limit and offset cut out the page; e.g. limit 20 and
        // offset 40 give rows 41 to 60 of the sorted set.
        messageQ.orderBy("_id", false)
                .limit((long) getParams().getLimit())
                .offset((long) getParams().getOffset());
        // Reads the folder table before the message query, so a non-outbox page costs two queries.
        String lastMessageId = loadLastMessageId();
        Where<MailMessage, Integer> where = messageQ.where()
                .eq("mFolder", getParams().getContainerId())
                .and().eq("account", getParams().getAccount());
        // Without a stored last message id, the page has no lower bound on _id.
        if (lastMessageId != null) {
            where.and().ge("_id", lastMessageId);
        }
        PreparedQuery<MailMessage> messageQuery = messageQ.prepare();
        return dao.query(messageQuery);
    }

    private List<MailMessage> queryOutboxMessages(Dao<MailMessage, Integer> dao) throws SQLException {
        // Each row sorts by a CASE key and then by send_date; e.g. dates 0, 5 and 3 come out as 3,
        // 5, 0, and all rows dated 0 fall in descending _id order among themselves.
        QueryBuilder<MailMessage, Integer> valuableQ = dao.queryBuilder();
        // Messages without a send date go last
        valuableQ.orderByRaw(String.format("CASE WHEN `%1$s` = 0 THEN 1 ELSE 0 END, `%1$s`", "send_date"))
                .orderBy("_id", false)
                .limit((long) getParams().getLimit())
                .offset((long) getParams().getOffset())
                .where()
                .eq("mFolder", getParams().getContainerId()).
                and().eq("account", getParams().getAccount());
        PreparedQuery<MailMessage> valuablePreparedQuery = valuableQ.prepare();
        return dao.query(valuablePreparedQuery);
    }

    /**
     * Finds the folder row with the same _id and account and returns its stored last message id;
     * it returns null when no such folder exists or when that field holds null.
     */
    private String loadLastMessageId() throws SQLException {
        Dao<MailBoxFolder, Integer> folderDao = getTypedDao(MailBoxFolder.class);
        QueryBuilder<MailBoxFolder, Integer> foldersQuery = folderDao.queryBuilder();
        foldersQuery.where().eq("_id", getParams().getContainerId()).and().eq("account", getParams().getAccount());
        List<MailBoxFolder> query = foldersQuery.query();
        if (query != null && query.size() != 0) {
            return query.get(0).getLastMessageId();
        } else {
            return null;
        }
    }
}
