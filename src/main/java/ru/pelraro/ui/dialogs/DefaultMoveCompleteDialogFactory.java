/*
 * Creates the dialog shown after a move by passing the folder id, editor factory, undo string
 * provider and undo pre-run listener straight to MoveCompleteDialog.newInstance.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

public class DefaultMoveCompleteDialogFactory implements MoveCompleteDialogAbstractFactory {

    private static final long serialVersionUID = -1636604148578336902L;

    @Override
    public ActionResultDialog createMoveCompleteDialog(long folderId, EditorFactory editorFactory,
                                                       UndoStringProvider provider, UndoPreparedListener undoPreRunner) {
        return MoveCompleteDialog.newInstance(folderId, editorFactory, provider, undoPreRunner);
    }
}
