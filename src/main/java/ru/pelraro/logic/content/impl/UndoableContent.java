/*
 * Base for content requests that collect an undo listener, a completion callback, an enabled flag
 * and a CommandSubmitter through chained setters, then hand commands to that submitter. Each
 * setter returns thisImpl(), so calls chain on the concrete subclass type. attachTo,
 * withUndoListener, withHandler and setEnabled are the interface-facing aliases of those setters.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CommandSubmitter;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.logic.content.MailContentApi.CompletedCallback;
import ru.pelraro.logic.content.MailContentApi.CallbackHandler;
import ru.pelraro.mailbox.cmd.Command;

abstract class UndoableContent<T extends UndoableContent<?>> extends ContentActionBuilder<T> implements ContentBuilder<T> {
    private UndoPreparedListener undoPreparedListener;
    /**
     * Lets subclasses tell a listener set to null apart from one never set.
     */
    private boolean undoListenerSet;
    /**
     * False until setEnabled or setEnabled2 is called.
     */
    private boolean enabled;
    @Nullable
    private CallbackHandler<CompletedCallback> callback;
    @Nullable
    private CommandSubmitter submitter;

    public UndoableContent(Context context, CommonDataManager dataManager) {
        super(context, dataManager);
    }

    /**
     * A second call replaces the listener; the set flag stays true even when null is passed.
     */
    public T setUndoPreparedListener (UndoPreparedListener listener) {
        undoPreparedListener = listener;
        undoListenerSet = true;
        return thisImpl();
    }

    public T setCallback (final CallbackHandler<CompletedCallback> callback) {
        this.callback = callback;
        return thisImpl();
    }

    @Nullable
    protected CallbackHandler<CompletedCallback> getCallback() {
        return callback;
    }

    public T setEnabled2 (boolean yesOrNo) {
        enabled = yesOrNo;
        return thisImpl();
    }

    public boolean isEnabled () {
        return enabled;
    }

    public UndoPreparedListener getUndoPreparedListener () {
        return undoPreparedListener;
    }

    public T setSubmitter (CommandSubmitter submitter) {
        this.submitter = submitter;
        return thisImpl();
    }

    protected boolean isUndoListenerSet() {
        return undoListenerSet;
    }

    @Override
    public T attachTo(CommandSubmitter submitter) {
        return setSubmitter(submitter);
    }

    @Override
    public T withUndoListener(UndoPreparedListener listener) {
        return setUndoPreparedListener(listener);
    }

    /**
     * Returns the raw ContentBuilder type rather than T, so chaining after it loses the subclass
     * type.
     */
    public ContentBuilder setEnabled(boolean yesOrNo) {
        return setEnabled2(yesOrNo);
    }

    @Override
    public T withHandler(CallbackHandler<CompletedCallback> callback) {
        return setCallback(callback);
    }

    <V> Undoable submit(Command<?, ?> cmd, Class<V> clazz) throws AccessibilityException {
        // Without attachTo or setSubmitter first, every submit fails with a RuntimeException.
        if (submitter == null) {
            throw new RuntimeException("Cannot submit undoable command");
        }
        return submitter.submit(cmd, clazz);
    }
}
