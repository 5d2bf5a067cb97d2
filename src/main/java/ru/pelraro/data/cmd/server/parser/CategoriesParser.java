/*
 * Builds a TransactionCategoryFilter from the raw categories JSON carried by a message's content.
 * parseCategories is the entry point. It swallows every JSONException, so malformed JSON gives the
 * same empty filter as absent meta. Parsing of the array's items is handed to one
 * MailItemTransactionCategoryParser held in a static field.
 */
package ru.pelraro.data.cmd.server.parser;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.TransactionCategoryFilter;

public class CategoriesParser {
    private static final MailItemTransactionCategoryParser categoryParser = new MailItemTransactionCategoryParser();

    public static TransactionCategoryFilter parseCategories(MailMessageContent content) {
        //! Наличие категорий в сообщении не гарантируется
        try {
            return resolveCategories(content);
        } catch (JSONException ignore) {
            return emptyCategories();
        }
    }

    @NonNull
    public static TransactionCategoryFilter emptyCategories() {
        return new TransactionCategoryFilter(Collections.emptyList());
    }

    private static TransactionCategoryFilter resolveCategories(MailMessageContent item) throws JSONException {
        // TextUtils.isEmpty is true for both null and "", so either gives an empty filter without
        // parsing.
        if (TextUtils.isEmpty(item.getRawCategoriesMeta())) {
            return emptyCategories();
        }
        return parseCategoriesJson(item.getRawCategoriesMeta());
    }

    @NonNull
    private static TransactionCategoryFilter parseCategoriesJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        // getJSONArray throws when "categories" is missing or is not an array, and parseCategories
        // turns that into an empty filter.
        JSONArray array = json.getJSONArray("categories");
        return new TransactionCategoryFilter(categoryParser.parseList(array));
    }
}
