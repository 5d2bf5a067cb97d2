/*
 * Declares the contract between the app's screens and its mail layer. It covers synchronous
 * lookups of profiles, folders, threads and messages, factories that return observer objects for
 * lists, and asynchronous requests for server and storage work. Most asynchronous members take a
 * CallbackHandler instead of a listener: the implementation hands it a ValueConsumer saying which
 * outcome to report, and the caller's handler applies that consumer to its own listener. The
 * listener's nested interface fixes which outcomes must be handled. Many members that take an
 * AccessCallBackHolder also declare AccessibilityException, which callers must handle besides the
 * listener's failure methods. The phone and deletion flows need an order: a request method yields
 * a registration token, and the checking methods need that token as regToken.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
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
import ru.pelraro.logic.appwall.AppwallController.SectionsCallback;
import ru.pelraro.logic.cmd.CalcImageAttachSizes;
import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.logic.cmd.UndoHolder;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.helpers.HelperManager.HelperCallback;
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
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandCompleteListener;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.ui.fragments.mailbox.MailboxFolderItem;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailViewModel;
import ru.pelraro.ui.fragments.settings.pin.CheckPinStatus;
import ru.pelraro.ui.fragments.settings.pin.PinCode;
import ru.pelraro.ui.fragments.view.AddressViewModel;

public interface MailContentApi {

    boolean isAuthorized();

    BaseAccessMarker getAccessMarker();

    SimpleRequestFactory getRequestFactory();

    UndoHolder getUndoHolder();

    RepositoryFactory getRepositoryFactory();

    /**
     * May return null, so callers must check it before use; the value is written through
     * setPrivacyPolicyAcceptanceDate.
     */
    @Nullable
    Date getPrivacyPolicyAcceptanceDate();

    List<MailboxProfile> getMailboxProfiles();

    boolean isPinEnabled();

    /**
     * Returns a CommandResultFuture instead of taking a CallbackHandler, as refreshUserData does
     * too; the result is the list of persisted send parameters.
     */
    CommandResultFuture<List<SendMessagePersistParamsImpl>> selectOutdatedSendingMessages();

    CommandResultFuture<CommandStatus<?>> refreshUserData();

    /**
     * Synchronous; besides the list it can end in AccessibilityException, which
     * getFoldersWithVirtual also declares, while getFolder and getFolderForProfile declare none.
     */
    List<MailBoxFolder> getFolders(AccessCallBackHolder holder) throws AccessibilityException;

    MailBoxFolder getFolder(AccessCallBackHolder holder, long folderId);

    /**
     * Same lookup as getFolder, with the profile passed in instead of left implicit.
     */
    MailBoxFolder getFolderForProfile(AccessCallBackHolder holder, long folderId, MailboxProfile profile);

    /**
     * Threads are keyed by a String message key, while folders use a long id.
     */
    MailThread getThread(AccessCallBackHolder holder, String messageKey);

    MailboxProfile getProfile(String email);

    void refreshAll();

    void clearCaches();

    /**
     * May return null; loadCloudInfo reports a UserMailCloudInfo asynchronously for the same
     * MailboxContext argument, and shouldRefreshCloudInfo takes it too.
     */
    @Nullable
    UserMailCloudInfo getCloudInfo(MailboxContext profile);

    /**
     * Builds an observer keyed by thread id rather than running a single request; nocache is
     * passed as given, and createThreadMessageListUseCase does the same for a String id.
     */
    MailItemObserver<MailMessage, Long> createMessageListUseCase(AccessCallBackHolder holder, Long threadId, boolean nocache);

    MailItemObserver<MailMessage, String> createThreadMessageListUseCase(AccessCallBackHolder holder, String stringId, boolean nocache);

    /**
     * Keyed by the MailboxSearch itself; deleted is a separate flag right after nocache, so the
     * two booleans are easy to swap by mistake.
     */
    MailItemObserver<MailMessage, MailboxSearch> searchMessages(AccessCallBackHolder holder, MailboxSearch search, boolean nocache, boolean deleted);

    FoldersObserver createFoldersUseCase(AccessCallBackHolder holder, boolean nocache);

    HeaderObserver createHeaderInfoUseCase(AccessCallBackHolder holder, HeaderInfo headerInfo);

    ThreadObserver createThreadRepresentationUseCase(AccessCallBackHolder holder, long headerId, String folderId);

    /**
     * One of two changeAvatar overloads. This one names the account by id, goes through the
     * holder, may throw AccessibilityException and reports through AvatarCallback; both overloads
     * return a Cancellable.
     */
    Cancellable changeAvatar(String accountId, AccessCallBackHolder holder, String avatarPath, ProgressListener<ChangeAvatarCommand.Progress> progressListener, CallbackHandler<AvatarCallback> callback) throws AccessibilityException;

    /**
     * Takes an ArrayList, not any List; the answer is either the calculated scales data or
     * onFailed.
     */
    Cancellable calcImageAttachSizes(ArrayList<MailAttacheEntry> attaches, CallbackHandler<AttachScalesCallback> callback);

    /**
     * Download progress arrives through progressListener, while the final outcome comes through
     * AttachFilesCallback: a map of Files keyed by String on success, onError, or onCancel.
     */
    Cancellable saveAttaches(AccessCallBackHolder holder, Collection<AttachInformation> information, String from, String msgId, String dirForSaving, ProgressListener<ServerAttachCommand.DownloadProgress> progressListener, CallbackHandler<AttachFilesCallback> callback) throws AccessibilityException;

    /**
     * Runs a caller-built Command under the holder; CompletionCallback carries no data, only
     * completed or failed.
     */
    Cancellable runAuthorized(AccessCallBackHolder holder, Command command, CallbackHandler<CompletionCallback> callback) throws AccessibilityException;

    /**
     * This MailboxContext overload reports through a plain CommandCompleteListener and declares no
     * exception.
     */
    Cancellable changeAvatar(MailboxContext mailbox, String avatarPath, ProgressListener<ChangeAvatarCommand.Progress> progressListener, CommandCompleteListener commandCallback);

    /**
     * Takes the account as an int id, where most members take a String account name.
     */
    void loadThumbnails(int accountId, ThumbnailSource thumbnailSource, CallbackHandler<ThumbnailCallback> callback);

    void loadAttachMoney(int messageId, CallbackHandler<AttachMoneyCallback> callback);

    void changeTransactionCategory(MailItemTransactionCategory filter, String accountName, boolean enable);

    void changeMetaThread(long oldAccount, String newAccount, boolean byUserAction);

    /**
     * Shares SendResultCallback with sendMessage: either prepared params or onAttachNotFound.
     */
    void replaceSendParams(long fromAccountId, SendMessagePersistParamsImpl message, CallbackHandler<SendResultCallback> callback);

    /**
     * Takes the platform's android.accounts.Account rather than an account name or id.
     */
    void requestSync(Account account, String folderId, Bundle bundle);

    void deleteFile(File file);

    /**
     * The result comes through FileMoveCallback, whose onMoved hands back the File to use
     * afterwards.
     */
    void moveAttachment(File fromFile, File toFile, CallbackHandler<FileMoveCallback> callback);

    void runWhenReady(Runnable runnable);

    boolean setThreadsEnabled(String accountName, boolean force, HelperCallback callback);

    boolean setThreadsEnabledWithFlag(String accountName, boolean force, HelperCallback callback);

    /**
     * AvatarFileCallback gives the loaded File or onLoadFailed.
     */
    void loadAvatar(String accountName, String page, String avatarId, CallbackHandler<AvatarFileCallback> callback);

    /**
     * FilterResultCallback gives the Filter or onError.
     */
    void loadFilter(String filterId, String login, CallbackHandler<FilterResultCallback> callback);

    void loadFoldersOrdered(String login, CallbackHandler<FolderOrderCallback> callback);

    /**
     * Takes its listener directly instead of through a CallbackHandler, as cancelAttachMoney,
     * logout, logoutCurrent, changeAuthType, checkFilter and setMetaThreadOption also do.
     */
    void savePongUrl(String accountName, SuccessCallback callback);

    void cancelAttachMoney(String accountName, CommandCompleteListener callback);

    /**
     * StringResultCallback carries a message only on error.
     */
    void createFolder(AccessCallBackHolder holder, MailBoxFolder folder, CallbackHandler<StringResultCallback> callback) throws AccessibilityException;

    /**
     * FilterCallback has three outcomes: success and error both report the folders in
     * existInFolders, and onEmpty needs its own branch.
     */
    void createFilter(String login, AccessCallBackHolder holder, FilterParameters parameters, CallbackHandler<FilterCallback> callback) throws AccessibilityException;

    /**
     * Takes the phone and the code the user got; DeleteConfirmCallback answers with a token string
     * on success or a RequestError.
     */
    void confirmDeleteAccount(AccessCallBackHolder holder, String login, String phone, String authCode, CallbackHandler<DeleteConfirmCallback> callback) throws AccessibilityException;

    /**
     * Asks for the account's deletion: a code goes to its phone; answered with the request's token,
     * the code's length and the wait before a call may be asked for.
     */
    void requestDeleteAccount(AccessCallBackHolder holder, String login, CallbackHandler<RequestErrorCallback> callback) throws AccessibilityException;

    /**
     * Has the deletion code of the request named by the token come again by a call.
     */
    void requestDeleteAccountCall(AccessCallBackHolder holder, String login, String regToken, CallbackHandler<RequestErrorCallback> callback) throws AccessibilityException;

    /**
     * Sends a code to the account's current phone before the phone can be changed.
     */
    void requestPhoneCode(AccessCallBackHolder holder, String login, CallbackHandler<RequestErrorCallback> callback) throws AccessibilityException;

    /**
     * Has the code for the current phone come again by a call.
     */
    void requestPhoneCall(AccessCallBackHolder holder, String login, String regToken, CallbackHandler<RequestErrorCallback> callback) throws AccessibilityException;

    /**
     * Checks the code the current phone got; on success gives the token that allows the change.
     */
    void checkPhoneConfirmCode(AccessCallBackHolder holder, String login, String regToken, String code, CallbackHandler<StringRequestCallback> callback) throws AccessibilityException;

    /**
     * With the token of the confirmed current phone, sends a code to the new phone.
     */
    void requestChangePhoneCode(AccessCallBackHolder holder, String login, String regToken, String phone, CallbackHandler<RequestErrorCallback> callback) throws AccessibilityException;

    /**
     * Has the code for the new phone come again by a call.
     */
    void requestNewPhoneCall(AccessCallBackHolder holder, String login, String regToken, String phone, CallbackHandler<RequestErrorCallback> callback) throws AccessibilityException;

    /**
     * Checks the code the new phone got; on success the account's phone is the new one, given back.
     */
    void checkNewPhoneConfirmCode(AccessCallBackHolder holder, String login, String regToken, String code, CallbackHandler<StringErrorCallback> callback) throws AccessibilityException;

    /**
     * Tells that the money transfers attached to the letter were shown to the user.
     */
    void notifyAttachMoneyShown(String messageId, String from);

    /**
     * Both outcomes of ListActionCallback carry the list of existing filters; only success also
     * names the account.
     */
    void updateFilter(String login, AccessCallBackHolder holder, FilterParameters parameters, String filterId, CallbackHandler<ListActionCallback> callback) throws AccessibilityException;

    /**
     * CompletedCallback has no failure method, so the only declared failure path here is
     * AccessibilityException.
     */
    void changeSender(AccessCallBackHolder holder, String headerId, String historyUrl, String folderId, CallbackHandler<CompletedCallback> callback) throws AccessibilityException;

    /**
     * FolderCallback tells a missing folder, with its name, apart from other errors; renameFolder
     * uses the same callback.
     */
    void deleteFolder(AccessCallBackHolder holder, MailBoxFolder folder, CallbackHandler<FolderCallback> callback) throws AccessibilityException;

    void loadFilters(AccessCallBackHolder holder, String headerId, CallbackHandler<CompletedCallback> callback) throws AccessibilityException;

    /**
     * Takes a MailboxContext instead of a holder and declares no exception.
     */
    void loadUserData(MailboxContext mailboxContext, CallbackHandler<CompletedCallback> callback);

    void loadCloudInfo(MailboxContext profile, CallbackHandler<CloudInfoCallback> callback);

    void syncPrivacyAgreement(MailboxContext profile, boolean enabled);

    void setPrivacyPolicyAcceptanceDate(Date date);

    /**
     * ContactsCallback gives a non-null list on success; loadContactsWithAccounts uses the same
     * callback.
     */
    void loadContacts(AccessCallBackHolder holder, CallbackHandler<ContactsCallback> callback) throws AccessibilityException;

    void maskSenders(List<String> ids, List<String> values, boolean flag);

    /**
     * Both arguments are non-null; ListCallback has no failure method, so only a result list can
     * be reported.
     */
    void prepareAmpResources(@NonNull List<String> names, @NonNull CallbackHandler<ListCallback> callback);

    /**
     * Here the callback comes before the RequestInitiator, the reverse of the loadMessageContent
     * overloads; the content types are varargs, so passing none compiles.
     */
    void loadMessageContentById(AccessCallBackHolder holder, String headerId, CallbackHandler<ContentSimpleCallback> callback, RequestInitiator initiator, SelectMailContent.ContentType... contentTypes) throws AccessibilityException;


    void executeCommandWithCallback(ThumbnailState state, CallbackHandler<IntegerListCallback> callback);

    void sendAdsStatistics(AdsStatistic.ActionType actionType, Collection<AdvertisingUrl> urls, CallbackHandler<CompletedCallback> callback);

    void updateBanner(AdvertisingBanner banner, CallbackHandler<CompletedCallback> callback);

    /**
     * AttachLinksCallback gives the links for the given content, or onLoadFailed.
     */
    void loadAttachLinks(AccessCallBackHolder holder, MailMessageContent content, CallbackHandler<AttachLinksCallback> callback) throws AccessibilityException;

    void putAttachMoney(AttachMoney attach, String state);

    void updateFolder(MailBoxFolder folder);

    void renameFolder(AccessCallBackHolder holder, MailBoxFolder folder, CallbackHandler<FolderCallback> callback) throws AccessibilityException;

    /**
     * Unlike deleteFolder and renameFolder, takes no holder and reports only completion.
     */
    void moveFolder(MailBoxFolder folder, CallbackHandler<CompletedCallback> callback);

    /**
     * Takes LogoutCallback directly; logoutCurrent takes the same callback but no profile.
     */
    void logout(MailboxProfile profile, LogoutCallback callback);

    <T> void runLocked(CommandProvider<T> provider);

    <P> boolean checkAccess(FeatureRule<P> accessRule, P... arguments);

    void saveRecentSearch(RecentMailboxSearch search);

    /**
     * A missing attachment ends in onAttachNotFound; SendResultCallback has no other failure
     * method.
     */
    void sendMessage(SendMessagePersistParamsImpl payload, CallbackHandler<SendResultCallback> callback);

    /**
     * The filter ids come last as varargs, after the callback and login, so a call with no ids
     * compiles.
     */
    void deleteFilters(AccessCallBackHolder holder, CallbackHandler<NameCallback> callback, String login, String... ids) throws AccessibilityException;

    /**
     * ThreadCallback has three outcomes: folder ids with the account name, a full cloud, or
     * onRetry.
     */
    void saveAttachmentsToCloud(AccessCallBackHolder holder, CallbackHandler<ThreadCallback> callback, Collection<Attach> attaches) throws AccessibilityException;

    /**
     * Same parameters as checkMailsSenderInAddressBook; both report a Collection of emails through
     * AddressCallback, with progress typed by GetEmailsInAddressbookCmd.ProgressData.
     */
    void checkThreadsSenderInAddressBook(AccessCallBackHolder holder, CallbackHandler<AddressCallback> callback, ProgressListener<GetEmailsInAddressbookCmd.ProgressData> progress, String... values) throws AccessibilityException;

    void checkMailsSenderInAddressBook(AccessCallBackHolder holder, CallbackHandler<AddressCallback> callback, ProgressListener<GetEmailsInAddressbookCmd.ProgressData> progress, String... values) throws AccessibilityException;

    /**
     * The two loadMessageContent overloads differ by callback type and argument order. This one
     * takes ContentBannersCallback, which gives top and bottom banners with the content, or a
     * retry flag on error.
     */
    void loadMessageContent(AccessCallBackHolder holder, HeaderInfo headerInfo, RequestInitiator initiator, CallbackHandler<ContentBannersCallback> callback, SelectMailContent.ContentType... types) throws AccessibilityException;

    /**
     * This overload's ContentCallback reports a missing letter through onNotFound, apart from
     * onError.
     */
    void loadMessageContent(AccessCallBackHolder holder, HeaderInfo headerInfo, CallbackHandler<ContentCallback> callback, RequestInitiator initiator, SelectMailContent.ContentType... types) throws AccessibilityException;

    Application getApplication();

    /**
     * Declares AccessibilityException like getFolders, with the same holder argument.
     */
    List<MailBoxFolder> getFoldersWithVirtual(AccessCallBackHolder holder) throws AccessibilityException;

    /**
     * No holder here, unlike getFolder; the message is looked up by String id and folder id.
     */
    MailMessage getMessage(String messageId, String folderId);

    MailItemObserver<MailThreadRepresentation, Long> getThreadRepresentations(AccessCallBackHolder holder, Long mailId, boolean nocache);

    /**
     * Returns a Cancellable; DebugArchiveCallback gives the archive File or onError.
     */
    Cancellable createDebugArchive(CallbackHandler<DebugArchiveCallback> callback);

    void checkEmailInContacts(String email, CallbackHandler<BooleanCallback> callback);

    void setAcceptNewsletter(String accountName, boolean value);

    void loadAdSections(List<AppwallSection> sections, CallbackHandler<SectionsCallback> callback);

    void loadAdvertisingContent(AdvertisingContentInfo adsVariant, CallbackHandler<AdvertisingParamsCallback> callback);

    void markFolderRead(MailBoxFolder folder, CallbackHandler<CompletedCallback> callback);

    // Receives the callback through which the listener of type T is handed over.
    interface CallbackHandler<T> {
        /**
         * For example, an implementation that finished well can call handle(listener ->
         * listener.onCompleted()) on a CallbackHandler<CompletedCallback>, and the caller's
         * handler then passes its own CompletedCallback to that consumer's call.
         */
        void handle(ValueConsumer<T> callback);
    }

    // Called with the listener of type T that should be notified.
    interface ValueConsumer<T> {
        /**
         * Written by the mail layer and invoked by the caller's handler, so the handler decides
         * whether and where its listener is reached.
         */
        void call(T value);
    }

    /**
     * Has a single method and no failure path.
     */
    interface CompletedCallback {
        void onCompleted();
    }

    interface AdvertisingCallback {
        void onContentLoaded(AdvertisingContent<?> content);

        void onLoadFailed();
    }

    interface AttachMoneyCallback {
        void onResult(List<AttachMoney> result);

        void onError();
    }

    interface ThumbnailCallback {
        void onThumbnails(ArrayList<ThumbnailViewModel> thumbnails);
    }

    /**
     * onAvatarTimedOut and onAvatarSendError both carry a cspToken string, while onAvatarFailed
     * carries a ChangeAvatarError.
     */
    interface AvatarCallback {
        void onAvatarDone();

        void onAvatarFailed(ChangeAvatarError error);

        void onAvatarTimedOut(String cspToken);

        void onAvatarSendError(String cspToken);
    }

    interface ProgressCallback {
        void onProgress(int people, int messages);

        void onCompleted();
    }

    interface StringCallback {
        void onNameChanged();

        void onNameChangeFailed(String errorString);
    }

    /**
     * Unlike CompletedCallback, also has onFailed; used by runAuthorized.
     */
    interface CompletionCallback {
        void onCompleted();

        void onFailed();
    }

    interface FileCallback {
        void onFileSaved(File file);

        void onFileError();
    }

    interface SendCallback {
        void onError();

        void onSent(SendMessagePersistParamsImpl message);
    }

    interface AvatarFileCallback {
        void onFileLoaded(File file);

        void onLoadFailed();
    }

    interface VoidCallback {
        void onConfirm();

        void onReject();
    }

    interface ErrorCallback {
        void onSuccess();

        void onError(RequestError error);
    }

    /**
     * Used by checkPhoneConfirmCode; StringErrorCallback below has the same shape and serves
     * checkNewPhoneConfirmCode and confirmPhone.
     */
    interface StringRequestCallback {
        void onSuccess(String name);

        void onError(RequestError value);
    }

    interface StringErrorCallback {
        void onSuccess(String value);

        void onError(RequestError error);
    }

    /**
     * Shared by replaceSendParams and sendMessage.
     */
    interface SendResultCallback {
        void onMessagePrepared(SendMessagePersistParamsImpl sendParams);

        void onAttachNotFound();
    }

    interface FilterCallback {
        void onSuccess(List<String> existInFolders);

        void onEmpty();

        void onError(List<String> existInFolders, String message);
    }

    interface FilterResultCallback {
        void onFilterLoaded(Filter filter);

        void onError();
    }

    interface ActionCallback {
        void onCompleted();

        void onNetworkError();
    }

    interface FolderListCallback {
        void onStart();

        void onResult(List<MailBoxFolder> values);
    }

    interface FolderNamesCallback {
        void onFolderNamesLoaded(@NonNull List<String> folders);
    }

    /**
     * The answer to a code request: the registration token with the code's length and wait, or a
     * RequestError.
     */
    interface RequestErrorCallback {

        /**
         * Shared by the six code-request methods above; the registrationToken given here is what
         * requestPhoneCall, checkPhoneConfirmCode and the others take as regToken.
         */
        void onCodeRequested(String registrationToken, int codeLength, int waitSeconds);

        void onError(RequestError error);
    }

    interface ArrayCallback {
        void onArrayReceived(String[] senderNames);

        void onCompleted();
    }

    interface VoidPairCallback {

        void onSuccess();

        void onError();
    }

    interface ProfileCallback {
        void onSuccess();

        void onAccessDenied(MailboxProfile profile);

        void onInvalidPassword();

        void onCancelled();

        void onError();
    }

    interface SuccessCallback {

        void onSuccess();
    }

    interface ContactsCallback {
        void onSuccess(@NonNull List<Contact> result);

        void onError();
    }

    /**
     * Used by loadFiltersForAccount; getFilters returns the same kind of list synchronously.
     */
    interface FilterListCallback {

        void onLoaded(List<Filter> filters);

        void onError();
    }

    interface StringResultCallback {
        void onSuccess();

        void onError(String message);
    }

    interface SearchResultCallback {
        void onStart();

        void onResult(@NonNull List<MailboxFolderItem> folders, @NonNull List<RecentMailboxSearch> searches);
    }

    interface FileResultCallback {
        void onStart();

        void onResult(File file);
    }

    /**
     * Used by runLocked, which takes the provider rather than a ready future, so the command comes
     * into being only when createCommand is called.
     */
    interface CommandProvider<T> {

        CommandResultFuture<T> createCommand();
    }

    /**
     * Used by loadMessageContentById; unlike ContentCallback, it has no not-found outcome.
     */
    interface ContentSimpleCallback {
        void onLoaded(MailMessageContent content);

        void onError();
    }

    interface ContentCallback {
        void onLoaded(MailMessageContent content);

        void onNotFound();

        void onError();
    }

    interface ContentBannersCallback {
        void onContentLoaded(MailMessageContent content, BannersContent topBannersContent, BannersContent bottomBannersContent);

        void onLoadError(boolean retry);
    }

    interface ContentResultCallback {
        void onResult(MailMessageContent content);
    }

    interface AddressCallback {
        void onEmailsChecked(Collection<String> emails);
    }

    interface ThreadCallback {
        void onUploadResult(List<String> folderIds, String accountName);

        void onCloudFull();

        void onRetry();
    }

    interface NameCallback {
        void onSuccess();

        void onError(String message);
    }

    /**
     * onLoadFailed stands for ads data the server could not give, as opposed to a result.
     */
    interface AdvertisingParamsCallback {
        void onResult(AdvertisingData data);

        void onLoadFailed();
    }

    interface IntegerListCallback {
        void onCompleted(List<Integer> values);
    }

    interface AttachScalesCallback {
        void onScalesCalculated(CalcImageAttachSizes.AttachScalesData attachScalesData);

        void onFailed();
    }

    interface AttachFilesCallback {
        void onSuccess(Map<String, File> attaches);

        void onError();

        void onCancel();
    }

    interface AttachLinksCallback {
        void onLinksLoaded(List<AttachLink> attachLinks);

        void onLoadFailed();
    }

    interface ListCallback {
        void onResult(List<String> list);
    }

    interface ViewListCallback {
        void onItems(List<AddressViewModel> items);
    }

    interface ListActionCallback {
        void onUpdated(List<String> existFilters, String accountName);

        void onError(List<String> existFilters, String reason);
    }

    interface StringActionCallback {
        void onSuccess();

        void onError(String message);

        void onNetworkError(String message);
    }

    interface FolderCallback {
        void onSuccess();
        void onFolderNotExist(String folderName);
        void onError(String message);
    }

    interface TextCallback {
        void onResult(String text);
    }

    interface TextValueCallback {
        void onValue(String value);
    }

    /**
     * Both outcomes echo a login and a flag, so one listener can serve calls for several accounts;
     * used by changeAuthType.
     */
    interface ToggleCallback {
        void onSuccess(String login, boolean enabled);

        void onError(String login, boolean enabled);
    }

    interface CloudInfoCallback {
        void onCloudInfoLoaded(UserMailCloudInfo info);

        void onError();
    }

    /**
     * Used by logout and logoutCurrent, which take it directly.
     */
    interface LogoutCallback {

        void onLogout(MailboxProfile param);
    }

    interface BooleanCallback {
        void onResult(boolean result);
    }

    interface ParametersCallback {
        void onParametersLoaded(AdvertisingParameters parameters);
    }

    interface HeaderEventCallback {
        void onSuccess(long size);

        /**
         * network tells whether the failure came from the connection rather than from the server.
         */
        void onError(HeaderEventError error, boolean network);
    }

    interface BoolProgressCallback {

        void onStart();

        void onResult(boolean succeeded);
    }

    /**
     * Used by checkPin; the CheckPinStatus carries the outcome, as there is no separate error
     * method.
     */
    interface PinCallback {

        void onPinChecked(CheckPinStatus status);
    }

    /**
     * Used by loadPushFilters; the FilterAccessor comes only with onSuccess.
     */
    interface FilterAccessCallback {
        void onError();
        void onSuccess(FilterAccessor accessor);
    }

    /**
     * Registered through addBindCallback and dropped through removeBindCallback, both taking the
     * listener directly.
     */
    interface BindCallback {

        void onContextChanged(MailboxContext mailboxContext);
    }

    interface RefreshCallback {
        void onRefresh();
    }

    /**
     * Added and removed through addProfileListener and removeProfileListener; both methods get a
     * non-null profile.
     */
    interface ProfileChangeCallback {
        void onCurrentProfileChanged(@NonNull MailboxProfile profile);

        void onProfileUpdated(@NonNull MailboxProfile profile);
    }

    String getCurrentLogin();

    void markNewslettersShown(String name, boolean enabled);

    List<MailboxProfile> getProfileList();

    void addProfileListener(ProfileChangeCallback callback);

    void removeProfileListener(ProfileChangeCallback callback);

    void logoutCurrent(LogoutCallback callback);

    void addBindCallback(BindCallback callback);

    void removeBindCallback(BindCallback callback);

    void changeAuthType(String account, boolean useSmsAuth, ToggleCallback callback);

    void checkFilter(FilterParameters parameters, CommandCompleteListener callback);

    void loadAdsParameters(CallbackHandler<ParametersCallback> callback);

    void loadHtmlContent(String id, CallbackHandler<HtmlContentCallback> callback);

    void setMetaThreadOption(boolean enabled, String accountName, MetaThreadOptionCallback callback);

    void savePin(PinCode pin, CallbackHandler<CompletedCallback> callback);

    void setAgreementShown(boolean enabled);

    void setAcceptedAgreementVersion(String version);

    /**
     * Overload without holder, callback or exception; the four-argument overload further down
     * reports through VoidCallback.
     */
    void setReceiveNewsletters(boolean isEnabled);

    void checkPin(PinCode pin, CallbackHandler<PinCallback> callback);

    void markFilter(PushFilter param, boolean isEnabled);

    void markGroupFilter(PushFilter filter, boolean isEnabled);

    /**
     * Like the other create*UseCase methods, returns an observer and declares no
     * AccessibilityException despite taking a holder.
     */
    FolderCountersObserver createFolderCountersUseCase(AccessCallBackHolder holder);

    void searchFolderNames(String accountName, CallbackHandler<FolderNamesCallback> callback);

    /**
     * The loader is keyed by the Long folder id and yields a list of VisitableEntity<?> items.
     */
    LoaderObserver<Long, List<VisitableEntity<?>>> createMailItemsUseCase(AccessCallBackHolder holder, Long folderId, boolean nocache);

    void resetCategory(String accountName, boolean enabled);

    AdsManager getAdsManager();

    Context getContext();

    /**
     * Makes the profile the current one, storing it.
     */
    void setProfile(MailboxProfile profile);

    /**
     * Whether the rule passes for the current account.
     */
    <P> boolean isFeatureEnabled(FeatureRule<P> accessRule, P... arguments);

    /**
     * Whether the archive is on for the current account.
     */
    boolean isSettingsEnabled();

    /**
     * Prefetches the snippets of the letters that came into view.
     */
    void prefetchLogins(List<String> mailIds);

    /**
     * Asks the server to subscribe the account to newsletters or not; confirmed on success,
     * rejected otherwise.
     */
    void setReceiveNewsletters(AccessCallBackHolder holder, String login, boolean accept,
                               CallbackHandler<VoidCallback> callback) throws AccessibilityException;

    /**
     * Removes all WebView cookies; called back once they are gone.
     */
    void clearWebViewCookies(CallbackHandler<CompletedCallback> callback);

    /**
     * Replies to the account's letter with the text above the quoted original.
     */
    void sendReply(AccessCallBackHolder holder, String account, String mailId, String text,
                   CallbackHandler<CompletedCallback> callback) throws AccessibilityException;

    /**
     * Turns the current account's notifications from the sender off (mute) or back on.
     */
    void setAddressMuted(String address, boolean mute, CallbackHandler<CompletedCallback> callback);

    /**
     * Parses the addresses of a letter header into view models that know which senders are muted.
     */
    void loadAddresses(String addresses, CallbackHandler<ViewListCallback> callback);

    /**
     * The letter's stored content, as HTML, for the current account; nothing is reported when it
     * cannot be had.
     */
    void requestMessageContent(String messageId, CallbackHandler<ContentResultCallback> callback);

    /**
     * The stored smart replies of the current account's letter, as texts.
     */
    void loadSmartReplies(String messageId, CallbackHandler<FolderNamesCallback> callback);

    AccountsObserver observeAccounts(AccessCallBackHolder holder);

    void loadFiltersForAccount(String accountName, CallbackHandler<FilterListCallback> callback);

    void loadContactsWithAccounts(AccessCallBackHolder holder, CallbackHandler<ContactsCallback> callback) throws AccessibilityException;

    void appendScriptToMessage(@NonNull String accountKey, @NonNull CallbackHandler<TextCallback> callback);

    /**
     * FirstLoginCallback reports a login string and has no failure method.
     */
    void firstLogin(CallbackHandler<FirstLoginCallback> callback);

    FolderRequestFactory getFolderRequestFactory();

    void runCleanup(CallbackHandler<CompletedCallback> callback);

    boolean checkLogin(String login);

    /**
     * Answers through StringErrorCallback: a success string or a RequestError.
     */
    void confirmPhone(AccessCallBackHolder holder, String headerId, String attachId, String part, CallbackHandler<StringErrorCallback> callback) throws AccessibilityException;

    List<Filter> getFilters(String login);

    void loadPushFilters(CallbackHandler<FilterAccessCallback> callback);

    boolean shouldRefreshCloudInfo(MailboxContext profile);

    MailboxProfile getProfileByLogin(String login);

    long getCurrentProfileId();

    /**
     * getMailboxContext and getMainProfile both return a MailboxContext; callers must pick the one
     * they mean.
     */
    MailboxContext getMailboxContext();

    MailboxContext getMainProfile();

    void refreshFolder(long folderId);

    int getUnreadCounter(String login);

    String getFullName(String login);

    /**
     * A synchronous count that still declares AccessibilityException, unlike getUnreadCounter,
     * which takes a login.
     */
    int countUnreadInOtherFolders(AccessCallBackHolder holder, long folderId) throws AccessibilityException;

    void reload();

    boolean isLoggedIn();

    interface ResetListener {
        void onReset();
    }

    interface AcceptEmailFoldersCallback {
        void onSuccess();

        void onError();
    }


    /**
     * On success, gives status, phone and token strings together.
     */
    interface AccountCallback {
        void onSuccess(String status, String phone, String token);

        void onError(RequestError error);
    }

    interface AccountInfoCallback {
        void onLoaded(String primaryValue, String secondaryValue);

        void onError();
    }






    interface ConfirmCallback {
        void onSuccess();

        void onError(RequestError error);
    }


    /**
     * Used by createDebugArchive.
     */
    interface DebugArchiveCallback {
        void onCreated(File archive);

        void onError();
    }

    /**
     * Used by confirmDeleteAccount; its token arrives only through onSuccess.
     */
    interface DeleteConfirmCallback {
        void onSuccess(String token);

        void onError(RequestError error);
    }

    interface FileMoveCallback {
        void onMoved(File movedFile);

        void onError();
    }





    interface FirstLoginCallback {
        void onResult(String login);
    }



    /**
     * Used by loadFoldersOrdered.
     */
    interface FolderOrderCallback {
        void onLoaded(List<MailBoxFolder> folders);

        void onError();
    }

    /**
     * Declares no failure method, so loadHtmlContent's listener can only be told of success.
     */
    interface HtmlContentCallback {
        void onLoaded(MailMessageContent content);
    }

    interface MailBillingCallback {
        void onSuccess();

        void onError();
    }


    /**
     * Passed directly to setMetaThreadOption; onChanged reports a flag.
     */
    interface MetaThreadOptionCallback {
        void onChanged(boolean enabled);

        void onError();
    }

    /**
     * Distinguishes a missing entry, onNotFound, from a loaded one; it has no error method.
     */
    interface PersistParamsCallback {
        void onLoaded(SendMessagePersistParamsImpl params);

        void onNotFound();
    }


    /**
     * onError carries the error as a String, not a RequestError.
     */
    interface ProfileEditCallback {
        void onSuccess();

        void onError(String error);
    }



}
