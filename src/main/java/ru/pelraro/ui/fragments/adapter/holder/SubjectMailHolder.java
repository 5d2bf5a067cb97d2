/*
 * Extends the clickable mail holder, without an avatar, by a subject text view. The constructor
 * leaves that view null, so it has to be assigned before use.
 */
package ru.pelraro.ui.fragments.adapter.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;

public class SubjectMailHolder<T extends MailItemViewHolder, V extends MailItem<?>>
		extends ClickableMailHolder<T, V> {
	public TextView subjectView;

	public SubjectMailHolder(ViewGroup parent, T itemHolder, ItemClickListener clickHandler, ItemClickListener longClickHandler) {
		super(parent, itemHolder, clickHandler, longClickHandler);
	}
}
