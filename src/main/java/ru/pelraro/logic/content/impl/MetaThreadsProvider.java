/*
 * Serves meta-thread data for the current account. Reads come from the in-memory cache when it has
 * entries, and from a database command otherwise. Deletions run a size command, and only the most
 * recent one stays pending. Mark and move changes go through a session that turns each into a sync
 * action, checks access first and attaches an undo listener.
 */
package ru.pelraro.logic.content.impl;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.ListFutureCommand;
import ru.pelraro.data.cmd.database.folders.mark.FolderMarkCommand;
import ru.pelraro.data.cmd.database.folders.move.FolderMoveParams;
import ru.pelraro.data.cmd.database.metathreads.LoadMetaThreadsDbCmd;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.JustUndoPreparedListener;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.MetaThreadsSizeCmd;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MetaThreadProvider;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CompletedFuture;

public class MetaThreadsProvider implements MetaThreadProvider {
    private final DefaultDataManagerImpl dataManager;
    @Nullable
    private CommandResultFuture<Object> pendingCommand;

    public MetaThreadsProvider(@NonNull DefaultDataManagerImpl defaultDataManager) {
        this.dataManager = defaultDataManager;
    }

    @NonNull
    @Override
    public CommandResultFuture<List<MetaThread>> getThreads() {
        List<MetaThread> alreadyLoadedThreads = dataManager.getContentCache().getMetaThreadCache().getAll();
        String login = dataManager.getCurrentLogin();
        Application app = dataManager.getApplication();
        if (!alreadyLoadedThreads.isEmpty()) {
            // The cached threads are copied into a new list and returned in an already completed
            // future, so callers cannot change the cache through the result.
            ArrayList<MetaThread> loaded = new ArrayList<MetaThread>(alreadyLoadedThreads);
            return new CompletedFuture<List<MetaThread>>(loaded);
        } else {
            // The raw cast lets the database command's future be typed as a response of threads,
            // which ListFutureCommand then adapts to a plain list.
            @SuppressWarnings("unchecked")
            CommandResultFuture<AsyncDbHandler.CommonResponse<MetaThread, Integer>> loadCmd = (CommandResultFuture)
                    new LoadMetaThreadsDbCmd(app, new LoadMetaThreadsDbCmd.LoadMetaThreadsParams(login))
                            .execute(RequestArbiter.getInstance(app));
            return new ListFutureCommand<MetaThread, Integer>(loadCmd);
        }
    }

    @Nullable
    @Override
    public MetaThread findThread(@NonNull String login, long metaId) {
        for (MetaThread thread : dataManager.getContentCache().getMetaThreadCache().getAll()) {
            // A null ID is skipped before unboxing, which would otherwise throw. Only the cache is
            // searched, so a thread that has not been loaded yet gives null.
            if (thread.getId() != null && thread.getId() == metaId && login.equals(thread.getAccount())) {
                return thread;
            }
        }
        return null;
    }

    @Override
    @NonNull
    public <T extends MailItem<?>> CommandResultFuture<Object> deleteItems(@NonNull List<T> allMails) {
        if (pendingCommand != null) {
            pendingCommand.cancel();
        }
        // The command takes the login and profile ID that are current at call time, not when the
        // items were loaded.
        pendingCommand = new MetaThreadsSizeCmd<T>(dataManager.getApplication(), dataManager.getCurrentLogin(), dataManager.getCurrentProfileId(), allMails)
                .execute(RequestArbiter.getInstance(dataManager.getApplication()));
        return pendingCommand;
    }

    @Override
    @NonNull
    public ContentBuilder<? extends ContentBuilder<?>> applyToThreads(@NonNull List<MetaThread> threads) {
        // Each call creates a new session bound to the given list.
        return new MetaThreadsSession(threads);
    }

    private class MetaThreadsSession extends UndoableContent {
        private final List<MetaThread> threads;

        public MetaThreadsSession(@NonNull List<MetaThread> threads) {
            super(dataManager.getApplication(), dataManager);
            this.threads = threads;
        }

        @Override
        public Undoable mark(MarkOperation markOperation) throws AccessibilityException {
            return submit(SyncActionType.CHANGE_MAIL_FOLDER_MARK.getAddActionsFactory().createAction(dataManager.getApplication(), getMailboxContext(),
                    FolderMarkCommand.ofMetaThreads(threads, markOperation)), MetaThread.class);
        }

        @Override
        public Undoable moveToFolder(long folderId) throws AccessibilityException {
            // Trash moves go through moveToTrash, so the trash folder is excluded from access
            // checks before the move is submitted.
            if (MailBoxFolder.isTrash(folderId)) {
                return moveToTrash();
            }
            return submit(createMoveCommand(folderId), MetaThread.class);
        }

        public Undoable moveToTrash() throws AccessibilityException {
            // The exclusion is registered for the current profile before the move command is
            // created and submitted.
            getAccessChecker().addExcludedFolderIds(dataManager.getCurrentProfileId(), 500002L);
            return submit(createMoveCommand(500002L), MetaThread.class);
        }

        @Override
        public Undoable markSpam() throws AccessibilityException {
            return submit(createMoveCommand(950L), MetaThread.class);
        }

        @Override
        public Undoable markNoSpam() throws AccessibilityException {
            // markNoSpam always throws, and so does execute through unsupportedSession.
            throw new UnsupportedOperationException();
        }

        private Command createMoveCommand(long folderId) {
            return SyncActionType.CHANGE_MAIL_FOLDER_MOVE.getAddActionsFactory().createAction(dataManager.getApplication(), getMailboxContext(), FolderMoveParams.ofMetaThreads(threads, folderId));
        }

        <V> Undoable runWithUndo(Command<?, ?> mailItemCommand, Class<V> event, boolean performingUndo) throws AccessibilityException {
            // The access check runs first and can throw AccessibilityException before anything is
            // submitted. The undo listener is attached only after submission succeeds.
            getAccessChecker().execute();
            Undoable undoable = super.submit(mailItemCommand, event);
            undoable.attach(new JustUndoPreparedListener(dataManager, getMailboxContext().getProfile().getLogin(), performingUndo, isEnabled()));
            return undoable;
        }

        @Override
        Undoable submit(Command command, Class event) throws AccessibilityException {
            // Every submit made by this session passes performingUndo as false.
            return runWithUndo(command, event, false);
        }

        @Override
        public ContentBuilder execute() throws AccessibilityException {
            return unsupportedSession();
        }

        public MetaThreadsSession unsupportedSession() throws AccessibilityException {
            throw new UnsupportedOperationException();
        }
    }
}
