/*
 * Runs one query on the message table for the login's letters that match either id list, reading
 * only the from_full column. The non-empty sender strings are gathered into an insertion-ordered
 * set. When both lists are empty, no query is made and the set stays empty. The set is passed as a
 * plain value, not as a list, so callers read it from the response's obj.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailMessage;

/**
 * Collects the senders (as stored, name and address) of the given letters of an account and of the
 * letters of the given threads, each once; the response's obj is the set.
 */
public class GetUniqueSendersByIdsDbCmd extends DatabaseCommand<GetUniqueSendersByIdsDbCmd.Params, MailMessage, Integer> {

    public GetUniqueSendersByIdsDbCmd(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        Set<String> senders = new LinkedHashSet<>();
        List<String> messageIds = getParams().getMessageIds();
        List<String> threadIds = getParams().getThreadIds();
        // With nothing to look up, the query is skipped and the empty set is returned.
        if (!messageIds.isEmpty() || !threadIds.isEmpty()) {
            Where<MailMessage, Integer> where = dao.queryBuilder().selectColumns("from_full").where()
                    .eq(MailMessage.COL_NAME_ACCOUNT, getParams().getLogin());
            // With one list given, its single IN is ANDed onto the account test. With both given,
            // ORMLite's clause stack is used: or(2) joins the two IN clauses, then and(2) joins
            // that with the account test, giving account = ? AND (_id IN … OR mail_thread_id IN
            // …).
            if (messageIds.isEmpty()) {
                where.and().in("mail_thread_id", threadIds);
            } else if (threadIds.isEmpty()) {
                where.and().in("_id", messageIds);
            } else {
                where.in("_id", messageIds).in("mail_thread_id", threadIds).or(2).and(2);
            }
            for (MailMessage message : where.query()) {
                // Null or empty senders are skipped; a repeated sender collapses in the set and
                // keeps the position where it first appeared.
                if (message.getFrom() != null && !message.getFrom().isEmpty()) {
                    senders.add(message.getFrom());
                }
            }
        }
        // The Object cast sends the set through the plain-value constructor.
        return new AsyncDbHandler.CommonResponse<>((Object) senders);
    }

    public static class Params {
        private final String login;
        private final long accountId;
        private final List<String> messageIds;
        private final List<String> threadIds;

        public Params(String login, long accountId, List<String> messageIds, List<String> threadIds) {
            this.login = login;
            this.accountId = accountId;
            // Both lists are copied and a null list becomes empty, so load never sees null and
            // later changes to the caller's lists do not reach the command.
            this.messageIds = messageIds == null ? new ArrayList<String>() : new ArrayList<>(messageIds);
            this.threadIds = threadIds == null ? new ArrayList<String>() : new ArrayList<>(threadIds);
        }

        public String getLogin() {
            return login;
        }

        public long getAccountId() {
            return accountId;
        }

        public List<String> getMessageIds() {
            return messageIds;
        }

        public List<String> getThreadIds() {
            return threadIds;
        }
    }

    /**
     * The same params under the name some callers use.
     */
    public static class SendersParams extends Params {
        public SendersParams(String login, long accountId, List<String> messageIds, List<String> threadIds) {
            super(login, accountId, messageIds, threadIds);
        }
    }
}
