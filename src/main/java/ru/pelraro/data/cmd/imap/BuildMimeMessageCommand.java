/*
 * Assembles an outgoing message from SendMailParameters with MimeMessageBuilder on the computation
 * executor. It returns the message inside an OK status, wrapped in SizeCountingMessage, or an
 * ERROR status when building fails. The IMAP credentials supply both the fallback sender and the
 * SMTP session the builder needs.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Calendar;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import ru.pelraro.logic.cmd.sendmessage.SendMailParameters;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Builds the outgoing MIME message for SMTP but does not transmit it; the caller receives the
 * built message wrapped in a status.
 */
class BuildMimeMessageCommand extends Command<SendMailParameters, CommandStatus<? extends MimeMessage>> {
    /**
     * Source of the fallback From address and of the SMTP session settings.
     */
    private final ImapCredentials credentials;
    /**
     * Android context handed to the builder; it is separate from the CommandContext that onExecute
     * receives.
     */
    private final Context context;

    public BuildMimeMessageCommand(ImapCredentials credentials, SendMailParameters params, Context context) {
        super(params);
        this.credentials = credentials;
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // MIME assembly is CPU work, so it runs on the computation executor rather than a network
        // one.
        return context.getExecutor("COMPUTATION");
    }

    @Override
    protected CommandStatus<? extends MimeMessage> onExecute(CommandContext context) {
        return sendMessage(context);
    }

    protected CommandStatus<? extends MimeMessage> sendMessage(CommandContext cmdContext) {
        try {
            MimeMessageBuilder builder = new MimeMessageBuilder()
                    .setSubject(getParams().getSubject())
                    .setDate(Calendar.getInstance().getTime())
                    .setFrom(getParams().getFrom() != null ? getParams().getFrom() : credentials.getLogin())
                    .addRecipients(MimeMessageBuilder.RecipientType.TO, getParams().getTo())
                    .addRecipients(MimeMessageBuilder.RecipientType.CC, getParams().getCc())
                    .addRecipients(MimeMessageBuilder.RecipientType.BCC, getParams().getBcc())
                    .setAttachments(getParams().getAttachmentsEditor().getAttachments());
            // Only when both bodies are empty is an empty body set; otherwise both are passed, and
            // either may still be empty.
            if (TextUtils.isEmpty(getParams().getMessageBodyHtml())
                    && TextUtils.isEmpty(getParams().getMessageBodyPlain())) {
                builder.setEmptyBody();
            } else {
                builder.setHtmlBody(getParams().getMessageBodyHtml())
                        .setPlainBody(getParams().getMessageBodyPlain());
            }
            // The SMTP session is needed by the builder to create the message; no connection is
            // made here.
            MimeMessage message = builder.build(SessionFactory.SMTP.create(credentials), context);
            // The built message is wrapped in SizeCountingMessage before it is returned.
            return new CommandStatus.OK<>(new SizeCountingMessage(message));
        } catch (MessagingException | IOException e) {
            e.printStackTrace();
            return new CommandStatus.ERROR<>();
        }
    }
}
