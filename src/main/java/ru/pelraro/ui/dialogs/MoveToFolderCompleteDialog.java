/*
 * Moves the selected mails to a folder without undo. The folder id is kept in the arguments under
 * "extra_folder_id". performAction starts a MoveToFolderEvent, whose access builds an editor with
 * the event as handler and calls moveToFolder. On completion the callback plays the remove sound
 * for any folder, dismisses the dialog and completes the event. A cancel only dismisses the
 * dialog, and only if it is still attached.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.util.sound.SoundPresets;
import ru.pelraro.util.sound.SoundService;

public class MoveToFolderCompleteDialog extends MailDialog {

    public static MoveToFolderCompleteDialog newInstance(@NonNull EditorFactory factory, long folderId) {
        Bundle args = createArguments(factory);
        args.putLong("extra_folder_id", folderId);
        MoveToFolderCompleteDialog fragment = new MoveToFolderCompleteDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private long getFolderId() {
        // Bundle.getLong returns 0 when the key is absent, so a fragment not built by newInstance
        // moves to folder 0.
        return getArguments().getLong("extra_folder_id");
    }

    @Override
    protected void performAction() {
        getAccessProvider().execute(new MoveToFolderEvent(this));
    }

    private static class MoveToFolderEvent extends FragmentAccessEvent<MoveToFolderCompleteDialog, MailContentApi.CompletedCallback> {

        private static final long serialVersionUID = 7047625379900899878L;

        MoveToFolderEvent(MoveToFolderCompleteDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            MoveToFolderCompleteDialog dialog = getOwnerOrThrow();
            // No ContentBuilder cast and no access callback holder are used here; only the handler
            // is attached before moveToFolder.
            dialog.getEditorFactory().edit(getDataManagerOrThrow()).withHandler(this).moveToFolder(dialog.getFolderId());
        }

        @Override
        public boolean onCancelled() {
            MoveToFolderCompleteDialog dialog = getOwner();
            if (dialog != null) {
                // Guarded because getOwner may give null once the dialog is gone; returns true in
                // both cases.
                dialog.dismissAllowingStateLoss();
            }
            return true;
        }

        @Override
        @NonNull
        protected MailContentApi.CompletedCallback getCallHandler(@NonNull final MoveToFolderCompleteDialog dialog) {
            return new MailContentApi.CompletedCallback() {
                @Override
                public void onCompleted() {
                    // Unlike MoveCompleteDialog, the remove sound plays whatever the folder id,
                    // and it starts before the dialog is dismissed.
                    SoundService.fromContext(dialog.getContext()).play(SoundPresets.removeSound());
                    dialog.dismissAllowingStateLoss();
                    onEventComplete();
                }
            };
        }
    }
}
