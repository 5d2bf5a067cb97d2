/*
 * Marks one mail message, and its thread rows in the same folder, with a flag column chosen by the
 * subclass, using ORMLite update builders. load runs the message update and then the thread
 * update, and answers with the total row count. Both updates use the parameter's tag as the
 * account and its value as the message server id.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "UpdateMailMessageLocal", logLevel = Level.D)
public abstract class UpdateMailMessageLocal extends DatabaseCommand<TaggedValue<String>, MailMessage, String> {

    private static final Log log = Log.getLog(UpdateMailMessageLocal.class);

    public UpdateMailMessageLocal(Context context, TaggedValue<String> message) {
        super(context, MailMessage.class, message);
    }


    @Override
    public CommonResponse<MailMessage, String> load(Dao<MailMessage, String> adapter) throws SQLException {
        int messagesNumber = updateMessages(adapter);
        int threadsNumber = updateThreads();
        int answerCount = messagesNumber + threadsNumber;
        return new CommonResponse<MailMessage, String>(answerCount);
    }

    private int updateMessages(Dao<MailMessage, String> dao) throws SQLException {
        UpdateBuilder<MailMessage, String> messageBuilder = dao.updateBuilder();

        // Only the row matching both account and server id is touched, so the same id under
        // another account keeps its flag.
        messageBuilder.updateColumnValue(getFlagColumn(), true).where().
                eq("account", getParams().getTag()).and().
                eq("_id", getParams().getValue());

        return messageBuilder.update();
    }

    private int updateThreads() throws SQLException {
        UpdateBuilder threadBuilder = getTypedDao(MailThreadRepresentation.class).updateBuilder();

        String query = buildThreadSelection(getParams().getValue(), getParams().getTag());
        // The filter is passed as raw SQL, with its values quoted by buildThreadSelection.
        threadBuilder.updateColumnValue(getThreadFlagColumn(), true).where().raw(query);

        return threadBuilder.update();
    }

    /**
     * Written with placeholder names and then rewritten into the real tables and columns: it
     * selects view rows whose thread is the message's thread for that account and whose folder is
     * the message's folder. Value placeholders are replaced after every name, so names that appear
     * inside the values are not rewritten. Example: id a'b and account x give _id = 'a''b' AND
     * account = 'x'.
     */
    private static String buildThreadSelection(String messageId, String accountName) {
        String query = " view.thread_row_id IN         " +
            "( SELECT thread.row_id FROM thread.table WHERE thread.account = 'accountValue' AND thread.server_id IN             " +
            "( SELECT msg.thread_id FROM msg.table                 " +
            "WHERE msg.server_id = 'msgIdValue' AND msg.account = 'accountValue') )" +
            "  AND " +
            "view.folder_id IN   " +
            "( SELECT msg.folder_id FROM msg.table        " +
            "WHERE msg.server_id = 'msgIdValue' AND msg.account = 'accountValue') ";

        // values are embedded into raw SQL, so single quotes are doubled
        return query.replace("view.folder_id", "folder_id").
            replace("view.thread_row_id", "mail_thread").
            replace("thread.row_id", "id").
            replace("thread.table", "mail_thread").
            replace("thread.account", "account").
            replace("thread.server_id", "_id").
            replace("msg.thread_id", "mail_thread_id").
            replace("msg.table", "mail_message").
            replace("msg.server_id", "_id").
            replace("msg.account", "account").
            replace("msg.folder_id", "mFolder").
            replace("msgIdValue", messageId.replace("'", "''")).
            replace("accountValue", accountName.replace("'", "''"));
    }

    /**
     * Subclasses name the boolean column set to true on the message table and the one set to true
     * on the thread view.
     */
    abstract String getFlagColumn();
    abstract String getThreadFlagColumn();
}
