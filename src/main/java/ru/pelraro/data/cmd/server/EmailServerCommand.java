/*
 * Reads the helper states of the account under TORNADO_MPOP authorization. The raw
 * GetServerRequest type leaves the result typed as Object, which here is a List of HelperRecord.
 * onPostExecuteRequest walks the body array and hands each item to parseRecord, and any malformed
 * JSON becomes a PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.helpers.HelperRecord;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads the states the server keeps for the account's helpers: GET api/v1/helpers, answered with
 * {"status": 200, "body": [{"id", "state", "time", "show_count", "close_count"}, ...]}; the result
 * is OK with the HelperRecords.
 */
@ParamNames(names = {"api", "v1", "helpers"})
@LogConfig(logLevel = Level.D, logTag = "EmailServerCommand")
public class EmailServerCommand extends GetServerRequest {

    public EmailServerCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // A reply without a body array throws JSONException here, so it fails instead of
            // giving an empty list; an empty array gives an empty list.
            JSONArray body = new JSONObject(response.getBodyAsString()).getJSONArray("body");
            List<HelperRecord> records = new ArrayList<>();
            for (int i = 0; i < body.length(); i++) {
                records.add(parseRecord(body.getJSONObject(i)));
            }
            return records;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    static HelperRecord parseRecord(JSONObject json) throws JSONException {
        // Only id is required and throws when missing; state defaults to false, and time and both
        // counts to 0. For example, {"id": 3} gives a record (3, false, 0, 0, 0).
        return new HelperRecord(json.getInt("id"), json.optBoolean("state"), json.optLong("time"),
                json.optInt("show_count"), json.optInt("close_count"));
    }
}
