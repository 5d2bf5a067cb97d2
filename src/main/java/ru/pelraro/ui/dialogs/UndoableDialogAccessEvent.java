/*
 * Access event behind dialogs whose action can be undone. access asks the subclass for an
 * Undoable. The undo callbacks are passed to handleAction as serializable runnables, which reach
 * the owner as an UndoNotifier to show or dismiss the undo offer. When the action completes, the
 * owner is dismissed and the event detached. An owner that is a ResultReceiverDialog then gets an
 * OK result carrying the editor factory and the undo id.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.access.PresenterOwner;
import ru.pelraro.logic.cmd.UndoNotifier;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessProvider;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.TransitionAccessEvent;
import ru.pelraro.util.TransitionUtils;
import ru.pelraro.util.sound.Sound;

/**
 * The owner must be a dialog fragment that is also a PresenterOwner and an AccessProvider. It is
 * also cast to UndoNotifier when notified, and to UndoableMailDialog in getResultIntent.
 */
public abstract class UndoableDialogAccessEvent<T extends DialogFragment & PresenterOwner & AccessProvider>
        extends TransitionAccessEvent<T, UndoNotifier, MailContentApi.CompletedCallback> implements UndoPreparedListener {

    private static final long serialVersionUID = 2405211726753899154L;

    /**
     * Set by access and handed to the undo offer; because it is transient, it is null in a
     * deserialized copy of the event.
     */
    private transient Undoable undoable;
    private final String mMessage;
    private final Sound mSound;
    private final UndoPreparedListener mExtraListener;

    protected UndoableDialogAccessEvent(T owner, String message, UndoPreparedListener extraListener) {
        // Delegates with no sound.
        this(owner, message, null, extraListener);
    }

    protected UndoableDialogAccessEvent(T owner, String message, Sound sound, UndoPreparedListener extraListener) {
        super(owner);
        mMessage = message;
        mSound = sound;
        mExtraListener = extraListener;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
        undoable = getUndoableAction(accessCallBack);
    }

    @Override
    public UndoNotifier getFragmentAsInterface(Fragment fragment) {
        // Unchecked cast: a fragment that does not implement UndoNotifier throws
        // ClassCastException here.
        return (UndoNotifier) fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handle(MailContentApi.ValueConsumer<MailContentApi.CompletedCallback> callbackValueCallback2) {
        DialogFragment fragment = (DialogFragment) getOwner();
        // If the owner is gone, the callback is dropped instead of delivered.
        if (fragment != null) {
            callbackValueCallback2.call(getCallHandler((T) fragment));
        }
    }

    @Override
    public boolean onCancelled() {
        DialogFragment fragment = (DialogFragment) getOwner();
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
        // Dismisses any remaining owner and always reports the cancellation as handled.
        return true;
    }

    protected Intent getResultIntent() {
        Intent result = new Intent();
        // Requires a live owner that is an UndoableMailDialog.
        result.putExtra("editor_factory", ((UndoableMailDialog)getOwnerOrThrow()).getEditorFactory());
        return result;
    }

    @NonNull
    @Override
    protected MailContentApi.CompletedCallback getCallHandler(@NonNull final T owner) {
                return new MailContentApi.CompletedCallback() {
                    @Override
                    public void onCompleted() {
                        UndoableDialogAccessEvent.this.onComplete(owner);
                    }
                };
    }

    protected void onComplete(@NonNull final T owner) {
        Intent result = getResultIntent();
        Context appContext = getAppContext();
        if (appContext != null) {
            TransitionUtils transitionUtils = TransitionUtils.getInstance(appContext);
            // The undo id is stored as a decimal string, so id 7 becomes "7"; without an app
            // context the extra is left out.
            result.putExtra("extra_undo", String.valueOf(transitionUtils.getUndoId(this).intValue()));
        }
        // Order: dismiss, detach, then send the result, which only ResultReceiverDialog owners
        // receive.
        owner.dismissAllowingStateLoss();
        onDetach();
        if (owner instanceof ResultReceiverDialog) {
            ((ResultReceiverDialog) owner).sendResult(Activity.RESULT_OK, result);
        }
    }

    @Override
    public final void onUndoPrepared() {
        // Captures the current undoable, message and sound now, so the runnable shows these values
        // whenever it runs.
        handleAction(new UndoReadyPending(undoable, mMessage, mSound));
    }

    @Override
    public final void onUndoCancelled() {
        // The dismissal is handed off before onEventComplete is called.
        handleAction(new UndoCancelledPending());
        onEventComplete();
    }

    protected List<UndoPreparedListener> getUndoListeners() {
        if(mExtraListener != null) {
            // This event comes first, then the extra listener; Arrays.asList returns a fixed-size
            // list.
            return Arrays.asList(this, mExtraListener);
        } else {
            return Collections.singletonList((UndoPreparedListener) this);
        }
    }

    /**
     * Package-private hook; the Undoable it returns is the one later offered to the user.
     */
    abstract Undoable getUndoableAction(AccessCallBackHolder accessCallBack) throws AccessibilityException;

    @Override
    public void onUndoRun(@NonNull Context context) {
        // nothing to do
    }

    /**
     * Non-static inner class, so it keeps a reference to the enclosing event and looks up the
     * event's owner only when run.
     */
    private class UndoReadyPending implements SerializableRunnable {

        private static final long serialVersionUID = 6505389667963956874L;

        private final transient Undoable mUndoable;
        private final String mMessage;
        private final Sound mSound;

        private UndoReadyPending(Undoable undoable, String message, Sound sound) {
            mUndoable = undoable;
            mMessage = message;
            mSound = sound;
        }

        @Override
        public void run() {
            UndoNotifier fragmentAsInterface = getFragmentAsInterface(getOwner());
            fragmentAsInterface.onUndoShown(mUndoable, mMessage, mSound);
        }
    }

    private class UndoCancelledPending implements SerializableRunnable {

        private static final long serialVersionUID = -4986168142268952406L;

        @Override
        public void run() {
            UndoNotifier fragmentAsInterface = getFragmentAsInterface(getOwner());
            fragmentAsInterface.onUndoDismissed();
        }
    }
}
