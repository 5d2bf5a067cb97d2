/*
 * Marks the selected mails as spam, with undo support. performAction passes the spam undo message,
 * the undo listener from the arguments and the spam sound preset into a MarkSpamEvent, which the
 * access provider runs. getUndoableAction returns the Undoable from the ContentBuilder's markSpam,
 * with all undo listeners merged into one composite.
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
import ru.pelraro.util.sound.SoundPresets;

public class MarkSpamCompleteDialog extends UndoableMailDialog {

    public static ActionResultDialog newInstance(EditorFactory factory, UndoStringProvider strings, UndoPreparedListener undoListener) {
        ActionResultDialog fragment = new MarkSpamCompleteDialog();
        fragment.setArguments(createUndoableArguments(factory, strings, undoListener));
        return fragment;
    }

    @Override
    protected void performAction() {
        // The spam message is resolved here, while the dialog has a context, rather than inside
        // the event.
        getAccessProvider().execute(new MarkSpamEvent(this, getUndoStringProvider().getSpamMessage(getContext()), getUndoPreparedListener()));
    }

    private static class MarkSpamEvent extends UndoableDialogAccessEvent<MarkSpamCompleteDialog> {

        private static final long serialVersionUID = -3272148085021006818L;

        protected MarkSpamEvent(MarkSpamCompleteDialog markSpamCompleteDialog, String message, UndoPreparedListener listener) {
            // Unlike MarkNoSpamCompleteDialog, this event gets a sound, the spam preset.
            super(markSpamCompleteDialog, message, SoundPresets.spamSound(), listener);
        }

        @Override
        Undoable getUndoableAction(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // The handler is set before the access callback holder, and the cast applies to the
            // result of both, before the composite undo listener is added.
            return ((ContentBuilder) getOwnerOrThrow().getEditorFactory().edit(getDataManagerOrThrow())
                    .withHandler(this)
                    .withAccessCallBack(accessCallBackHolder))
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .markSpam();
        }
    }
}
