/*
 * Selects the thread representations with nonzero changes for one account, leaving out five fixed
 * folder ids. Each result's mail_thread must be among the account's thread ids, and a raw EXISTS
 * test must hold for it. The EXISTS template is built once into a static string with table and
 * column names filled in; only the account placeholder is replaced on each call, with single
 * quotes doubled first.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

public class SelectChangedThreadsRepresentationsCommand extends
        DatabaseCommand<SelectChangedThreadsRepresentationsCommand.AccountParams, MailThreadRepresentation, Integer> {

    /**
     * Built once when the class loads; the {params_acc_id} placeholder is left for load to fill
     * in.
     */
    private static final String CHANGED_THREADS_CONDITION = buildExistsCondition();

    public SelectChangedThreadsRepresentationsCommand(Context context, AccountParams params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> load(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        // Combines the changes test, the folder exclusions, the IN subquery on the account's
        // threads and the EXISTS test, all joined with and.
        List<MailThreadRepresentation> representations = dao.queryBuilder().where().ne("changes", 0).and().
                ne("folder_id", 500001L).and().
                ne("folder_id", 950L).and().
                ne("folder_id", 500002L).and().
                ne("folder_id", 500009L).and().
                ne("folder_id", -1L).and().
                in("mail_thread", buildThreadIdsQuery()).and().
                raw(CHANGED_THREADS_CONDITION.replace("{params_acc_id}", getParams().accountId.replace("'", "''"))).query();
        return new AsyncDbHandler.CommonResponse<> (representations, representations.size(), null);
    }

    private QueryBuilder<MailThread, String> buildThreadIdsQuery() throws SQLException {
        Dao<MailThread, String> threadDao = getTypedDao(MailThread.class);
        QueryBuilder<MailThread, String> threadQuery = threadDao.queryBuilder();
        // Selects only the id column, because an IN subquery has to return a single column.
        threadQuery.selectColumns("id").where().eq("account", getParams().accountId);
        return threadQuery;
    }

    /**
     * Requires a group of this account's messages whose folder equals the representation's
     * folder_id, and requires that the thread row with db id equal to the representation's
     * mail_thread has a server _id equal to that group's mail_thread_id and belongs to the same
     * account.
     */
    private static String buildExistsCondition() {
        return ("exists (select *" +
                "     from (" +
                "      select {messages_thread_id}, {messages_folder_id}, count(*) as msg_count " +
                "      from {messages_table} " +
                "      where {messages_table}.{messages_acc_id} = '{params_acc_id}'" +
                "      group by {messages_thread_id}, {messages_folder_id}" +
                "    ) as s1" +
                "     where s1.msg_count > 0" +
                "     and s1.{messages_folder_id} = {reprs_table}.{reprs_folder_id}" +
                "     and exists (" +
                "      select {threads_bd_id} " +
                "      from {threads_table}" +
                "      where {threads_table}.{threads_bd_id} = {reprs_table}.{reprs_thread_id}" +
                "      and {threads_table}.{threads_server_id} = s1.{messages_thread_id}" +
                "      and {threads_table}.{threads_acc_id} = '{params_acc_id}'" +
                "    ))")
                .replace("{messages_table}", "mail_message")
                .replace("{messages_thread_id}", "mail_thread_id")
                .replace("{messages_folder_id}", "mFolder")
                .replace("{messages_acc_id}", "account")
                .replace("{threads_table}", "mail_thread")
                .replace("{threads_bd_id}", "id")
                .replace("{threads_server_id}", "_id")
                .replace("{threads_acc_id}", "account")
                .replace("{reprs_table}", "mail_thread_representation")
                .replace("{reprs_folder_id}", "folder_id")
                .replace("{reprs_thread_id}", "mail_thread");
    }

    /**
     * accountId must not be null, because both equals and hashCode call methods on it.
     */
    public static class AccountParams {
        private final String accountId;

        public AccountParams(String accountId) {
            this.accountId = accountId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            AccountParams that = (AccountParams) o;

            // Equality depends only on the account id, for example two AccountParams built from
            // "ab" are equal; the quote doubling in load is applied to the id only when the query
            // is built, so it plays no part in equality.
            return accountId.equals(that.accountId);

        }

        @Override
        public int hashCode() {
            return accountId.hashCode();
        }
    }
}
