/*
 * Bound service that answers other apps' questions about the user's mail accounts over binder.
 * Each call first checks the calling package's certificate against the client id. It then returns
 * either the one account to show, with its display login and avatar, or a Bundle describing every
 * account known to both the app's data and the account manager. Caught failures become status
 * codes inside the reply instead of exceptions, and each call logs an analytics event unless the
 * service is an AnalyticsContext.
 */
package ru.pelraro.mailapp.service.oauth;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.AccountManagerWrapperImpl;
import ru.pelraro.auth.util.CertificateChecker;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.GetUserProfileDataCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.AvatarUrlSource;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.util.EntranceStatistics;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NameUtils;

public class OAuthInfoService extends Service {

    /**
     * Set in onCreate, which runs before onBind hands out the stub, so the binder methods can use
     * it.
     */
    private AccountManagerWrapper accounts;

    private final IOAuthInfoService.OAuthInfoStub binder = new IOAuthInfoService.OAuthInfoStub() {

        @Analytics
        @Override
        public OAuthInfo getOAuthInfo(String clientId) throws RemoteException {
            OAuthInfo result;
            try {
                // Throws on a rejected caller; the catch below turns that, and any other failure
                // in this block, into ACCESS_DENIED.
                checkCertificate(clientId);
                CommonDataManager manager = CommonDataManager.getInstance(getApplicationContext());
                Configuration.ToggleFlags abFlags = ConfigurationProvider
                        .getProvider(getApplication())
                        .getConfiguration()
                        .getToggleFlags();
                // Accounts registered with the account manager, unlike the profiles that
                // getAccounts reads from the data manager.
                final List<Account> mailAccounts = accounts.getMailAccounts();
                // Multiple accounts are served only when the flag allows them; for example, two
                // accounts with the flag off give NO_ACCOUNTS, while a single account always
                // passes this check.
                if (!mailAccounts.isEmpty() && (mailAccounts.size() <= 1 || abFlags.isMultipleAccountsAllowed())) {
                    String currentLogin = pickAccountLogin(manager, mailAccounts);
                    if (currentLogin != null) {
                        // The avatar is loaded for the real login even when the displayed value
                        // was swapped for the full name.
                        result = OAuthInfo.createSuccess(resolveAccountLogin(abFlags, currentLogin), loadAvatar(currentLogin));
                    } else {
                        result = OAuthInfo.createNoAccounts();
                    }
                } else {
                    result = OAuthInfo.createNoAccounts();
                }
            } catch (Exception e) {
                result = OAuthInfo.createAccessDenied();
            }
            // The map stays empty here, and the event is logged only when the service is not
            // itself an AnalyticsContext.
            Map<String, String> analyticsParams = new LinkedHashMap<>();
            if (!((Object) OAuthInfoService.this instanceof AnalyticsContext)) {
                AnalyticsLoggers.getInstance(OAuthInfoService.this).logEvent("MRSDKAuth_View", analyticsParams);
            }
            return result;
        }

        @Analytics
        @Override
        public Bundle getAccounts(String clientId) throws RemoteException {
            Bundle result;
            try {
                // Unlike getOAuthInfo, certificate rejections map to ACCESS_DENIED here, while any
                // other exception maps to REMOTE_ERROR.
                checkCertificate(clientId);
                CommonDataManager manager = CommonDataManager.getInstance(getApplicationContext());
                List<MailboxProfile> mailAccounts = manager.getMailboxProfiles();
                // Filters the returned list in place, keeping only profiles whose login the
                // account manager still has.
                CollectionUtils.filter(mailAccounts, new Predicate<MailboxProfile>() {
                    @Override
                    public boolean evaluate(MailboxProfile mailAccount) {
                        return accounts.hasAccount(mailAccount.getLogin());
                    }
                });
                if (mailAccounts.isEmpty()) {
                    result = OAuthAccountInfo.noAccountsBundle();
                } else {
                    final ArrayList<OAuthAccountInfo> accountList = new ArrayList<>();
                    // Loaded once for all accounts; a failed load throws, and the whole reply
                    // becomes REMOTE_ERROR.
                    List<UserProfileData> profiles = loadUserProfiles();
                    for (MailboxProfile mailAccount : mailAccounts) {
                        String account = mailAccount.getLogin();
                        String name = getUserData("account_key_first_name", account);
                        String surname = getUserData("account_key_last_name", account);
                        String fio = NameUtils.getFullName(surname, name);
                        Locator locator = Locator.from(getApplicationContext());
                        AvatarUrlSource avatarUrlSource = locator.locate(AvatarUrlSource.class);
                        // Requests an avatar URL for the login and full name at size 180.
                        String avatarUrl = avatarUrlSource.buildAvatarUrl(account, fio, 180);
                        int monthlyEntranceCount = EntranceStatistics.getInstance(getApplicationContext())
                                .getMonthlyEntranceCount(account);
                        int unreadMessagesCount = manager.getUnreadCount(account);
                        Date dateOfBirth = null;
                        String phone = null;
                        // The first profile whose email equals the login supplies the birth date
                        // and phone; with no match, both stay null and are omitted from the JSON.
                        for (UserProfileData profile : profiles) {
                            if (account.equals(profile.getEmail())) {
                                dateOfBirth = new Date(profile.getBirthDate());
                                phone = profile.getPhone();
                                break;
                            }
                        }
                        OAuthAccountInfo accountInfo = new OAuthAccountInfo(
                                account,
                                name,
                                surname,
                                avatarUrl,
                                monthlyEntranceCount,
                                unreadMessagesCount,
                                dateOfBirth,
                                phone,
                                getString(R.string.action_open_inbox_folder));
                        accountList.add(accountInfo);
                    }
                    result = OAuthAccountInfo.buildResponse(accountList);
                }
            } catch (CertificateChecker.InvalidCertificate
                    | CertificateChecker.UnknownPackage
                    | CertificateChecker.NotInternalClient e) {
                result = OAuthAccountInfo.accessDeniedBundle();
            } catch (Exception e) {
                result = OAuthAccountInfo.remoteErrorBundle();
            }

            Map<String, String> analyticsParams = new LinkedHashMap<>();
            analyticsParams.put("Action", "getAccounts");
            if (!((Object) OAuthInfoService.this instanceof AnalyticsContext)) {
                AnalyticsLoggers.getInstance(OAuthInfoService.this).logEvent("MRSDKAuth_Event", analyticsParams);
            }
            return result;

        }

        // Reads an account-manager attribute for the login under the app's account type, returning
        // null when the attribute is unset.
        @Nullable
        private String getUserData(
                final String attributeKey, final String accountLogin) {
            final AccountManagerWrapper accManager = accounts;
            final Account account = new Account(accountLogin, "com.my.mail");

            return accManager.getAccountManager().getUserData(account, attributeKey);
        }

        private void checkCertificate(String clientId) throws CertificateChecker.InvalidCertificate, CertificateChecker.UnknownPackage, CertificateChecker.NotInternalClient {
            CertificateChecker.CertificateData certificateData
                    = new CertificateChecker.CertificateData(getApplicationContext(), clientId);
            final PackageManager packageManager = getApplicationContext().getPackageManager();
            // Binder.getCallingUid reports the remote caller only while this transaction is being
            // handled, so the check must stay on this thread; the checker throws one of three
            // exceptions when the package is rejected.
            String clientPackage = packageManager.getNameForUid(Binder.getCallingUid());

            CertificateChecker checker = new CertificateChecker(certificateData);
            checker.check(clientPackage);
        }

        @NonNull
        private String resolveAccountLogin(final Configuration.ToggleFlags abFlags, @NonNull String currentLogin) {
            // When the flag hides logins, a non-empty full name replaces the login for display; an
            // empty name keeps the login.
            if (!abFlags.isLoginShown()) {
                CommonDataManager manager = CommonDataManager.getInstance(getApplicationContext());
                String currentName = manager.getFullName(currentLogin);
                if (!TextUtils.isEmpty(currentName)) {
                    currentLogin = currentName;
                }
            }
            return currentLogin;
        }

        @Nullable
        private String pickAccountLogin(CommonDataManager manager, List<Account> mailAccounts) {
            String currentLogin = manager.getCurrentLogin();
            // Falls back to the first account-manager account when the app's current login is
            // unknown to it; the caller has already checked that the list is not empty.
            if (!accounts.hasAccount(currentLogin)) {
                currentLogin = mailAccounts.get(0).name;
            }
            return currentLogin;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        accounts = new AccountManagerWrapperImpl(getApplicationContext());
    }

    @Nullable
    private Bitmap loadAvatar(String account) {
        Bitmap avatar = null;
        BitmapDrawable drawable = Locator.from(getApplicationContext()).locate(ImageLoaderRepository.class)
                .getAccountLoader(account)
                .getDrawable(account, getApplicationContext());
        if (drawable != null) {
            // Only a found drawable is scaled; a missing one gives a null avatar in the reply.
            avatar = scaleAvatar(drawable.getBitmap());
        }
        return avatar;
    }

    // Halves the avatar size until its estimated memory fits the limit
    private Bitmap scaleAvatar(@Nullable Bitmap avatar) {
        if (avatar != null) {
            // Halving repeats until the estimate drops below this many bytes: a 1000x1000 avatar
            // estimates 4,000,000 bytes at divider 1 and 1,000,000 at divider 2, so it is scaled
            // to 500x500.
            final long maxAvatarMemory = 1043456L; //bytes

            int divider = 1;
            while (estimateMemory(avatar.getWidth(), avatar.getHeight(), divider) >= maxAvatarMemory) {
                divider *= 2;
            }
            // A divider of 1 means the bitmap already fits, so it is returned unchanged.
            if (divider != 1) {
                avatar = Bitmap.createScaledBitmap(
                        avatar,
                        Math.round(avatar.getWidth() / (float) divider),
                        Math.round(avatar.getHeight() / (float) divider),
                        true);
            }
        }

        return avatar;
    }

    private long estimateMemory(int width, int height, int divider) {
        final int bytesPerPixel = 4;
        // Assumes four bytes per pixel and divides the pixel count by the square of the divider
        // before multiplying, so halving each side cuts the estimate by four.
        return (width * height) / (divider * divider) * bytesPerPixel;
    }

    private List<UserProfileData> loadUserProfiles() {
        GetUserProfileDataCommand getUserProfileDataCommand
                = new GetUserProfileDataCommand(getApplicationContext());
        RequestArbiter arbiter = RequestArbiter.getInstance(getApplicationContext());

        AsyncDbHandler.CommonResponse<UserProfileData, String> result = null;
        try {
            // Blocks the binder thread until the database command finishes.
            result = (AsyncDbHandler.CommonResponse<UserProfileData, String>) getUserProfileDataCommand.execute(arbiter).get();
        } catch (InterruptedException ignored) {
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
        // An interrupt leaves result null and lands here; every failure becomes a
        // RuntimeException, which getAccounts reports as REMOTE_ERROR.
        if (result == null) {
            throw new RuntimeException("Database command result is null");
        } else if (DatabaseCommand.isSuccess(result)) {
            if (result.getList() == null) {
                throw new RuntimeException("List of profiles is null");
            }
        } else {
            throw new RuntimeException("Database command is failed");
        }
        return result.getList();
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // Every client gets the same stub instance.
        return binder;
    }
}
