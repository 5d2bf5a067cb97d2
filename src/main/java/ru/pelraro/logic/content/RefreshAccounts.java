/*
 * Synchronizes mailbox profiles between the local database and the system account manager, as a
 * database command. load first reloads every stored profile, then stores or reloads the profiles
 * passed in. Last, it registers with the account manager any stored profile the manager does not
 * know. Because of that order, newly added profiles are registered in the same run.
 * isForAllAccounts reports whether every registration succeeded.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.account_manager.AuthRequest;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "RefreshAccounts")
public class RefreshAccounts extends DatabaseCommand<Collection<MailboxProfile>, MailboxProfile, String>
		implements CommonDataManager.AllAccountsProvider {

	private static final Log log = Log.getLog(RefreshAccounts.class);

	/**
	 * Stays true until a run fails to register at least one profile; every load overwrites it.
	 */
	private boolean allAccounts = true;

	public RefreshAccounts(Context context, Collection<MailboxProfile> refreshing) {
		super(context, MailboxProfile.class, refreshing);
	}

	@Override
	@NonNull
	protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
		return commandContext.getExecutor("DATABASE");
	}

	@Override
	public AsyncDbHandler.CommonResponse<MailboxProfile, String> load(Dao<MailboxProfile, String> dao) {
		log.d("Profiles refresh started");
		try {
			// SQL failures here and in the helpers below are printed and skipped, so the remaining
			// steps still run.
			refreshAllFromDb(dao, dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		addMissingProfiles(dao);
		allAccounts = addMissingToAccountManager(dao);
		// The response carries 0; the outcome shows in the refreshed profiles and in
		// isForAllAccounts.
		return new AsyncDbHandler.CommonResponse<>(0);
	}

	private void addMissingProfiles(Dao<MailboxProfile, String> dao) {
		log.d("Refreshing accounts passed as parameters: " + getParams());
		for (MailboxProfile profile : getParams()) {
			try {
				// The login serves as the row id. A profile with no matching row is inserted;
				// otherwise the passed object is overwritten with the stored values.
				if (dao.queryForEq("_id", profile.getLogin()).size() == 0) {
					log.d("Adding profile " + profile + " to DB");
					dao.create(profile);
				} else {
					refreshFromDb(dao, profile);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private void refreshAllFromDb(Dao<MailboxProfile, String> dao, Collection<MailboxProfile> profiles) {
		log.d("Refreshing accounts from DB...");
		for (MailboxProfile profile : profiles) {
			refreshFromDb(dao, profile);
		}
	}

	private void refreshFromDb(Dao<MailboxProfile, String> dao, MailboxProfile profile) {
		try {
			log.d("Refreshing profile " + profile + " from DB");
			dao.refresh(profile);
			log.d(profile + " refreshed from DB");
			profile.setRefreshed();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For example, with stored logins a and b and only a in the account manager, only b goes
	 * through addToAccountManager. If b's authorization fails, this returns false.
	 */
	private boolean addMissingToAccountManager(Dao<MailboxProfile, String> dao) {
		List<MailboxProfile> profilesAbsentInAccountList = new ArrayList<>();
		List<String> existingAccounts = getAccountNamesFromManager();
		try {
			for (MailboxProfile profile : dao.queryForAll()) {
				if (!existingAccounts.contains(profile.getLogin())) {
					profilesAbsentInAccountList.add(profile);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return addAllToAccountManager(profilesAbsentInAccountList);
	}

	/**
	 * Keeps going after a failure, so every missing profile gets its attempt.
	 */
	private boolean addAllToAccountManager(List<MailboxProfile> profiles) {
		boolean allAdded = true;
		for (MailboxProfile profile : profiles) {
			if (!addToAccountManager(profile)) {
				allAdded = false;
			}
		}
		return allAdded;
	}

	private List<String> getAccountNamesFromManager() {
		List<String> existingAccounts = new ArrayList<>();
		AccountManagerWrapper accountManager = getAccountManager();
		// prepare is called before the accounts are listed. Accounts that lack the type user data
		// get the default type and an unauthorized marker as they are listed.
		accountManager.prepare();
		for (Account account : accountManager.getAccountsByType("com.my.mail")) {
			existingAccounts.add(account.name);
			if (!hasAccountType(account)) {
				initAccount(account);
			}
		}
		return existingAccounts;
	}

	private boolean addToAccountManager(MailboxProfile profile) {
		log.d(profile + " was not found in account manager and will be added explicitly");
		AccountManagerWrapper accountManager = getAccountManager();
		Account account = new Account(profile.getLogin(), "com.my.mail");
		final AuthRequest authRequest = new AuthRequest(accountManager,
				account, profile.getPassword());
		authRequest
				.putExtra("order_number", String.valueOf(profile.getOrderNumber()))
				.putExtra("type", profile.getType().toString())
				.putExtra("transport_type", profile.getTransportType().toString());

		// When authorization fails, the password is cleared from the profile and no sync is set
		// up. On success, both sync authorities are made syncable and set to sync automatically.
		boolean authorized = authRequest.perform();

		if (!authorized)
		{
			profile.clearPassword();
			return false;
		}

		ContentResolver.setIsSyncable(account, "com.my.mailbox.contacts", 1);
		ContentResolver.setSyncAutomatically(account, "com.my.mailbox.contacts", true);

		ContentResolver.setIsSyncable(account, "com.my.mailbox.content", 1);
		ContentResolver.setSyncAutomatically(account, "com.my.mailbox.content", true);
		return true;
	}

	@Override
	public boolean isForAllAccounts() {
		return allAccounts;
	}

	private boolean hasAccountType(Account account) {
		AccountManagerWrapper accountManager = getAccountManager();
		String typeValue = accountManager.getUserData(account, "type");
		return typeValue != null;
	}

	private void initAccount(Account account) {
		AccountManagerWrapper accountManager = getAccountManager();
		accountManager.setUserData(account, "type", Authenticator.Type.getDefaultType().name());
		accountManager.setUserData(account, "key_unauthorized", "value_unauthorized");
	}

	private AccountManagerWrapper getAccountManager() {
		return Authenticator.getAccountManagerWrapper(getAppContext().getApplicationContext());
	}
}
