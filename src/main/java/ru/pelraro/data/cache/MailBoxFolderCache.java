/*
 * Folder cache on top of OwnerIndexedCache that tells the inherited index which account, own id
 * and generated id each folder has, and raises folder-content URI notifications. Clearing reports
 * removal under the general folder-content URI, while any change reports addition under the URI
 * for the current account's login.
 */
package ru.pelraro.data.cache;

import android.net.Uri;
import android.support.annotation.NonNull;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.dao.UriMapper;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;

public class MailBoxFolderCache extends OwnerIndexedCache<MailBoxFolder, Object, Object> {
	public MailBoxFolderCache(MailboxContext context, ResourceObservable resourceObservable) {
		super(context, resourceObservable);
	}

	@Override
	public void clear() {
		// The base cache is emptied before listeners hear about the removal.
		super.clear();
		notifyRemoved(new UriSource() {
			@Override
			public Uri getUri() {
				return UriMapper.getFolderContentUri();
			}
		});
	}

	@Override
	protected void onChanged() {
		notifyAdded(new UriSource() {
			@Override
			public Uri getUri() {
				// The login is read inside getUri, so it comes from whatever account getAccount()
				// returns when the URI is asked for.
				return UriMapper.getFolderContentUri(getAccount().getProfile().getLogin());
			}
		});
	}

	@Override
	protected String getAccount(@NonNull MailBoxFolder mailBoxFolder) {
		return getAccountName(mailBoxFolder);
	}

	@Override
	protected Object getOwnId(@NonNull MailBoxFolder mailBoxFolder) {
		return getFolderId(mailBoxFolder);
	}

	@Override
	protected Object getId(@NonNull MailBoxFolder mailBoxFolder) {
		return getFolderGeneratedId(mailBoxFolder);
	}

	protected String getAccountName(@NonNull MailBoxFolder folder) {
		return folder.getAccountName();
	}

	protected Long getFolderId(@NonNull MailBoxFolder mailBox) {
		return mailBox.getId();
	}

	protected Integer getFolderGeneratedId(@NonNull MailBoxFolder mailBox) {
		return mailBox.getGeneratedId();
	}

	public boolean containsAccount(String accountName) {
		// Asks the inherited containsKey about this account paired with a fixed Long id.
		return containsKey(accountName, Long.valueOf(500009L));
	}
}
