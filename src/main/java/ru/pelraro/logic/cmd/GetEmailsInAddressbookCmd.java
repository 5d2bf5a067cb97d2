/*
 * Authorized command that wraps one database sub-command finding which emails, selected by mail
 * ids or thread ids, are in the address book, and exposes them through getInAddressbookEmails. The
 * factory methods build the matching sub-command from the mailbox profile's login. Registered
 * listeners hear STARTED when the wait begins and NEED_SHOW_PROGRESS if the result takes longer
 * than one second. They hear FINISH when getResultFromFuture returns.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.GetEmailsInAddressbookBase;
import ru.pelraro.data.cmd.database.GetEmailsInAddressbookByMailIds;
import ru.pelraro.data.cmd.database.GetEmailsInAddressbookByThreadsIds;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxObservable;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "GetEmailsInAddressbookCmd", logLevel = Level.D)
public class GetEmailsInAddressbookCmd extends AuthorizedCommandImpl implements MailboxObservable<GetEmailsInAddressbookCmd.ProgressData> {

    private static final Log LOG = Log.getLog(CheckNewEmailsCommand.class);
    private Set<String> inAddressbookEmails = new HashSet<>();
    /**
     * A copy-on-write list lets notifyProgress iterate while listeners are added or removed from
     * other threads.
     */
    private final CopyOnWriteArrayList<ProgressListener<ProgressData>> observers = new CopyOnWriteArrayList<>();

    @Override
    public void notifyObservers(ProgressData data) {
        notifyProgress(data);
    }

    /**
     * Package-private, so instances come from the two factories. The listener is registered before
     * the sub-command is queued.
     */
    GetEmailsInAddressbookCmd(Context context, MailboxContext accessor, ProgressListener<ProgressData> progressListener, GetEmailsInAddressbookBase getEmailsInAddressBook) {
        super(context, MailboxUtils.getLogin(accessor), MailboxUtils.toServerApi(accessor));
        addObserver(progressListener);
        addCommand(getEmailsInAddressBook);
    }

    public static GetEmailsInAddressbookCmd createByMailIds(Context context, MailboxContext mailboxContext, ProgressListener<ProgressData> progressListener, String[] ids) {
        GetEmailsInAddressbookBase.AddressbookParams params;
        String login = mailboxContext.getProfile().getLogin();
        params = new GetEmailsInAddressbookBase.AddressbookParams(login, ids);

        GetEmailsInAddressbookByMailIds getEmailsInAddressBook = new GetEmailsInAddressbookByMailIds(context, params);
        return new GetEmailsInAddressbookCmd(context, mailboxContext, progressListener, getEmailsInAddressBook);
    }

    public static GetEmailsInAddressbookCmd createByThreadsIds(Context context, MailboxContext mailboxContext, ProgressListener<ProgressData> progressListener, String[] ids) {
        GetEmailsInAddressbookByThreadsIds.ThreadsParams params;
        String login = mailboxContext.getProfile().getLogin();
        // The account id from the mailbox context is passed as the folder argument of
        // ThreadsParams.
        long folder = mailboxContext.getAccountId();
        params = new GetEmailsInAddressbookByThreadsIds.ThreadsParams(login, folder, ids);

        GetEmailsInAddressbookByThreadsIds getEmailsInAddressBook = new GetEmailsInAddressbookByThreadsIds(context, params);
        return new GetEmailsInAddressbookCmd(context, mailboxContext, progressListener, getEmailsInAddressBook);
    }

    public Set<String> getInAddressbookEmails() {
        return inAddressbookEmails;
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> commandToCall, CommandContext executor) throws JSONException {
        T result = super.onExecuteCommand(commandToCall, executor);
        if (commandToCall instanceof GetEmailsInAddressbookBase) {
            AsyncDbHandler.CommonResponse commonResponse = (AsyncDbHandler.CommonResponse) result;
            // The set is replaced only when the response is non-null, carries an object and has no
            // exception. Otherwise the previous set, initially empty, is kept.
            if (commonResponse != null) {
                if (hasAddressbookEmails(commonResponse)) {
                    // Unchecked cast: the response object is assumed to be a Set of address
                    // strings.
                    inAddressbookEmails = (Set<String>) commonResponse.getObj();
                    LOG.d("in addressbook emails =" + Arrays.toString(inAddressbookEmails.toArray()));
                }
            }
        }

        return result;
    }

    private boolean hasAddressbookEmails(AsyncDbHandler.CommonResponse commonResponse) {
        return commonResponse.getObj() != null && !commonResponse.hasException();
    }

    @Override
    @CheckForNull
    @Nullable
    protected <T> T getResultFromFuture(Future<T> future) {
        T t = null;
        notifyProgress(ProgressData.STARTED);
        try {
            // Waits at most one second first. Interruption, failure or cancellation set an error
            // or cancelled result, drop the remaining commands and return null.
            t = future.get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            setResult(new CommandStatus.ERROR<>(e));
            removeAllCommands();
        } catch (CancellationException e) {
            e.printStackTrace();
            setResult(new CommandStatus.CANCELLED<>());
            removeAllCommands();
        } catch (TimeoutException e) {
            // result takes long: ask to show progress and keep waiting
            notifyProgress(ProgressData.NEED_SHOW_PROGRESS);
            t = super.getResultFromFuture(future);
        }
        // Reached on the normal, error and cancel paths alike, so listeners can always hide
        // progress.
        notifyProgress(ProgressData.FINISH);
        return t;
    }

    @Override
    public void addObserver(ProgressListener<ProgressData> observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(ProgressListener<ProgressData> observer) {
        observers.remove(observer);
    }

    @Override
    public List<ProgressListener<ProgressData>> getObservers() {
        return observers;
    }

    public void notifyProgress(ProgressData progressData) {
        for (ProgressListener<ProgressData> progressListener: observers) {
            // Null entries are skipped, since the constructor adds whatever listener it is given.
            if (progressListener != null) {
                progressListener.updateProgress(progressData);
            }
        }
    }

    public enum  ProgressData {
        STARTED,
        NEED_SHOW_PROGRESS,
        FINISH
    }

}
