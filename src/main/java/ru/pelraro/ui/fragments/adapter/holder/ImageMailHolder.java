/*
 * Adds an avatar image view to the clickable mail holder. The field starts null and is filled by a
 * renderer's initHolder, as AbstractAvatarRenderer does from the checkbox view, before any binding
 * uses it.
 */
package ru.pelraro.ui.fragments.adapter.holder;

import android.view.ViewGroup;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;
import ru.pelraro.ui.fragments.view.FramedImageView;

public class ImageMailHolder<T extends MailItemViewHolder, V extends MailItem<?>>
		extends ClickableMailHolder<T, V> {
	public FramedImageView avatar;

	public ImageMailHolder(ViewGroup parent, T itemHolder, ItemClickListener clickHandler, ItemClickListener longClickHandler) {
		super(parent, itemHolder, clickHandler, longClickHandler);
	}
}
