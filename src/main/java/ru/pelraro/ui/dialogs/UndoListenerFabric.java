/*
 * Supplies undo listeners per destination folder and for not-spam; implementations must be
 * serializable.
 */
package ru.pelraro.ui.dialogs;

import java.io.Serializable;

import ru.pelraro.logic.cmd.UndoPreparedListener;

public interface UndoListenerFabric extends Serializable{

    UndoPreparedListener getForFolder(long folderId);

    UndoPreparedListener getNotSpamListener();
}
