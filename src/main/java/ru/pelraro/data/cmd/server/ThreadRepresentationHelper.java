/*
 * Sends the GET under Tornado MPOP authorization with base params, then parses the reply's body
 * object. The social list and then the services list each go through a PushFilterParser of their
 * type. The entities are appended to one list, with social items first.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.server.parser.PushFilterParser;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads the push filter items the server offers (the account's social networks and coupon
 * services): GET api/v1/push/filters, answered with {"status": 200, "body": {"social": [{"id",
 * "name"}, ...], "services": [...]}}; either list may be missing. The result is the items, each
 * with its type.
 */
@ParamNames(names = {"api", "v1", "push", "filters"})
@LogConfig(logLevel = Level.D, logTag = "PushFiltersRequest")
public class ThreadRepresentationHelper extends GetServerRequest<BaseParams, List<PushFilterEntity>> {

    public ThreadRepresentationHelper(Context context, BaseParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected List<PushFilterEntity> onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // getJSONObject throws when body is missing; the two lists inside it are optional.
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            List<PushFilterEntity> filters = new ArrayList<>();
            addAll(filters, body.optJSONArray("social"), PushFilter.Type.SOCIAL);
            addAll(filters, body.optJSONArray("services"), PushFilter.Type.SERVICE);
            return filters;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    // A null array adds nothing, because the loop condition checks it before every read.
    private static void addAll(List<PushFilterEntity> filters, JSONArray items, PushFilter.Type type) throws JSONException {
        PushFilterParser parser = new PushFilterParser(type);
        for (int i = 0; items != null && i < items.length(); i++) {
            // Each item must be a JSON object. Any other entry throws, and the whole reply then
            // fails as a PostExecuteException.
            filters.add(parser.parseEntity(items.getJSONObject(i)));
        }
    }
}
