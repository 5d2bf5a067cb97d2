/*
 * Contract for tracking notification settings and reporting enable or disable events to analytics.
 */
package ru.pelraro.logic.analytics;

import ru.pelraro.mailbox.cmd.CommandContext;

public interface NotificationAnalyticsManager {

	/**
	 * Recomputes the settings snapshot, using the context for database reads.
	 */
	void updateState(CommandContext cmdContext);

	void setFirstUsage(boolean firstLaunch);

	void trackNotificationsDisabled();

	void trackNotificationsEnabled();
}
