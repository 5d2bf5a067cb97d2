/*
 * Drives the cleaning of one folder, first through the server transport and then locally. The
 * constructor queues a command marking the folder id dirty, then a sync command whose main load is
 * CleanFolderCommand. That command first queues the transport's folder clean. When that command's
 * result has an OK status, it queues a local folder cleanup keyed by folder id and login. The
 * filter is built around the SyncCleanCommand class, and its own onExecuteCommand only delegates.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.CleanLocalFolder;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.ClassCommandFilter;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.util.StateKeeper;
import ru.pelraro.util.log.LogConfig;

public class RemoveFolderMailItems extends ClassCommandFilter {

    /**
     * Load params that also carry the id of the folder to clean, kept separate from the container
     * id.
     */
    private static class SyncCleanParams extends LoadMailsParams<Long> {

        private final long mFolderId;

        public SyncCleanParams(MailboxContext mailboxContext, Long folder, int offset, int limit, long folderId) {
            super(mailboxContext, folder, offset, limit);
            mFolderId = folderId;
        }

        public long getFolderId() {
            return mFolderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            SyncCleanParams that = (SyncCleanParams) o;
            return mFolderId == that.mFolderId;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination, with the long folder id folded by XOR of its
            // halves.
            return 31 * super.hashCode() + (int) (mFolderId ^ (mFolderId >>> 32));
        }
    }

    @LogConfig(logCategory = "SYNC", logTag = "SyncMessagesWithCleanCommand")
    private static class SyncCleanCommand extends SyncMessagesCommand {

        public SyncCleanCommand(Context context, SyncCleanParams params) {
            super(context, params);
        }

        @Override
        protected CheckNewEmailsCommand createMessagesCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
            // Replaces the regular messages command with CleanFolderCommand; the cast expects the
            // SyncCleanParams this command was built with.
            return new CleanFolderCommand(context, (SyncCleanParams) params, initiator);
        }

        @Override
        public SyncMailItemsCommand createCopy() {
            return new SyncCleanCommand(getContext(), (SyncCleanParams) getParams());
        }

        @Override
        protected AbstractLoadMailsCommand createMainCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
            // The main load is the same clean command, so both base hooks produce it.
            return createMessagesCommand(context, params, initiator);
        }

        @Override
        public Object copy() {
            return createCopy();
        }
    }

    private static class CleanFolderCommand extends CheckNewEmailsCommand {

        /**
         * Holds the server clean command so onExecuteCommand can recognise its result; it is set
         * in prepareLoad.
         */
        private Command command;

        public CleanFolderCommand(Context context, SyncCleanParams params, RequestInitiator initiator) {
            super(context, params, initiator);
        }

        @Override
        protected void prepareLoad() {
            SyncCleanParams params = (SyncCleanParams) getLoadParams();
            command = params.getMailboxContext().getTransport().createCleanFolderCommand(getAppContext(), params.getMailboxContext(), params.getFolderId());
            // Queued before super.prepareLoad(), so the server clean is added ahead of anything
            // the base preparation adds.
            addCommand(command);
            super.prepareLoad();
        }

        @Override
        @CheckForNull
        @Nullable
        protected <T> T onExecuteCommand(Command<?, T> command, CommandContext execContext) throws JSONException {
            // The base result is returned unchanged in every case. The only side effect is the
            // follow-up local clean, queued solely when the finished command is the stored server
            // clean command and its status is OK, so a failed server clean leaves local data
            // alone.
            T result = super.onExecuteCommand(command, execContext);
            // once the folder is cleaned on the server, clean the local copy as well
            if (command.equals(this.command) && ApiStatus.statusOK(result)) {
                SyncCleanParams params = (SyncCleanParams) getLoadParams();
                TaggedValue tag = new TaggedValue<>(params.getFolderId(), params.getMailboxContext().getProfile().getLogin());
                AccountSettings settings = StateKeeper.from(getAppContext()).getDaoFactory();
                addCommand(new CleanLocalFolder(getAppContext(), tag, settings));
            }
            return result;
        }
    }

    public RemoveFolderMailItems(Context context, MailboxContext mailboxContext, long folderId) {
        super(context, SyncCleanCommand.class, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        // The container id is the account id, while the folder to clean travels in folderId;
        // offset 0 and limit 60 fix the page used by the load.
        SyncCleanParams params = new SyncCleanParams(mailboxContext, mailboxContext.getAccountId(), 0, 60, folderId);
        // The dirty-folder command is queued ahead of the sync command that performs the clean.
        addCommand(new DirtyFolderIdsCommand(context, mailboxContext, folderId));
        addCommand(new SyncCleanCommand(context, params));
    }

    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext execContext) throws JSONException {
        return super.onExecuteCommand(command, execContext);
    }
}
