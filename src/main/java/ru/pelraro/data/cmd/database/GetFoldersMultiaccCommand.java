/*
 * Lists mail folders across all accounts, except five fixed folder ids, sorted by "index"
 * ascending. The command takes no parameters and runs on the "DATABASE" executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class GetFoldersMultiaccCommand extends DatabaseCommand<Void, MailBoxFolder, Integer> {

    public GetFoldersMultiaccCommand(Context context) {
        super(context, MailBoxFolder.class, null);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> load(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        QueryBuilder<MailBoxFolder, Integer> builder = dao.queryBuilder();
        Where<MailBoxFolder, Integer> where = builder.where();
        // The five inequalities are joined by AND, so a folder is left out when its "_id" equals
        // any one of the listed values.
        try {
            where.and(where.ne("_id", 500001L),
                    where.ne("_id", 500000L),
                    where.ne("_id", 950L),
                    where.ne("_id", 500002L),
                    where.ne("_id", 500009L));
        } catch (SQLException e) {
            // A failure while building the condition is printed and swallowed; the method still
            // goes on to order and run the query.
            e.printStackTrace();
        }
        // true means ascending, so the lowest "index" comes first.
        builder.orderBy("index", true);
        return new AsyncDbHandler.CommonResponse<>(builder.query());
    }
}
