/*
 * Sends the batch smart status request for threads; everything except the request path comes from
 * BatchSmartStatusCommand, with the list item type fixed to Object.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.ParamNames;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * The batch smart status request whose list items are threads: POST api/v1/threads/status/smart, with the same
 * folders param and reply shape as BatchSmartStatusCommand.
 */
@ParamNames(names = {"api", "v1", "threads", "status", "smart"})
@LogConfig(logLevel = Level.D, logTag = "BatchSmartStatusThreads")
public class BatchSmartStatusThreadsCommand extends BatchSmartStatusCommand<Object> {

    // Params pass through unchanged, and the path comes only from the class annotation.
    public BatchSmartStatusThreadsCommand(Context context, Params params) {
        super(context, params);
    }
}
