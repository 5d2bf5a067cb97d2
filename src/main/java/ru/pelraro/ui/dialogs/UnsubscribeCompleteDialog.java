/*
 * Headless dialog that runs an unsubscribe edit built from the EditorFactory stored in its
 * arguments. performAction hands an UnsubscribeMailEvent to the access provider, and the event
 * edits through the data manager. On completion the dialog dismisses itself and returns RESULT_OK,
 * with the same factory under "editor_factory".
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UnsubscribeCompleteDialog")
public class UnsubscribeCompleteDialog extends HeadlessDialogFragment {

    private final static Log LOG = Log.getLog(UnsubscribeCompleteDialog.class);

    /**
     * The factory is kept in the arguments under "editor_factory", which getEditorFactory reads
     * back.
     */
    public static ActionResultDialog newInstance(EditorFactory editorFactory) {
        ActionResultDialog dialog = new UnsubscribeCompleteDialog();
        Bundle args = new Bundle();
        args.putSerializable("editor_factory", editorFactory);
        dialog.setArguments(args);
        return dialog;
    }

    private EditorFactory getEditorFactory() {
        // Assumes the arguments were set by newInstance; without them getArguments returns null.
        return (EditorFactory) getArguments().getSerializable("editor_factory");
    }

    @Override
    protected void performAction() {
        getAccessProvider().execute(new UnsubscribeMailEvent(this));
    }

    private static class UnsubscribeMailEvent extends FragmentAccessEvent<UnsubscribeCompleteDialog, MailContentApi.CompletedCallback> {

        private static final long serialVersionUID = -7140088876642732299L;

        protected UnsubscribeMailEvent(UnsubscribeCompleteDialog dialog) {
            super(dialog);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            // This event is set as the handler, so onCompleted below runs when the edit finishes.
            // The cast to ContentBuilder exposes execute.
            UnsubscribeCompleteDialog owner = getOwnerOrThrow();
            ((ContentBuilder)owner.getEditorFactory().edit(getDataManagerOrThrow())
                    .withHandler(this)
                    .withAccessCallBack(accessCallBack)).execute();
        }

        @NonNull
        @Override
        protected MailContentApi.CompletedCallback getCallHandler(@NonNull final UnsubscribeCompleteDialog dialog) {
                    return new MailContentApi.CompletedCallback() {
                        @Override
                        public void onCompleted() {
                            // The dialog is dismissed first, then the same factory is returned
                            // with RESULT_OK.
                            dialog.dismissAllowingStateLoss();
                            dialog.sendResult(Activity.RESULT_OK, new Intent().putExtra("editor_factory",
                                                    dialog.getEditorFactory()));
                        }
                    };
        }

        @Override
        public boolean onCancelled() {
            // The owner may already be gone; either way the cancellation is reported as handled.
            UnsubscribeCompleteDialog fragment = getOwner();
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
            return true;
        }
    }
}
