/*
 * Serializable factory for the dialog shown after a move: given a folder id, editor factory, undo
 * strings and undo listener, it returns an ActionResultDialog.
 */
package ru.pelraro.ui.dialogs;

import java.io.Serializable;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

public interface MoveCompleteDialogAbstractFactory extends Serializable{
    ActionResultDialog createMoveCompleteDialog(long folderId, EditorFactory factory, UndoStringProvider strings, UndoPreparedListener undoPreparedListener);
}
