/*
 * Applies a MarkOperation, stored in the argument bundle, to the mails selected by the dialog's
 * EditorFactory. performAction hands a MarkEvent to the access provider. The event's access builds
 * an editor from the dialog's factory and the data manager, registers the event as handler and
 * calls mark. When the editor reports completion, the callback from getCallHandler dismisses the
 * dialog and finishes the event. A cancel only dismisses the dialog, and only if it is still
 * attached.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;

public class MarkCompleteDialog extends MailDialog {

    public static MarkCompleteDialog newInstance(@NonNull EditorFactory factory, MarkOperation operation) {
        MarkCompleteDialog fragment = new MarkCompleteDialog();
        Bundle args = createArguments(factory);
        // The operation goes under "extra_operation" next to the factory arguments, so it is kept
        // with the fragment's arguments and getOperation can read it back later.
        args.putSerializable("extra_operation", operation);
        fragment.setArguments(args);
        return fragment;
    }

    private MarkOperation getOperation() {
        // getSerializable returns null when the key is absent, and mark then receives null.
        return (MarkOperation) getArguments().getSerializable("extra_operation");
    }

    @Override
    protected void performAction() {
        getAccessProvider().execute(new MarkEvent(this));
    }

    private static class MarkEvent extends FragmentAccessEvent<MarkCompleteDialog, MailContentApi.CompletedCallback> {

        private static final long serialVersionUID = -2750844330886274326L;

        protected MarkEvent(MarkCompleteDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            MarkCompleteDialog dialog = getOwnerOrThrow();
            dialog.getEditorFactory().edit(getDataManagerOrThrow()).withHandler(this).mark(dialog.getOperation());
        }

        @Override
        public boolean onCancelled() {
            // getOwner, unlike getOwnerOrThrow, may give null, so dismissal is guarded for a
            // cancel that arrives after the dialog is gone.
            MarkCompleteDialog dialog = getOwner();
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            return true;
        }

        @Override
        @NonNull
        protected MailContentApi.CompletedCallback getCallHandler(@NonNull final MarkCompleteDialog dialog) {
            return new MailContentApi.CompletedCallback() {
                @Override
                public void onCompleted() {
                    // dismissAllowingStateLoss lets the dismissal go through even if the callback
                    // arrives after the activity saved its state; onEventComplete runs after it.
                    dialog.dismissAllowingStateLoss();
                    onEventComplete();
                }
            };
        }
    }
}
