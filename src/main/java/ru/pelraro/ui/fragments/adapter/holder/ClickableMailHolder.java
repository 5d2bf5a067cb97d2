/*
 * Wraps a list row's view holder together with the bound mail item and its display state. It
 * forwards Android click and long-click events to the two ItemClickListener handlers given at
 * construction, and passes itself as the clicked item so handlers can read item, title and flags.
 */
package ru.pelraro.ui.fragments.adapter.holder;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;

public class ClickableMailHolder<T extends MailItemViewHolder, V extends MailItem<?>>
		extends BaseQuickActionHolder implements View.OnClickListener, View.OnLongClickListener {
	public final T itemHolder;
	public V item;
	public String title;
	public boolean checked;
	public boolean selected;

	final ItemClickListener clickHandler;
	final ItemClickListener longClickHandler;

	public ClickableMailHolder(ViewGroup parent, T itemHolder, ItemClickListener clickHandler, ItemClickListener longClickHandler) {
		super(parent);
		this.itemHolder = itemHolder;
		this.clickHandler = clickHandler;
		this.longClickHandler = longClickHandler;
	}

	@Override
	public String toString() {
		// Returns null until title has been assigned.
		return title;
	}

	@Override
	public void onClick(View v) {
		clickHandler.onItemClick(this);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so Android does not also deliver a normal click
		// for it.
		longClickHandler.onItemClick(this);
		return true;
	}

	public V getItem() {
		return item;
	}
}
