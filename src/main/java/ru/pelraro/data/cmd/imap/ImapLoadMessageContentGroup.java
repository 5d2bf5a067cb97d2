/*
 * Loads the content of one known message over IMAP: after login, onStoreReady queues a content
 * command for that message, and its status becomes the group result.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;

class ImapLoadMessageContentGroup extends ImapCommandGroup {

    private final MailMessage message;

    public ImapLoadMessageContentGroup(Context context, MailboxContext account, MailMessage message) {
        super(context, MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
        this.message = message;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        addCommand(new ImapLoadMessageContentCommand(getContext(), store,
                new ImapLoadMessageContentCommand.ContentParams(message)));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T handled = super.onExecuteCommand(cmd, context);
        if (cmd instanceof ImapLoadMessageContentCommand) {
            // Login-chain errors have already caused an abort in the superclass; only the content
            // command's result is kept.
            setResult(handled);
        }
        return handled;
    }
}
