/*
 * Runs a caller-supplied command under the mailbox's login and server API. When that command
 * finishes with an OK status, it keeps a copy of the items it returned, which getItems then
 * exposes.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.ItemListHolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.ui.fragments.mailbox.ListItem;

public class AdsListCmd extends AuthorizedCommandImpl {

    /**
     * Empty until the source command succeeds. Each success replaces the list with a fresh copy
     * instead of appending, so readers see only the latest batch.
     */
    private List<ListItem> cardItems = new ArrayList<>();
    private final Command<?,?> sourceCommand;

    public AdsListCmd(Context context, MailboxContext mailboxContext, Command<?,?> sourceCommand) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.sourceCommand = sourceCommand;
        addCommand(sourceCommand);
    }

    @NonNull
    public List<ListItem> getItems(){
        return cardItems;
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> initiator, CommandContext params) throws JSONException {
        T result = super.onExecuteCommand(initiator, params);
        // The comparison is by identity, so only the exact instance passed to the constructor
        // feeds cardItems. Its OK status is cast to ItemListHolder.
        if (initiator == sourceCommand && ApiStatus.statusOK(result)) {
            ItemListHolder itemsHolder = (ItemListHolder) ((CommandStatus.OK)result).getData();
            cardItems = new ArrayList<>(itemsHolder.getItems());
        }
        return result;
    }
}
