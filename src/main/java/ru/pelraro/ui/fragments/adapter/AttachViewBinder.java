/*
 * Fills attachment list rows: file rows through AttachViewHolder, money rows through
 * MoneyViewHolder. For a file, bind or bindHolder first sets the static content (size, name, type
 * images, upload badge) and then asks AttachThumbnailLoader for a real preview. The listener it
 * passes holds the same holder. Money rows use one shared setter plus two variants that differ in
 * whether the action view follows the pending state. The static isPreviewLoaded inspects a row's
 * thumbnail to tell whether a bitmap has actually arrived.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.imageloader.ImageLoadingTasks;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.IntTriple;
import ru.pelraro.logic.content.UploadType;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.ui.fragments.view.AutoRotateImageView;
import ru.pelraro.uikit.utils.ViewUtils;
import ru.pelraro.utils.FileUtils;

public class AttachViewBinder
{
	private AttachPreviewMapper previewMapper;

	private final Context context;

	private final AttachThumbnailLoader imageLoader;

	/**
	 * thumbWidth and thumbHeight fix the row's thumbnail box. maxThumbWidth only limits the size
	 * requested from the loader.
	 */
	private final int thumbHeight;

	private final int thumbWidth;

	private final int maxThumbWidth;

	public AttachViewBinder(Context context, ImageLoadingTasks imageLoadingTasks)
	{
		this.context = context;
		previewMapper = new AttachPreviewMapper();
		maxThumbWidth = context.getResources().getDimensionPixelSize(R.dimen.attachment_max_width);
		thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.attachment_height);
		thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.attachment_width);
		imageLoader = new AttachThumbnailLoader(imageLoadingTasks);
	}

	/**
	 * Reuses the holder cached in the view's tag, creating and caching one on first use, so
	 * findViewById lookups run once per view.
	 */
	public void bind(View view, AttachInformation attachment)
	{
		AttachViewHolder holder = (AttachViewHolder) view.getTag();
		if (holder == null)
		{
			holder = new AttachViewHolder(view);
			view.setTag(holder);
		}
		bindHolder(holder, attachment);
	}

	public void bindHolder(AttachViewHolder holder, AttachInformation attachment)
	{
		// Stores the attachment's hash code on the item view under attach_hash_tag each time the
		// row is rebound.
		int hashCode = attachment.hashCode();
		holder.itemView.setTag(R.id.attach_hash_tag, hashCode);
		// bindContent clears the thumbnail drawable, so it has to run before loadPreview. If a
		// loader delivered its image synchronously first, the clear would wipe it.
		bindContent(holder, attachment);
		loadPreview(holder, attachment);
	}

	void bindMoneyWithFade(MoneyViewHolder holder, AttachMoneyViewModel money)
	{
		bindMoneyCommon(holder, money);
		// "Pending" is true for read-only money items or any state other than PENDING; in that
		// case the action view is hidden and its clicks removed, and a recycled holder bound to
		// an active item again gets them back.
		boolean pending = isMoneyPending(money);
		holder.fadeMask.setVisibility(pending ? View.VISIBLE : View.GONE);
		holder.actionView.setVisibility(!pending ? View.VISIBLE : View.GONE);
		if (pending)
		{
			holder.actionView.setOnClickListener(null);
			ViewUtils.disableClicks(holder.actionView);
		}
		else
		{
			DeleteButtonBinder.bindDeleteButton(holder, holder.listener);
		}
	}

	/**
	 * Only the fade mask follows the pending state here. The action view stays visible and keeps
	 * whatever click handling the holder was created with.
	 */
	void bindMoneyNoFade(MoneyViewHolder holder, AttachMoneyViewModel money)
	{
		bindMoneyCommon(holder, money);
		holder.fadeMask.setVisibility(isMoneyPending(money) ? View.VISIBLE : View.GONE);
		holder.actionView.setVisibility(View.VISIBLE);
	}

	private void bindMoneyCommon(MoneyViewHolder holder, AttachMoneyViewModel money)
	{
		holder.itemView.setTag(R.id.attach_money_tag_id, money.getCardType().toString());
		holder.thumbnail.setImageResource(money.getCardType().getRes());
		// Shows the amount and the currency symbol separated by a space, for example 150 and "₽"
		// give "150 ₽".
		holder.amount.setText(money.getAmount() + " " + money.getCurrency().getSymbol());
	}

	private boolean isMoneyPending(AttachMoneyViewModel money)
	{
		// True when the item is inactive, or when its transaction state is anything but PENDING.
		return money.isInactive() || money.getTransactionState() != AttachMoneyViewModel.TransactionState.PENDING;
	}

	private String formatSize(AttachInformation attachment)
	{
		return FileUtils.formatFileSize(context, attachment.getFileSizeInBytes());
	}

	private String formatName(AttachInformation attachment)
	{
		// Returns the file extension, which is shown in the extension label of the unknown-file
		// panel.
		return FileUtils.getExtension(attachment.getFullName());
	}

	private void loadPreview(AttachViewHolder holder, AttachInformation attachment)
	{
		AttachmentThumbnailListener thumbnailListener = new AttachmentThumbnailListener(context, holder);
		imageLoader.loadThumbnail(attachment, thumbnailListener, context, getThumbHeight(), getThumbMaxWidth());
	}

	private int getThumbHeight()
	{
		return thumbHeight;
	}

	private int getThumbMaxWidth()
	{
		return maxThumbWidth;
	}

	/**
	 * The layout params are rebuilt on every bind, so a recycled row always gets the fixed
	 * thumbWidth by thumbHeight box. The frame is hidden at each bind.
	 */
	private void bindContent(AttachViewHolder holder, AttachInformation attachment)
	{
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
		holder.attachInternal.setLayoutParams(lp);
		bindPreviewIcon(holder, attachment);
		holder.frame.setVisibility(View.INVISIBLE);
		bindUploadTag(holder, attachment);
		// With a thumbnail, only the size overlay is shown. Otherwise the info panel shows size,
		// base name and extension, and the overlay is hidden.
		if (attachment.hasThumbnail())
		{
			holder.mediaFileSize.setVisibility(View.VISIBLE);
			holder.unknownFileInfo.setVisibility(View.GONE);
			holder.mediaFileSize.setText(formatSize(attachment));
		}
		else
		{
			holder.mediaFileSize.setVisibility(View.GONE);
			holder.unknownFileInfo.setVisibility(View.VISIBLE);
			holder.unknownFileSize.setText(formatSize(attachment));
			holder.unknownFileName.setText(FileUtils.getNameWithoutExtension(attachment.getFullName()));
			holder.unknownFileExtension.setText(formatName(attachment));
		}
	}

	private void bindUploadTag(AttachViewHolder holder, AttachInformation attachment)
	{
		boolean isLinkTag = AttachmentHelper.isLink(attachment);
		boolean isCloudTag = AttachmentHelper.isCloud(attachment);
		boolean isCloudStockTag = AttachmentHelper.isCloudStock(attachment);
		// Upload type CLOUD wins over the helper checks: such an attachment always gets the chain
		// icon and the cloud tag, even if isLink is also true.
		if (attachment.getUploadType() == UploadType.CLOUD)
		{
			holder.attachLinkIcon.setTag(context.getString(R.string.tag_attach_cloud));
			holder.attachLinkIcon.setVisibility(View.VISIBLE);
			holder.attachLinkIcon.setImageResource(R.drawable.ic_attach_chain);
		}
		else if (isLinkTag || isCloudTag || isCloudStockTag)
		{
			// Among the helper checks, a link takes the link tag, and a cloud or cloud-stock
			// attachment takes the cloud tag. All three use the cloud icon.
			holder.attachLinkIcon.setTag(context.getString(isLinkTag ? R.string.tag_attach_link : R.string.tag_attach_cloud));
			holder.attachLinkIcon.setVisibility(View.VISIBLE);
			holder.attachLinkIcon.setImageResource(R.drawable.ic_attach_cloud);
		}
		else
		{
			// INVISIBLE keeps the badge's layout space. The empty tag replaces any tag left from a
			// recycled row.
			holder.attachLinkIcon.setTag("");
			holder.attachLinkIcon.setVisibility(View.INVISIBLE);
		}
	}

	private void bindPreviewIcon(AttachViewHolder holder, AttachInformation attachment)
	{
		// The resolver is keyed on the lower-cased name, so upper- and lower-case extensions
		// resolve to the same triple.
		IntTriple triple = (IntTriple) previewMapper.resolve(AttachmentHelper.getLowerCaseName(attachment), context);
		holder.thumbnail.setBackgroundResource(triple.getFirst());
		holder.thumbnail.setImageDrawable(null);
		holder.unknownFileInfo.setBackgroundResource(triple.getSecond());
		// Openable files show their extension as text in place of the type icon. Other files show
		// the triple's third drawable.
		if (AttachmentHelper.isOpenable(context, attachment))
		{
			holder.icon.setVisibility(View.INVISIBLE);
			holder.previewDefaultExtension.setVisibility(View.VISIBLE);
			holder.previewDefaultExtension.setText(getExtension(attachment));
		}
		else
		{
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(triple.getThird());
			holder.previewDefaultExtension.setVisibility(View.INVISIBLE);
		}
	}

	public static String getExtension(AttachInformation attachment)
	{
		// Removes only the first dot of the lower-cased name, so ".tar.gz" becomes "tar.gz".
		return AttachmentHelper.getLowerCaseName(attachment).replaceFirst("\\.", "");
	}

	public static boolean isPreviewLoaded(View view, AttachInformation attachment)
	{
		// Attachments that cannot be previewed count as loaded straight away, because no image is
		// expected for them.
		if (AttachmentHelper.canPreview(attachment))
		{
			ImageView imageView = (ImageView) view.findViewById(R.id.attachment_thumbnail);
			Drawable drawable = imageView.getDrawable();
			if (drawable == null)
			{
				return false;
			}
			// a two-layer transition means the loaded image is the second layer
			boolean hasTransition = (drawable instanceof TransitionDrawable) && ((TransitionDrawable) drawable).getNumberOfLayers() == 2;
			// Without a two-layer transition, the drawable itself must be a BitmapDrawable holding
			// a bitmap; any other drawable type counts as not loaded.
			return hasTransition ? hasBitmap(((TransitionDrawable) drawable).getDrawable(1)) : hasBitmap(drawable);
		}
		else
		{
			return true;
		}
	}

	private static boolean hasBitmap(Drawable drawable)
	{
		return (drawable instanceof BitmapDrawable) && (((BitmapDrawable) drawable).getBitmap() != null);
	}

	/**
	 * Shared base for file and money rows, so both can set the thumbnail image without knowing the
	 * row type.
	 */
	public abstract static class BaseAttachViewHolder extends RecyclerView.ViewHolder
	{
		public final AutoRotateImageView thumbnail;

		public BaseAttachViewHolder(View itemView)
		{
			super(itemView);
			thumbnail = (AutoRotateImageView) itemView.findViewById(R.id.attachment_thumbnail);
		}
	}

	/**
	 * Looks up every child view once at construction. The views found here are the ones
	 * bindContent, bindUploadTag and bindPreviewIcon write to.
	 */
	public static class AttachViewHolder extends BaseAttachViewHolder
	{
		public final ImageView icon;
		public final ImageView attachLinkIcon;

		public final TextView mediaFileSize;
		public final ViewGroup unknownFileInfo;
		public final TextView unknownFileSize;
		public final TextView unknownFileName;
		public final TextView unknownFileExtension;

		public final TextView previewDefaultExtension;
		public final ViewGroup attachInternal;
		public final View frame;

		public AttachViewHolder(View view)
		{
			super(view);

			icon = (ImageView) view.findViewById(R.id.attachment_icon);
			attachLinkIcon = (ImageView) view.findViewById(R.id.attachment_attachlink_icon);
			mediaFileSize = (TextView) view.findViewById(R.id.media_file_size);
			unknownFileInfo = (ViewGroup) view.findViewById(R.id.unknown_file_info_container);
			unknownFileSize = (TextView) view.findViewById(R.id.unknown_file_size);
			unknownFileName = (TextView) view.findViewById(R.id.unknown_file_name);
			unknownFileExtension = (TextView) view.findViewById(R.id.unknown_file_extension);
			previewDefaultExtension = (TextView) view.findViewById(R.id.preview_default_extension);
			attachInternal = (ViewGroup) view.findViewById(R.id.attach_internal);
			frame = view.findViewById(R.id.attachment_frame);
		}
	}

	public static class MoneyViewHolder extends BaseAttachViewHolder
	{
		public final TextView amount;
		public final View actionView;
		public final View fadeMask;
		/**
		 * Kept so bindMoneyWithFade can attach the delete button again when a recycled row moves
		 * from pending back to active.
		 */
		final BaseAttachAdapter.OnItemActionListener listener;

		public MoneyViewHolder(View view, BaseAttachAdapter.OnItemActionListener listener)
		{
			super(view);
			this.listener = listener;
			amount = (TextView) view.findViewById(R.id.money_amount);
			fadeMask = view.findViewById(R.id.fade_mask);
			// The action view is whatever DeleteButtonBinder returns after wiring the delete
			// button with the listener.
			actionView = DeleteButtonBinder.bindDeleteButton(this, listener);
		}
	}
}
