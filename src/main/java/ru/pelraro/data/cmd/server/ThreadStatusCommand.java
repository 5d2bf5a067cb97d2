/*
 * Reuses MessagesStatusCommand's request and parsing for a folder's threads; only the path, set by
 * the annotation, and the key of the list items differ.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.ParamNames;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads one page of a folder's threads: GET api/v1/threads/status with folder, offset and limit
 * of the load's params. The body is as for MessagesStatusCommand, with the list items
 * under "threads".
 */
@ParamNames(names = {"api", "v1", "threads", "status"})
@LogConfig(logLevel = Level.D, logTag = "ThreadStatusCommand")
public class ThreadStatusCommand extends MessagesStatusCommand {

    public ThreadStatusCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected String getItemsKey() {
        // The parent reads its list items from the body under this key.
        return "threads";
    }
}
