/*
 * Extends the avatar-capable holder with a snippet text view. SnippetAvatarRenderer fills it in
 * initHolder, updates it in bindItem, or replaces its text with a protected-folder notice in
 * bindLocked.
 */
package ru.pelraro.ui.fragments.adapter.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;

public class SnippetMailHolder<T extends MailItemViewHolder, V extends MailItem<?>>
		extends ImageMailHolder<T, V> {
	public TextView snippetView;

	public SnippetMailHolder(ViewGroup parent, T itemHolder, ItemClickListener clickHandler, ItemClickListener longClickHandler) {
		super(parent, itemHolder, clickHandler, longClickHandler);
	}
}
