/*
 * Contract for mailbox analytics: counters with mail and unread totals, categorized events with
 * slot data, screen views, errors and single actions.
 */
package ru.pelraro.ui.fragments.mailbox;

public interface MailboxTracker {

	void trackCounters(String event, int mails, int unreadCount);

	void trackEvent(String category, String action, int short_term, int slot, String where);

	void trackScreenShown();

	void trackError(String error);

	void trackAction(String action);
}
