/*
 * Adds nothing to FoldersSyncCommand: the constructor forwards both arguments, so all behaviour is
 * inherited.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;

/**
 * Sync of an account as a whole: its folder list with the folders' counters.
 */
public class SyncAccountCommand extends FoldersSyncCommand {

    public SyncAccountCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
    }
}
