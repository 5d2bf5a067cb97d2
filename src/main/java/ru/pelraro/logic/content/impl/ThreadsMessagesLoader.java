/*
 * Entity manager for MailMessage entities keyed by String, holding the manager's context taken at
 * construction.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadsMessagesLoader")
class ThreadsMessagesLoader extends BaseEntityManager<MailMessage, String> {

	private static final Log LOG = Log.getLog(ThreadsMessagesLoader.class);
	private final Context context;

	ThreadsMessagesLoader(CommonDataManager manager) {
		super(manager);
		// The context is read once here, after the superclass has been given the same manager.
		context = manager.getContext();
	}
}
