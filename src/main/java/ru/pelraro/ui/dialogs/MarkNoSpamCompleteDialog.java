/*
 * Marks the selected mails as not spam, with undo support. performAction builds a MarkNoSpamEvent
 * that carries the unspam message from the undo string provider and the undo listener from the
 * arguments, and the access provider runs it. getUndoableAction supplies the Undoable produced by
 * the editor's markNoSpam.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.logic.cmd.UndoPreparedCompositeListener;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MarkNoSpamCompleteDialog")
public class MarkNoSpamCompleteDialog extends UndoableMailDialog {

    private static final Log log = Log.getLog(MarkNoSpamCompleteDialog.class);

    /**
     * The factory, strings and listener are stored by createUndoableArguments;
     * getUndoStringProvider and getUndoPreparedListener read them back in performAction.
     */
    public static ActionResultDialog newInstance(EditorFactory factory, UndoStringProvider strings, UndoPreparedListener undoPreparedListener) {
        ActionResultDialog fragment = new MarkNoSpamCompleteDialog();
        fragment.setArguments(createUndoableArguments(factory, strings, undoPreparedListener));
        return fragment;
    }

    @Override
    protected void performAction() {
        // The message is resolved here, while the dialog has a context, and carried by the event;
        // unlike MarkSpamCompleteDialog, this event gets no sound.
        getAccessProvider().execute(new MarkNoSpamEvent(this, getUndoStringProvider().getUnspamMessage(getContext()), getUndoPreparedListener()));
    }

    private static class MarkNoSpamEvent extends UndoableDialogAccessEvent<MarkNoSpamCompleteDialog> {

        private static final long serialVersionUID = 79420433756377028L;

        protected MarkNoSpamEvent(MarkNoSpamCompleteDialog dialog, String message, UndoPreparedListener listener) {
            super(dialog, message, listener);
        }

        @Override
        Undoable getUndoableAction(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // The cast to ContentBuilder gives access to withUndoListener and markNoSpam; the
            // holder passed to this access call is attached first.
            ContentBuilder builder = (ContentBuilder) getOwnerOrThrow().getEditorFactory().edit(getDataManagerOrThrow())
                    .withAccessCallBack(accessCallBackHolder);
            // The event itself handles the completion; all undo
            // listeners are merged into one composite so each is told when undo is prepared.
            return builder.withHandler(this)
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .markNoSpam();
        }
    }
}
