/*
 * Marks the selected mails as spam without undo and reports the editor factory back as its result.
 * performAction starts a MarkSpamAbEvent, whose access builds a ContentBuilder with the event as
 * handler and calls markSpam. On completion the callback plays the spam sound, dismisses the
 * dialog, completes and detaches the event, then sends RESULT_OK with an intent that carries the
 * factory under "editor_factory". A cancel only dismisses the dialog, and only if it is still
 * attached.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.util.sound.Sound;
import ru.pelraro.util.sound.SoundPresets;
import ru.pelraro.util.sound.SoundService;

public class MarkSpamAddressBookCompleteDialog extends MailDialog {

    /**
     * Package-private, so only code in this package creates it; only the factory arguments are
     * stored.
     */
    static ActionResultDialog newInstance(EditorFactory factory) {
        ActionResultDialog fragment = new MarkSpamAddressBookCompleteDialog();
        Bundle args = createArguments(factory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performAction() {
        getAccessProvider().execute(new MarkSpamAbEvent(this));
    }

    /**
     * Runs first in onCompleted, before the dialog is dismissed, using the dialog's context to
     * reach SoundService.
     */
    private void playSound() {
        Sound sound = SoundPresets.spamSound();
        SoundService.fromContext(getContext()).play(sound);
    }

    private static class MarkSpamAbEvent extends FragmentAccessEvent<MarkSpamAddressBookCompleteDialog, MailContentApi.CompletedCallback> {

        private static final long serialVersionUID = 5286813588533230142L;

        MarkSpamAbEvent(MarkSpamAddressBookCompleteDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            ((ContentBuilder) getOwnerOrThrow().getEditorFactory().edit(getDataManagerOrThrow())
                    .withHandler(this)
                    .withAccessCallBack(accessCallBackHolder))
                    .markSpam();
        }

        @Override
        public boolean onCancelled() {
            DialogFragment dialog = getOwner();
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            return true;
        }

        /**
         * It reads the owner through getOwnerOrThrow, so it has to run before onDetach;
         * onCompleted builds the intent before detaching.
         */
        protected Intent getResultIntent() {
            Intent result = new Intent();
            result.putExtra("editor_factory", getOwnerOrThrow().getEditorFactory());
            return result;
        }

        @Override
        @NonNull
        protected MailContentApi.CompletedCallback getCallHandler(@NonNull final MarkSpamAddressBookCompleteDialog dialog) {
            return new MailContentApi.CompletedCallback() {
                @Override
                public void onCompleted() {
                    dialog.playSound();
                    Intent result = getResultIntent();
                    dialog.dismissAllowingStateLoss();
                    // Completed here, as after the detach below handle() has no owner to do it.
                    onEventComplete();
                    onDetach();
                    // sendResult is called on the dialog reference captured by the callback, not
                    // through the event, which has detached by this point.
                    dialog.sendResult(Activity.RESULT_OK, result);
                }
            };
        }
    }
}
