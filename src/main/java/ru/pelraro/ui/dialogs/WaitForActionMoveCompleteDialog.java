/*
 * Move-complete dialog that moves messages to a folder through an undoable edit. performAction
 * builds the undo message and then runs a MoveMailsInThreadEvent. That event's getUndoableAction
 * configures the editor and returns the Undoable produced by moveToFolder, which the base event
 * keeps for the undo offer.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.UndoPreparedCompositeListener;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.sound.Sound;

public class WaitForActionMoveCompleteDialog extends MoveCompleteDialog {

    public static ActionResultDialog newInstanceWaitingForAction(long folderId, EditorFactory editorFactory,
                                                 UndoStringProvider undoStringProvider, UndoPreparedListener listener) {
        ActionResultDialog dialog = new WaitForActionMoveCompleteDialog();
        // The target folder id is added to the undoable arguments under "folder_id".
        Bundle args = createUndoableArguments(editorFactory, undoStringProvider, listener);
        args.putLong("folder_id", folderId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void performAction() {
        // The undo message is computed on the dialog before the event is created, and travels with
        // the event.
        String undoMessage = getUndoMessage(getUndoStringProvider(), getMailContentApi(), getFolderId());
        getAccessProvider().execute(new MoveMailsInThreadEvent(this, undoMessage, getSound(), getUndoPreparedListener()));
    }

    /**
     * Typed on MoveCompleteDialog, so any such dialog can own it.
     */
    private static class MoveMailsInThreadEvent extends UndoableDialogAccessEvent<MoveCompleteDialog> {

        private static final long serialVersionUID = 7710123174357416531L;

        protected MoveMailsInThreadEvent(MoveCompleteDialog dialog, String message, Sound sound,
                                         UndoPreparedListener extraListener) {
            super(dialog, message, sound, extraListener);
        }

        @Override
        Undoable getUndoableAction(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            MoveCompleteDialog dialog = getOwnerOrThrow();
            // The event handles completion itself, and completion reaches onComplete in
            // UndoableDialogAccessEvent.
            MailContentApi.CallbackHandler<MailContentApi.CompletedCallback> callback = this;
            // The composite listener wraps this event first and then any extra listener, so
            // preparing undo both shows the offer and notifies the extra listener.
            return ((ContentBuilder) dialog.getEditorFactory().edit(getDataManagerOrThrow())
                    .withAccessCallBack(accessCallBack))
                    .withHandler(callback)
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .moveToFolder(dialog.getFolderId());
        }
    }

}
