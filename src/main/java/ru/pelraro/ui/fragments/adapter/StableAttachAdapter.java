/*
 * An attachment adapter with stable item ids taken from each item's hashCode. It uses the default
 * image loader from ImageLoaderRepository rather than one tied to the mail message. Money items
 * are bound with the non-fading variant, so their action view stays visible. File rows are
 * inflated through DeleteButtonBinder and have their delete button wired when they are created.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.ImageLoadingTasks;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "AccountsAdapter", logLevel = Level.W)
public class StableAttachAdapter extends BaseAttachAdapter
{
	@Override
	protected AttachViewBinder.BaseAttachViewHolder createAttachViewHolder(ViewGroup parent)
	{
		return inflateMoneyItem(parent);
	}

	public StableAttachAdapter(Context context, List<? extends AttachListItem> attaches, String mailMessageId, OnItemActionListener listener)
	{
		super(context, attaches, mailMessageId, listener);
		// Stable ids must be enabled before the adapter is attached to a RecyclerView, which is
		// why it is done in the constructor.
		setHasStableIds(true);
	}

	@Override
	protected ImageLoadingTasks createImageLoader(Context context, String mailMessageId)
	{
		// The mailMessageId parameter is not used; every instance gets the repository's default
		// loader.
		return Locator.from(context).locate(ImageLoaderRepository.class).getDefaultLoader();
	}

	@Override
	public long getItemId(int position)
	{
		// The int hash code is widened to a long. Items with equal hash codes get the same id.
		return getItem(position).hashCode();
	}

	protected StableViewHolder inflateMoneyItem(ViewGroup parent)
	{
		return new StableViewHolder(DeleteButtonBinder.inflateDeleteButton(parent), getListener());
	}

	@Override
	void bindMoneyItem(AttachViewBinder.MoneyViewHolder holder, AttachMoneyViewModel money)
	{
		getBinder().bindMoneyNoFade(holder, money);
	}

	public static class StableViewHolder extends AttachViewBinder.AttachViewHolder
	{
		StableViewHolder(View itemView, OnItemActionListener listener)
		{
			super(itemView);
			DeleteButtonBinder.bindDeleteButton(this, listener);
		}
	}
}
