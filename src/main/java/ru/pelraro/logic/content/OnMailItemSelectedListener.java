/*
 * Callback for a mail list with selectable items, reporting each change with its position, the new
 * selected count and the user action that caused it.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

public interface OnMailItemSelectedListener {

	void onSelectionChanged(int position, int selectedCount, @NonNull SelectionChangedReason reason, boolean isSelected);

	void onSelectAll(boolean isAll);

	enum SelectionChangedReason {
		CHECKBOX_CLICK,
		AVATAR_CLICK,
		ITEM_CLICK,
		LONG_ITEM_CLICK,
		SELECT_UNSELECT_ALL,
		UNKNOWN
	}
}
