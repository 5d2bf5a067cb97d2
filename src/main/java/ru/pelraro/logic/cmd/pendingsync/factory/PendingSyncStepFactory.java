/*
 * Builds the commands for one pending sync step. createCommandForAccount may return null, and when
 * it doesn't, PendingSyncCommand runs its command before the createCommand one.
 */
package ru.pelraro.logic.cmd.pendingsync.factory;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;

public interface PendingSyncStepFactory {
    Command<?, ?> createCommand(Context context);
    Command<?, ?> createCommandForAccount(Context context, MailboxContext accountContext);
}
