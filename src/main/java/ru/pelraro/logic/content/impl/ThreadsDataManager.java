/*
 * Provides undoable operations on mail threads. createRequest and newThreadsOperation return a
 * ThreadsOperation bound to a list of thread ids and a source folder. Its mark and move methods
 * build a database command, run the folder access checks, wrap the command in a
 * DatabaseFolderAccessCommand for the current mailbox context and submit it, then attach a
 * listener that prepares the undo.
 */
package ru.pelraro.logic.content.impl;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.cmd.database.threads.mark.MarkThreadsDbCmd;
import ru.pelraro.data.cmd.database.threads.move.MoveThreadsDbCmd;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.DatabaseFolderAccessCommand;
import ru.pelraro.logic.cmd.JustUndoPreparedListener;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.BaseAccessMarker;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.util.StateKeeper;

class ThreadsDataManager implements BaseAccessMarker {

	private final DefaultDataManagerImpl dataManager;

	public ThreadsDataManager(DefaultDataManagerImpl dataManager) {
		this.dataManager = dataManager;
	}

	public ContentBuilder<? extends ContentBuilder<?>> newThreadsOperation(List<String> ids, long folderId) {
		return new ThreadsOperation(ids, folderId);
	}

	@Override
	public ContentBuilder<? extends ContentBuilder<?>> createRequest(String[] threadIds) {
		// Passes the manager's current profile id as the folder id of the operation.
		return newThreadsOperation(Arrays.asList(threadIds), dataManager.getCurrentProfileId());
	}

	private class ThreadsOperation extends UndoableContent {

		private List<String> ids;
		private long folderId;

		public ThreadsOperation(List<String> ids, long folderId) {
			super(ThreadsDataManager.this.dataManager.getContext(), ThreadsDataManager.this.dataManager);
			this.ids = ids;
			this.folderId = folderId;
		}

		@Override
		public Undoable mark(MarkOperation mark) throws AccessibilityException {
			return submit(new MarkThreadsDbCmd(getContext(), new MarkThreadsDbCmd.MarkParams(mark, ids, getLogin(), folderId)),
					MailThreadRepresentation.class);
		}

		@Override
		public Undoable moveToFolder(long toId) throws AccessibilityException {
			// Registers the target folder id with the access checks that execute then runs, before
			// anything is submitted.
			withPendingAccessCheck(toId);
			AccountSettings accountSettings = StateKeeper.from(getContext()).getDaoFactory();
			// Moves pass true for mainFolderAsUndo; marks pass false through submit.
			return execute(new MoveThreadsDbCmd(getContext(), new MoveThreadsDbCmd.MoveParams(getLogin(), ids, folderId, toId),
							accountSettings),
					MailThreadRepresentation.class, true);
		}

		@Override
		public Undoable markSpam() throws AccessibilityException {
			// 950 is the spam folder id
			return moveToFolder(950L);
		}

		@Override
		public Undoable markNoSpam() throws AccessibilityException {
			// Only threads whose source folder is 950 can be unspammed; they are moved to folder
			// 0.
			if (folderId != 950L) {
				throw new IllegalStateException("Cannot unspam thread not being in spam folder");
			}
			return moveToFolder(0L);
		}

		@Override
		public ContentBuilder execute() throws AccessibilityException {
			return unsubscribeUnsupported();
		}

		public ThreadsOperation unsubscribeUnsupported() throws AccessibilityException {
			throw new UnsupportedOperationException("thread unsubscribe is unavailable");
		}

		@Override
		Undoable submit(Command cmd, Class predicate) throws AccessibilityException {
			return execute(cmd, predicate, false);
		}

		<V> Undoable execute(Command<?, ?> cmd, Class<V> resultClass, boolean mainFolderAsUndo) throws AccessibilityException {
			// The source folder is added to the checks and they run here, so an
			// AccessibilityException stops the operation before the command is wrapped or
			// submitted.
			getAccessChecker().addExcludedFolderIds(folderId).execute();
			final DatabaseFolderAccessCommand command = new DatabaseFolderAccessCommand(getContext(), getMailboxContext());
			command.addCommand(cmd);
			Undoable undoable = super.submit(command, resultClass);
			// The listener gets the login, the mainFolderAsUndo flag and isEnabled(), all read at
			// submit time.
			undoable.attach(new JustUndoPreparedListener(ThreadsDataManager.this.dataManager,
					getMailboxContext().getProfile().getLogin(), mainFolderAsUndo, isEnabled()));
			return undoable;
		}

		private String getLogin() {
			return getProfile().getLogin();
		}

		private MailboxProfile getProfile() {
			return getMailboxContext().getProfile();
		}
	}
}
