/*
 * Sends a reply to an existing message, composed from given body text plus a reply body built from
 * the original. The constructor queues a content load for the message id. When that load is OK and
 * returns content, onExecuteCommand builds REPLY send parameters: the recipient comes from the
 * original's reply-to, the subject is normalized, and the body is HTML. It then queues the send
 * command created by the content source's transport. A failed load or null content queues nothing
 * further.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import com.my.mail.R;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.ui.fragments.mailbox.newmail.SmartReplyNewMailFragment;
import ru.pelraro.util.SubjectFormatter;

public class SendReplyCommand extends AuthorizedCommandImpl {

    private final String body;
    private final String messageId;

    public SendReplyCommand(Context context, MailboxContext mailboxContext, String messageId, String body) {
        // The authorized base uses the mailbox's login and server API, and the content load below
        // is given the login the base holds.
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.messageId = messageId;
        this.body = body;
        MailContentLoadCmd.MailContentParams mailContentParams = new MailContentLoadCmd.MailContentParams(messageId, getLogin());
        MailContentLoadCmd mailContentLoadCmd = new MailContentLoadCmd(context, mailboxContext, mailContentParams, RequestInitiator.MANUAL);
        addCommand(mailContentLoadCmd);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext contextForExecute) throws JSONException {
        T execute = super.onExecuteCommand(command, contextForExecute);
        if (command instanceof MailContentLoadCmd) {
            MailContentLoadCmd contentLoadCmd = (MailContentLoadCmd) command;
            if (contentLoadCmd.isResultOk()) {
                // This cast relies on isResultOk having confirmed an OK status just above.
                MailMessageContent content = ((CommandStatus.OK<MailMessageContent>) command.getResult()).getData();
                if (content != null) {
                    MailboxContext contentSource = contentLoadCmd.getContentSource();
                    // The login is taken from the content source the load reports, not from the
                    // constructor's mailbox context, and it serves both the generated reply body
                    // and the sender field.
                    String login = contentSource.getProfile().getLogin();
                    SendMessagePersistParamsImpl params = SendMessagePersistParamsImpl.createInstance();
                    params.setSendMessageType(SendMessageType.REPLY);
                    params.setSendMessageReason(SendMessageReason.NEW_MAIL);
                    params.setSendingModeMessageId(messageId);
                    // The user's text comes first, then the generated reply body. The plain string
                    // is wrapped as a Spannable and converted with Html.toHtml, so markup
                    // characters in it are escaped as text.
                    params.setMessageBodyHtml(Html.toHtml(new SpannableString(body + SmartReplyNewMailFragment.buildReplyBody(context, content, login))));
                    params.setTo(content.getReplyTo());
                    params.setLogin(login);
                    // The formatter is given the localized empty-subject string before the subject
                    // is normalized.
                    params.setSubject(new SubjectFormatter(content.getSubject())
                            .withEmptySubject(context.getString(R.string.mailbox_mailmessage_empty_subject)).normalize().build());
                    // The send command comes from the content source's own transport, with its
                    // context and the built parameters.
                    addCommand(contentSource.getTransport().createSendCommand(getContext(), contentSource, params, null));
                }
            }
        }
        return execute;
    }
}
