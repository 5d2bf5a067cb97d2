/*
 * Keeps the selected threads both as objects, for lookups and listing, and as folder ids, which
 * are the only part serialized. The count comes from the id set. syncWithNewMetaThreads rebuilds
 * both sets from a fresh list, keeping only threads whose folder id was selected.
 */
package ru.pelraro.ui.fragments.adapter.metathreads;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MetaThread;

public class MetaThreadsAdapterState implements Serializable {

	private static final long serialVersionUID = -7605983508153984360L;
	/**
	 * Transient, so after deserialization readObject recreates it empty, and only
	 * syncWithNewMetaThreads or new selections fill it again.
	 */
	private transient Set<MetaThread> selectedThreads = new HashSet<>();
	private Set<Long> mSelectedMetaThreadsFolders = new HashSet<>();
	private boolean mInEditMode;

	public void select(@NonNull MetaThread thread) {
		selectedThreads.add(thread);
		mSelectedMetaThreadsFolders.add(thread.getFolderId());
	}

	void unselect(@NonNull MetaThread thread) {
		selectedThreads.remove(thread);
		mSelectedMetaThreadsFolders.remove(thread.getFolderId());
	}

	public void unselectAll() {
		selectedThreads.clear();
		mSelectedMetaThreadsFolders.clear();
	}

	List<MetaThread> getSelectedMetaThreads() {
		return new ArrayList<>(selectedThreads);
	}

	int getSelectionLength() {
		return mSelectedMetaThreadsFolders.size();
	}

	public boolean isSelected(@NonNull MetaThread thread) {
		return selectedThreads.contains(thread);
	}

	/**
	 * sync with actual MetaThreads list
	 */
	void syncWithNewMetaThreads(@NonNull List<MetaThread> metaThreads) {
		selectedThreads.clear();
		Set<Long> syncedIds = new HashSet<>();
		for (MetaThread mt : metaThreads) {
			if (mSelectedMetaThreadsFolders.contains(mt.getFolderId())) {
				syncedIds.add(mt.getFolderId());
				selectedThreads.add(mt);
			}
		}
		// Replacing the set drops ids that have no thread in the new list. Ids {5, 9} checked
		// against folders 5 and 7 leave {5}.
		mSelectedMetaThreadsFolders = syncedIds;
	}

	void enterEditMode() {
		mInEditMode = true;
	}

	void leaveEditMode() {
		mInEditMode = false;
	}

	boolean isInEditMode() {
		return mInEditMode;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		selectedThreads = new HashSet<>();
	}
}
