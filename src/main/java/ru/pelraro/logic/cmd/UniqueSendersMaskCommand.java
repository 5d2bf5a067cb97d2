/*
 * Marks messages and threads with a mask update and records pending operations for their unique
 * sender addresses. The constructor queues a sender lookup for all given ids, then a thread mask
 * update if any thread ids are given, then a message mask update if any message ids are given.
 * When the lookup returns senders, they are reduced to unique emails and an insert of pending
 * operations is queued. A lookup that yields no senders sets ERROR and pins it. The isRead flag is
 * passed as the notify argument to both mask updates and to the insert.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.GetUniqueSendersByIdsDbCmd;
import ru.pelraro.data.cmd.database.InsertPendingOperationsCmd;
import ru.pelraro.data.cmd.database.UpdateMessagesMaskCommand;
import ru.pelraro.data.cmd.database.UpdateThreadsMaskCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.ParsedAddress;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class UniqueSendersMaskCommand extends MailboxCommand {

    private final Context context;
    private final long profileId;
    private final String login;
    private final boolean notifyUser;
    /**
     * Set only when the sender lookup yields nothing. After that, no later child result replaces
     * the ERROR.
     */
    private boolean sendersFailed;

    public UniqueSendersMaskCommand(Context context, MailboxContext mailboxContext, List<String> messagesIds,
                                    List<String> threadsIds, boolean isRead) {
        this.context = context;
        login = mailboxContext.getProfile().getLogin();
        profileId = mailboxContext.getAccountId();
        notifyUser = isRead;

        GetUniqueSendersByIdsDbCmd.SendersParams params = new GetUniqueSendersByIdsDbCmd.SendersParams(login, profileId, messagesIds, threadsIds);
        addCommand(new GetUniqueSendersByIdsDbCmd(context, params));

        // An empty id list queues no update of that kind, so a call with only message ids touches
        // only messages.
        if (!threadsIds.isEmpty()) {
            UpdateThreadsMaskCommand.MaskParams updateThreadsParams = new UpdateThreadsMaskCommand
                    .MaskParams(login, 3, threadsIds.toArray(new String[0]), profileId, true, notifyUser);
            addCommand(new UpdateThreadsMaskCommand(context, updateThreadsParams));
        }

        if (!messagesIds.isEmpty()) {
            UpdateMessagesMaskCommand.MaskParams messagesParams = new UpdateMessagesMaskCommand.MaskParams(
                    login, 3, messagesIds.toArray(new String[0]), true, notifyUser);
            addCommand(new UpdateMessagesMaskCommand(context, messagesParams));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected @Nullable
    <R> R onExecuteCommand(Command<?, R> command, CommandContext contextForExecute) throws JSONException {
        R result = super.onExecuteCommand(command, contextForExecute);
        if (command instanceof GetUniqueSendersByIdsDbCmd) {
            String[] emails = extractSenders(result);
            // A result that is not a CommonResponse, a null sender collection, and an empty one
            // all end up here as ERROR.
            if (emails != null) {
                InsertPendingOperationsCmd.PendingOperationsParams params
                        = new InsertPendingOperationsCmd.PendingOperationsParams(emails, login, profileId, notifyUser);
                addCommand(new InsertPendingOperationsCmd(context, params));
            } else {
                sendersFailed = true;
                setResult(new CommandStatus.ERROR<>());
            }
        }
        // This overwrites any result set above with the last child's result, unless the sender
        // lookup failed and set ERROR.
        if (!sendersFailed) {
            // Each child's result overwrites the previous one, so without a lookup failure the
            // last child to finish decides this command's result.
            setResult(result);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private String[] extractSenders(Object commandResult) {
        if (commandResult instanceof AsyncDbHandler.CommonResponse) {
            Collection<String> froms = (Collection<String>) ((AsyncDbHandler.CommonResponse) commandResult).getObj();
            if (froms != null && froms.size() > 0) {
                return extractUniqueEmails(froms);
            }
        }
        return null;
    }

    private String[] extractUniqueEmails(Collection<String> froms) {
        final Set<String> emails = new HashSet<>();
        for (String from : froms) {
            // Each raw sender string is parsed and reduced to getEmail(), and the HashSet drops
            // duplicates. Three senders sharing two distinct emails therefore yield an array of
            // two, in no fixed order.
            emails.add(new ParsedAddress(from).getEmail());
        }
        return emails.toArray(new String[emails.size()]);
    }
}
