/*
 * Builds an AdsStatistic from a JSON object. Both "url" and "type" are required, so getString
 * throws JSONException when either is missing; ActionType.from maps the type string.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AdsStatistic;

public class AdsStatisticParser extends JsonParser {

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return parseStatistic(object);
	}

	public AdsStatistic parseStatistic(JSONObject object) throws JSONException {
		AdsStatistic result = new AdsStatistic();

		String url = object.getString("url");

		result.setActionType(AdsStatistic.ActionType.from(object.getString("type")));
		result.setUrl(url);

		return result;
	}
}
