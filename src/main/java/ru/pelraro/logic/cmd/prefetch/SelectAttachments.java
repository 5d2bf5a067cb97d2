/*
 * Loads the attachments of one stored message for one account. The TaggedValue's value is the
 * content _id and its tag is the account. load first resolves the content row id, then queries the
 * Attach rows by that id, and sets on each one the content found by a second lookup that loads
 * only the _id column. SQL, interrupt and illegal-state exceptions are returned inside the
 * response instead of being thrown.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.TaggedValue;

public class SelectAttachments extends DatabaseCommand<TaggedValue<String>, Attach, String> {

    public SelectAttachments(Context context, TaggedValue<String> taggedValue) {
        super(context, Attach.class, taggedValue);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<Attach, String> load(Dao<Attach, String> dao) {
        // The content DAO is used both to resolve the row id and for the second lookup.
        Dao<MailMessageContent, Integer> messageContentDao = getTypedDao(MailMessageContent.class);
        try {
            int messageContentRowId = getMessageContentRowId(messageContentDao);
            List<Attach> results = dao.queryBuilder().where().eq("mMessageContent_id", messageContentRowId).query();
            MailMessageContent messageContent = messageContentDao.queryBuilder().selectColumns("_id").where().eq("id", messageContentRowId)
                    .and().eq("account", getParams().getTag()).queryForFirst();
            for (Attach attach : results) {
                attach.setMessageContent(messageContent);
            }
            return new AsyncDbHandler.CommonResponse<>(results);
        } catch (SQLException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        } catch (InterruptedException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        } catch (IllegalStateException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }

    private int getMessageContentRowId(Dao<MailMessageContent, Integer> dao) throws SQLException, InterruptedException, IllegalStateException {
        MailMessageContent content = dao.queryBuilder().where().eq("_id", getParams().getValue())
        .and().eq("account", getParams().getTag()).queryForFirst();
        // A missing content row is turned into an SQLException, so load returns an error response
        // rather than an empty list.
        if (content == null) {
            throw new SQLException("Can`t find MailMessageContent for mailId = " + getParams().getValue() + ", account = " + getParams().getTag());
        }
        return content.getRowId();
    }
}
