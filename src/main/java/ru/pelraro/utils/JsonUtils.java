/*
 * Every typed getter goes through one of the two has checks, so a null container, an absent key,
 * an index past the end and a JSON null all return the caller's default without reading; only a
 * present value reaches the org.json opt call. The name-variant methods just forward to the get
 * overloads. toJson and fromJson turn a string collection into array text and back.
 */
package ru.pelraro.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads values from server JSON with a default for a missing container, key or null value, and
 * stores string lists as JSON arrays.
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /**
     * isNull also catches JSONObject.NULL, which has() alone would report as present, e.g.
     * {"a":null} gives false for "a".
     */
    private static boolean has(JSONObject object, String key) {
        return object != null && object.has(key) && !object.isNull(key);
    }

    private static boolean has(JSONArray array, int index) {
        // An index at or past the end is rejected before the array is read.
        return array != null && index < array.length() && !array.isNull(index);
    }

    public static String get(JSONObject object, String key, String defaultValue) {
        // A present non-string value is turned into its text, e.g. 5 gives "5".
        return has(object, key) ? object.optString(key, defaultValue) : defaultValue;
    }

    public static long get(JSONObject object, String key, long defaultValue) {
        // A present value that cannot be read as a number still gives the default through optLong.
        return has(object, key) ? object.optLong(key, defaultValue) : defaultValue;
    }

    public static int get(JSONObject object, String key, int defaultValue) {
        return has(object, key) ? object.optInt(key, defaultValue) : defaultValue;
    }

    public static String get(JSONArray array, int index, String defaultValue) {
        return has(array, index) ? array.optString(index, defaultValue) : defaultValue;
    }

    public static long get(JSONArray array, int index, long defaultValue) {
        return has(array, index) ? array.optLong(index, defaultValue) : defaultValue;
    }

    public static int get(JSONArray array, int index, int defaultValue) {
        return has(array, index) ? array.optInt(index, defaultValue) : defaultValue;
    }

    public static String getString(JSONObject object, String key, String defaultValue) {
        return get(object, key, defaultValue);
    }

    public static String optString(JSONObject object, String key, String defaultValue) {
        return get(object, key, defaultValue);
    }

    public static long getLong(JSONObject object, String key, long defaultValue) {
        return get(object, key, defaultValue);
    }

    public static int getInt(JSONObject object, String key, int defaultValue) {
        return get(object, key, defaultValue);
    }

    /**
     * The array under the key, or null if there is none.
     */
    public static JSONArray optJsonArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }

    /**
     * The strings as a JSON array text, e.g. ["a","b"].
     */
    public static String toJson(Collection<String> values) {
        return new JSONArray(values).toString();
    }

    public static String toJsonArray(Collection<String> values) {
        return toJson(values);
    }

    /**
     * The strings of a JSON array text; an empty list for null or text that is not an array.
     */
    public static List<String> fromJson(String json) {
        List<String> result = new ArrayList<>();
        if (json == null || json.isEmpty()) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Non-string elements are kept as their text, e.g. [1,"b"] gives "1" and "b".
                result.add(array.optString(i));
            }
        } catch (JSONException e) {
            // Text that is valid JSON but not an array, e.g. {"a":1}, also ends here.
            return new ArrayList<>();
        }
        return result;
    }
}
