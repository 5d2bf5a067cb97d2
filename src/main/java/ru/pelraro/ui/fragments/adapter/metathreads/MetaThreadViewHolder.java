/*
 * Holds the views of one thread row and fills them. bind sets the name, unread styling, new-mail
 * badge and date, then hands the holder to a MetaThreadDomainsRenderer, which reaches the domains
 * view and subject container through the getters. bindSubjectView fills one subject line per call
 * from a shared sender iterator. applyColors and clearColors tint or reset the badge background
 * through a DrawableTinter.
 */
package ru.pelraro.ui.fragments.adapter.metathreads;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Iterator;
import java.util.List;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.util.DateFormatter;

public class MetaThreadViewHolder {
	@NonNull
	private TextView nameView;

	@NonNull
	private View unreadIndicator;

	@NonNull
	private TextView newMailsView;

	@NonNull
	private TextView domainsView;

	@NonNull
	private TextView dateView;

	@NonNull
	private RelativeLayout subjectsContainer;

	@NonNull
	private MetaThreadDomainsRenderer callback;

	public MetaThreadViewHolder(@NonNull ViewGroup parentView, MetaThreadDomainsRenderer callback) {
		nameView = (TextView) parentView.findViewById(R.id.meta_thread_name);
		unreadIndicator = parentView.findViewById(R.id.unread);
		newMailsView = (TextView) parentView.findViewById(R.id.meta_new_mails);
		domainsView = (TextView) parentView.findViewById(R.id.meta_domains);
		dateView = (TextView) parentView.findViewById(R.id.meta_date);
		subjectsContainer = (RelativeLayout) parentView.findViewById(R.id.meta_thread_subjects_container);
		this.callback = callback;
	}

	public void bind(@NonNull Context context, @NonNull MetaThread thread) {
		nameView.setText(thread.getFolderName());
		if (thread.isUnread()) {
			unreadIndicator.setVisibility(View.VISIBLE);
			nameView.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			unreadIndicator.setVisibility(View.GONE);
			nameView.setTypeface(Typeface.DEFAULT);
		}
		final Configuration configuration = ConfigurationProvider.getProvider(context).getConfiguration();
		// The badge needs both the configuration flag and a positive new-mail count. INVISIBLE
		// rather than GONE keeps its space, so the row layout does not shift.
		if (configuration.isNewMailsMarkerEnabled() && thread.getNewEmailsCount() > 0) {
			newMailsView.setVisibility(View.VISIBLE);
		} else {
			newMailsView.setVisibility(View.INVISIBLE);
		}
		notifyCallback(context, thread, configuration);

		// getDate is treated as seconds and turned into milliseconds, so 1700000000 becomes
		// 1700000000000 before formatting.
		dateView.setText(formatDate(context, thread.getDate() * 1000L));
	}

	private void notifyCallback(Context context, @NonNull MetaThread thread, Configuration configuration) {
		callback.render(this, context, thread, configuration);
	}


	/**
	 * Takes at most one sender per call. With a sender, the line shows the sender and subject,
	 * capped at maxLines; with none left, the line is hidden. If id names no view in the
	 * container, nothing happens and the iterator is not advanced.
	 */
	public void bindSubjectView(Context context, int id, Iterator<String> senders, MetaThread thread, int maxLines) {
		TextView subjectView = (TextView) subjectsContainer.findViewById(id);
		if (subjectView != null) {
			if (senders.hasNext()) {
				String sender = senders.next();
				subjectView.setVisibility(View.VISIBLE);
				subjectView.setText(buildSubjectText(thread, sender, context));
				subjectView.setMaxLines(maxLines);
			} else {
				subjectView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds "sender subject". The subject comes from the first unread LastSender with that name,
	 * or else the first one with that name at all; with no match, the text is only the name and a
	 * space.
	 */
	private SpannableStringBuilder buildSubjectText(MetaThread thread, String sender, Context context) {
		SpannableStringBuilder subjectBuilder = new SpannableStringBuilder();
		subjectBuilder.append(sender).append(" ");
		// The span covers only the name, not the trailing space, so the subject keeps its default
		// color.
		subjectBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.primary_inverse)),
				0, sender.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		List<MetaThread.LastSender> lastSenders = thread.getLastSenders();
		for (MetaThread.LastSender lastSender : lastSenders) {
			if (lastSender.getName().equals(sender) && lastSender.isUnread()) {
				// Bold is applied only in the unread pass. For Ann with a read entry "Hi" and an
				// unread entry "Re", the result is "Ann Re", with "Ann" bold when bold domains are
				// enabled.
				if (ConfigurationProvider.getProvider(context).getConfiguration().isMetaThreadsBoldDomainsEnabled()) {
					subjectBuilder.setSpan(new StyleSpan(Typeface.BOLD),
							0, sender.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				subjectBuilder.append(lastSender.getSubject());
				return subjectBuilder;
			}
		}
		for (MetaThread.LastSender lastSender : lastSenders) {
			if (lastSender.getName().equals(sender)) {
				subjectBuilder.append(lastSender.getSubject());
				return subjectBuilder;
			}
		}
		return subjectBuilder;
	}

	private String formatDate(Context context, long date) {
		return DateFormatter.getInstance().formatDate(date, context);
	}

	/**
	 * The badge background and the name text both take the tinter's secondary color.
	 */
	public void applyColors(@NonNull DrawableTinter tinter) {
		tinter.tintWithSecondary(newMailsView.getBackground())
				.applyTextColor(nameView);
	}

	public void clearColors() {
		DrawableTinter.clearTint(newMailsView.getBackground());
	}

	@NonNull
	public TextView getDomainsView() {
		return domainsView;
	}

	@NonNull
	public RelativeLayout getSubjectsContainer() {
		return subjectsContainer;
	}
}
