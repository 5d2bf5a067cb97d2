/*
 * Send command for forwarded messages. When the send parameters carry regular or inline
 * attachments, it goes straight to the send-params request; otherwise it follows the inherited
 * flow. Its database step is SetForwardFlag, given a TaggedValue that holds the sending-mode
 * message id tagged with the account login. SetForwardFlag names the is_forwarded and is_forward
 * columns for the flag.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.DelayResolver;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.TaggedValue;

public class ForwardSendMessageCmd extends DatabaseSendMessageCmd {

    public ForwardSendMessageCmd(Context context, MailboxContext mailboxContext, SendMailParameters parameters, DelayResolver delayResolver) {
        super(context, mailboxContext, parameters, delayResolver);
    }

    @Override
    DatabaseCommand<TaggedValue<String>, MailMessage, String> createDatabaseCmd(SendMailParameters preparedParams) {
        TaggedValue<String> taggedValue = buildForwardRequest(preparedParams);
        return new SetForwardFlag(context, taggedValue);
    }

    @NonNull
    private TaggedValue<String> buildForwardRequest(SendMailParameters parameters) {
        return new TaggedValue<>(parameters.getSendingModeMessageId(), getLogin());
    }

    @Override
    protected void runSendFlow() {
        if (parameters.getAttachmentsEditor().hasAttachments() || parameters.hasInlineAttaches()) {
            log.d("Message is going to be sent with FORWARD with attaches");
            startSendParamsRequest();
        } else {
            super.runSendFlow();
        }
    }

    /**
     * Supplies the message flag column and the thread flag column to the inherited local update.
     */
    public static class SetForwardFlag extends UpdateMailMessageLocal {

        public SetForwardFlag(Context context, TaggedValue<String> taggedForwardValue) {
            super(context, taggedForwardValue);
        }

        @Override
        String getFlagColumn() {
            return "is_forwarded";
        }

        @Override
        String getThreadFlagColumn() {
            return "is_forward";
        }

    }


}
