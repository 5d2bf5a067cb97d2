/*
 * Collects Undoable entries and listeners under the instance lock. runUndo and flushUndo iterate
 * over snapshot copies, so calls out to entries and listeners happen without holding the lock.
 * Adding entries or listeners during a run therefore does not disturb the loop.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The undo entries of one operation run by several editors: undoing or flushing the group does
 * it to each entry, and its listeners hear of the group as a whole.
 */
public class UndoableGroup implements Undoable {

    private final Context context;
    private final List<Undoable> undoables = new ArrayList<>();
    private final List<UndoPreparedListener> listeners = new ArrayList<>();

    public UndoableGroup(Context context) {
        this.context = context;
    }

    /**
     * Adds an entry; null entries, from editors that had nothing to do, are skipped.
     */
    public synchronized void add(Undoable undoable) {
        // Entries equal to one already held are ignored, so each is undone or flushed once per
        // group call.
        if (undoable != null && !undoables.contains(undoable)) {
            undoables.add(undoable);
        }
    }

    @Override
    public void runUndo() {
        // Listeners hear of the run before any entry is undone.
        for (UndoPreparedListener listener : copyListeners()) {
            listener.onUndoRun(context);
        }
        for (Undoable undoable : copyUndoables()) {
            undoable.runUndo();
        }
    }

    @Override
    public void flushUndo() {
        // Flushing runs in the other order: entries first, then listeners are told the offer is
        // withdrawn, then onStart drops all listeners.
        for (Undoable undoable : copyUndoables()) {
            undoable.flushUndo();
        }
        for (UndoPreparedListener listener : copyListeners()) {
            listener.onUndoCancelled();
        }
        // After a flush the group has no listeners; its entries stay in the list.
        onStart();
    }

    @Override
    public synchronized void attach(UndoPreparedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void detach(UndoPreparedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void onStart() {
        // Clears listeners only; entries remain.
        listeners.clear();
    }

    @NonNull
    private synchronized List<Undoable> copyUndoables() {
        return new ArrayList<>(undoables);
    }

    @NonNull
    private synchronized List<UndoPreparedListener> copyListeners() {
        return new ArrayList<>(listeners);
    }
}
