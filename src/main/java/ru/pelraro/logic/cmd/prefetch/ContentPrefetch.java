/*
 * Runs a source query first and then loads message bodies strictly one after another. Each
 * finished MailContentLoadCmd queues an avatar load when its result is OK, calls the
 * onContentLoaded hook and queues the next body load. The chain ends when the message list runs
 * out or the command is cancelled. Subclasses only decide how the source result becomes a list of
 * messages.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.MailContentLoadCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

public abstract class ContentPrefetch extends PrefetchCommand {

    /**
     * Holds the messages whose bodies are still to be loaded. It is filled only when the source
     * command returns a non-null result, and content commands are only queued after that, so it is
     * set whenever they finish.
     */
    private List<MailMessage> messages;
    private Command<?, ?> sourceCommand;

    public ContentPrefetch(Context context, MailboxContext accountInfo, Command<?, ?> sourceCommand) {
        super(context, accountInfo);
        this.sourceCommand = sourceCommand;
        addCommand(this.sourceCommand);
    }

    /**
     * Hook that subclasses may override. It runs after every body load, whether or not that load
     * succeeded.
     */
    void onContentLoaded() {
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(cmd, context);
        // The check is by identity, so only the exact command passed to the constructor counts as
        // the source. A null source result leaves the list unset and queues no body loads.
        if (cmd == sourceCommand && result != null) {
            // The messages are copied into a LinkedList because prefetchNextBody removes from the
            // head of the list.
            messages = new LinkedList<>(extractMessages(result));
            prefetchNextBody();
        } else if (cmd instanceof MailContentLoadCmd) {
            MailContentLoadCmd contentCommand = (MailContentLoadCmd) cmd;
            if (contentCommand.isResultOk()) {
                MailMessageContent content = (MailMessageContent) ((CommandStatus.OK) contentCommand.getResult()).getData();
                addCommand(new AvatarLoadCommand(getContext(), new AvatarLoadCommand.AvatarLoadParams(content)));
            }
            // The next body is queued even when this load failed, so a single failure does not
            // stop the chain.
            onContentLoaded();
            prefetchNextBody();
        }
        return result;
    }

    private void prefetchNextBody() {
        // Each call queues at most one body load, which keeps the loads sequential. Cancelling
        // stops the chain at the next step.
        if (!messages.isEmpty() && !isCancelled()) {
            MailContentLoadCmd.MailContentParams params = new MailContentLoadCmd.MailContentParams(messages.remove(0).getId(), getLogin());
            addCommand(new MailContentLoadCmd(getContext(), getParams(), params, RequestInitiator.BACKGROUND));
        }
    }

    protected abstract List<MailMessage> extractMessages(Object obj);

}
