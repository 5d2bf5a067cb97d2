/*
 * Adds no behavior of its own: it passes params to DeleteAccountConfirmCommand and inherits that
 * class's path and parsing.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

/**
 * The deletion confirmation under the name the data manager uses; the request is
 * DeleteAccountConfirmCommand's.
 */
public class ConfirmDeleteAccountCommand extends DeleteAccountConfirmCommand {

    public ConfirmDeleteAccountCommand(Context context, Params params) {
        super(context, params);
    }
}
