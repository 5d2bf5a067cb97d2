/*
 * Finds which "from" addresses of the new filter parameters already appear as a "from" condition
 * in a stored filter of the same account. It can skip one filter by id, so a filter can be checked
 * against the rest. It loads the account's filters once and does all matching in memory. The
 * result is the list of addresses that clash, wrapped in a response.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

public class CheckFilterExisting extends DatabaseCommand<CheckFilterExisting.CheckFilterExistingParams, Filter, Integer> {

    public CheckFilterExisting(Context context, CheckFilterExistingParams pp) {
        super(context, Filter.class, pp);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // Runs on the executor registered as "DATABASE".
        return context.getExecutor("DATABASE");
    }

    @Override
    public CommonResponse<Filter, Integer> load(Dao<Filter, Integer> dao) throws SQLException {
        final List<String> existingFroms = new ArrayList<>();
        final List<Filter> results = dao.queryBuilder().where().eq("account", getParams().account).query();
        // Each address is tested against the filters in turn, and break stops at the first match.
        // A repeated address in getFroms is therefore still added once per occurrence. For
        // example, froms [a, b] with one stored filter whose from condition is a gives [a].
        for (String from : getParams().filterParameters.getFroms()) {
            for (Filter pf : results) {
                if (matchesFromAddress(from, pf)) {
                    existingFroms.add(from);
                    break;
                }
            }
        }
        // The cast to Object makes Java pick the constructor overload that takes a plain result
        // object, with the list as its payload.
        return new CommonResponse<>((Object) existingFroms);
    }

    private boolean matchesFromAddress(String from, Filter filter) {
        for (FilterCondition cf : filter.getFrom()) {
            // A match needs a from-type condition whose value equals the address exactly, which is
            // case-sensitive. A filter whose id equals excludedId is ignored, and a null
            // excludedId excludes nothing.
            if (cf.isFrom() && from.equals(cf.getValue()) && (getParams().excludedId == null || !getParams().excludedId.equals(filter.getId()))) {
                return true;
            }
        }
        return false;
    }

    public static class CheckFilterExistingParams {
        private final FilterParameters filterParameters;
        private final String account;
        @Nullable
        private final String excludedId;

        public CheckFilterExistingParams(String account, FilterParameters filterParameters, @Nullable String excludedId) {
            this.filterParameters = filterParameters;
            this.account = account;
            this.excludedId = excludedId;
        }
    }
}
