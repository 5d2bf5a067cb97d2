/*
 * Connects the two hooks of SyncMessagesFlagRequest to the abstract pair a subclass fills in.
 * Request identity depends only on the concrete class and the account login. The flag passed to
 * the constructor is only stored and read back through isSynchronizeFromNetwork.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.Timestamp;

/**
 * Sends the local changes of some mails to the server: a SyncMessagesFlagRequest that always asks
 * the server first. The subclass queues the select of the changed mails; the ids found go to the
 * server command the subclass makes, and once the server took them the subclass clears their local
 * flags. The result is the server command's (nothing is sent when no mail changed).
 */
public abstract class ChangeMailsRequest<C extends Command<?, ? extends CommandStatus<?>>> extends SyncMessagesFlagRequest<C> {

    private final boolean synchronizeFromNetwork;

    public ChangeMailsRequest(Context context, MailboxContext mailboxContext, boolean synchronizeFromNetwork) {
        // The fixed true goes to the base request; the caller's flag is kept separately and does
        // not replace it.
        super(context, mailboxContext, true);
        this.synchronizeFromNetwork = synchronizeFromNetwork;
    }

    protected abstract C createServerCommand(String... items);

    protected abstract void updateLocalFlags(String[] ids);

    @Override
    protected C createRequestCommand(String... messageIds) {
        // Ids flow unchanged from the base request into the subclass's server command.
        return createServerCommand(messageIds);
    }

    @Override
    protected void addMessagesFlagCommand(String[] messageIds) {
        // Passes the same id array on to the subclass for its local update.
        updateLocalFlags(messageIds);
    }

    protected Timestamp getTimestamp() {
        return MailboxUtils.toServerApi(getMailboxContext());
    }

    public boolean isSynchronizeFromNetwork() {
        return synchronizeFromNetwork;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChangeMailsRequest<?> that = (ChangeMailsRequest<?>) o;
        // Identity is the concrete class plus the account login only, so two requests of one type
        // for one account are equal whatever their flag.
        return MailboxUtils.getLogin(getMailboxContext()).equals(MailboxUtils.getLogin(that.getMailboxContext()));
    }

    @Override
    public int hashCode() {
        // Uses the same two inputs as equals, so equal requests hash alike.
        return 31 * getClass().hashCode() + MailboxUtils.getLogin(getMailboxContext()).hashCode();
    }
}
