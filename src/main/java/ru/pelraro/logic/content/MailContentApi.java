package ru.pelraro.logic.content;

import android.accounts.Account;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.AdvertisingData;
import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.ServerAttachCommand;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.logic.appwall.AppwallSection;
import ru.pelraro.logic.appwall.SectionsCallback;
import ru.pelraro.logic.cmd.CalcImageAttachSizes;
import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.logic.cmd.UndoHolder;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.helpers.HelperCallback;
import ru.pelraro.logic.observer.AccountsObserver;
import ru.pelraro.logic.observer.FolderCountersObserver;
import ru.pelraro.logic.observer.FoldersObserver;
import ru.pelraro.logic.observer.HeaderObserver;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.logic.observer.MailItemObserver;
import ru.pelraro.logic.observer.ThreadObserver;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.repository.RepositoryFactory;
import ru.pelraro.mailbox.cmd.Cancellable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.ui.fragments.mailbox.MailboxFolderItem;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailViewModel;
import ru.pelraro.ui.fragments.settings.pin.CheckPinStatus;
import ru.pelraro.ui.fragments.settings.pin.PinCode;
import ru.pelraro.ui.fragments.settings.pin.PinStatusProvider;
import ru.pelraro.ui.fragments.view.AddressViewModel;

/**
 * Single entry point for mail data, accounts, folders, ads and settings used by the UI and logic
 * layers.
 */
public interface MailContentApi {

    boolean isAuthorized();

    BaseAccessMarker getFilterStorage();

    SimpleRequestFactory getCloudStorage();

    UndoHolder getCalendarSync();

    RepositoryFactory getRepositoryFactory();

    @Nullable
    Date getLastSyncDate();

    List<MailboxProfile> getMailboxProfiles();

    void clearSession();

    boolean isDebug();

    boolean isNetworkAvailable();

    boolean isPinEnabled();

    Command2<List<SendMessagePersistParamsImpl>> getPersistedMessages();

    Command2<CommandStatus<?>> getCommandStatusQueue();

    void release();

    void onStart();

    void onStop();

    /**
     * Throws AccessibilityException when the holder's access rules are not met, so callers must
     * catch it rather than expect an empty list.
     */
    List<MailBoxFolder> getFolders(AccessCallBackHolder holder) throws AccessibilityException;

    /**
     * A single folder is looked up by its numeric id; the same ids are tested by the MailFolder
     * checks.
     */
    MailBoxFolder getFolder(AccessCallBackHolder holder, long folderId);

    MailBoxFolder getFolder(AccessCallBackHolder holder, long folderId, MailboxProfile profile);

    MailThread getThread(AccessCallBackHolder holder, String messageKey);

    MailboxProfile getProfile(String email);

    void refreshAll();

    void clearCaches();

    @Nullable
    UserMailCloudInfo getCloudInfo(MailboxContext profile);

    /**
     * With nocache set, the observer skips the cache and loads fresh data.
     */
    MailItemObserver<MailMessage, Long> observeMessagesById(AccessCallBackHolder holder, Long threadId, boolean nocache);

    MailItemObserver<MailMessage, String> observeMessagesByStringId(AccessCallBackHolder holder, String stringId, boolean nocache);

    /**
     * The deleted flag decides whether deleted messages are included in the search results.
     */
    MailItemObserver<MailMessage, MailboxSearch> observeSearchMessages(AccessCallBackHolder holder, MailboxSearch search, boolean nocache, boolean deleted);

    FoldersObserver observeFolders(AccessCallBackHolder holder, boolean nocache);

    HeaderObserver observeHeader(AccessCallBackHolder holder, HeaderInfo headerInfo);

    ThreadObserver observeThread(AccessCallBackHolder holder, long headerId, String folderId);

    /**
     * The returned Cancellable lets the caller stop the upload; progress is reported through the
     * listener while it runs.
     */
    Cancellable changeAvatar(String accountId, AccessCallBackHolder holder, String avatarPath, ProgressListener<ChangeAvatarCommand.Result> progressListener, Handler2<AvatarCallback> callback) throws AccessibilityException;

    Cancellable calculateAttachSizes(ArrayList<MailAttacheEntry> attaches, Handler2<AttachScalesCallback> callback);

    /**
     * Several attachments can be fetched at once; results come as a map to files through
     * AttachFilesCallback, or as cancelled or an error.
     */
    Cancellable downloadAttaches(AccessCallBackHolder holder, Collection<AttachInformation> information, String messageIdProvider, String folderIdProvider, String accountId, ProgressListener<ServerAttachCommand.DownloadProgress> progressListener, Handler2<AttachFilesCallback> callback) throws AccessibilityException;

    /**
     * Runs an arbitrary command under the holder's access check; completion or failure is reported
     * through the callback.
     */
    Cancellable runCommand(AccessCallBackHolder holder, Command command, Handler2<CompletionCallback> callback) throws AccessibilityException;

    Cancellable changeAvatar(MailboxContext mailbox, String avatarPath, ProgressListener<ChangeAvatarCommand.Result> progressListener, CommandCallback2 commandCallback);

    void loadThumbnails(int accountId, ThumbnailSource thumbnailSource, Handler2<ThumbnailCallback> callback);

    void loadAttachMoney(int messageId, Handler2<AttachMoneyCallback> callback);

    void setCurrentAccount(long accountId);

    void setTransactionCategory(MailItemTransactionCategory filter, String accountName, boolean enable);

    void updateAccountLogin(long oldAccount, String newAccount, boolean byUserAction);

    void persistMessage(long fromAccountId, SendMessagePersistParamsImpl message, Handler2<SendResultCallback> callback);

    void requestSend(long fromAccountId, Handler2<SendCallback> callback);

    void requestAccountSync(Account account, String folderId, Bundle bundle);

    void deleteFile(File file);

    void moveFile(File source, File destination, Handler2<FileCallback> callback);

    /**
     * The runnable is deferred until the API is ready rather than run straight away.
     */
    void runWhenReady(Runnable runnable);

    boolean loadHelper(String accountName, boolean force, HelperCallback callback);

    /**
     * Both loaders return a boolean telling whether the load was started; force asks for a load
     * even when data already exists.
     */
    boolean tryLoadHelper(String accountName, boolean force, HelperCallback callback);

    void requestError(AccessCallBackHolder holder, String headerId, String historyUrl, String code, Handler2<ErrorCallback> callback) throws AccessibilityException;

    void setCurrentFolder(String accountName, long folderId);

    void saveCredentials(String accountName, String credentials);

    void requestAvatarFile(String accountName, String page, String avatarId, Handler2<AvatarFileCallback> callback);

    void requestFilter(String accountName, String filterId, Handler2<FilterResultCallback> callback);

    void requestFolders(String accountName, Handler2<FolderListCallback> callback);

    void runForAccount(String accountName, SuccessCallback callback);

    void loadAccountData(String accountName, Handler2<StringActionCallback> callback);

    void runAccountCommand(String accountName, CommandCallback2 callback);

    void createFolder(String accountName, AccessCallBackHolder holder, String historyUrl, String code, Handler2<StringCallback> callback) throws AccessibilityException;

    void createFilter(String accountName, AccessCallBackHolder holder, FilterParameters filterParameters, String filterId, Handler2<ListActionCallback> callback) throws AccessibilityException;

    void fetchMessage(AccessCallBackHolder holder, String headerId, String historyUrl, String code, Handler2<StringRequestCallback> callback) throws AccessibilityException;

    void fetchMessageBody(AccessCallBackHolder holder, String headerId, String historyUrl, Handler2<RequestErrorCallback> callback) throws AccessibilityException;

    void moveMessage(AccessCallBackHolder holder, String headerId, Handler2<RequestErrorCallback> callback) throws AccessibilityException;

    void updateFilter(String accountName, AccessCallBackHolder holder, FilterParameters filterParameters, Handler2<FilterCallback> callback) throws AccessibilityException;

    void requestActions(AccessCallBackHolder holder, long folderId, Handler2<ActionCallback> callback) throws AccessibilityException;

    void moveMessages(AccessCallBackHolder holder, String headerId, String historyUrl, String folderId, Handler2<CompletedCallback> callback) throws AccessibilityException;

    void deleteMessages(AccessCallBackHolder holder, String headerId, String historyUrl, Handler2<RequestErrorCallback> callback) throws AccessibilityException;

    void updateMessageFlag(AccessCallBackHolder holder, String headerId, boolean flag, Handler2<VoidCallback> callback) throws AccessibilityException;

    void loadFolderInfo(AccessCallBackHolder holder, MailBoxFolder folder, Handler2<FolderCallback> callback) throws AccessibilityException;

    void markMessageRead(AccessCallBackHolder holder, String headerId, Handler2<CompletedCallback> callback) throws AccessibilityException;

    void clearProfileData(MailboxContext profile, Handler2<CompletedCallback> callback);

    void loadCloudInfo(MailboxContext profile, Handler2<CloudInfoCallback> callback);

    void setProfileEnabled(MailboxContext profile, boolean enabled);

    void setLastSyncDate(Date date);

    void loadContacts(AccessCallBackHolder holder, Handler2<ContactsCallback> callback) throws AccessibilityException;

    void loadFolderResult(AccessCallBackHolder holder, MailBoxFolder folder, Handler2<StringResultCallback> callback) throws AccessibilityException;

    void setFolderFlags(List<String> ids, List<String> values, boolean flag);

    /**
     * Both arguments are marked non-null.
     */
    void requestList(@NonNull List<String> aliases, @NonNull Handler2<ListCallback> callback);

    /**
     * The varargs content types choose which parts of the message content are selected; the
     * initiator is recorded with the request.
     */
    void loadMessageContent(AccessCallBackHolder holder, String headerId, Handler2<ContentSimpleCallback> callback, RequestInitiator initiator, SelectMailContent.ContentType... contentTypes) throws AccessibilityException;

    void setMessageFlag(AccessCallBackHolder holder, String headerId, boolean flag, Handler2<VoidPairCallback> callback) throws AccessibilityException;

    /**
     * The ids and pages lists are given side by side, so they should line up entry by entry.
     */
    void moveMessages(AccessCallBackHolder holder, List<String> ids, List<String> pages, Handler2<ArrayCallback> callback) throws AccessibilityException;

    void loadThumbnailState(ThumbnailState state, Handler2<IntegerListCallback> callback);

    /**
     * The header ids and source folder ids are matched by position; progress is reported as
     * current out of total.
     */
    void moveThreads(AccessCallBackHolder holder, List<String> headerIds, List<String> sourceFolderIds, boolean isReadAnalyticEvent, Handler2<ProgressCallback> callback) throws AccessibilityException;

    void loadFolderMessages(AccessCallBackHolder holder, MailBoxFolder folder, Handler2<FolderCallback> callback) throws AccessibilityException;

    void requestAdsParams(AdvertisingContentInfo adsVariant, Handler2<AdvertisingParamsCallback> callback);

    void sendAdsStatistics(AdsStatistic.ActionType actionType, Collection<AdvertisingUrl> urls, Handler2<CompletedCallback> callback);

    void sendBannerStatistics(AdvertisingBanner banner, Handler2<CompletedCallback> callback);

    void loadAttachLinks(AccessCallBackHolder holder, MailMessageContent content, Handler2<AttachLinksCallback> callback) throws AccessibilityException;

    void loadProfile(AccessCallBackHolder holder, MailboxContext profile, AccessRule rule, Handler2<ProfileCallback> callback) throws AccessibilityException;

    void setAttachMoneyState(AttachMoney attach, String state);

    void updateFolder(MailBoxFolder folder);

    void loadFolder(MailBoxFolder folder, Handler2<CompletedCallback> callback);

    void setMainProfile(MailboxProfile profile);

    void addLogoutCallback(MailboxProfile profile, LogoutCallback callback);

    <T> void executeCommand(CommandProvider<T> provider);

    <P> boolean checkAccess(AccessRule2<P> accessRule, P... arguments);

    void removeRecentSearch(RecentMailboxSearch search);

    void loadSearchHistory(AccessCallBackHolder holder, Handler2<SearchResultCallback> callback) throws AccessibilityException;

    void sendMessage(SendMessagePersistParamsImpl payload, Handler2<SendResultCallback> callback);

    /**
     * Looks up names for the given ids filtered by the terms; the result arrives through
     * NameCallback.
     */
    void requestNames(AccessCallBackHolder holder, Handler2<NameCallback> callback, String terms, String... ids) throws AccessibilityException;

    void loadThreads(AccessCallBackHolder holder, Handler2<ThreadCallback> callback, Collection<Attach> attaches) throws AccessibilityException;

    /**
     * Both address book methods take the same arguments; the refresh variant exists alongside the
     * load so callers can force a new fetch.
     */
    void loadAddressBookEmails(AccessCallBackHolder holder, Handler2<AddressCallback> callback, ProgressListener<GetEmailsInAddressbookCmd.ProgressData> progress, String... values) throws AccessibilityException;

    void refreshAddressBookEmails(AccessCallBackHolder holder, Handler2<AddressCallback> callback, ProgressListener<GetEmailsInAddressbookCmd.ProgressData> progress, String... values) throws AccessibilityException;

    /**
     * The banners callback gets the content with the top and bottom banner blocks, plus state
     * changes when banners are turned on or off.
     */
    void loadBanners(AccessCallBackHolder holder, HeaderInfo headerInfo, RequestInitiator initiator, Handler2<ContentBannersCallback> callback, SelectMailContent.ContentType... types) throws AccessibilityException;

    void loadContent(AccessCallBackHolder holder, HeaderInfo headerInfo, Handler2<ContentCallback> callback, RequestInitiator initiator, SelectMailContent.ContentType... types) throws AccessibilityException;

    Application getApplication();

    String getFolderName(String folderId);

    List<MailBoxFolder> getSystemFolders(AccessCallBackHolder holder) throws AccessibilityException;

    MailMessage findMessage(String messageId, String folderId);

    MailItemObserver<MailThreadRepresentation, Long> observeThreadsById(AccessCallBackHolder holder, Long mailId, boolean nocache);

    Cancellable requestFile(Handler2<FileResultCallback> callback);

    void requestBooleanState(String accountName, Handler2<BooleanCallback> callback);

    void setAutoSync(String accountName, boolean value);

    void loadSections(List<AppwallSection> sections, Handler2<SectionsCallback> callback);

    void requestAdvertising(AdvertisingContentInfo adsVariant, Handler2<AdvertisingCallback> callback);

    void removeFolder(MailBoxFolder folder, Handler2<CompletedCallback> callback);

    // Receives the callback through which the listener of type T is handed over.
    interface Handler2<T> {
        void handle(ValueCallback2<T> callback);
    }

    // Called with the listener of type T that should be notified.
    interface ValueCallback2<T> {
        void onValue(T value);
    }

    interface CompletedCallback {
        void onCompleted();
    }

    interface AdvertisingCallback {
        void onStart();
        void onResult(AdvertisingContent<?> content);
    }

    interface AttachMoneyCallback {
        void onStart();
        void onSuccess(List<AttachMoney> attaches);
    }

    interface ThumbnailCallback {
        void onThumbnails(ArrayList<ThumbnailViewModel> thumbnails);
    }

    interface AvatarCallback {

        void onStart();

        void onSuccess(String avatar);

        void onError(ChangeAvatarError error);

        void onProgress(String value);
    }

    interface ProgressCallback {
        void onStart();

        void onProgress(int current, int total);
    }

    interface StringCallback {
        void onStart();

        void onSuccess(String messageKey);
    }

    interface CompletionCallback {
        void onCompleted();

        void onFailed();
    }

    interface FileCallback {
        void onError();

        void onFileReady(File file);
    }

    interface SendCallback {
        void onError();

        void onSent(SendMessagePersistParamsImpl message);
    }

    interface AvatarFileCallback {
        void onError();

        void onFile(File file);
    }

    interface VoidCallback {
        void onSuccess();

        void onError();
    }

    /**
     * Two onError overloads let failures be reported either with or without a RequestError.
     */
    interface ErrorCallback {
        void onError();

        void onError(RequestError error);
    }

    interface StringRequestCallback {
        void onSuccess(String name);

        void onError(RequestError value);
    }

    interface StringErrorCallback {
        void onSuccess(String value);

        void onError(RequestError error);
    }

    interface SendResultCallback {
        void onError();

        void onSent(SendMessagePersistParamsImpl message);
    }

    /**
     * Results may come with or without the account name, so implementations need both overloads.
     */
    interface FilterCallback {
        void onStart();

        void onResult(List<String> result);

        void onResult(List<String> result, String accountName);
    }

    interface FilterResultCallback {
        void onStart();

        void onResult(Filter filter);
    }

    interface ActionCallback {
        void onSuccess();

        void onError();
    }

    interface FolderListCallback {
        void onStart();

        void onResult(List<MailBoxFolder> values);
    }

    interface FolderNamesCallback {
        void onNames(@NonNull List<String> names);
    }

    /**
     * Errors come either as a message with two integer codes or as a RequestError.
     */
    interface RequestErrorCallback {

        void onError(String message, int value, int entryType);

        void onError(RequestError error);
    }

    interface ArrayCallback {
        void onStart();

        void onSuccess(String[] values);
    }

    interface VoidPairCallback {

        void onSuccess();

        void onError();
    }

    /**
     * onComplete is separate from onSuccess, onError and onCancel.
     */
    interface ProfileCallback {

        void onStart();

        void onSuccess(MailboxProfile profile);

        void onError();

        void onCancel();

        void onComplete();
    }

    interface SuccessCallback {

        void onSuccess();
    }

    interface ContactsCallback {

        void onStart();

        void onSuccess(@NonNull List<Contact> value);
    }

    interface FilterListCallback {

        void onStart();

        void onResult(List<Filter> values);
    }

    interface StringResultCallback {
        void onStart();

        void onResult(String name);
    }

    interface SearchResultCallback {
        void onStart();

        void onResult(@NonNull List<MailboxFolderItem> folders, @NonNull List<RecentMailboxSearch> searches);
    }

    interface FileResultCallback {
        void onStart();

        void onResult(File file);
    }

    interface CommandProvider<T> {

        Command2<T> createCommand();
    }

    interface ContentSimpleCallback {
        void onStart();

        void onSuccess(MailMessageContent content);
    }

    interface ContentCallback {

        void onStart();

        void onSuccess(MailMessageContent content);

        void onError();
    }

    /**
     * Banner content is delivered apart from the enabled state, so it can change without a new
     * content load.
     */
    interface ContentBannersCallback {
        void onContent(MailMessageContent content, BannersContent top, BannersContent bottom);

        void onStateChanged(boolean enabled);
    }

    interface ContentResultCallback {
        void onContent(MailMessageContent content);
    }

    interface AddressCallback {
        void onAddresses(Collection<String> addresses);
    }

    interface ThreadCallback {

        void onStart();

        void onSuccess(List<String> ids, String accountName);

        void onError();
    }

    interface NameCallback {

        void onStart();

        void onResult(String name);
    }

    /**
     * onEmpty stands for no advertising data, as opposed to a result.
     */
    interface AdvertisingParamsCallback {
        void onEmpty();
        void onResult(AdvertisingData data);
    }

    interface IntegerListCallback {
        void onResult(List<Integer> values);
    }

    interface AttachScalesCallback {
        void onStart();
        void onResult(CalcImageAttachSizes.AttachScalesData data);
    }

    /**
     * Files are keyed by string in the map passed to onFiles; cancellation has its own callback,
     * separate from errors.
     */
    interface AttachFilesCallback {
        void onError();
        void onFiles(Map<String, File> files);
        void onCancelled();
    }

    interface AttachLinksCallback {

        void onStart();

        void onSuccess(List<AttachLink> attachLinks);
    }

    interface ListCallback {
        void onSuccess(List<String> names);
    }

    interface ViewListCallback {
        void onItems(List<AddressViewModel> items);
    }

    /**
     * Success and failure both carry the names and the key, so the caller knows which request the
     * result belongs to.
     */
    interface ListActionCallback {
        void onSuccess(List<String> names, String key);
        void onFailure(List<String> names, String key);
    }

    interface StringActionCallback {
        void onStart();
        void onSuccess(String name);
        void onError(String name);
    }

    interface FolderCallback {
        void onStart();
        void onSuccess(String value);
        void onError(String value);
    }

    interface TextCallback {
        void onText(String text);
    }

    interface TextValueCallback {
        void onValue(String value);
    }

    /**
     * Both outcomes carry the requested checked state, so a failed toggle can be rolled back in
     * the UI.
     */
    interface ToggleCallback {
        void onToggled(String name, boolean isChecked);
        void onToggleFailed(String name, boolean isChecked);
    }

    interface CloudInfoCallback {
        void onError();

        void onCloudInfo(UserMailCloudInfo info);
    }

    interface LogoutCallback {

        void onLogout(MailboxProfile param);
    }

    interface BooleanCallback {
        void onResult(boolean result);
    }

    interface ParametersCallback {
        void onParameters(AdvertisingParameters params);
    }

    interface HeaderEventCallback {

        void onFolderResolved(long folderId);

        /**
         * noUI tells whether this error should be handled without showing anything to the user.
         */
        void onError(HeaderEventError error, boolean noUI);
    }

    interface BoolProgressCallback {

        void onStart();

        void onResult(boolean succeeded);
    }

    interface PinCallback {

        void onStatus(CheckPinStatus status);
    }

    interface FilterAccessCallback {
        void onError();
        void onSuccess(FilterAccessor accessor);
    }

    interface BindCallback {

        void onBind(MailboxContext profile);
    }

    interface RefreshCallback {
        void onRefresh();
    }

    /**
     * Profiles passed to these callbacks are marked non-null.
     */
    interface ProfileChangeCallback {
        void onProfileAdded(@NonNull MailboxProfile profile);
        void onProfileRemoved(@NonNull MailboxProfile profile);
    }

    boolean isAccountSynced(String name);

    String getCurrentLogin();

    boolean isSyncing();

    boolean hasAccount(String name);

    void setAccountEnabled(String name, boolean enabled);

    void addRefreshCallback(RefreshCallback callback);

    void removeRefreshCallback(RefreshCallback callback);

    List<MailboxProfile> getProfileList();

    void addProfileChangeListener(ProfileChangeCallback callback);

    void removeProfileChangeListener(ProfileChangeCallback callback);

    void setCurrentLogin(String login);

    void updateAccount(String login);

    void addLogoutListener(LogoutCallback callback);

    void addBindCallback(BindCallback callback);

    void removeBindCallback(BindCallback callback);

    PinStatusProvider getPinStatus();

    void toggleAccount(String login, boolean enabled, ToggleCallback callback);

    void applyFilter(FilterParameters parameters, CommandCallback2 callback);

    void requestParameters(Handler2<ParametersCallback> callback);

    SettingsProvider getSettings();

    void requestContent(String uuid, Handler2<ContentResultCallback> callback);

    void setAccountState(boolean enabled, String mailAccount, BoolProgressCallback callback);

    void changePin(PinCode pin, Handler2<CompletedCallback> callback);

    /**
     * Sync enabled and sync active are set by separate calls.
     */
    void setSyncEnabled(boolean enabled);

    void setSyncActive(boolean isEnabled);

    void checkPin(PinCode pin, Handler2<PinCallback> callback);

    /**
     * Push filters are likewise either enabled or active, each through its own call.
     */
    void setPushFilterEnabled(PushFilter param, boolean isEnabled);

    void setPushFilterActive(PushFilter filter, boolean isEnabled);

    FolderCountersObserver observeFolderCounters(AccessCallBackHolder holder);

    void requestFolderNames(String accountName, Handler2<FolderNamesCallback> callback);

    /**
     * The observer keys visitable entities by folder id; nocache skips cached data as in the other
     * observers.
     */
    LoaderObserver<Long, List<VisitableEntity<?>>> observeVisitables(AccessCallBackHolder holder, Long folderId, boolean nocache);

    void setNotificationsEnabled(String accountName, boolean enabled);

    AdsManager getAdsManager();

    AccountsObserver observeAccounts(AccessCallBackHolder holder);

    /**
     * Deletion is addressed by folder, message and attachment ids taken together.
     */
    void deleteAttachments(AccessCallBackHolder holder, String folderIdToDelete, String messageIdToDelete, String attachmentIdToDelete, Handler2<RequestErrorCallback> callback) throws AccessibilityException;

    void requestFilters(String accountName, Handler2<FilterListCallback> callback);

    void deleteMessage(AccessCallBackHolder holder, String headerId, Handler2<RequestErrorCallback> callback) throws AccessibilityException;

    void loadContactsList(AccessCallBackHolder holder, Handler2<ContactsCallback> callback) throws AccessibilityException;

    void requestText(@NonNull String accountKey, @NonNull Handler2<TextCallback> callback);

    void deleteThreadMessages(AccessCallBackHolder holder, String folderIdToDelete, String messageIdToDelete, String threadId, Handler2<RequestErrorCallback> callback) throws AccessibilityException;

    void requestTextValue(Handler2<TextValueCallback> callback);

    FolderRequestFactory getFolderRepository();

    void requestCompletion(Handler2<CompletedCallback> callback);

    boolean isAccountEnabled(String findAccountName);

    boolean isAccountAuthorized(String login);

    void clearFolderCache(String folderId);

    void requestCloudLink(AccessCallBackHolder holder, String headerId, String attachId, String part, Handler2<StringErrorCallback> callback) throws AccessibilityException;

    List<Filter> getFilters(String login);

    boolean isProfileActive(MailboxProfile chosenProfile);

    void requestFilterAccess(Handler2<FilterAccessCallback> callback);

    boolean hasProfile(MailboxProfile param);

    boolean canUseProfile(MailboxContext profile);

    MailboxProfile getProfileByLogin(String login);

    int getFolderCount(String locationKey);

    long getCurrentProfileId();

    MailboxContext getMailboxContext();

    /**
     * Counts unread messages in one folder under the holder's access rules; it throws
     * AccessibilityException when access is refused.
     */
    int getUnreadCount(AccessCallBackHolder holder, long folderId) throws AccessibilityException;

    void reload();

    boolean isLoggedIn();
}
