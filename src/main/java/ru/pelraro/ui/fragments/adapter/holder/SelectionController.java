/*
 * Contract a list adapter queries for selection state: whether an entity is current, whether a
 * string id is marked or pinned, and how many items are selected. Selection changes are reported
 * back through it together with a reason.
 */
package ru.pelraro.ui.fragments.adapter.holder;

import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.VisitableEntity;

public interface SelectionController<V extends VisitableEntity<?>> {
	boolean isCurrent(V object);
	boolean isSelectionActive();
	void notifySelectionChanged(V item, boolean selectState, boolean longSelection, OnMailItemSelectedListener.SelectionChangedReason reason);
	boolean isMarked(String item);
	boolean isPinned(String item);
	int getSelectedCount();
	boolean isAllSelected();
}
