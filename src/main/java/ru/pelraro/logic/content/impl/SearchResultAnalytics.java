/*
 * Sends one "Search_Result" analytics event describing a search: whether it had results plus its
 * tab, unread, attachment, date, folder and category values from inherited getters. getSearch
 * returns the search given to the constructor for the base class.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.MailboxSearch;

public class SearchResultAnalytics extends SearchAnalyticBase {

	private final MailboxSearch search;

	public SearchResultAnalytics(MailboxSearch search) {
		this.search = search;
	}

	@Analytics
	public void sendSearchResult(Context context) {
		// A LinkedHashMap keeps the keys in insertion order in the logged event; null values
		// appear as the text "null".
		Map<String, String> dataMap = new LinkedHashMap<String, String>();
		dataMap.put("result", String.valueOf(hasResult()));
		dataMap.put("tab", String.valueOf(getTab()));
		dataMap.put("unread", String.valueOf(getUnread()));
		dataMap.put("attach", String.valueOf(getAttach()));
		dataMap.put("date", String.valueOf(getDate()));
		dataMap.put("folder", String.valueOf(getFolder()));
		dataMap.put("category", String.valueOf(getCategory()));

		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context).logEvent("Search_Result", dataMap);
		}
	}

	@Override
	protected MailboxSearch getSearch() {
		return search;
	}
}
