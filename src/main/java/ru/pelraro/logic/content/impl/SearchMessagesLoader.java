/*
 * Entity manager for MailMessage entities keyed by MailboxSearch, holding the manager's context
 * taken at construction.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SearchLoader")
class SearchMessagesLoader extends BaseEntityManager<MailMessage, MailboxSearch> {

	private final static Log LOG = Log.getLog(SearchMessagesLoader.class);
	private final Context context;

	SearchMessagesLoader(CommonDataManager manager) {
		super(manager);
		// The context is read once here, after the superclass has been given the same manager.
		context = manager.getContext();
	}
}
