/*
 * Holds the undo data for one operation and tells attached listeners when undo is ready, run or
 * cancelled. runUndo replays the data through an UndoDbCmd on the RequestArbiter. flushUndo drops
 * the data, signals cancellation and detaches every listener. A ReentrantLock guards the listener
 * list.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.UndoDbCmd;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "UndoableImpl")
public class UndoableImpl<T> implements Undoable{

	private final List<UndoPreparedListener> listeners;
	private final Class<T> dataClass;
	private final Lock lock;
	private ru.pelraro.data.cmd.database.FolderData undoData;
	private final Context context;

	public static final Log log = Log.getLog(UndoableImpl.class);

	public UndoableImpl(Context context, Class<T> dataClass) {
		this.dataClass = dataClass;
		listeners = new ArrayList<UndoPreparedListener>();
		lock = new ReentrantLock();
		this.context = context;
	}

	public void setUndoData(ru.pelraro.data.cmd.database.FolderData data) {
		// Null data is ignored here; only flushUndo clears stored data.
		if (data != null) {
			this.undoData = data;
			if (!listeners.isEmpty()){
				notifyUndoPrepared();
			}
		}
	}

	private void notifyUndoPrepared(){
		try {
			lock.lock();
			// Listeners are called newest first while the lock is held. Because the lock is
			// reentrant and the walk runs backwards, a listener may detach itself inside its
			// callback without others being skipped.
			for (int i = listeners.size() - 1; i >= 0; --i){
				listeners.get(i).onUndoPrepared();
			}
		} finally {
			lock.unlock();
		}
	}

	private void notifyUndoCancelled(){
		try {
			lock.lock();
			for (int i = listeners.size() - 1; i >= 0; --i){
				listeners.get(i).onUndoCancelled();
			}
		} finally {
			lock.unlock();
		}
	}

	private void notifyUndoRun(){
		try {
			lock.lock();
			for (int i = listeners.size() - 1; i >= 0; --i){
				listeners.get(i).onUndoRun(context);
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void runUndo() {
		log.d("Undo executed");
		// Without data this does nothing. Listeners hear onUndoRun before the undo command starts.
		if(undoData != null) {
			notifyUndoRun();
			UndoDbCmd<T, ?> undoCommand = new UndoDbCmd<T, Object>(context, dataClass, undoData);
			undoCommand.execute(RequestArbiter.getInstance(context));
		}

	}

	@Override
	public void flushUndo() {
		log.d("Undo flushed");
		undoData = null;
		if (!listeners.isEmpty()) {
			notifyUndoCancelled();
			// Every listener is removed after the cancel notice, so later setUndoData calls notify
			// nobody until listeners attach again.
			onStart();
		}
	}

	@Override
	public void attach(UndoPreparedListener listener) {
		try {
			lock.lock();
			// Null and already attached listeners are ignored.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		} finally  {
			lock.unlock();
		}
	}

	@Override
	public void detach(UndoPreparedListener listener) {
		try {
			lock.lock();
			listeners.remove(listener);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void onStart() {
		try {
			lock.lock();
			listeners.clear();
		} finally {
			lock.unlock();
		}

	}
}
