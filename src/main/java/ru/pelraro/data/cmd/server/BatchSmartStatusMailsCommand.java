/*
 * Reuses all of BatchSmartStatusCommand's request building and reply parsing unchanged. It differs
 * only in the path named by ParamNames and in its log tag, with Object filling the parent's type
 * parameter.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.ParamNames;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * The batch smart status request whose list items are plain messages, no threads: POST api/v1/messages/status/smart/mails, with the same
 * folders param and reply shape as BatchSmartStatusCommand.
 */
@ParamNames(names = {"api", "v1", "messages", "status", "smart", "mails"})
@LogConfig(logLevel = Level.D, logTag = "BatchSmartStatusMails")
public class BatchSmartStatusMailsCommand extends BatchSmartStatusCommand<Object> {

    public BatchSmartStatusMailsCommand(Context context, Params params) {
        super(context, params);
    }
}
