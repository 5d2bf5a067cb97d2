/*
 * Buckets a folder's unread count into coarse analytics labels; a null folder yields null and sets
 * the missing flag, which is never cleared.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.MailBoxFolder;

public class UnreadCountFormatter implements Formatter<MailBoxFolder> {

	private boolean unknownFolder;

	@Override
	public String format(MailBoxFolder mailBoxFolder) {
		if (mailBoxFolder == null) {
			unknownFolder = true;
			return null;
		}

		return bucketUnreadCount(mailBoxFolder.getUnreadMessagesCount());
	}

	private String bucketUnreadCount(int unread) {
		if (unread < 0) {
			return "below0";
		} else if (unread == 0) {
			return "0";
		} else if (unread <= 100) {
			return roundUpToBucket(unread, 10);
		} else if (unread <= 1000) {
			return roundUpToBucket(unread, 50);
		} else if (unread <= 10_000) {
			return roundUpToBucket(unread, 500);
		} else {
			return "over10000";
		}
	}

	private String roundUpToBucket(int unread, int n) {
		// Rounds up to a multiple of n: 37 with n 10 gives 10 + 3*10 = 40, 101 with n 50 gives 50
		// + 2*50 = 150, and an exact multiple such as 100 stays 100.
		return Integer.toString(n + ((unread - 1) / n) * n);
	}

	public boolean isFolderMissing() {
		return unknownFolder;
	}
}
