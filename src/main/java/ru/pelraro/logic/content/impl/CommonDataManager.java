package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cache.CacheHandler;
import ru.pelraro.data.cache.CacheManager;
import ru.pelraro.data.cache.MailMessageCacheMap;
import ru.pelraro.data.cache.MailThreadRepresentationCache;
import ru.pelraro.data.cache.MailboxCache;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.data.cmd.server.LogoutMailboxCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.ServerAttachCommand;
import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.logic.cmd.UndoHolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.BaseAccessMarker;
import ru.pelraro.logic.content.FolderRequestFactory;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailContentApi.CallbackHandler;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MetaThreadProvider;
import ru.pelraro.logic.content.RefreshAccounts;
import ru.pelraro.logic.content.SimpleRequestFactory;
import ru.pelraro.logic.content.ThumbnailState;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.widget.WidgetCounters;
import java.util.Set;
import java.util.HashSet;
import ru.pelraro.logic.pushfilters.PushFilterEditor;
import ru.pelraro.logic.content.MailFolder;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.helpers.HelperManager;
import ru.pelraro.logic.modification.ModificationResourceParams;
import ru.pelraro.logic.modification.ModificationResources;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.mailbox.cmd.Cancellable;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteListener;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandResultListener;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.ui.fragments.settings.pin.PinCallback;
import ru.pelraro.ui.fragments.settings.pin.PinCode;
import ru.pelraro.util.ShortcutUpdater;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;
import ru.pelraro.logic.navigation.ExternalAppHelper;
import ru.pelraro.logic.analytics.NotificationAnalyticsCommand;
import ru.pelraro.logic.analytics.NotificationAnalyticsManager;

/**
 * Base of the data manager: the application, the current profile and its mailbox context, the
 * entity caches, command execution on the request arbiter and the init state. Registered in the
 * Locator under this class; the operations themselves are written in DefaultDataManagerImpl.
 */
@LogConfig(logLevel = Level.D, logTag = "CommonDataManager")
public abstract class CommonDataManager extends ResourceObservable implements MailContentApi,
        StackedActivityLifecycleHandler.ForegroundListener, ContentListenerRegistry.Callback {

    private static final Log log = Log.getLog(CommonDataManager.class);
    private static final String PREF_CURRENT_LOGIN = "cur_account_login";
    private static final long INIT_TIMEOUT_SECONDS = 30L;

    private final Application app;
    private final ProfileState profileState = new ProfileState();
    private final MailboxCache caches;
    private final CacheManager objectCache;
    private final CountDownLatch initLatch = new CountDownLatch(1);
    private final List<CommandResultFuture.CommandCallback<Object>> initObservers = new ArrayList<>();
    private final String initialLogin;
    private BaseMailboxContext mailboxContext;

    protected CommonDataManager(Application app, String login) {
        this.app = app;
        this.initialLogin = login;
        this.mailboxContext = new BaseMailboxContext(null);
        // The caches keep one context for their whole life; it always answers for the current one.
        this.caches = new MailboxCache(createCurrentContextProxy(), this);
        this.objectCache = new CacheManager(new CacheHandler(caches));
        // The letters are indexed for the cache queries (search); copies reach the letter cache.
        objectCache.setIndex(MailMessage.class, new MailMessageCacheMap.MessageIndexer());
        // The threads' representations are indexed by folder and account for the threads' list.
        objectCache.setIndex(MailThreadRepresentation.class, new MailThreadRepresentationCache.MailThreadRepresentationIndex());
        // Profiles are loaded once the subclass is built, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshAll();
            }
        });
    }

    public static CommonDataManager getInstance(Context context) {
        return Locator.from(context).locate(CommonDataManager.class);
    }

    public static CommonDataManager from(Context context) {
        return getInstance(context);
    }

    /**
     * The login of the account chosen last, as stored in the default preferences; null when none.
     */
    @Nullable
    public static String getCurrentLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_CURRENT_LOGIN, null);
    }

    @Nullable
    public static String getLogin(Context context) {
        return getCurrentLogin(context);
    }

    /**
     * The date the privacy policy was accepted on this device, or null when it never was.
     */
    @Nullable
    public static Date readPrivacyPolicyAcceptanceDate(Context context) {
        long time = PreferenceManager.getDefaultSharedPreferences(context).getLong("privacy_policy_acceptance_date", -1L);
        return time == -1L ? null : new Date(time);
    }

    /**
     * Whether the system account manager holds a mail account with this login.
     */
    public static boolean checkAccount(Context context, String login) {
        for (Account account : Authenticator.getAccountManager(context).getAccountsByType("com.my.mail")) {
            if (account.name.equals(login)) {
                return true;
            }
        }
        return false;
    }

    public Application getApp() {
        return app;
    }

    @Override
    public Application getApplication() {
        return app;
    }

    public Context getContext() {
        return app;
    }

    public CommandContext getCommandContext() {
        return RequestArbiter.getInstance(app);
    }

    public ProfileState getProfileState() {
        return profileState;
    }

    @Override
    public MailboxContext getMailboxContext() {
        return mailboxContext;
    }

    @Override
    public MailboxContext getMainProfile() {
        return mailboxContext;
    }

    public MailboxCache getCaches() {
        return caches;
    }

    public MailboxCache getContentCache() {
        return caches;
    }

    /**
     * The entity caches behind a manager that runs each change on the main thread, where the
     * caches are read.
     */
    public CacheManager getEntityCache() {
        return objectCache;
    }

    public CacheManager getObjectCache() {
        return objectCache;
    }

    public AccessChecker getAccessChecker() {
        return new AccessChecker(app, mailboxContext, this);
    }

    public List<MailboxProfile> getProfiles() {
        return caches.getProfileCache().getProfiles();
    }

    @Override
    public List<MailboxProfile> getProfileList() {
        return getProfiles();
    }

    @Override
    public List<MailboxProfile> getMailboxProfiles() {
        return getProfiles();
    }

    @Override
    @Nullable
    public MailboxProfile getProfile(String login) {
        for (MailboxProfile profile : getProfiles()) {
            if (profile.getLogin().equals(login)) {
                return profile;
            }
        }
        return null;
    }

    @Override
    @Nullable
    public String getCurrentLogin() {
        MailboxProfile profile = profileState.getCurrentProfile();
        return profile != null ? profile.getLogin() : null;
    }

    @Override
    public boolean isAuthorized() {
        return isInitialized();
    }

    /**
     * The folder chosen in the current mailbox; the mailbox context keeps it as its id.
     */
    public long getCurrentFolderId() {
        return mailboxContext.getAccountId();
    }

    @Override
    public long getCurrentProfileId() {
        return getCurrentFolderId();
    }

    public void setFolderId(long folderId) {
        mailboxContext.setMailboxId(folderId);
    }

    /**
     * Makes the profile current: its login is stored as the current account and a new mailbox
     * context is built for it. A null profile clears the current account.
     */
    public void setProfile(@Nullable MailboxProfile profile) {
        profileState.setCurrentProfile(profile);
        if (profile == null) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().remove(PREF_CURRENT_LOGIN).apply();
            mailboxContext = new BaseMailboxContext(null);
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PREF_CURRENT_LOGIN, profile.getLogin()).apply();
        applyProfile(profile);
    }

    protected void applyProfile(MailboxProfile profile) {
        log.d("Applying profile " + profile.getLogin());
        mailboxContext = new BaseMailboxContext(profile);
        mailboxContext.setMailboxId(0L);
    }

    /**
     * Reloads the stored profiles into the cache, then keeps the current profile or chooses the
     * stored login, or the first profile.
     */
    @Override
    public void refreshAll() {
        final Command<?, ?> refresh = createRefreshCommand();
        execute(refresh, new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                onProfilesRefreshed();
            }
        });
    }

    protected Command<?, ?> createRefreshCommand() {
        return new RefreshAccounts(app, getProfiles());
    }

    private void onProfilesRefreshed() {
        MailboxProfile current = profileState.getCurrentProfile();
        if (current == null || getProfile(current.getLogin()) == null) {
            String login = current != null ? null : (initialLogin != null ? initialLogin : getCurrentLogin(app));
            MailboxProfile next = login != null ? getProfile(login) : null;
            if (next == null && !getProfiles().isEmpty()) {
                next = getProfiles().get(0);
            }
            setProfile(next);
        }
        // Without any account there are no folders to wait for.
        if (profileState.getCurrentProfile() == null) {
            onFoldersLoaded();
        }
    }

    /**
     * The first folder load of the current account ends the init: waiting observers are told.
     */
    protected void onFoldersLoaded() {
        List<CommandResultFuture.CommandCallback<Object>> observers;
        synchronized (initObservers) {
            if (initLatch.getCount() == 0) {
                return;
            }
            initLatch.countDown();
            observers = new ArrayList<>(initObservers);
            initObservers.clear();
        }
        log.d("Data manager is ready");
        for (CommandResultFuture.CommandCallback<Object> observer : observers) {
            observer.onDone(null);
        }
    }

    protected void onThreadLoaded(Object threadId) {
        log.d("Thread loaded " + threadId);
        String login = getCurrentLogin();
        if (login != null) {
            notifyResourceChanged(MailThread.getContentUri(login));
        }
    }

    public boolean isInitialized() {
        return initLatch.getCount() == 0;
    }

    /**
     * Blocks the calling (background) thread until the data manager is ready, for at most thirty
     * seconds.
     */
    public boolean waitForInit() {
        try {
            return initLatch.await(INIT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * The observer is told once the data manager is ready, at once when it already is.
     */
    public void observeInit(CommandResultFuture.CommandCallback<Object> observer) {
        synchronized (initObservers) {
            if (initLatch.getCount() != 0) {
                initObservers.add(observer);
                return;
            }
        }
        observer.onDone(null);
    }

    public void registerObserverSafely(CommandResultFuture.CommandCallback<Object> observer) {
        observeInit(observer);
    }

    /**
     * Registers a resource observer; one that is registered already is left as it is.
     */
    public void registerObserverSafely(ResourceObserver observer) {
        try {
            registerObserver(observer);
        } catch (IllegalStateException e) {
            log.w("Observer is already registered " + observer);
        }
    }

    public void unregisterObserverSafely(ResourceObserver observer) {
        try {
            unregisterObserver(observer);
        } catch (IllegalStateException e) {
            log.w("Observer was not registered " + observer);
        }
    }

    /**
     * Runs the command on the request arbiter; the callback hears of it on the main thread.
     */
    public Cancellable execute(final Command command, final CommandCompleteListener callback) {
        final CommandResultFuture future = command.execute(getCommandContext());
        future.observe(Dispatchers.mainThreadExecutor(), new CommandCallback<Object>() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onCommandComplete(command);
                }
            }
        });
        return new Cancellable() {
            @Override
            public void cancel() {
                future.cancel(true);
            }
        };
    }

    /**
     * Runs the group like {@link #execute}; the listener hears of each of its commands' results
     * on the main thread.
     */
    public Cancellable executeBatch(CommandGroup group, CommandCompleteListener callback, CommandResultListener listener) {
        group.setCallbacks(Dispatchers.mainThreadExecutor(), listener);
        return execute(group, callback);
    }

    /**
     * Brings the notification analytics up to date, as each return to the foreground does.
     */
    public void logAnalytics() {
        submit(new NotificationAnalyticsCommand(Locator.from(app).locate(NotificationAnalyticsManager.class)));
    }

    @Override
    public void onForeground(Activity activity) {
        logAnalytics();
    }

    @Override
    public void onBackground(Activity activity) {
        // Nothing is held for the foreground only.
    }

    /**
     * A change of content announced through the ContentListenerRegistry: the profiles are read again.
     */
    @Override
    public void run() {
        refreshAll();
    }

    /**
     * Runs the command on the request arbiter with no callback.
     */
    public <R> CommandResultFuture<R> submit(Command<?, R> command) {
        return command.execute(getCommandContext());
    }

    @Override
    public void clearCaches() {
        caches.clearAll();
    }

    public void clearAllCaches() {
        caches.clearAll();
    }

    /**
     * After a PIN reset the session goes with the accounts: every stored profile is logged out.
     * The list is copied first because each logout removes its profile.
     */
    public void resetSession() {
        for (MailboxProfile profile : new ArrayList<>(getProfiles())) {
            logout(profile, null);
        }
    }

    /**
     * Whether a smart status answer of the account replaces its cached mail items: only a
     * complete answer does, so an incomplete one is merged into the cache.
     */
    public boolean resolveSmartStatus(String account, boolean complete, @Nullable Object state) {
        return complete;
    }

    /**
     * Drops what is held in memory for the mailbox: its folder logins and the cached entities,
     * which are read again from the database. The profiles stay: a logout goes on with another of them.
     * The entities are cleared in the object cache, which clears the caches too: the database puts what it
     * reads again only where the object cache misses it.
     */
    protected void clearContextData(MailboxContext context) {
        context.refresh();
        objectCache.clear(MailBoxFolder.class);
        objectCache.clear(MailMessage.class);
        objectCache.clear(Filter.class);
        objectCache.clear(MailThread.class);
        objectCache.clear(MailThreadRepresentation.class);
    }

    /**
     * Pending requests of the accounts being reset are dropped before login or logout starts.
     */
    protected void beforeAccountsReset() {
        RequestArbiter.getInstance(app).cancelAll();
    }

    protected void removeContactShortcuts() {
        new ShortcutUpdater(app).removeContactShortcuts();
    }

    public void notifyUriChanged(Uri uri) {
        notifyResourceChanged(uri);
    }

    /**
     * Tells the observers of a content authority (its root uri) that its content changed.
     */
    public void notifyAuthorityChanged(String authority) {
        notifyResourceChanged(Uri.parse("content://" + authority));
    }

    /**
     * Stands for a command that refreshes every stored account rather than one.
     */
    public interface AllAccountsProvider {
        boolean isForAllAccounts();
    }

    /**
     * Makes the command that ends the server session of a profile.
     */
    public interface LogoutFactory {
        Command<?, ?> createCommand(Context context, MailboxProfile profile);
    }

    /**
     * The current profile and how its session is ended.
     */
    public static class ProfileState {
        private volatile MailboxProfile currentProfile;
        private final LogoutFactory logoutFactory = new LogoutFactory() {
            @Override
            public Command<?, ?> createCommand(Context context, MailboxProfile profile) {
                return new LogoutMailboxCommand(context, profile);
            }
        };

        @Nullable
        public MailboxProfile getCurrentProfile() {
            return currentProfile;
        }

        void setCurrentProfile(@Nullable MailboxProfile profile) {
            currentProfile = profile;
        }

        public LogoutFactory getLogoutFactory() {
            return logoutFactory;
        }
    }

    private MailboxContext createCurrentContextProxy() {
        return (MailboxContext) Proxy.newProxyInstance(MailboxContext.class.getClassLoader(),
                new Class<?>[]{MailboxContext.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            return method.invoke(mailboxContext, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    public abstract void loadMessageContentById(AccessCallBackHolder callback, String messageId, CallbackHandler<MailContentApi.ContentSimpleCallback> handler, RequestInitiator requestInitiator, SelectMailContent.ContentType... contentType) throws AccessibilityException;
    public abstract void loadMessageContent(AccessCallBackHolder callback, HeaderInfo headerInfo, RequestInitiator requestInitiator, CallbackHandler<MailContentApi.ContentBannersCallback> onContentLoad, SelectMailContent.ContentType... contentType) throws AccessibilityException;
    public abstract void changeSender(AccessCallBackHolder holder, String login, String first, String second, CallbackHandler<MailContentApi.CompletedCallback> handler) throws AccessibilityException;
    public abstract MetaThreadProvider getMetaThreadProvider();
    public abstract void prefetchFolder(long folderId);
    public abstract void putStringInCache(String threadId);
    public abstract FolderRequestFactory getFolderRequestFactory();
    public abstract void requestAccountInfo(AccessCallBackHolder callback, CallbackHandler<MailContentApi.AccountInfoCallback> handler) throws AccessibilityException;
    public abstract void loadContactsWithAccounts(AccessCallBackHolder callBackHolder, CallbackHandler<MailContentApi.ContactsCallback> action) throws AccessibilityException;
    public abstract void saveRecentSearch(RecentMailboxSearch content);
    public abstract List<MailBoxFolder> getFoldersWithVirtual(AccessCallBackHolder callback) throws AccessibilityException;
    public abstract MailBoxFolder getFolderForProfile(AccessCallBackHolder callback, long folderId, MailboxProfile profile);
    public abstract void loadFilters(AccessCallBackHolder callback, String login, CallbackHandler<MailContentApi.CompletedCallback> handler) throws AccessibilityException;
    public abstract void deleteFilters(AccessCallBackHolder callback, CallbackHandler<MailContentApi.NameCallback> handler, String login, String... ids) throws AccessibilityException;
    public abstract void cleanFolder(AccessCallBackHolder accessCallBackHolder, long folderId, CallbackHandler<MailContentApi.ActionCallback> updateCallback) throws AccessibilityException;
    public abstract void deleteFolder(AccessCallBackHolder callBackHolder, MailBoxFolder folder, CallbackHandler<MailContentApi.FolderCallback> callback) throws AccessibilityException;
    public abstract void checkMailsSenderInAddressBook(AccessCallBackHolder callback, CallbackHandler<MailContentApi.AddressCallback> handler, ProgressListener<GetEmailsInAddressbookCmd.ProgressData> progressListener, String... emailPatterns) throws AccessibilityException;
    public abstract void checkThreadsSenderInAddressBook(AccessCallBackHolder callback, CallbackHandler<MailContentApi.AddressCallback> handler, ProgressListener<GetEmailsInAddressbookCmd.ProgressData> progressListener, String... emailPatterns) throws AccessibilityException;
    public abstract CommandResultFuture<CommandStatus<?>> refreshUserData();
    public abstract void loadUserData(MailboxContext mailboxContext, CallbackHandler<MailContentApi.CompletedCallback> handler);
    public abstract boolean shouldRefreshCloudInfo(MailboxContext mailboxContext);
    public abstract void editProfile(String login, AccessCallBackHolder callBackHolder, String first, String second, CallbackHandler<MailContentApi.ProfileEditCallback> handler) throws AccessibilityException;
    public abstract void savePin(PinCode code, CallbackHandler<MailContentApi.CompletedCallback> handler);
    public abstract Cancellable changeAvatar(MailboxContext mailboxContext, String path, ProgressListener<ChangeAvatarCommand.Progress> progressListener, CommandCompleteListener commandCallback);
    public abstract void logout(MailboxProfile profile, MailContentApi.LogoutCallback logoutCallback);
    public abstract void logoutCurrent(MailContentApi.LogoutCallback logoutCallback);
    public abstract void terminateSessions(String accountToLogout, CallbackHandler<MailContentApi.StringActionCallback> handler);
    public abstract void requestSync(Account account, String authority, Bundle extras);
    public abstract void requestSync(String authority);
    public abstract void sendMessage(SendMessagePersistParamsImpl persistSendingParams, CallbackHandler<MailContentApi.SendResultCallback> callback);
    public abstract void cancelAttachMoney(String id, CommandCompleteListener listener);
    public abstract void putAttachMoney(AttachMoney attachMoney, String login);
    public abstract void replaceSendParams(long persistedParamsId, SendMessagePersistParamsImpl newPersistSendingParams, CallbackHandler<MailContentApi.SendResultCallback> callback);
    public abstract Cancellable saveAttaches(AccessCallBackHolder callBackHolder, Collection<AttachInformation> files, String from, String msgId, String dirForSaving, ProgressListener<ServerAttachCommand.DownloadProgress> progressListener, CallbackHandler<MailContentApi.AttachFilesCallback> callback) throws AccessibilityException;
    public abstract void saveAttachmentsToCloud(AccessCallBackHolder callBackHolder, CallbackHandler<MailContentApi.ThreadCallback> callback, Collection<Attach> attaches) throws AccessibilityException;
    public abstract Cancellable runAuthorized(AccessCallBackHolder callBackHolder, Command command, CallbackHandler<MailContentApi.CompletionCallback> callback) throws AccessibilityException;
    public abstract void loginToFolder(AccessCallBackHolder callBackHolder, MailboxContext mailboxContext, @NonNull AccessRule rule, CallbackHandler<MailContentApi.ProfileCallback> action) throws AccessibilityException;
    public abstract void createFilter(String login, AccessCallBackHolder callBackHolder, FilterParameters parameters, CallbackHandler<MailContentApi.FilterCallback> action) throws AccessibilityException;
    public abstract void checkFilter(FilterParameters parameters, CommandCompleteListener callback2);
    public abstract void deleteAccount(AccessCallBackHolder callBackHolder, String login, CallbackHandler<MailContentApi.AccountCallback> handler) throws AccessibilityException;
    public abstract void sendDeleteAccountToken(AccessCallBackHolder callBackHolder, String login, String phone, CallbackHandler<MailContentApi.AccountCallback> handler) throws AccessibilityException;
    public abstract void sendCheckPhoneToken(AccessCallBackHolder callBackHolder, String login, String phone, CallbackHandler<MailContentApi.AccountCallback> handler) throws AccessibilityException;
    public abstract void sendChangePhoneToken(AccessCallBackHolder callBackHolder, String login, String phone, String authCode, CallbackHandler<MailContentApi.AccountCallback> handler) throws AccessibilityException;
    public abstract void checkDeleteAccount(AccessCallBackHolder callBackHolder, String login, CallbackHandler<MailContentApi.AccountCallback> handler) throws AccessibilityException;
    public abstract void confirmDeleteAccount(AccessCallBackHolder callBackHolder, String login, String phone, String authCode, CallbackHandler<MailContentApi.DeleteConfirmCallback> handler) throws AccessibilityException;
    public abstract void checkEmailInContacts(String login, CallbackHandler<MailContentApi.BooleanCallback> handler);
    public abstract void changePhone(AccessCallBackHolder callBackHolder, String login, String oldPhone, String newPhone, CallbackHandler<MailContentApi.AccountCallback> handler) throws AccessibilityException;
    public abstract void confirmPhone(AccessCallBackHolder callBackHolder, String login, String phone, String authCode, CallbackHandler<MailContentApi.StringErrorCallback> handler) throws AccessibilityException;
    public abstract void confirmAccountAction(AccessCallBackHolder callBackHolder, String login, String first, String second, CallbackHandler<MailContentApi.ConfirmCallback> handler) throws AccessibilityException;
    public abstract boolean setThreadsEnabled(String login, boolean enabled, HelperManager.HelperCallback callback);
    public abstract boolean setThreadsEnabledWithFlag(String login, boolean enabled, HelperManager.HelperCallback callback);
    public abstract void clearMailItems(String accountName);
    public abstract void setMetaThreadOption(boolean enabled, String accountName, MailContentApi.MetaThreadOptionCallback resultHandler);
    public abstract void syncSettings();
    public abstract void syncPrivacyAgreement(MailboxContext mailboxContext, boolean accepted);
    public abstract boolean checkLogin(String login);
    public abstract void resetPrivacyAgreementSync();
    public abstract void setPrivacyPolicyAcceptanceDate(Date date);
    @Nullable
    public abstract Date getPrivacyPolicyAcceptanceDate();
    public abstract void setAgreementShown(boolean shown);
    public abstract boolean wasNewslettersCheckboxShown();
    public abstract void setReceiveNewsletters(boolean accept);
    public abstract boolean isAcceptNewsletters();
    public abstract boolean isAcceptNewsletter(String login);
    public abstract void setAcceptNewsletter(String login, boolean accept);
    public abstract boolean wasSelectedNewsletters(String login);
    public abstract boolean isFolderFeatureAvailable(MailboxProfile profile);
    public abstract boolean isSearchFeatureAvailable(MailboxProfile profile);
    public abstract void markNewslettersShown(String login, boolean wasSelected);
    public abstract boolean wasLogin();
    public abstract void setWasLogin();
    public abstract void loadSendParams(long id, CallbackHandler<MailContentApi.PersistParamsCallback> handler);
    public abstract CommandResultFuture<List<SendMessagePersistParamsImpl>> selectOutdatedSendingMessages();
    public abstract void addProfileListener(MailContentApi.ProfileChangeCallback callback);
    public abstract void removeProfileListener(MailContentApi.ProfileChangeCallback callback);
    public abstract void addResetListener(MailContentApi.ResetListener listener);
    public abstract void removeResetListener(MailContentApi.ResetListener listener);
    public abstract void resetFolder();
    public abstract ru.pelraro.ui.fragments.settings.pin.PinCallback getPinCallback();
    public abstract void setMailBilling(AccessCallBackHolder callBackHolder, String login, boolean mailBillingEnabled, CallbackHandler<MailContentApi.MailBillingCallback> sendCallback) throws AccessibilityException;
    public abstract void setAcceptEmailFolders(AccessCallBackHolder accessCallBackHolder, String login, boolean accept, CallbackHandler<MailContentApi.AcceptEmailFoldersCallback> handler) throws AccessibilityException;
    public abstract void loadSenderNames(AccessCallBackHolder accessCallBackHolder, List<String> domains, List<String> emails, CallbackHandler<MailContentApi.ArrayCallback> handler);
    public abstract void countMessagesBySenders(AccessCallBackHolder accessCallBackHolder, List<String> domains, List<String> emails, boolean needSubstitutedFields, CallbackHandler<MailContentApi.ProgressCallback> handler) throws AccessibilityException;
    public abstract void maskSenders(List<String> domainsToAdd, List<String> domainsToRemove, boolean needSubstitutedFields);
    public abstract MailboxProfile getProfileByLogin(String login);
    public abstract List<MailboxProfile> loadProfiles();
    public abstract void firstLogin(CallbackHandler<MailContentApi.FirstLoginCallback> handler);
    public abstract BaseAccessMarker getAccessMarker();
    public abstract SimpleRequestFactory getRequestFactory();
    public abstract UndoHolder getUndoHolder();
    public abstract <T> void runLocked(MailContentApi.CommandProvider<T> commandProvider);
    public abstract void loadAvatar(String login, String url, String path, CallbackHandler<MailContentApi.AvatarFileCallback> handler);
    public abstract void searchFolderNames(String query, CallbackHandler<MailContentApi.FolderNamesCallback> handler);
    public abstract void moveFolder(MailBoxFolder originFolder, CallbackHandler<MailContentApi.CompletedCallback> handler);
    public abstract void markFolderRead(MailBoxFolder originFolder, CallbackHandler<MailContentApi.CompletedCallback> handler);
    public abstract void appendScriptToMessage(@NonNull String html, @NonNull CallbackHandler<MailContentApi.TextCallback> handler);
    public abstract void prepareAmpResources(@NonNull List<String> names, @NonNull CallbackHandler<MailContentApi.ListCallback> handler);
    public abstract void loadAdsParameters(CallbackHandler<MailContentApi.ParametersCallback> handler);
    public abstract Cancellable createDebugArchive(CallbackHandler<MailContentApi.DebugArchiveCallback> handler);
    public abstract void loadFilter(String filterId, String login, CallbackHandler<MailContentApi.FilterResultCallback> handler);
    public abstract void loadFiltersForAccount(String email, CallbackHandler<MailContentApi.FilterListCallback> handler);
    public abstract void loadFoldersOrdered(String login, CallbackHandler<MailContentApi.FolderOrderCallback> listHandler);
    public abstract void moveAttachment(File fromFile, File toFile, CallbackHandler<MailContentApi.FileMoveCallback> listHandler);
    public abstract void submitValues(String first, String second);
    public abstract void scheduleLocalPush();
    public abstract void updateBanner(AdvertisingBanner banner, CallbackHandler<MailContentApi.CompletedCallback> callback);
    public abstract void sendAdsStatistics(AdsStatistic.ActionType actionType, Collection<AdvertisingUrl> urls, CallbackHandler<MailContentApi.CompletedCallback> callback);
    public abstract void executeCommandWithCallback(ThumbnailState state, CallbackHandler<MailContentApi.IntegerListCallback> callback);
    public abstract void loadHtmlContent(String id, CallbackHandler<MailContentApi.HtmlContentCallback> callback);
    public abstract void loadModificationResources(List<ModificationResourceParams> requests, CallbackHandler<ModificationResources.Callback> callback);
    public abstract void runCleanup(CallbackHandler<MailContentApi.CompletedCallback> complete);
    public abstract void markFilter(PushFilter filter, boolean enabled);
    public abstract void markGroupFilter(PushFilter filter, boolean enabled);
    public abstract void resetCategory(String id, boolean dropped);
    public abstract void changeMetaThread(long id, String messageId, boolean isMetaThread);
    public abstract void changeTransactionCategory(MailItemTransactionCategory changedCategory, String messageId, boolean isMetaThread);
    public abstract void snooze(String messageId, long snoozeTime);
    public abstract void unsnooze(String messageId);
    public abstract void loadPushFilters(CallbackHandler<MailContentApi.FilterAccessCallback> callback);
    public abstract void loadAdvertisingContent(AdvertisingContentInfo advertisingContentInfo, CallbackHandler<MailContentApi.AdvertisingParamsCallback> callback);
    public abstract void getAdvertisingContent(AdvertisingContentInfo advertisingContentInfo, CallbackHandler<MailContentApi.AdvertisingCallback> callback);
    public abstract Cancellable calcImageAttachSizes(ArrayList<MailAttacheEntry> files, CallbackHandler<MailContentApi.AttachScalesCallback> callback);
    public abstract void savePongUrl(String link, MailContentApi.SuccessCallback callback);
    public abstract void changeAuthType(String account, boolean useSmsAuth, MailContentApi.ToggleCallback handler);
    public abstract void runBackgroundSync();
    public abstract void unregisterAll();
    public abstract void putMessageContent(MailMessageContent content);
    public abstract <P> boolean checkFeature(String login, FeatureRule<P> accessRule, P... arguments);

    /**
     * Throws unless the data manager is ready, the pin is entered and the account is signed in.
     */
    public void checkAccessibility() throws AccessibilityException {
        getAccessChecker().checkDataManager().checkPin().checkAuth();
    }

    /**
     * Throws unless the data manager is ready for use.
     */
    public void checkPermissions() throws AccessibilityException {
        getAccessChecker().checkDataManager();
    }

    /**
     * Throws unless the application holds all the given permissions.
     */
    public void requirePermissions(Permission... permissions) throws AccessibilityException {
        getAccessChecker().checkPermissions(permissions);
    }

    /**
     * Throws unless every known folder among the ids is open, asking for the passwords of
     * protected ones.
     */
    public void checkFolderPermissions(AccessCallBackHolder holder, long... folderIds) throws AccessibilityException {
        List<MailBoxFolder> folders = new ArrayList<>();
        for (long folderId : folderIds) {
            MailBoxFolder folder = getFolder(holder, folderId);
            if (folder != null) {
                folders.add(folder);
            }
        }
        getAccessChecker().checkFolders(folders.toArray(new MailBoxFolder[folders.size()]));
    }

    /**
     * Whether the account can be asked about newsletters: a valid account on the web transport.
     */
    public boolean isNewslettersAvailable(MailboxProfile profile) {
        return profile != null && profile.isValid(Authenticator.getAccountManagerWrapper(getApplication()))
                && checkFeature(profile.getLogin(), FeatureRule.HTTP_SETTINGS);
    }

    /**
     * Whether the current account has server-side account settings (security, phone, deletion).
     */
    public boolean hasAccountSettingsAccess(Context context) {
        String login = getCurrentLogin();
        return login != null && checkFeature(login, FeatureRule.HTTP_ACCOUNT);
    }

    /**
     * Whether every stored profile still has its account in the system account manager.
     */
    public boolean isAllAccountsInAccountManager() {
        Set<String> names = new HashSet<>();
        for (Account account : Authenticator.getAccountManagerWrapper(getApplication()).getAccountsByType("com.my.mail")) {
            names.add(account.name);
        }
        for (MailboxProfile profile : getMailboxProfiles()) {
            if (!names.contains(profile.getLogin())) {
                return false;
            }
        }
        return true;
    }

    public ExternalAppHelper getExternalAppHelper() {
        return new ExternalAppHelper(app);
    }

    /**
     * Puts the session cookies of the current account into the web views' cookie store, so the
     * pages the app opens are signed in.
     */
    public void initWebView() {
        MailboxProfile profile = profileState.getCurrentProfile();
        if (profile != null) {
            profile.setActiveSessionGlobally(app);
        }
    }

    @Override
    public void clearWebViewCookies(final CallbackHandler<MailContentApi.CompletedCallback> handler) {
        final MailContentApi.ValueConsumer<MailContentApi.CompletedCallback> completed =
                new MailContentApi.ValueConsumer<MailContentApi.CompletedCallback>() {
                    @Override
                    public void call(MailContentApi.CompletedCallback callback) {
                        callback.onCompleted();
                    }
                };
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new android.webkit.ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean removed) {
                    handler.handle(completed);
                }
            });
        } else {
            cookieManager.removeAllCookie();
            handler.handle(completed);
        }
    }

    /**
     * An editor that marks the current account's push filters on and off.
     */
    public PushFilterEditor createPushFilterEditor() {
        return new PushFilterEditor(getApplication(), this);
    }

    /**
     * The current account's inbox; known by its id alone while the folders are not loaded yet (the mail list
     * shows it from the first login on).
     */
    public MailBoxFolder getIncomingFolder(Context context) {
        MailboxProfile profile = getMailboxContext().getProfile();
        MailBoxFolder folder = profile == null ? null
                : getFolderForProfile(new AccessCallBackHolder(null, null), 0L, profile);
        return folder == null ? new MailBoxFolder(0L) : folder;
    }

    private static final String PREF_UNREAD_COUNT = "unread_count_";

    /**
     * Unread letters over the folders that count for the account's badge: all but spam, trash,
     * sent, drafts, outbox and the virtual folders.
     */
    public int countUnreadMessages(List<MailBoxFolder> folders) {
        int count = 0;
        for (MailBoxFolder folder : folders) {
            long id = folder.getId() == null ? -1 : folder.getId();
            if (!MailFolder.isSpam(id) && !MailFolder.isTrash(id) && !MailFolder.isSent(id)
                    && !MailFolder.isDraft(id) && !MailFolder.isOutbox(id) && !MailFolder.isVirtual(id)) {
                count += Math.max(0, folder.getUnreadMessagesCount());
            }
        }
        return count;
    }

    /**
     * Stores the account's unread total and redraws the widgets that show it.
     */
    public void updateUnreadCount(Context context, String account, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(PREF_UNREAD_COUNT + account, Math.max(0, count)).apply();
        WidgetCounters.recalculate(context, getMailboxProfiles());
    }

    /**
     * The unread total last stored for the account, 0 before any.
     */
    public int getUnreadCount(String account) {
        return PreferenceManager.getDefaultSharedPreferences(getApplication()).getInt(PREF_UNREAD_COUNT + account, 0);
    }

    /**
     * The unread totals of all accounts added up.
     */
    public int getTotalUnreadCount() {
        int total = 0;
        for (MailboxProfile profile : getMailboxProfiles()) {
            total += getUnreadCount(profile.getLogin());
        }
        return total;
    }

    /**
     * Delivers the distributor (partner build) this application comes from.
     */
    public void requestDistributor(CallbackHandler<MailContentApi.TextValueCallback> handler) {
        final String distributor = Distributors.getDistributor(getApplication()).getName();
        handler.handle(new MailContentApi.ValueConsumer<MailContentApi.TextValueCallback>() {
            @Override
            public void call(MailContentApi.TextValueCallback callback) {
                callback.onValue(distributor);
            }
        });
    }

    /**
     * The feature check for the current account.
     */
    @SafeVarargs
    public final <P> boolean isFeatureEnabled(FeatureRule<P> accessRule, P... arguments) {
        return checkFeature(getCurrentLogin(), accessRule, arguments);
    }

}
