/*
 * Converts the per-account helper map to and from JSON text, and turns server HelperRecord lists
 * into the same per-account SparseArray form. The JSON nests three levels: account key, then
 * helper id as decimal text, then an object with state, time, show_count and close_count. For
 * example, account "a" with helper 63 shown twice becomes
 * {"a":{"63":{"state":false,"time":0,"show_count":2,"close_count":0}}}.
 */
package ru.pelraro.logic.helpers;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperStateJson {

    public static String toJson(Map<String, SparseArray<HelperState>> helperStates) throws JSONException {
        return mapToJsonObject(helperStates).toString();
    }

    private static JSONObject mapToJsonObject(Map<String, SparseArray<HelperState>> helperStates) throws JSONException {
        JSONObject result = new JSONObject();
        for (Map.Entry<String, SparseArray<HelperState>> states : helperStates.entrySet()) {
            result.put(states.getKey(), sparseArrayToJson(states.getValue()));
        }
        return result;
    }

    private static JSONObject sparseArrayToJson(SparseArray<HelperState> helperStates) throws JSONException {
        JSONObject result = new JSONObject();
        for (int i = 0; i < helperStates.size(); i++) {
            // JSON object keys must be strings, so the int helper id is written as decimal text
            // and parsed back in parseSparseArray.
            result.put(Integer.toString(helperStates.keyAt(i)), stateToJson(helperStates.valueAt(i)));
        }
        return result;
    }

    private static JSONObject stateToJson(HelperState state) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("state", state.getState());
        result.put("time", state.getTime());
        result.put("show_count", state.getShowCount());
        result.put("close_count", state.closeCount());
        return result;
    }

    public static Map<String, SparseArray<HelperState>> fromJson(String json) throws JSONException {
        // Throws JSONException if the text is not a JSON object.
        JSONObject root = new JSONObject(json);
        return parseMap(root);
    }

    private static Map<String, SparseArray<HelperState>> parseMap(JSONObject root) throws JSONException {
        Map<String, SparseArray<HelperState>> result = new HashMap<String, SparseArray<HelperState>>();
        Iterator<String> keys = root.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getJSONObject throws JSONException when a value is not an object, so one malformed
            // account fails the whole parse.
            result.put(key, parseSparseArray(root.getJSONObject(key)));
        }
        return result;
    }

    private static SparseArray<HelperState> parseSparseArray(JSONObject jsonArray) throws JSONException {
        SparseArray<HelperState> result = new SparseArray<HelperState>();
        Iterator<String> keys = jsonArray.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key that is not a number throws NumberFormatException, which is not a
            // JSONException.
            result.put(Integer.parseInt(key), parseState(jsonArray.getJSONObject(key)));
        }
        return result;
    }

    private static HelperState parseState(JSONObject json) throws JSONException {
        // All four fields are required; a missing or wrongly typed one raises JSONException.
        return new HelperState(json.getBoolean("state"), json.getLong("time"), json.getInt("show_count"),
                json.getInt("close_count"));
    }

    public static SparseArray<HelperState> listToSparseArray(List<HelperRecord> helperRecords) {
        SparseArray<HelperState> helpers = new SparseArray<HelperState>();
        for (HelperRecord r : helperRecords) {
            // SparseArray.put overwrites, so a later record with the same id replaces an earlier
            // one.
            helpers.put(r.getId(), toState(r));
        }
        return helpers;
    }

    public static HelperState toState(HelperRecord helperRecord) {
        // Copies the record's fields one to one, including its own time.
        return new HelperState(helperRecord.getState(), helperRecord.getTime(), helperRecord.getShowCount(),
                helperRecord.getCloseCount());
    }
}
