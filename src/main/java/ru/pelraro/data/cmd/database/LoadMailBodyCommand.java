/*
 * Loads a message's HTML body and its formatted form as a chain of queued subcommands. When the
 * given content has no HTML, the body is first selected from the database; when that result
 * carries HTML, the loaded content replaces the given one and a formatting command is queued. When
 * HTML is already there, formatting is queued straight away. The formatter's output is stored on
 * the current content, which then becomes the OK result. If the selected body has no HTML, no
 * formatter is queued and this command never sets a result.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.text.TextUtils;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class LoadMailBodyCommand extends MailboxCommand {
    private final Context context;
    private MailMessageContent content;

    public LoadMailBodyCommand(Context context, MailMessageContent content, String mailboxAccount) {
        this.context = context;
        this.content = content;

        if (TextUtils.isEmpty(content.getBodyHTML())) {
            SelectMailContent.Params params = new SelectMailContent.Params(
                    content.getId(),
                    mailboxAccount,
                    SelectMailContent.ContentType.HTML
            );
            addCommand(new SelectMailContent(context, params));
        } else {
            addCommand(new FormatAndUpdateMailMessageBodyColumnCommand(context, content));
        }
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(cmd, context);

        // onExecuteCommand runs after each subcommand, so this is where the next step is queued
        // from the previous one's result.
        if (cmd instanceof SelectMailContent && result != null) {
            MailMessageContent mailBody = ((AsyncDbHandler.CommonResponse<MailMessageContent, Long>) result).getItem();
            if (mailBody != null && mailBody.getBodyHTML() != null) {
                // The content is replaced before formatting is queued, so the formatted body later
                // lands on the freshly loaded object.
                content = mailBody;
                addCommand(new FormatAndUpdateMailMessageBodyColumnCommand(this.context, mailBody));
            }
        }
        else if (cmd instanceof FormatAndUpdateMailMessageBodyColumnCommand && result != null) {
            // The formatter's response carries the HTML string in getObj(), not in its list or
            // item.
            String formattedHtml = (String) ((AsyncDbHandler.CommonResponse<String, Long>) result).getObj();
            content.setFormattedBody(formattedHtml);
            setResult(new CommandStatus.OK<>(content));
        }

        return result;
    }
}
