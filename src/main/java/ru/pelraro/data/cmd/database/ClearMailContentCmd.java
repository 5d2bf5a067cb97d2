/*
 * Builds a delete on contents and an update on messages with the same account filter, then runs
 * the delete before the update.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;

/**
 * Deletes the stored letter bodies of an account, or of all accounts for a null account, and
 * marks the letters as having no content, so bodies load again; the count is the bodies deleted.
 */
public class ClearMailContentCmd extends DatabaseCommand<String, MailMessageContent, Integer> {

    public ClearMailContentCmd(Context context, String account) {
        super(context, MailMessageContent.class, account);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessageContent, Integer> load(Dao<MailMessageContent, Integer> dao) throws SQLException {
        DeleteBuilder<MailMessageContent, Integer> contents = dao.deleteBuilder();
        Dao<MailMessage, Integer> messageDao = getTypedDao(MailMessage.class);
        UpdateBuilder<MailMessage, Integer> messages = messageDao.updateBuilder();
        // has_content is set to false on every matched message, whether or not a body row existed
        // for it.
        messages.updateColumnValue("has_content", false);
        // With a null account neither builder gets a where clause, so both statements act on every
        // row of their tables.
        if (getParams() != null) {
            contents.where().eq("account", getParams());
            messages.where().eq("account", getParams());
        }
        // Only the delete count is returned; the number of messages updated is dropped.
        int deleted = contents.delete();
        messages.update();
        return new AsyncDbHandler.CommonResponse<>(deleted);
    }
}
