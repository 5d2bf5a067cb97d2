/*
 * Factory whose only method hands the folder id, editor factory, undo text provider and undo
 * listener straight to WaitForActionMoveCompleteDialog.newInstanceWaitingForAction.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

public class WaitForActionDialogComplereFactory implements MoveCompleteDialogAbstractFactory {

    private static final long serialVersionUID = -8865714712434190084L;

    @Override
    public ActionResultDialog createMoveCompleteDialog(long folderId, EditorFactory editorFactory,
                                                UndoStringProvider undoStringProvider, UndoPreparedListener undoPreparedListene) {
        return WaitForActionMoveCompleteDialog.newInstanceWaitingForAction(folderId, editorFactory, undoStringProvider, undoPreparedListene);
    }

}
