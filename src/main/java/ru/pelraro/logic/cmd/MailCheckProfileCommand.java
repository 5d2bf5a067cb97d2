/*
 * Builds a user edit that sends the profile's mail check setting and runs it through
 * UserEditWithMailCheckCommand.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.UserEditCommandFactory;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Periodic profile sync: hands the account's mail check setting, as the local profile holds it, to
 * the server through the user edit, and keeps the profile in step with the edit's outcome.
 */
public class MailCheckProfileCommand extends UserEditWithMailCheckCommand {

    public MailCheckProfileCommand(Context context, MailboxContext mailboxContext) {
        // The setting is read once, at construction; a change to the profile after that is not
        // sent by this command.
        super(context, mailboxContext, new UserEditCommandFactory(context, mailboxContext)
                .createMailCheckCommand(mailboxContext.getProfile().isMailCheckDisabled()));
    }
}
