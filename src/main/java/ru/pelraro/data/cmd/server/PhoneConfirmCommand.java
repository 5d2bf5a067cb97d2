/*
 * Reuses DeleteAccountConfirmCommand's request, params and reply parsing unchanged. Only the path
 * and the log tag differ, so its Params and result are those of the deletion confirmation.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.ParamNames;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Confirms the account's phone with the code sent to it: POST api/v1/user/mobile/phone/confirm
 * with reg_token and code, answered like the deletion confirmation ({"body": {"token", "phone"}}):
 * for the current phone the token allows the change, for a new phone the phone is the account's now.
 */
@ParamNames(names = {"api", "v1", "user", "mobile", "phone", "confirm"})
@LogConfig(logLevel = Level.D, logTag = "PhoneConfirmCommand")
public class PhoneConfirmCommand extends DeleteAccountConfirmCommand {

    public PhoneConfirmCommand(Context context, Params params) {
        super(context, params);
    }
}
