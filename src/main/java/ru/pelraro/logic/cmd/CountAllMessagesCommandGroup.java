/*
 * Counts messages from the senders stored locally for the given flags, labels and folders. The
 * constructor queues a database lookup of those senders. When the lookup completes,
 * onExecuteCommand reduces them to unique addresses and runs a server count request inline,
 * blocking for up to five seconds. The group's result is then set to OK carrying a SenderCount, or
 * to ERROR when no senders were found, the server status was not OK, or the wait failed or timed
 * out.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.GetUniqueSendersByIdsDbCmd;
import ru.pelraro.data.cmd.server.CountAllRequestCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.ParsedAddress;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CountAllMessagesCommandGroup")
public class CountAllMessagesCommandGroup extends AuthorizedCommandImpl {
    private static final Log LOG = Log.getLog(CountAllMessagesCommandGroup.class);

    private final long accountId;
    private final boolean unreadOnly;

    public CountAllMessagesCommandGroup(Context context, MailboxContext mailboxContext, List<String> flagsOrLabels,
                                        List<String> addFolders, boolean unreadOnly) {
        // Login and server API are resolved once here and later reused for the count request
        // through getAccountLogin and getServerApi.
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        String login = mailboxContext.getProfile().getLogin();
        accountId =  mailboxContext.getAccountId();
        this.unreadOnly = unreadOnly;
        GetUniqueSendersByIdsDbCmd.Params params =
                new GetUniqueSendersByIdsDbCmd.Params(login, accountId, flagsOrLabels, addFolders);
        addCommand(new GetUniqueSendersByIdsDbCmd(context, params));
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        Object t = super.onExecuteCommand(command, context);
        if (command instanceof GetUniqueSendersByIdsDbCmd) {
            Collection<String> senders = extractSenders(t);
            // A response that is not a collection (null from extractSenders) and an empty list
            // both end in ERROR, so no count request is sent without senders.
            if (senders != null && senders.size() > 0) {
                executeCount(context, uniqueEmails(senders));
            } else {
                LOG.e("Unable to get emails of senders");
                setResult(new CommandStatus.ERROR<SenderCount>());
            }
        }
        return (T) t;
    }

    private void executeCount(CommandContext commandContext, List<String> emails) {
        try {
            CountAllRequestCmd command = createCountRequest(emails);
            // get(5, SECONDS) turns the asynchronous command into a blocking call; if the server
            // takes longer, a TimeoutException lands in the catch below and becomes an ERROR
            // carrying it.
            CommandStatus<?> status = (CommandStatus<?>) command.execute(commandContext).get(5, TimeUnit.SECONDS);
            if (status instanceof CommandStatus.OK) {
                int count = (Integer) ((CommandStatus.OK<?>)status).getData();
                // The returned SenderCount lists exactly the addresses sent to the server, in the
                // same order.
                String[] addresses = emails.toArray(new String[emails.size()]);
                setResult(new CommandStatus.OK<>(new SenderCount(addresses, count)));
            } else {
                setResult(new CommandStatus.ERROR<SenderCount>());
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            setResult(new CommandStatus.ERROR<>(e));
        }
    }

    private CountAllRequestCmd createCountRequest(List<String> emails) {
        CountAllRequestCmd.Params params = new CountAllRequestCmd.Params(accountId, emails, unreadOnly,
                getAccountLogin(), getServerApi());
        return new CountAllRequestCmd(getAppContext(), params);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private Collection<String> extractSenders(Object response) {
        if (response instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse commonResponse = (AsyncDbHandler.CommonResponse) response;
            return (Collection<String>) commonResponse.getObj();
        }
        return null;
    }

    /**
     * Each raw sender string goes through ParsedAddress and only its email part is kept, so
     * strings that reduce to the same email collapse into one entry; the result's order follows
     * the HashSet, not the input.
     */
    private List<String> uniqueEmails(Collection<String> emails) {
        Set<String> uniqueEmails = new HashSet<>();
        for (String email : emails) {
            uniqueEmails.add(new ParsedAddress(email).getEmail());
        }
        return new ArrayList<>(uniqueEmails);
    }

    /**
     * Immutable pair of the queried addresses and their message count; the array is cloned on the
     * way in and on the way out, so neither the creator nor a caller can alter the stored list.
     */
    public static class SenderCount {
        private final String[] senders;
        private final int count;

        public SenderCount(String[] senders, int count) {
            this.senders = senders.clone();
            this.count = count;
        }

        public String[] getSenders() {
            return senders.clone();
        }

        public int getMessagesCount() {
            return count;
        }
    }

}
