/*
 * Clears cached attachment files for every mailbox profile once no valid send-message parameters
 * remain in the database. The constructor queues only the count query. onExecuteCommand adds the
 * clearing command after it when the query succeeds with a count of zero. Clearing runs on the
 * FILE_IO executor, one login at a time.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.GetValidSendMessageParamsCountCmd;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class SendMessageCleanupCmd extends MailboxCommand {

    private final Context context;

    public SendMessageCleanupCmd(Context context) {
        this.context = context;
        addCommand(new GetValidSendMessageParamsCountCmd(context));
    }

    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext executor) throws JSONException {
        T result = super.onExecuteCommand(cmd, executor);
        // A failed count query is treated like a non-zero count: nothing is cleared.
        if (cmd instanceof GetValidSendMessageParamsCountCmd &&
                DatabaseCommand.isSuccess(result) &&
                ((CommonResponse) result).getCount() == 0) {
            // Logins are collected now, after the count, so profiles added after construction are
            // included; an empty profile list gives a clearing command that does nothing.
            addCommand(new ClearAccountsDataCmd(context, collectAccountLogins()));
        }
        return result;
    }

    private List<String> collectAccountLogins() {
        List<String> result = new ArrayList<>();
        for (MailboxProfile profile : CommonDataManager.getInstance(context).getProfileList()) {
            result.add(profile.getLogin());
        }
        return result;
    }

    private static class ClearAccountsDataCmd extends Command<List<String>, Void> {

        private final Context context;

        @Override
        protected Void onExecute(CommandContext executor) {
            return clearAccountData(executor);
        }

        ClearAccountsDataCmd(Context context, List<String> params) {
            super(params);
            this.context = context;
        }

        @Override
        @NonNull
        protected CodeExecutor selectCodeExecutor(CommandContext executor) {
            // File deletion goes to the executor named FILE_IO rather than to the default one.
            return executor.getExecutor("FILE_IO");
        }

        protected Void clearAccountData(CommandContext executor) {
            for (String login : getParams()) {
                AttachmentHelper.clearCacheByName(context, login);
            }
            return null;
        }
    }
}
