/*
 * Lets a row set whether its thread is selected, with a reason for the change, and ask whether
 * selection mode is active; MetaThreadsAdapter implements it.
 */
package ru.pelraro.ui.fragments.adapter.metathreads;

import android.support.annotation.NonNull;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.OnMailItemSelectedListener;

public interface MetaThreadSelectionListener {

	void setThreadSelected(@NonNull MetaThread mt, boolean isSelected,
						   OnMailItemSelectedListener.SelectionChangedReason reason);

	boolean isSelectionActive();

}
