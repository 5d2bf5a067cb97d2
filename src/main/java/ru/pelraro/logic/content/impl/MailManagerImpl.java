/*
 * Builds undoable requests over a set of message ids. Marking, moving, spam and not-spam each wrap
 * a message command and submit it, and execute sets one flag on all the messages. Every
 * two-argument submit goes through the three-argument overload. That overload executes the access
 * checker, hands the command to UndoableContent's submitter, and attaches an undo listener with
 * the profile login, a base decision and the enabled flag. Only moveToFolder passes true as that
 * decision.
 */
package ru.pelraro.logic.content.impl;

import android.app.Application;

import java.util.Arrays;

import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.JustUndoPreparedListener;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.MessagesFlagCommand;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.UpdateMoveFlagCommand;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.SimpleRequestFactory;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.util.StateKeeper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailManagerImpl")
public class MailManagerImpl implements SimpleRequestFactory {
    private static final Log log = Log.getLog(MailManagerImpl.class);

    private final DefaultDataManagerImpl dataManager;

    public MailManagerImpl (DefaultDataManagerImpl dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public ContentBuilder createRequest(String[] ids) {
        return createMessagesContent(ids);
    }

    public MailMessagesContent createMessagesContent (String[] messageIds) {
        return new MailMessagesContent(messageIds);
    }

    public class MailMessagesContent extends UndoableContent<MailMessagesContent> {
        private String[] messageIds;
        private final AccountSettings settings;

        public MailMessagesContent (String[] messageIds) {
            super(dataManager.getApplication(), dataManager);
            // Copies the ids so later changes to the caller's array do not alter this request; a
            // null array throws NullPointerException here.
            this.messageIds = Arrays.copyOf(messageIds, messageIds.length);
            // Settings are read once, at construction, and passed to every move command.
            settings = StateKeeper.from(getContext()).getDaoFactory();
        }

        @Override
        public ContentBuilder execute() throws AccessibilityException {
            // Unlike the other operations, execute yields the request itself; the Undoable from
            // applyFlags' submit is not returned.
            return applyFlags();
        }

        @Override
        public boolean isEnabled() {
            return super.isEnabled();
        }

        @Override
        public UndoPreparedListener getUndoPreparedListener() {
            return super.getUndoPreparedListener();
        }

        @Override
        public Undoable mark(MarkOperation operation) throws AccessibilityException {
            // Only fetches the checker; the submit overload below executes it.
            getAccessChecker();
            return submit(new MessagesFlagCommand(dataManager.getApplication(), getMailboxContext(), operation, messageIds), MailMessage.class);
        }

        @Override
        public Undoable moveToFolder(long destinationId) throws AccessibilityException {
            // Excludes the destination from the checker before the submit overload executes
            // getAccessChecker().
            getAccessChecker()
                    .addExcludedFolderIds(destinationId);
            log.d("move mails : "+Arrays.toString(messageIds)+" dst folder "+destinationId);
            // The only operation that passes baseDecision true to the undo listener. The command
            // is built with 4 here, while spam and not-spam use 2.
            return submit(new UpdateMoveFlagCommand(dataManager.getApplication(), getMailboxContext(), settings, destinationId, 4, messageIds), MailMessage.class, true);
        }

        @Override
        public Undoable markSpam() throws AccessibilityException {
            // Same exclude-then-submit path as moveToFolder, with destination 950.
            getAccessChecker()
                    .addExcludedFolderIds(950L);
            return submit(new UpdateMoveFlagCommand(dataManager.getApplication(), getMailboxContext(), settings, 950L, 2, messageIds), MailMessage.class);
        }

        @Override
        public Undoable markNoSpam() throws AccessibilityException {
            log.d( "unspam start" );
            // Same as markSpam, but with destination 0.
            getAccessChecker()
                    .addExcludedFolderIds(0L);
            log.d( "unspam submit" );
            return submit(new UpdateMoveFlagCommand(dataManager.getApplication(), getMailboxContext(), settings, 0L, 2, messageIds), MailMessage.class);
        }

        public MailMessagesContent applyFlags () throws AccessibilityException {
            getAccessChecker();
            final Application application = dataManager.getApplication();
            // Flag 8 is set on every message id for the current login. The database command is
            // wrapped in a MessagesFlagCommand so it goes through the undoable submit path.
            final SetMessagesFlagCommand flagsUpdatesCommand = new SetMessagesFlagCommand(application, SetMessagesFlagCommand.FlagParams.forSetFlag(8, messageIds, MailboxUtils.getLogin(getMailboxContext())));
            submit(new MessagesFlagCommand(application, getMailboxContext(), flagsUpdatesCommand), MailMessage.class);
            return this;
        }

        /**
         * Overrides UndoableContent's submit, so callers of the two-argument form still get the
         * access check and undo listener, with baseDecision false.
         */
        @Override
        Undoable submit(Command cmd, Class clazz) throws AccessibilityException {
            return submit(cmd, clazz, false);
        }

        /**
         * Submits the command and attaches an undo listener to the result.
         */
        <V> Undoable submit(Command<?, ?> cmd, Class<V> clazz, boolean baseDecision) throws AccessibilityException {
            // If the access check throws, nothing is submitted.
            getAccessChecker().execute();
            final Undoable undoable = super.submit(cmd, clazz);
            undoable.attach(new JustUndoPreparedListener(dataManager, getMailboxContext().getProfile().getLogin(), baseDecision, isEnabled()));
            return undoable;
        }
    }

}
