/*
 * Counts a thread's stored messages and asks the server for that thread's mails when there are
 * fewer than 20 locally. The count query is queued in the constructor. Its result decides, in
 * onExecuteCommand, whether a background folder load command is added.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.CountThreadMessagesDbCmd;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.TaggedValue;

public class ThreadMessagesCountCmd extends PrefetchCommand {

    private final String threadId;

    public ThreadMessagesCountCmd(Context context, MailboxContext accountInfo, String threadId) {
        super(context, accountInfo);
        this.threadId = threadId;
        // The tagged value pairs the thread id as its value with the profile login as its tag.
        addCommand(new CountThreadMessagesDbCmd(context, new TaggedValue<>(threadId, accountInfo.getProfile().getLogin())));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(cmd, context);
        if (cmd instanceof CountThreadMessagesDbCmd) {
            AsyncDbHandler.CommonResponse<Integer, String> commonResponse = (AsyncDbHandler.CommonResponse<Integer, String>) result;
            // The load is queued only for a successful count below 20. Example: a count of 5
            // queues it, while a count of 20, a failed count or a null response does not.
            if (commonResponse != null && commonResponse.getCount() < 20 && commonResponse.getException() == null) {
                // The load parameters pass the thread id with 0 and 20 as their last two
                // arguments.
                LoadMailsParams<String> loadMailsParams = new LoadMailsParams<String>(getParams(), threadId, 0, 20);
                addCommand(SyncCommandBuilder.getInstance(getContext())
                        .withRequestInitiator(RequestInitiator.BACKGROUND)
                        .createFolderLoadCommand(loadMailsParams));
            }
        }
        return result;
    }

}
