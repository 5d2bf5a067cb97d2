/*
 * Adds nothing to CloudInfoCommand: the constructor passes context and params straight through, so
 * all behaviour is the parent's.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * The cloud state request under the name the data manager uses; the request is CloudInfoCommand's.
 */
public class GetCloudInfoCommand extends CloudInfoCommand {

    public GetCloudInfoCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }
}
