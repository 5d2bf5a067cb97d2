/*
 * A FlagUserEditParams whose key is fixed; the caller supplies only the mailbox context and
 * whether the option is on.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;

/**
 * User edit: lets senders' letters be sorted into the email folders or not. GET param accept_email_folders.
 */
public class AcceptEmailFoldersUserEditParams extends FlagUserEditParams {

    /**
     * The constructor is package-private, so only code in this package can create it.
     */
    AcceptEmailFoldersUserEditParams(MailboxContext mailboxContext, boolean enabled) {
        super(mailboxContext, "accept_email_folders", enabled);
    }
}
