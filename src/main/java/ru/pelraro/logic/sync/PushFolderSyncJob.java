/*
 * Syncs a set of folder and profile pairs. Each run builds a FolderSyncCommand, which adds one
 * PushTypeExecutionCondition per entry and passes itself as the SyncListener. Those conditions can
 * call back into addFolderCommand, which queues an authorized message-load command and forwards
 * its status to a callback. The job's equality and hash are those of its entry set, so SyncEntry's
 * own equality decides when two jobs match.
 */
package ru.pelraro.logic.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.cmd.CommandWithCallbacks;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMessagesCommand;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.scheduling.Job;

public class PushFolderSyncJob extends Job {
    private static final long serialVersionUID = -6100179455786331571L;
    /**
     * Copied into a new HashSet in the constructor, so later changes to the caller's set do not
     * alter the job.
     */
    private final Set<SyncEntry> mSyncEntries;


    public PushFolderSyncJob(@NonNull Set<SyncEntry> syncEntries) {
        super("PushFolderSyncJob");
        mSyncEntries = new HashSet<>(syncEntries);
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return (Command<?, CommandStatus<?>>) (Command) new FolderSyncCommand(context, mSyncEntries);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PushFolderSyncJob that = (PushFolderSyncJob) o;

        return mSyncEntries != null ? mSyncEntries.equals(that.mSyncEntries) : that.mSyncEntries == null;

    }

    @Override
    public int hashCode() {
        return mSyncEntries != null ? mSyncEntries.hashCode() : 0;
    }

    private static class FolderSyncCommand extends CommandWithCallbacks implements SyncListener {
        private final Context context;
        private final SyncCommandBuilder commandFactory;

        FolderSyncCommand(@NonNull Context context, @NonNull Set<SyncEntry> syncEntries) {
            this.context = context;
            commandFactory = SyncCommandBuilder.getInstance(context).withRequestInitiator(RequestInitiator.BACKGROUND);
            for (SyncEntry entry : syncEntries) {
                // Conditions are added at construction, before execution, in the set's iteration
                // order, which is not fixed.
                addCommand(new PushTypeExecutionCondition(context, entry.getFolderId(), entry.getProfileId(), this));
            }
        }

        @Nullable
        @Override
        protected Object onExecute(CommandContext context) {
            // The result is always OK, set after super.onExecute returns, whatever the added
            // commands produced.
            super.onExecute(context);
            setResult(new CommandStatus.OK<>());
            return getResult();
        }

        /**
         * Called by a condition: builds a load command for the params, wraps it with the mailbox's
         * login and server API through AuthorizedCommandImpl, and adds it to the given command
         * along with a completion listener.
         */
        @Override
        public void addFolderCommand(LoadMailsParams<Long> loadMessagesParams, CommandWithCallbacks commandWithCallbacks,
                                     final SyncResultCallback syncResultCallback) {
            SyncMessagesCommand command = commandFactory.createLoadCommand(loadMessagesParams);
            commandWithCallbacks.addCommand(AuthorizedCommandImpl.createWith(context, MailboxUtils.getLogin(loadMessagesParams.getMailboxContext()),
                    MailboxUtils.toServerApi(loadMessagesParams.getMailboxContext()), command),
                    new CompletionListener() {
                        @Override
                        public void onCommandComplete(CallbackController callbackController,
                                                      Command command, Object result) {
                            onResult(callbackController, (AuthorizedCommandImpl) command, result);
                        }

                        public void onResult(CallbackController controller, AuthorizedCommandImpl command, Object data) {
                            // The callback may be null; results that are not a CommandStatus are
                            // ignored.
                            if (syncResultCallback != null && data instanceof CommandStatus) {
                                syncResultCallback.onSyncResult((CommandStatus) data);
                            }
                        }
                    });
        }
    }

    /**
     * One sync target, a folder id within a profile; used as a set element, so equals and hashCode
     * cover both fields.
     */
    public static class SyncEntry implements Serializable {
        private static final long serialVersionUID = 5171899330725128724L;
        private final long mFolderId;
        private final String mProfileId;

        public SyncEntry(long folderId, @NonNull String profileId) {
            mFolderId = folderId;
            mProfileId = profileId;
        }

        long getFolderId() {
            return mFolderId;
        }

        @NonNull
        String getProfileId() {
            return mProfileId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            SyncEntry syncEntry = (SyncEntry) o;

            if (mFolderId != syncEntry.mFolderId) {
                return false;
            }
            return mProfileId != null ? mProfileId.equals(syncEntry.mProfileId) : syncEntry.mProfileId == null;

        }

        @Override
        public int hashCode() {
            // Folds the long into an int: a folderId of 5 gives 5 ^ 0 = 5, and the result is then
            // 31 * 5 plus the profile id's hash.
            int result = (int) (mFolderId ^ (mFolderId >>> 32));
            result = 31 * result + (mProfileId != null ? mProfileId.hashCode() : 0);
            return result;
        }
    }
}
