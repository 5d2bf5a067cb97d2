/*
 * Runs the caller's commands together with the loading of attachment links, then stores the loaded
 * links for one message. When an AttachLinkLoadCommand finishes with an OK status, its links are
 * copied into a new list and an UpdateAttachLinksCommand is queued for attachMessage. The
 * successful result of that database update becomes the group's result, so a result is set only
 * after the links are both loaded and saved.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.UpdateAttachLinksCommand;
import ru.pelraro.data.cmd.server.AttachLinkLoadCommand;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.ClassCommandFilter;

/**
 * Объединяет в себе загрузку аттачей и линков
 */
public class AttachLinksLoadCommand extends ClassCommandFilter {

    private final MailMessageContent attachMessage;

    public AttachLinksLoadCommand(Context context, MailboxContext mailboxContext, MailMessageContent attachMessage, Command<?, ?>... commands) {
        super(context, AttachLinkLoadCommand.class, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        // Commands are queued in the order given, ahead of any update command that a link load
        // adds later.
        for (Command c : commands) {
            addCommand(c);
        }
        this.attachMessage = attachMessage;
    }


    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(command, commandContext);
        // A failed link load queues no update, so the group's result stays unset.
        if(command instanceof AttachLinkLoadCommand && ApiStatus.statusOK(result)) {
            AttachLinkLoadCommand.Result response = (AttachLinkLoadCommand.Result) ((CommandStatus.OK) result).getData();
            // The links are copied into a fresh ArrayList before they go into the update
            // parameters.
            addCommand(new UpdateAttachLinksCommand(getAppContext(), new UpdateAttachLinksCommand.AttachLinksParams(attachMessage, new ArrayList<>(response.getLinks()))));
        } else if (command instanceof UpdateAttachLinksCommand && DatabaseCommand.isSuccess(result)) {
            setResult(result);
        }
        return result;
    }
}
