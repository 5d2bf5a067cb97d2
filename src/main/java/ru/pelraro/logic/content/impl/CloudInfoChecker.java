/*
 * Reads cloud storage details stored as user data on the mail account named by the mailbox
 * profile's login. It also decides whether that data needs refreshing, maps it to a status string,
 * and checks whether the cloud app is installed. The refresh window is the sync period from the
 * configuration, in seconds.
 */
package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.concurrent.TimeUnit;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.logic.content.CloudInfoFactory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

public class CloudInfoChecker {
	private final Context context;
	private final String cloudPackageName;

	public CloudInfoChecker(Context context) {
		this.context = context;
		// The cloud app's package name is read from resources once and reused by
		// isCloudPackageInstalled.
		cloudPackageName = context.getString(R.string.cloud_package_name);
	}

	public UserMailCloudInfo getCloudInfo(MailboxContext mailboxContext) {
		Account account = new Account(mailboxContext.getProfile().getLogin(), "com.my.mail");
		AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
		// The total-bytes key acts as the presence marker. Without it the method returns null
		// instead of building an info object.
		if (!TextUtils.isEmpty(accountManager.getUserData(account, "account_key_cloud_total_bytes"))) {
			return new CloudInfoFactory().fromAccount(account, accountManager);
		}
		return null;
	}

	public boolean isCloudInfoStale(MailboxContext mailboxContext) {
		Account account = new Account(mailboxContext.getProfile().getLogin(), "com.my.mail");
		AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
		final long cloudInfoRequestCacheSeconds = ConfigurationProvider.getProvider(context).getConfiguration().getCloudSpaceSyncPeriodInSeconds();
		final long cloudInfoRequestCacheMs = TimeUnit.SECONDS.toMillis(cloudInfoRequestCacheSeconds);
		String lastCloudInfoRequestTimeMs = accountManager.getUserData(account, "account_key_request_cloud_info_time_ms");
		if (!TextUtils.isEmpty(lastCloudInfoRequestTimeMs)) {
			// Example: with a last request at 1,000,000 ms and a 600-second period, the data is
			// stale from 1,600,000 ms on, including that moment. A non-numeric stored value throws
			// NumberFormatException.
			return System.currentTimeMillis() >= Long.parseLong(lastCloudInfoRequestTimeMs) + cloudInfoRequestCacheMs;
		}
		// A missing request time counts as stale, so the first check always asks for a refresh.
		return true;
	}

	public String describeStatus(UserMailCloudInfo userCloudInfo) {
		// The order of checks matters: a failed last refresh gives "unknown" even when the account
		// is also blocked or over quota.
		if (userCloudInfo != null && userCloudInfo.isExists()) {
			if (userCloudInfo.isLastInfoRefreshFailed()) {
				return "unknown";
			}
			String status;
			if (userCloudInfo.isBlocked() ||
					userCloudInfo.isOverQuota() ||
					userCloudInfo.isFrozen() ||
					userCloudInfo.getAccountType() == UserMailCloudInfo.AccountType.UNKNOWN) {
				status = "badAccount";
			} else {
				status = "ok";
			}
			return status;
		}
		return "noAccount";
	}

	public boolean isCloudPackageInstalled() {
		// A null launch intent, including the withDefault fallback, means the app is treated as
		// not installed.
		return PackageSafeUtils.from(context).getLaunchIntent(cloudPackageName).withDefault(null).get() != null;
	}
}
