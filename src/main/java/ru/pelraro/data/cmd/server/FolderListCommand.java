/*
 * Fetches the filter list under TORNADO_MPOP authorization and turns each JSON item into a Filter
 * owned by the request's login. Each filter gets one FilterCondition per sender address and the
 * item's position as its order index. Any JSON error, including a missing body array or a missing
 * id, ends as a PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads the account's mail filters: GET api/v1/filters, answered with {"status": 200, "body":
 * [{"id", "folder" (the folder letters move to), "read", "enabled", "from": [sender addresses]},
 * ...]} in the user's order. The result is the list of Filter rows (one "from" condition per
 * address), not yet stored.
 */
@ParamNames(names = {"api", "v1", "filters"})
@LogConfig(logLevel = Level.D, logTag = "FolderListCommand")
public class FolderListCommand extends GetServerRequest<ServerCommandEmailParams, List<Filter>> {

    public FolderListCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected List<Filter> onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            JSONArray body = new JSONObject(response.getBodyAsString()).getJSONArray("body");
            String login = getParams().getLogin();
            // Sized to the reply so the list never needs to grow.
            List<Filter> filters = new ArrayList<>(body.length());
            for (int i = 0; i < body.length(); i++) {
                JSONObject item = body.getJSONObject(i);
                // Defaults: a missing folder gives 0, a missing read gives false and a missing
                // enabled gives true; the fourth argument is always null here.
                Filter filter = new Filter(login, item.getString("id"), item.optLong("folder"), null,
                        item.optBoolean("read"), item.optBoolean("enabled", true));
                List<FilterCondition> conditions = new ArrayList<>();
                JSONArray froms = item.optJSONArray("from");
                // A missing from array leaves the filter with an empty condition list; each
                // condition points back to its filter.
                for (int j = 0; froms != null && j < froms.length(); j++) {
                    conditions.add(new FilterCondition("from", froms.getString(j), filter));
                }
                filter.setConditions(conditions);
                // The index is the item's place in the reply, e.g. the third item gets 2, which
                // keeps the server's order.
                filter.setOrderIndex(i);
                filters.add(filter);
            }
            return filters;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
