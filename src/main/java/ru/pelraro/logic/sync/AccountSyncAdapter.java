/*
 * Android sync adapter that, for accounts passing the HTTP_PROTECTED feature check, fetches the
 * account's address book from the server, merges the contacts into local storage, refreshes
 * contact shortcuts and notifies the system contacts authority. onPerformSync applies the feature
 * gate and counts execution failures as IO errors in the SyncResult. syncAccount builds a mailbox
 * context from the account's stored "type", stops for unauthorized logins, then runs
 * LoadAddressBookCommand through a filter and the request arbiter, blocking on the result. The
 * merge, the shortcut refresh and the notification run in that order, and only when the response
 * is OK and carries a non-null contact list.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.account_manager.GetContactsCmd;
import ru.pelraro.data.cmd.server.LoadAddressBookCommand;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.ClassCommandFilter;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.ui.fragments.mailbox.AddressBookFragment;
import ru.pelraro.util.ShortcutUpdater;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "SyncAdapter")
public class AccountSyncAdapter extends AbstractThreadedSyncAdapter {
	private static final Log LOG = Log.getLog(AccountSyncAdapter.class);
	private final Context context;
	/**
	 * Reads the "type" user data for the account and is passed to the unauthorized-login check.
	 */
	private final AccountManagerWrapper authenticator;

	public AccountSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		LOG.d("Created SyncAdapter");
		this.context = context;
		authenticator = Authenticator.getAccountManagerWrapper(this.context);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		LOG.d("onPerformSync: account=" + account.name);
		// When the feature rule does not hold for this account, the method returns without
		// recording anything in syncResult.
		if (CommonDataManager.getInstance(context).checkFeature(account.name, FeatureRule.HTTP_PROTECTED, new Void[0])) {
			try {
				syncAccount(account);
			} catch (RuntimeException e) {
				// Only a RuntimeException whose cause is an ExecutionException, as thrown by
				// syncAccount, is counted as an IO error; any other runtime failure, such as an
				// unknown type string, propagates.
				if (!(e.getCause() instanceof ExecutionException)) {
					throw e;
				}
				syncResult.stats.numIoExceptions++;
			}
		}
	}

	private void syncAccount(Account account) {
		MailboxProfile accountProfile = new MailboxProfile(account.name, null);
		String typeString = authenticator.getUserData(account, "type");
		// A null or empty type falls back to the default type; a non-empty value that names no
		// enum constant makes valueOf throw IllegalArgumentException, which onPerformSync rethrows
		// because its cause is not an ExecutionException.
		accountProfile.setType(TextUtils.isEmpty(typeString) ? Authenticator.Type.getDefaultType() : Authenticator.Type.valueOf(typeString));
		MailboxContext mailboxContext = new BaseMailboxContext(accountProfile);
		// Unauthorized logins end the sync quietly, before any server request is made.
		if (MailboxProfile.isUnauthorized(mailboxContext.getProfile().getLogin(), authenticator)) {
			return;
		}
		RequestArbiter arbiter = RequestArbiter.getInstance(getContext());
		try {
			LoadAddressBookCommand command =
					new LoadAddressBookCommand(context, new ServerCommandEmailParams(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext)));

			// The command goes through a ClassCommandFilter keyed on the command class, login and
			// server API, and get() blocks this sync thread until the arbiter delivers a response.
			final ClassCommandFilter filter = new ClassCommandFilter(getContext(), LoadAddressBookCommand.class,
					MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
			filter.addCommand(command);
			final Object response = filter.execute(arbiter).get();
			// An OK response is cast to CommandStatus of LoadAddressBookCommand.Result; a null
			// result or a null contact list leaves local contacts and shortcuts untouched.
			if (ApiStatus.statusOK(response)) {
				CommandStatus<LoadAddressBookCommand.Result> status =
						(CommandStatus<LoadAddressBookCommand.Result>) response;
				if (status.getData() != null && status.getData().getContacts() != null) {
					loadAddressBook(status.getData().getContacts(), account);
					refreshShortcuts(arbiter);
					notifyContactsChanged();
				}
			}
		} catch (InterruptedException e) {
			// sync was interrupted, nothing more to do
		} catch (ExecutionException e) {
			// Execution failures are rethrown unchecked; onPerformSync records them in
			// syncResult.
			throw new RuntimeException(e);
		}
	}

	private void notifyContactsChanged() {
		// Both the read and the write contacts permissions are required; if either is missing, no
		// change notification is sent.
		if (Permission.READ_CONTACTS.isGranted(getContext()) && Permission.WRITE_CONTACTS.isGranted(getContext())) {
			CommonDataManager.getInstance(getContext()).notifyAuthorityChanged("com.android.contacts");
		}
	}

	/**
	 * Blocks on a local GetContactsCmd, then hands the list to the ShortcutUpdater found through
	 * Locator; its InterruptedException and ExecutionException reach syncAccount's handlers.
	 */
	private void refreshShortcuts(RequestArbiter arbiter) throws InterruptedException, ExecutionException {
		List<Contact> contacts = (List<Contact>) new GetContactsCmd(context, new GetContactsCmd.ContactsParams(2, true))
				.execute(arbiter).get();
		Locator.from(context).locate(ShortcutUpdater.class).updateContactShortcuts(contacts);
	}

	@Analytics
	private void loadAddressBook(List<Contact> serverContacts, Account account) {
		LOG.d("loadAddressBook mLoadedContactsList.size =" + serverContacts.size());
		// The contacts are saved before the analytics step, so an exception in saveContacts also
		// prevents the event from being logged.
		final MergeContacsLocal mergeContacsLocal = new MergeContacsLocal(context, account.name, serverContacts);
		mergeContacsLocal.saveContacts();

		//analytic state
		Context analitycContext = getContext();
		Map<String, String> params = new LinkedHashMap<>();
		AddressBookFragment.ContactAnalytics contactAnalytics = new AddressBookFragment.ContactAnalytics("50");
		// The size parameter is the server list size passed through trackId, not the raw count.
		params.put("size", String.valueOf(contactAnalytics.trackId(serverContacts.size())));
		boolean state = contactAnalytics.isEnabled();
		// The event is logged only when the context is not an AnalyticsContext and the
		// ContactAnalytics state is disabled.
		if (!((analitycContext instanceof AnalyticsContext) || state)) {
			AnalyticsLoggers.getLogger(analitycContext).logEvent("Addr_Book_Local_State", params);
		}
	}
}
