/*
 * Deletes every stored send-parameters row whose account column equals the given login, with its
 * dependent attachment rows.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

public class DeleteAllSendMessageParamsCmdByLogin extends BaseDeleteAllSendMessageParamsCmd<String> {
    public DeleteAllSendMessageParamsCmdByLogin(Context context, String login) {
        super(context, login);
    }

    @Override
    protected String getFilterColumn() {
        return "account";
    }
}
