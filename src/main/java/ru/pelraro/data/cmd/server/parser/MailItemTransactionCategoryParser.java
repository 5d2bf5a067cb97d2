/*
 * Maps category names from JSON to MailItemTransactionCategory constants. It uses a lookup table
 * keyed by each constant's toString(), which is filled once in the constructor.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailItemTransactionCategory;

public class MailItemTransactionCategoryParser extends JsonParser {

	private final Map<String, MailItemTransactionCategory> categoryByName = new HashMap<>();

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return parseCategory(object);
	}

	public MailItemTransactionCategoryParser() {
		initCategories();
	}

	private void initCategories() {
		for (MailItemTransactionCategory category : MailItemTransactionCategory.values()) {
			categoryByName.put(category.toString(), category);
		}
	}

	/**
	 * A missing key gives NO_CATEGORIES. A name that is not in the table gives null, because the
	 * name is looked up exactly as sent.
	 */
	public MailItemTransactionCategory parseCategory(JSONObject json) throws JSONException {
		if (json.has("transaction_category")) {
			final String categoryName = json.getString("transaction_category");
			return categoryByName.get(categoryName);
		}
		return MailItemTransactionCategory.NO_CATEGORIES;
	}

	@Override
	public List<MailItemTransactionCategory> parseList(JSONArray json) throws JSONException {
		List<MailItemTransactionCategory> result = new ArrayList<>();
		for (int i = 0; i < json.length(); i++) {
			// Each name is lower-cased with Locale.US before lookup, and unknown names are
			// skipped, so the result can be shorter than the array.
			final String lowerCaseCategory = json.getString(i).toLowerCase(Locale.US);
			final MailItemTransactionCategory category = categoryByName.get(lowerCaseCategory);
			if (category != null) {
				result.add(category);
			}
		}
		return result;
	}
}
