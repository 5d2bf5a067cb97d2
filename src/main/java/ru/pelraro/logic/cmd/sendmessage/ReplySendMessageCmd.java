/*
 * Sends a reply through the database-backed send command and marks the replied-to message locally.
 * The database step is a SetReplyFlag fed with a TaggedValue of the sending-mode message id and
 * the account login. The attachments batch takes its removed ids from the parameters' attachment
 * editor. When the parameters report inline attachments, dispatchAttachments alone replaces the
 * inherited send flow.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.DelayResolver;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.network.TaggedValue;

public class ReplySendMessageCmd extends DatabaseSendMessageCmd {

    public ReplySendMessageCmd(Context context, MailboxContext mailboxContext, SendMailParameters params, DelayResolver delayResolver) {
        super(context, mailboxContext, params, delayResolver);
    }

    @Override
    DatabaseCommand<TaggedValue<String>, MailMessage, String> createDatabaseCmd(SendMailParameters parameters) {
        // Pairs the id of the message being answered with the login of the sending account.
        TaggedValue<String> request = buildMessageIdRequest(parameters);
        return new SetReplyFlag(context, request);
    }

    @NonNull
    private TaggedValue<String> buildMessageIdRequest(SendMailParameters parameters) {
        return new TaggedValue<>(parameters.getSendingModeMessageId(), getLogin());
    }

    @Override
    protected Command createAttachmentsBatch() {
        return new AttachmentsBatchCmd(context, getMailboxContext()) {
            @Override
            protected List<String> getRemovedAttachmentIds() {
                return parameters.getAttachmentsEditor().getRemovedAttachmentIds();
            }
        };
    }

    @Override
    protected void runSendFlow() {
        if (parameters.hasInlineAttaches()) {
            dispatchAttachments();
        } else {
            super.runSendFlow();
        }
    }

    /**
     * Supplies the message column is_replied and the thread column is_reply to the base
     * local-update command.
     */
    public static class SetReplyFlag extends UpdateMailMessageLocal {

        public SetReplyFlag(Context context, TaggedValue<String> request) {
            super(context, request);
        }

        @Override
        String getFlagColumn() {
            return "is_replied";
        }

        @Override
        String getThreadFlagColumn() {
            return "is_reply";
        }
    }
}
