/*
 * Caches the common views of one mail list row. Each view is looked up once by id in the given
 * root view, so binding code can reuse it without repeated searches. Subclasses call this
 * constructor and then look up their own extra views. An id missing from the layout leaves its
 * field null.
 */
package ru.pelraro.ui.fragments.adapter.holder.mailitem;

import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.ui.fragments.view.MailItemTextView;

public class MailItemViewHolder {
	public final TextView dateView;
	public final MailItemTextView senderView;
	public final MailItemTextView subjectView;
	public final ImageView importantIcon;
	public final ImageView flagIcon;
	public final ImageView attachIcon;
	public final ImageView unreadIcon;
	public final ImageView forwardIcon;
	public final ImageView replyIcon;
    public final ImageView transactionIcon;
    public final ImageView reminderIcon;
	public final Checkable checkbox;
	public final View checkboxView;

	public MailItemViewHolder(View view) {
		dateView = (TextView) view.findViewById(R.id.date);
		senderView = (MailItemTextView) view.findViewById(R.id.sender);
		subjectView = (MailItemTextView) view.findViewById(R.id.subject);
		importantIcon = (ImageView) view.findViewById(R.id.important);
		flagIcon = (ImageView) view.findViewById(R.id.flag);
		attachIcon = (ImageView) view.findViewById(R.id.attach);
		unreadIcon = (ImageView) view.findViewById(R.id.unread);
		forwardIcon = (ImageView) view.findViewById(R.id.forward);
		replyIcon = (ImageView) view.findViewById(R.id.reply);
		// The checkbox is kept twice, once cast to Checkable and once as a plain View. Avatar
		// renderers cast checkboxView to their own image view type to draw both the check state
		// and the avatar.
		checkbox = (Checkable) view.findViewById(R.id.checkbox);
        checkboxView = view.findViewById(R.id.checkbox);
        transactionIcon = (ImageView) view.findViewById(R.id.transaction_icon);
        reminderIcon = (ImageView) view.findViewById(R.id.reminder);
    }
}
