/*
 * Logs one analytics event with the inbox unread count for a folder and profile. checkFolder looks
 * the folder up in the content cache and reports at once if it is there; otherwise it registers
 * itself as an observer, and the first onChanged that finds the folder unregisters it and reports.
 * The event is skipped when the transport or the folder cannot be formatted, or when the context
 * is an AnalyticsContext.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;

public class InboxUnreadObserver extends ResourceObserver {

	private final CommonDataManager dataManager;
	private final long folderId;
	private final MailboxProfile profile;

	public InboxUnreadObserver(CommonDataManager dataManager,
							   long folderId,
							   @Nullable MailboxProfile profile) {
		super("vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder");
		this.dataManager = dataManager;
		this.folderId = folderId;
		this.profile = profile;
	}

	public void checkFolder() {
		// loadFolder calls profile.getLogin(), so a null profile ends the check with no event and
		// no registration.
		if (profile != null) {
			final MailBoxFolder folder = loadFolder();

			if (folder == null) {
				dataManager.registerObserverSafely(this);
			} else {
				sendUnreadEvent(dataManager.getContext(), profile, folder);
			}
		}
	}

	@Override
	public void onChanged() {
		MailBoxFolder folder = loadFolder();

		// While the folder is still missing, the observer stays registered and waits for the next
		// change.
		if (folder != null) {
			dataManager.unregisterObserverSafely(this);
			sendUnreadEvent(dataManager.getContext(), profile, folder);
		}
	}

	private MailBoxFolder loadFolder() {
		return dataManager.getContentCache().getFolderCache().findByOwner(folderId, profile.getLogin());
	}

	@Analytics
	public void sendUnreadEvent(Context context, MailboxProfile profile, MailBoxFolder unreadFolder) {
		Map<String, String> dataMap = new LinkedHashMap<String, String>();

		TransportTypeFormatter profileFormatter = new TransportTypeFormatter();
		dataMap.put("transport", String.valueOf(profileFormatter.format(profile)));
		// Each formatter sets its missing flag inside format, so the flag is only meaningful after
		// its format call.
		boolean isUnknownProfile = profileFormatter.isProfileMissing();

		UnreadCountFormatter folderFormatter = new UnreadCountFormatter();
		dataMap.put("inboxUnread2", String.valueOf(folderFormatter.format(unreadFolder)));
		boolean isUnknownFolder = folderFormatter.isFolderMissing();

		boolean isSentAnalytics = isUnknownProfile || isUnknownFolder;
		if (!(context instanceof AnalyticsContext) && !isSentAnalytics) {
			AnalyticsLoggers.getLogger(context).logEvent("InboxUnreadCount_Event", dataMap);
		}
	}
}
