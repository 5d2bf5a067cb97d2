/*
 * Stores a send for later: it copies remote attachments, then inserts the send parameters, both
 * queued by the constructor in that order.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.CopyRemoteAttachesCmd;
import ru.pelraro.data.cmd.database.InsertSendMessageParamsCmd;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.serverapi.ApiStatus;

public class PersistSendMessageCmd extends MailboxCommand {

    public PersistSendMessageCmd(Context context, SendMessagePersistParamsImpl params) {
        addCommand(new CopyRemoteAttachesCmd(params.getAttachInfos(), context));
        addCommand(new InsertSendMessageParamsCmd(context, params));
    }

    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext executor) throws JSONException {
        T result = super.onExecuteCommand(cmd, executor);
        // A failed copy removes the insert, so parameters are never stored without their
        // attachments; only a successful insert becomes this command's result.
        if (cmd instanceof CopyRemoteAttachesCmd && !ApiStatus.statusOK(result)) {
            removeAllCommands();
        } else if (cmd instanceof InsertSendMessageParamsCmd && DatabaseCommand.isSuccess(result)) {
            setResult(result);
        }
        return result;
    }

}
