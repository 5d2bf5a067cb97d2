/*
 * Gives the same per-account folder listing as LoadFolders, but its buildQuery hook adds an
 * ascending ORDER BY on the column name given at construction, so the list comes back sorted by
 * that column.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.stmt.QueryBuilder;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class LoadFolderOrdered extends LoadFolders {

    /**
     * The column name is passed to orderBy unchanged as the sort key.
     */
    private final String orderColumn;

    public LoadFolderOrdered(Context context, String account, String orderColumn) {
        super(context, account);
        this.orderColumn = orderColumn;
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(@NonNull CommandContext context) {
        return context.getCodeExecutor("DATABASE");
    }

    @Override
    protected QueryBuilder<MailBoxFolder, Integer> buildQuery(QueryBuilder<MailBoxFolder, Integer> builder) {
        // Keeps whatever the parent hook applies and then appends the order; true means ascending.
        return super.buildQuery(builder).orderBy(orderColumn, true);
    }
}
