/*
 * Merges found messages into the MailMessage table on the executor named "DATABASE", using
 * SearchMailsMergerDelegate, and then builds the answer list. For each received message, load
 * looks for a stored row with the same id and account. When one exists it is returned with the
 * received author set on it; otherwise the received message itself is returned. The Result pairs
 * that list with the hasMore flag of the parent load.
 */
package ru.pelraro.data.cmd.database;

import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "MergeSearchMails")
public class MergeSearchMails extends MergeChunkToDb<MergeChunkToDb.ChunkParams<MailMessage>, MailMessage, Integer> {

    private static final Log log = Log.getLog(MergeSearchMails.class);

    public static class Result {
        private final boolean hasMore;
        private final List<MailMessage> messages;

        public Result(boolean hasMore, List<MailMessage> messages) {
            this.hasMore = hasMore;
            this.messages = messages;
        }
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext ctx) {
        // Runs on the executor registered under "DATABASE" in the command context.
        return ctx.getExecutor("DATABASE");
    }

    @Override
    protected ContentMerger.MergeAdapter<String, MailMessage> createMerger(Dao<MailMessage, Integer> dao) {
        return new SearchMailsMergerDelegate(dao);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) {
        AsyncDbHandler.CommonResponse<MailMessage, Integer> response = super.load(dao);
        // obj must be a non-null Boolean, or the cast or the unboxing fails.
        boolean hasMore = (Boolean) response.getObj();
        List<MailMessage> messages = getParams().getItems();
        List<MailMessage> toResult = new ArrayList<>();
        // Walks the received items, so the result keeps their order and length.
        for (MailMessage message : messages) {
            MailMessage merged = findMessage(message.getId(), message.getAccountName());
            if (merged == null) {
                toResult.add(message);
            } else {
                log.d("MailMessage found in DB, id = " + message.getId() + ", account = " + message.getAccountName());
                // The author is set only on the loaded object; nothing here writes it back to the
                // table.
                merged.setAuthor(message.getAuthor());
                toResult.add(merged);
            }
        }
        return new AsyncDbHandler.CommonResponse<>(new Result(hasMore, toResult));
    }

    private MailMessage findMessage(String id, String account) {
        @SuppressWarnings("unchecked") final Dao<MailMessage, String> dao = getTypedDao(MailMessage.class);
        MailMessage rawMessage;
        try {
            rawMessage = dao.queryBuilder().where().eq("_id", id).and().eq("account", account).queryForFirst();
        } catch (SQLException e) {
            // A query failure is logged and treated as not found, so the received copy is
            // returned.
            log.e("SQLException", e);
            rawMessage = null;
        }
        return rawMessage;
    }


    protected MergeSearchMails() {
        super(null, null, null);
    }
}
