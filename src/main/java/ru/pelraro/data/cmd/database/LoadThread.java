/*
 * Builds the query for one mail thread, matching the row whose _id is the value of the TaggedValue
 * params and whose account is its tag. isAllAccounts answers with a new empty MailThread made
 * through createEmptyThread.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.TaggedValue;

public class LoadThread extends LoadEntity {

    public LoadThread(Context context, TaggedValue<String> params) {
        super(context, MailThread.class, params);
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(@NonNull CommandContext context) {
        return context.getCodeExecutor("DATABASE");
    }

    @Override
    protected QueryBuilder buildQuery(Dao dao) throws SQLException {
        // The raw Dao is used as a String-keyed thread DAO, and both conditions must hold, so a
        // thread id stored under another account is not found.
        QueryBuilder<MailThread, String> q = dao.queryBuilder();
        q.where().eq("_id", ((TaggedValue<String>) getParams()).getValue())
                .and().eq("account", ((TaggedValue<String>) getParams()).getTag());
        return q;
    }

    @Override
    protected MailThread isAllAccounts() {
        return createEmptyThread();
    }

    /**
     * An overridable factory for the empty thread that isAllAccounts returns.
     */
    protected MailThread createEmptyThread() {
        return new MailThread();
    }
}
