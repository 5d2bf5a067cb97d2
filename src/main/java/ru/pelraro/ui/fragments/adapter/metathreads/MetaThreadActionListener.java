/*
 * Callbacks a row can raise for a thread: opened, deleted, read, shown and pinned. The adapter
 * hands it to each row holder and calls delete and read from its quick actions.
 */
package ru.pelraro.ui.fragments.adapter.metathreads;

import android.support.annotation.NonNull;

import ru.pelraro.data.entities.MetaThread;

public interface MetaThreadActionListener {

	void onThreadOpened(@NonNull MetaThread metaThread);
	void onThreadDeleted(@NonNull MetaThread metaThread);
	void onThreadRead(@NonNull MetaThread metaThread);
	void onThreadShown(@NonNull MetaThread metaThread);
	void onThreadPinned(@NonNull MetaThread metaThread);
}
