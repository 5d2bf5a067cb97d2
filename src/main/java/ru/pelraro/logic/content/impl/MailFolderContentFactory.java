/*
 * Turns a list of mail folders into a content request. Its mark, move, spam and not-spam
 * operations each build a sync action for those folders and submit it as an undoable command.
 * Every submission goes through submitWithUndo, which executes the access checker and passes the
 * command to UndoableContent's submitter. It then attaches an undo listener carrying the profile's
 * login and the enabled flag. Plain execute is not supported and always throws.
 */
package ru.pelraro.logic.content.impl;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.cmd.database.folders.mark.FolderMarkCommand;
import ru.pelraro.data.cmd.database.folders.move.FolderMoveParams;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.JustUndoPreparedListener;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.logic.content.FolderRequestFactory;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.mailbox.cmd.Command;

public class MailFolderContentFactory implements FolderRequestFactory {
    private final DefaultDataManagerImpl dataManager;

    public MailFolderContentFactory(@NonNull DefaultDataManagerImpl dataManager) {
        this.dataManager = dataManager;
    }

    @NonNull
    @Override
    public ContentBuilder<? extends ContentBuilder<?>> createFolderRequest(@NonNull List<MailBoxFolder> folders) {
        return new MailFolderContent(folders);
    }

    private class MailFolderContent extends UndoableContent<MailFolderContent> {
        /**
         * The caller's list is kept as given, not copied, and read each time a command is built.
         */
        private final List<MailBoxFolder> folders;

        public MailFolderContent(@NonNull List<MailBoxFolder> folders) {
            super(dataManager.getApplication(), dataManager);
            this.folders = folders;
        }


        /**
         * Throws UnsupportedOperationException, which is unchecked, even though the method
         * declares AccessibilityException.
         */
        public MailFolderContent unsupported() throws AccessibilityException {
            throw new UnsupportedOperationException();
        }

        @Override
        public ContentBuilder execute() throws AccessibilityException {
            return unsupported();
        }

        @Override
        public Undoable mark(MarkOperation operation) throws AccessibilityException {
            // The checker is only fetched here; submitWithUndo is where
            // getAccessChecker().execute() runs.
            getAccessChecker();
            return submit(SyncActionType.CHANGE_MAIL_FOLDER_MARK.getAddActionsFactory().createAction(dataManager.getApplication(), getMailboxContext(), FolderMarkCommand.ofFolders(folders, operation)), MailBoxFolder.class);
        }

        @Override
        public Undoable moveToFolder(long destinationId) throws AccessibilityException {
            // The destination is added to the checker's excluded folder ids before submit executes
            // getAccessChecker().
            getAccessChecker()
                    .addExcludedFolderIds(destinationId);
            return submit(buildMoveCommand(destinationId), MailBoxFolder.class);
        }

        @Override
        public Undoable markSpam() throws AccessibilityException {
            // Same path as moveToFolder, with destination 950.
            getAccessChecker()
                    .addExcludedFolderIds(950L);
            return submit(buildMoveCommand(950L), MailBoxFolder.class);
        }

        private Command buildMoveCommand(long destinationId) {
            return SyncActionType.CHANGE_MAIL_FOLDER_MOVE.getAddActionsFactory().createAction(dataManager.getApplication(), getMailboxContext(),
                    FolderMoveParams.ofFolders(folders, destinationId));
        }

        @Override
        public Undoable markNoSpam() throws AccessibilityException {
            // Same path as moveToFolder, with destination 0.
            getAccessChecker()
                    .addExcludedFolderIds(0L);
            return submit(buildMoveCommand(0L), MailBoxFolder.class);
        }

        /**
         * Routes every two-argument submit in this class through submitWithUndo with baseDecision
         * false.
         */
        @Override
        Undoable submit(Command cmd, Class c) throws AccessibilityException {
            return submitWithUndo(cmd, c, false);
        }

        /**
         * Submits the command and attaches an undo listener to the result.
         */
        <V> Undoable submitWithUndo(Command<?, ?> cmd, Class<V> clazz, boolean baseDecision) throws AccessibilityException {
            // Order matters: if the access check throws, nothing is submitted and no listener is
            // attached.
            getAccessChecker().execute();
            final Undoable undoable = super.submit(cmd, clazz);
            // The listener takes the login of the current profile and the value of isEnabled() at
            // submit time.
            undoable.attach(new JustUndoPreparedListener(dataManager, getMailboxContext().getProfile().getLogin(), baseDecision, isEnabled()));
            return undoable;
        }
    }
}
