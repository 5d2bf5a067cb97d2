/*
 * Moves the selected mails or threads to the folder in the arguments, with undo support, and
 * returns a result intent instead of waiting for completion. performAction works out the undo
 * message and the sound from the folder id and hands a MoveMailsEvent to the access provider. The
 * event's access runs the base access, registers the event with TransitionUtils to get an undo
 * value, and posts a Runnable. That Runnable detaches the event and sends RESULT_OK with the undo
 * value, factory, destination folder and first mail or thread id.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.UndoPreparedCompositeListener;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.TransitionUtils;
import ru.pelraro.util.sound.Sound;
import ru.pelraro.util.sound.SoundPresets;

public class MoveCompleteDialog extends UndoableMailDialog {

    public static ActionResultDialog newInstance(long folderId, EditorFactory factory, UndoStringProvider strings, UndoPreparedListener undoPreparedListener) {
        ActionResultDialog fragment = new MoveCompleteDialog();
        Bundle args = createUndoableArguments(factory, strings, undoPreparedListener);
        // Stored as "folder_id"; getSound and getUndoMessage both treat -1 as a delete.
        args.putLong("folder_id", folderId);
        fragment.setArguments(args);
        return fragment;
    }

    protected long getFolderId() {
        return getArguments().getLong("folder_id");
    }

    @Override
    protected void performAction() {
        getAccessProvider().execute(new MoveMailsEvent(this, getUndoMessage(getUndoStringProvider(), getMailContentApi(), getFolderId()), getSound(), getUndoPreparedListener()));
    }

    /**
     * Every other folder id gives null, so moves to ordinary folders reach the event with no
     * sound.
     */
    protected Sound getSound() {
        long folderId = getFolderId();
        // 500002 is the trash folder, -1 means the mails are deleted
        if(folderId == 500002L || folderId == -1L) {
            return SoundPresets.removeSound();
        }
        return null;
    }

    /**
     * The checks run in order: -1 gives the deleted message, 500009 the archive message and 500002
     * the trash message. Any other id is looked up with getFolder to get its name.
     */
    protected String getUndoMessage(UndoStringProvider mailStrings, MailContentApi mailContent, long folderId) {
        if(folderId == -1L) {
            return mailStrings.getDeletedMessages(getContext());
        } else if(folderId == 500009L) {
            return mailStrings.getArchiveMessage(getContext());
        } else if(folderId == 500002L) {
            return mailStrings.getMoveToTrashMessage(getContext());
        } else {
            String folderName = null;
            // The lookup runs synchronously, inside performAction, with a holder built from two
            // nulls.
            MailBoxFolder folder = mailContent.getFolder(new AccessCallBackHolder(null, null), folderId);
            // If getFolder returns null, folderName stays null and getMoveToFolderMessage receives
            // it as null.
            if (folder != null) {
                folderName = folder.getName();
            }
            return mailStrings.getMoveToFolderMessage(getContext(), folderName);
        }
    }

    private static class MoveMailsEvent extends UndoableDialogAccessEvent<MoveCompleteDialog> {

        private static final long serialVersionUID = 7710123174357416531L;

        protected MoveMailsEvent(MoveCompleteDialog moveCompleteDialog, String message, Sound sound, UndoPreparedListener listener) {
            super(moveCompleteDialog, message, sound, listener);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // super.access runs first, so the base event's work is done before this event is
            // registered with TransitionUtils.
            super.access(accessCallBackHolder);
            TransitionUtils transition = TransitionUtils.from(getAppContextOrThrow());
            final int undoValue = transition.putEvent(this);
            final Intent result = getResultIntent();
            // The int returned by putEvent is sent as a string under "extra_undo", added to the
            // intent from getResultIntent.
            result.putExtra("extra_undo", String.valueOf(undoValue));
            // The dialog is captured before posting, so the Runnable does not reach the owner
            // through the event after onDetach.
            final MoveCompleteDialog dialog = getOwnerOrThrow();
            // new Handler() binds to the looper of the thread running access, so that thread needs
            // one. Posting runs the detach and sendResult on a later pass of that looper, after
            // access has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onDetach();
                    dialog.sendResult(Activity.RESULT_OK, result);
                }
            });
        }

        @Override
        Undoable getUndoableAction(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            MoveCompleteDialog dialog = getOwnerOrThrow();
            ContentBuilder builder = (ContentBuilder) dialog.getEditorFactory().edit(getDataManagerOrThrow())
                    .withAccessCallBack(accessCallBackHolder);
            return builder.withHandler(this)
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .moveToFolder(dialog.getFolderId());
        }

        @Override
        protected void onComplete(@NonNull MoveCompleteDialog dialog) {
            //empty method because the result is delivered manually
            //in access(AccessCallBackHolder accessCallBackHolder) via sendResult(int, Intent)
        }

        /**
         * Left empty, so values handed to this event are ignored; the result goes out through the
         * Runnable posted in access.
         */
        @Override
        public void handle(MailContentApi.ValueConsumer<MailContentApi.CompletedCallback> valueCallback2) {

        }

        /**
         * Returns true without dismissing the dialog, unlike the non-undoable dialogs here.
         */
        @Override
        public boolean onCancelled() {
            return true;
        }

        @Override
        protected Intent getResultIntent() {
            Intent result = new Intent();
            result.putExtra("editor_factory", getOwnerOrThrow().getEditorFactory())
                    .putExtra("destination_folder_id", getOwnerOrThrow().getFolderId());

            // Mail ids take precedence, and thread ids are used only when the mail list is empty.
            // For example, mails [a, b] give a, while no mails and threads [t] give t. If both
            // lists are empty, "extra_msg_id_from_complete" is left out.
            List<String> ids = getOwnerOrThrow().getEditorFactory().getMailsIds();
            if (ids.isEmpty())
                ids = getOwnerOrThrow().getEditorFactory().getThreadsIds();
            if (!ids.isEmpty()) {
                result.putExtra("extra_msg_id_from_complete", ids.get(0));
            }
            return result;
        }
    }
}
