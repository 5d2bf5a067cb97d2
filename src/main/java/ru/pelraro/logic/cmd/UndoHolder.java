/*
 * Keeps at most one pending undo, flushing the previous one when replaced.
 */
package ru.pelraro.logic.cmd;

public class UndoHolder {

	private Undoable undo;

	public void setUndo(Undoable undo) {
		if (this.undo != null) {
			this.undo.flushUndo();
			this.undo = null;
		}

		this.undo = undo;
	}
}
