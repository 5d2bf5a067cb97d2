/*
 * Loads a message's content given only its uid. A database lookup tagged with the account login
 * runs first, and a single matching row is handed to an ImapLoadMessageContentGroup, whose status
 * becomes the result. This group does not log in itself; the nested group does.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadMessageDbCmd;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.network.TaggedValue;

class ImapLoadMessageGroup extends MailboxCommand {

    private final Context context;
    private final MailboxContext account;

    public ImapLoadMessageGroup(Context context, MailboxContext account, String uid) {
        this.context = context;
        this.account = account;
        addCommand(new LoadMessageDbCmd(context,
                new TaggedValue<>(uid, account.getProfile().getLogin())));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T handled = super.onExecuteCommand(cmd, context);
        if (cmd instanceof LoadMessageDbCmd) {
            AsyncDbHandler.CommonResponse<MailMessage, ?> response =
                    (AsyncDbHandler.CommonResponse<MailMessage, ?>) handled;
            // A null response, a database exception, or a row count other than exactly one (none
            // or duplicates) each end with an ERROR result, with nothing further queued.
            if (response == null) {
                setResult(new CommandStatus.ERROR<>());
            } else if (response.hasException()) {
                setResult(new CommandStatus.ERROR<>(response.getException()));
            } else if (response.getList() == null || response.getList().size() != 1) {
                setResult(new CommandStatus.ERROR<>());
            } else {
                MailMessage message = response.getList().get(0);
                // Queued only on this branch, so content is fetched only when the lookup is
                // unambiguous.
                addCommand(new ImapLoadMessageContentGroup(this.context, account, message));
            }
        } else if (cmd instanceof ImapLoadMessageContentGroup) {
            // The nested group's status becomes the result unchanged.
            setResult(handled);
        }
        return handled;
    }
}
