/*
 * Subclasses supply parse for one object and may narrow canParse. parseList then walks an array by
 * index, skips entries that are not objects or that canParse rejects, and casts each result to the
 * caller's element type.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the parsers that turn one JSON object of a server reply into an entity. parseList
 * parses every object of an array that canParse accepts, in order.
 */
public abstract class JsonParser {

    public abstract Object parse(JSONObject object) throws JSONException;

    /**
     * Whether the object is of the kind this parser reads; all objects are, unless a subclass says
     * otherwise.
     */
    protected boolean canParse(JSONObject object) {
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> parseList(JSONArray array) throws JSONException {
        // Sized to the array length as an upper bound; skipped entries leave the list shorter.
        List<T> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null && canParse(object)) {
                // The cast is unchecked, so a wrong T shows up only when the caller reads an
                // element.
                result.add((T) parse(object));
            }
        }
        return result;
    }
}
