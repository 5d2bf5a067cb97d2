/*
 * An action that can be undone or flushed, reporting readiness to listeners.
 */
package ru.pelraro.logic.cmd;

public interface Undoable extends ResultListener<UndoPreparedListener>{

	void runUndo();

	void flushUndo();
}
