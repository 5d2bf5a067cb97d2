/*
 * Fans each of the three callbacks out to a fixed list of listeners.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each undo event to every listener of a list, in list order.
 */
public class UndoPreparedCompositeListener implements UndoPreparedListener {

    private final List<UndoPreparedListener> listeners;

    public UndoPreparedCompositeListener(List<UndoPreparedListener> listeners) {
        // The list is copied, so later changes to the caller's list do not reach this composite; a
        // null list fails here.
        this.listeners = new ArrayList<>(listeners);
    }

    @Override
    public void onUndoPrepared() {
        for (UndoPreparedListener listener : listeners) {
            // An exception from one listener ends the loop, so the listeners after it miss that
            // event.
            listener.onUndoPrepared();
        }
    }

    @Override
    public void onUndoCancelled() {
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoCancelled();
        }
    }

    @Override
    public void onUndoRun(@NonNull Context context) {
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoRun(context);
        }
    }
}
