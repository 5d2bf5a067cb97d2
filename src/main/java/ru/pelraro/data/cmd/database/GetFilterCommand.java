/*
 * Loads at most one mail filter, picked by account and id. The tag of the TaggedValue is matched
 * against "account" and its value against "_id". The result reports the filter with a count of 1,
 * or null with 0 when no row matches.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.TaggedValue;

public class GetFilterCommand extends DatabaseCommand<TaggedValue<String>, Filter, Integer> {

    public GetFilterCommand(Context context, TaggedValue<String> filterParams) {
        super(context, Filter.class, filterParams);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<Filter, Integer> load(Dao<Filter, Integer> dao) throws SQLException {
        QueryBuilder<Filter, Integer> builder = dao.queryBuilder();

        // Both conditions must hold, so the id of a filter that belongs to another account finds
        // nothing.
        builder.where()
                .eq("account", getParams().getTag()).and()
                .eq("_id", getParams().getValue());

        // queryForFirst returns null when no row matches; that case takes the zero-count branch
        // below.
        Filter filter = builder.queryForFirst();
        if (filter != null) {
            return new AsyncDbHandler.CommonResponse<>(filter, 1);
        }
        return new AsyncDbHandler.CommonResponse<>(null, 0);
    }
}
