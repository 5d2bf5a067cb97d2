/*
 * Sends a message by first fetching send parameters from the server, whose completion queues the
 * attachment batch and then the send request, instead of the base attachment-only flow.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import ru.pelraro.logic.cmd.DelayResolver;
import ru.pelraro.logic.content.MailboxContext;

public class PlainSendMessageCmd extends ComplexSendMessageCmd {
    public PlainSendMessageCmd(Context context, MailboxContext mailboxContext, SendMailParameters parameters,
                               DelayResolver delayResolver) {
        super(context, mailboxContext, parameters, delayResolver);
    }

    @Override
    protected void runSendFlow() {
        startSendParamsRequest();
    }
}
