/*
 * MailDialog base whose arguments also carry an undo string provider and an undo-prepared
 * listener, both serializable and read back through getters. It answers the undo notifications
 * with empty handlers.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import ru.pelraro.logic.cmd.UndoNotifier;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.sound.Sound;

public abstract class UndoableMailDialog extends MailDialog implements UndoNotifier {

    /**
     * Layers the undo provider over MailDialog's arguments; only createUndoableArguments exposes
     * this overload.
     */
    private static Bundle createArguments(EditorFactory editorFactory, UndoStringProvider undoStringProvider) {
        Bundle arg = createArguments(editorFactory);
        arg.putSerializable("undo_messages_provider", undoStringProvider);
        return arg;
    }

    public static Bundle createUndoableArguments(
            EditorFactory editorFactory,
            UndoStringProvider undoStringProvider,
            UndoPreparedListener undoPreparedListener) {
        Bundle arg = createArguments(editorFactory, undoStringProvider);
        arg.putSerializable("extra_undo_prepared_listener", undoPreparedListener);
        return arg;
    }

    protected UndoStringProvider getUndoStringProvider() {
        return (UndoStringProvider) getArguments().getSerializable("undo_messages_provider");
    }

    protected UndoPreparedListener getUndoPreparedListener() {
        // Null when the arguments were not built with createUndoableArguments.
        return (UndoPreparedListener) getArguments().getSerializable("extra_undo_prepared_listener");
    }

    /**
     * Both notifications are ignored here; subclasses override them to react.
     */
    @Override
    public void onUndoDismissed() {}

    @Override
    public void onUndoShown(Undoable undoCommand, String message, Sound sound) {}
}
