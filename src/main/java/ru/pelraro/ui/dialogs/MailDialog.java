/*
 * Keeps an EditorFactory in an arguments Bundle under the "editor_factory" key and reads it back
 * with a cast, so subclasses can reach their factory; both methods depend on that one key.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.logic.content.EditorFactory;

/**
 * A progress dialog whose operation edits the mails, threads or folders an {@link EditorFactory}
 * names; the factory travels in the "editor_factory" argument and back in the result.
 */
public abstract class MailDialog extends ActionResultDialog {

    protected static Bundle createArguments(@NonNull EditorFactory editorFactory) {
        Bundle args = new Bundle();
        args.putSerializable("editor_factory", editorFactory);
        return args;
    }

    protected EditorFactory getEditorFactory() {
        // The cast assumes the arguments were built by createArguments.
        return (EditorFactory) getArguments().getSerializable("editor_factory");
    }
}
