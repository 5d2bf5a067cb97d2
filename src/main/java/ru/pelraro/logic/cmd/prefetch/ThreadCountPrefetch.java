/*
 * Prefetch that counts the threads stored under the mailbox's account id. If the count raised no
 * exception and fewer than twenty threads are present, it queues a server load of the first twenty
 * ids. The follow-up is decided in onExecuteCommand once the count command has finished.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.CountThreadsInFolderDbCmd;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.TaggedValue;

public class ThreadCountPrefetch extends PrefetchCommand {

    public ThreadCountPrefetch(Context context, MailboxContext params) {
        super(context, params);
        addCommand(new CountThreadsInFolderDbCmd(context, new TaggedValue<Long>(params.getAccountId(), params.getProfile().getLogin())));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext executor) throws JSONException {
        T response = super.onExecuteCommand(cmd, executor);
        // The instanceof test also rules out null and other response types, so those queue no
        // follow-up.
        if (cmd instanceof CountThreadsInFolderDbCmd && response instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse result = (AsyncDbHandler.CommonResponse) response;
            // For example, 7 threads queue a load with offset 0 and limit 20, while exactly 20
            // threads queue nothing.
            if (result.getCount() < 20 && result.getException() == null) {
                // getFolderId returns the account id stored by the base class.
                LoadMailsParams params = new LoadMailsParams<Long>(getParams(), getFolderId(), 0, 20);
                addCommand(SyncCommandBuilder.getInstance(context).createIdLoadCommand(params));
            }
        }
        return response;
    }

}
