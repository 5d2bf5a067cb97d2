/*
 * Delivers progress reports to a target that can be detached and attached again. Reports pass
 * through a Handler on the main looper, so onProgressUpdate runs on the UI thread.
 */
package ru.pelraro.logic.content;

import android.os.Looper;
import android.os.Message;

import java.io.Serializable;

import ru.pelraro.mailbox.cmd.ProgressListener;

public abstract class ProgressDetachable<V, T> extends android.os.Handler implements Serializable, Detachable<V>, ProgressListener<T> {

	private static final long serialVersionUID = -6980638825227485495L;

	/**
	 * The field is transient, so after deserialization the target is null until onAttach supplies
	 * one.
	 */
	private transient V target;

	public ProgressDetachable(V target) {
		super(Looper.getMainLooper());
		this.target = target;
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		// Reports that arrive while detached are discarded, not kept for the next target.
		if (msg.what == 1 && target != null) {
			onProgressUpdate((T)msg.obj);
		}
	}

	@Override
	public void updateProgress(T progress) {
		// A pending update not yet delivered is dropped first, so a burst of reports reaches the
		// target as the newest one only.
		if (hasMessages(1)) {
			removeMessages(1);
		}
		Message msg = obtainMessage(1, progress);
		sendMessage(msg);
	}

	@Override
	public void onDetach() {
		this.target = null;
	}

	@Override
	public void onAttach(V target) {
		this.target = target;
	}

	protected V getProgressTarget() {
		return target;
	}

	@Override
	public boolean isEmpty() {
		return getProgressTarget() == null;
	}

	protected abstract void onProgressUpdate(T progress);
}
