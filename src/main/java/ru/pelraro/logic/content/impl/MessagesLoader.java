/*
 * Entity manager for MailMessage objects keyed by Long. It builds on BaseEntityManager and keeps
 * the context it takes from its data manager at construction.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MessagesLoader")
class MessagesLoader extends BaseEntityManager<MailMessage, Long> {
    private final static Log LOG = Log.getLog(MessagesLoader.class);
    private Context context;

    MessagesLoader(CommonDataManager dataManager) {
        super(dataManager);
        context = dataManager.getContext();
    }

}
