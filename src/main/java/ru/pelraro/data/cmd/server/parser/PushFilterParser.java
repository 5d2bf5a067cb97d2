/*
 * Builds PushFilterEntity objects from JSON with a required long "id" and string "name". Each one
 * is stamped with the filter type given at construction, and null is passed as the third argument.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;

public class PushFilterParser extends JsonParser {

	private final PushFilter.Type type;

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return parseEntity(object);
	}

	public PushFilterParser(PushFilter.Type type) {
		this.type = type;
	}

	public PushFilterEntity parseEntity(JSONObject object) throws JSONException {
		return new PushFilterEntity(object.getLong("id"), type, null, object.getString("name"));
	}

}
