/*
 * Callbacks for showing an undo offer with its text, and dismissing it.
 */
package ru.pelraro.logic.cmd;

import ru.pelraro.util.sound.Sound;

public interface UndoNotifier {

	void onUndoShown(Undoable action, String text, Sound failSound);

	void onUndoDismissed();
}
