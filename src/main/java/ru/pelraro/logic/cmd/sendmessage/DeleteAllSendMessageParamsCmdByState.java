/*
 * Deletes every stored send-parameters row whose state column equals the given SendMessageState,
 * with its dependent attachment rows.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

public class DeleteAllSendMessageParamsCmdByState extends BaseDeleteAllSendMessageParamsCmd<SendMessageState> {
    public DeleteAllSendMessageParamsCmdByState(Context context, SendMessageState state) {
        super(context, state);
    }

    @Override
    protected String getFilterColumn() {
        return "state";
    }
}
