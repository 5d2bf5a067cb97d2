/*
 * Keeps a quick-action list item's adapter position and its left and right offsets. The overridden
 * offset setters only store values; callers read them back later.
 */
package ru.pelraro.ui.fragments.adapter.holder;

import android.view.ViewGroup;

import ru.pelraro.ui.fragments.adapter.ItemActionListener;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionAdapter;

public abstract class BaseQuickActionHolder extends QuickActionAdapter.QuickActionItem implements ItemActionListener {
	private int leftOffset = 0;
	private int rightOffset = 0;
	private int position = 0;

	public BaseQuickActionHolder(ViewGroup parent) {
		super(parent);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Returns the value last passed to setPosition, or 0 if it was never called.
	 */
	public int getHolderPosition() {
		return position;
	}

	public int getLeftOffset() {
		return leftOffset;
	}

	@Override
	public void setLeftOffset(int leftOffset) {
		this.leftOffset = leftOffset;
	}

	@Override
	public void setRightOffset(int rightOffset) {
		this.rightOffset = rightOffset;
	}
}
