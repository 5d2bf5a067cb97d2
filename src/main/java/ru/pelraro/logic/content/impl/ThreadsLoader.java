/*
 * Entity manager for thread representations keyed by Long, holding the manager's context taken at
 * construction.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadsLoader")
class ThreadsLoader extends BaseEntityManager<MailThreadRepresentation, Long> {

	private final static Log LOG = Log.getLog(ThreadsLoader.class);
	private final Context context;

	ThreadsLoader(CommonDataManager manager) {
		super(manager);
		// The context is read once here, after the superclass has been given the same manager.
		context = manager.getContext();
	}
}
