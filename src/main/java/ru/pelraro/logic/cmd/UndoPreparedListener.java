/*
 * Extends Serializable, so implementations are expected to be serializable together with their
 * fields.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Hears of an undoable operation: when its undo is offered, when the offer is withdrawn, and
 * when the user runs the undo.
 */
public interface UndoPreparedListener extends java.io.Serializable {

    void onUndoPrepared();

    void onUndoCancelled();

    /**
     * Only the run callback receives a Context.
     */
    void onUndoRun(@NonNull Context context);
}
