/*
 * Reuses DeleteAccountCommand's params, authorization and reply parsing, and changes only the
 * request path through its own annotation.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.ParamNames;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Checks whether the account may be deleted and how: POST api/v1/user/remove/check, answered as a
 * deletion request.
 */
@ParamNames(names = {"api", "v1", "user", "remove", "check"})
@LogConfig(logLevel = Level.D, logTag = "DeleteAccountCheckCommand")
public class DeleteAccountCheckCommand extends DeleteAccountCommand {

    // Params are the plain account params of DeleteAccountCommand.
    public DeleteAccountCheckCommand(Context context, Params params) {
        super(context, params);
    }
}
