/*
 * An attachment adapter whose rows report taps and long presses by adapter position to a
 * PositionListener. Money items are bound with the fading variant, so their action view follows
 * the pending state.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AccountsAdapter", logLevel = Level.W)
public class ClickableAttachAdapter extends BaseAttachAdapter
{
	private final PositionListener positionListener;

	@Override
	protected AttachViewBinder.BaseAttachViewHolder createAttachViewHolder(ViewGroup parent)
	{
		return inflateMoneyItem(parent);
	}

	public ClickableAttachAdapter(Context context, List<? extends AttachListItem> attaches, String mailMessageId, PositionListener listener, OnItemActionListener actionListener)
	{
		super(context, attaches, mailMessageId, actionListener);
		this.positionListener = listener;
	}

	protected ClickableViewHolder inflateMoneyItem(ViewGroup parent)
	{
		return new ClickableViewHolder(parent, positionListener);
	}

	@Override
	void bindMoneyItem(AttachViewBinder.MoneyViewHolder holder, AttachMoneyViewModel money)
	{
		// bindMoneyWithFade hides the action view and removes its clicks while the item is
		// pending, and restores them when the item becomes active.
		getBinder().bindMoneyWithFade(holder, money);
	}

	/**
	 * Registers itself as the click and long-click listener of the whole item view at
	 * construction, so no wiring is needed in bind.
	 */
	public static class ClickableViewHolder extends AttachViewBinder.AttachViewHolder implements View.OnClickListener, View.OnLongClickListener
	{
		private final PositionListener listener;

		public ClickableViewHolder(View itemView, PositionListener listener)
		{
			super(itemView);
			this.listener = listener;
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item's position
			// is not yet known. The listener receives that value as it is.
			listener.onItemClick(getAdapterPosition());
		}

		@Override
		public boolean onLongClick(View v)
		{
			listener.onItemLongClick(getAdapterPosition());
			// Returning true consumes the long press, so no ordinary click is delivered after it.
			return true;
		}
	}

	public interface PositionListener
	{
		void onItemClick(int position);

		void onItemLongClick(int position);
	}
}
