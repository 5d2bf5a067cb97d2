/*
 * Base for mass operations over mail threads that have local changes. The constructor queues a
 * database select of those threads for the account login, limited by the threadsSource bitmask.
 * accepts admits MarkThreadCommand and its subclasses, judged by the command's runtime class.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.database.SelectLocalChangedThreadsDbCmd;
import ru.pelraro.data.cmd.server.MarkThreadCommand;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.Bitmask;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;

public abstract class LocalChangedThreadsCommand<T extends Command<?, ? extends CommandStatus<?>>> extends MassOperationCommand<MailThreadRepresentation, T> {

    private final Context context;
    private final Bitmask threadsSource;

    public LocalChangedThreadsCommand(Context context, MailboxContext mailboxContext, Bitmask threadsSource) {
        super(context, mailboxContext, false);
        this.context = context;
        this.threadsSource = threadsSource;
        // getLogin can be used here because the superclass constructor has already set up the
        // account.
        addCommand(new SelectLocalChangedThreadsDbCmd(context, new SelectLocalChangedThreadsDbCmd.Params(getLogin(), this.threadsSource)));
    }

    @Override
    protected boolean accepts(Command<?, ?> command) {
        // Subclasses of MarkThreadCommand pass too, since the test uses isAssignableFrom.
        return MarkThreadCommand.class.isAssignableFrom(command.getClass());
    }

    protected Bitmask getThreadsSource() {
        return threadsSource;
    }

    public Context getContext() {
        return context;
    }
}
