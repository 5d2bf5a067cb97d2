/*
 * Serves the app's mail data requests. Each public method checks access where needed, builds one
 * or more commands, runs them through the base class's execute or submit, and turns the finished
 * command's result into a call on the caller's CallbackHandler through a ValueConsumer. Most
 * account-bound calls first build a checked context for the login and wrap their listener in
 * UnconditionalCommandCallback, so the holder handles auth results and cancelled commands stay
 * silent. Shared state held here: three virtual folders, the bind, profile and reset listener
 * sets, per-account unread flags and a lazily made prefetcher listener. Logging out and wiping
 * accounts follow a fixed order: the request arbiter is stopped, UI-side cleanup runs on the main
 * thread, the arbiter restarts, then the queued database and cache work runs on its SYNC executor,
 * followed by a database trim.
 */
package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.my.mail.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.arbiter.FailOnErrorObserver;
import ru.pelraro.arbiter.LogoutExecutorSelector;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.arbiter.StopArbiterCommand;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.request.AuthType;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cache.FilterCache;
import ru.pelraro.data.cache.MailBoxFolderCache;
import ru.pelraro.data.cmd.account_manager.GetContactsCmd;
import ru.pelraro.data.cmd.account_manager.RemoveAccountCmd;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.data.cmd.database.ClearMailItemsDbCommand;
import ru.pelraro.data.cmd.database.ClearUserProfileDataCommand;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DatabaseCommandBatch;
import ru.pelraro.data.cmd.database.DbCommandChain;
import ru.pelraro.data.cmd.database.DeleteProfileCommand;
import ru.pelraro.data.cmd.database.GetAdsParametersCommand;
import ru.pelraro.data.cmd.database.GetFilterCommand;
import ru.pelraro.data.cmd.database.GetFiltersCommand;
import ru.pelraro.data.cmd.database.GetUniqueSendersByIdsDbCmd;
import ru.pelraro.data.cmd.database.InsertAdvertisingUrlCommand;
import ru.pelraro.data.cmd.database.InsertAttachMoneyCmd;
import ru.pelraro.data.cmd.database.InsertPongUrlCommand;
import ru.pelraro.data.cmd.database.InsertUserProfileDataCommand;
import ru.pelraro.data.cmd.database.ListFutureCommand;
import ru.pelraro.data.cmd.database.LoadAccountsInMailCacheCmd;
import ru.pelraro.data.cmd.database.LoadFolderOrdered;
import ru.pelraro.data.cmd.database.LoadThread;
import ru.pelraro.data.cmd.database.RemoveAccountDataFromCacheCommand;
import ru.pelraro.data.cmd.database.SaveRecentSearchCmd;
import ru.pelraro.data.cmd.database.SelectAttachMoneyByMessageContent;
import ru.pelraro.data.cmd.database.SelectBannersContent;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.database.SerialCommandWrapper;
import ru.pelraro.data.cmd.database.UpdateAttachMoney;
import ru.pelraro.data.cmd.database.UpdateAttachMoneyInternalState;
import ru.pelraro.data.cmd.database.UpdateFolderCommand;
import ru.pelraro.logic.content.sync.FolderMarkParams;
import ru.pelraro.data.cmd.database.folders.move.FolderMoveParams;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.MarkGroupPushFilterDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.MarkPushFilterDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.MarkPushFilterItemDbCommand;
import ru.pelraro.data.cmd.database.sync.DeleteAllPendingSyncActionDbCmd;
import ru.pelraro.data.cmd.fs.CleanLogCommand;
import ru.pelraro.data.cmd.fs.DeleteFilesCmd;
import ru.pelraro.data.cmd.fs.LoadStringAssetsCommand;
import ru.pelraro.data.cmd.image.LoadImageCommand;
import ru.pelraro.data.cmd.pin.DeleteCredentialsCmd;
import ru.pelraro.data.cmd.pin.PinCheckCmd;
import ru.pelraro.data.cmd.server.AccountActionResult;
import ru.pelraro.data.cmd.server.AdvertisingData;
import ru.pelraro.data.cmd.server.AttachLinkLoadCommand;
import ru.pelraro.data.cmd.server.DeleteFileCommand;
import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.data.cmd.server.ChangePhoneCommand;
import ru.pelraro.data.cmd.server.ChangePhoneConfirmCommand;
import ru.pelraro.data.cmd.server.ConfirmDeleteAccountCommand;
import ru.pelraro.data.cmd.server.CreateFolder;
import ru.pelraro.data.cmd.server.DeleteAccountCheckCommand;
import ru.pelraro.data.cmd.server.DeleteAccountCommand;
import ru.pelraro.data.cmd.server.DeleteAccountConfirmCommand;
import ru.pelraro.data.cmd.server.DeleteFilter;
import ru.pelraro.data.cmd.server.DeleteFolder;
import ru.pelraro.data.cmd.server.GetCloudInfoCommand;
import ru.pelraro.data.cmd.server.GetUserDataCommand;
import ru.pelraro.data.cmd.server.GetUserVerifiedPhoneRequest;
import ru.pelraro.data.cmd.server.PeriodicPushCheckCommand;
import ru.pelraro.data.cmd.server.PhoneConfirmCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.SaveAttachmentsToCloudCommand;
import ru.pelraro.data.cmd.server.SearchFolderNamesCommand;
import ru.pelraro.data.cmd.server.ServerAttachCommand;
import ru.pelraro.data.cmd.server.TerminateSessionsCommand;
import ru.pelraro.data.cmd.server.TokensSendCommand;
import ru.pelraro.data.cmd.server.UpdateFolder;
import ru.pelraro.data.cmd.server.UserEditCommand;
import ru.pelraro.data.cmd.server.UserEditCommandFactory;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.PongUrl;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.ImageLoadingTasks;
import ru.pelraro.logic.addressbook.ContactPermissionCommand;
import ru.pelraro.logic.auth.ChangeAuthTypeCommand;
import ru.pelraro.logic.background.BackgroundSyncCommand;
import ru.pelraro.logic.cmd.AccountInfoCommand;
import ru.pelraro.logic.cmd.AdvertisingChunkCmd;
import ru.pelraro.logic.cmd.AttachLinksLoadCommand;
import ru.pelraro.logic.cmd.AvatarChangeCommand;
import ru.pelraro.logic.cmd.BackgroundCleanupCommand;
import ru.pelraro.logic.cmd.UserDataMetaThreadSyncCommand;
import ru.pelraro.logic.cmd.CalcImageAttachSizes;
import ru.pelraro.logic.cmd.ChangeSenderCommand;
import ru.pelraro.logic.cmd.CheckFilterCommand;
import ru.pelraro.logic.cmd.CountAllMessagesCommandGroup;
import ru.pelraro.logic.cmd.CreateDebugArchiveCommand;
import ru.pelraro.logic.cmd.FilterAddCommand;
import ru.pelraro.logic.cmd.FilterUpdateCommand;
import ru.pelraro.logic.cmd.FirstLoginCmd;
import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.logic.cmd.LoadImageAndNotifyCommand;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.LocalPushScheduleCommand;
import ru.pelraro.logic.cmd.MailContentLoadCmd;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.RemoveFolderMailItems;
import ru.pelraro.logic.cmd.ThumbnailsFilterCommand;
import ru.pelraro.logic.cmd.TwoValueCommand;
import ru.pelraro.logic.cmd.UiLockCommand;
import ru.pelraro.logic.cmd.UndoHolder;
import ru.pelraro.logic.cmd.UniqueSendersMaskCommand;
import ru.pelraro.logic.cmd.UserEditWithMailCheckCommand;
import ru.pelraro.logic.cmd.attachments.MoveAttachmentCommand;
import ru.pelraro.logic.cmd.metathreads.MetaThreadOptionEditCommand;
import ru.pelraro.logic.cmd.metathreads.SyncLocalMetaThreadOptionCommand;
import ru.pelraro.logic.cmd.sendmessage.DeleteSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.PersistSendMessageCmd;
import ru.pelraro.logic.cmd.sendmessage.SelectOutdatedSendingMessagesForNotification;
import ru.pelraro.logic.cmd.sendmessage.SelectSendMessagePersistParamsById;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AuthorizedCommandCompletedHandler;
import ru.pelraro.logic.content.BaseAccessMarker;
import ru.pelraro.logic.content.ChangeAvatarError;
import ru.pelraro.logic.content.CloudInfoFactory;
import ru.pelraro.logic.content.FolderRequestFactory;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailContentApi.CallbackHandler;
import ru.pelraro.logic.content.MailContentApi.ValueConsumer;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.MetaThreadProvider;
import ru.pelraro.logic.content.ParsedAddress;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.logic.content.SendingStatus;
import ru.pelraro.logic.content.SimpleRequestError;
import ru.pelraro.logic.content.SimpleRequestFactory;
import ru.pelraro.logic.content.StatusProgressHolder;
import ru.pelraro.logic.content.ThumbnailState;
import ru.pelraro.logic.prefetch.PrefetcherStateListener;
import ru.pelraro.data.cmd.database.GetSmartRepliesDbCommand;
import ru.pelraro.logic.cmd.SendReplyCommand;
import ru.pelraro.data.cmd.database.ChangeLocalNotificationFilterDbCmd;
import ru.pelraro.data.cmd.database.LoadAddressViewModelsDbCmd;
import ru.pelraro.ui.fragments.view.AddressViewModel;
import ru.pelraro.data.entities.SmartReply;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.content.sync.MailCategoryParams;
import ru.pelraro.logic.content.sync.ReminderParams;
import ru.pelraro.logic.content.sync.SnoozeParams;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.helpers.HelperManager;
import ru.pelraro.logic.helpers.HelperStateChange;
import ru.pelraro.logic.helpers.HelperType;
import ru.pelraro.logic.helpers.HelpersRepository;
import ru.pelraro.logic.modification.ModificationResourceCommand;
import ru.pelraro.logic.modification.ModificationResourceParams;
import ru.pelraro.logic.modification.ModificationResources;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;
import ru.pelraro.logic.sendmessage.NotificationType;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.logic.shrink.TransferImpl;
import ru.pelraro.logic.sync.SettingsSync;
import ru.pelraro.logic.sync.SyncCancelledTransactionsJob;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.logic.cmd.FiltersSyncCommand;
import ru.pelraro.logic.cmd.FoldersSyncCommand;
import ru.pelraro.data.cmd.database.folders.mark.FolderMarkCommand;
import ru.pelraro.data.cmd.database.GetUserProfileDataCommand;
import ru.pelraro.data.cmd.database.MarkBannerInvisibleCommand;
import ru.pelraro.data.cmd.database.TransferDatabaseCommand;
import ru.pelraro.logic.cmd.RefreshAccountsCommand;
import ru.pelraro.mailbox.cmd.Cancellable;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandCompleteListener;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ErrorResponseParser;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.ClassCommandFilter;
import ru.pelraro.ui.fragments.mailbox.AddressBookFragment;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.ui.fragments.mailbox.MessageRenderJsBridge;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailsLoadCommand;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.fragments.settings.pin.CheckPinStatus;
import ru.pelraro.ui.fragments.settings.pin.PinCallback;
import ru.pelraro.ui.fragments.settings.pin.PinCode;
import ru.pelraro.ui.settings.AccountPhoneSettingsActivity;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.ErrorParser;
import ru.pelraro.util.StateKeeper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationChannelsCompat;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.push.SettingsUtil;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.utils.Locator;
import ru.pelraro.widget.WidgetCounters;
import ru.pelraro.logic.appwall.AppwallController.SectionsCallback;
import ru.pelraro.logic.appwall.AppwallSection;
import ru.pelraro.logic.appwall.LoadAppwallAdsCommand;
import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.observer.AccountsObserver;
import ru.pelraro.logic.observer.FolderCountersObserver;
import ru.pelraro.logic.observer.FoldersObserver;
import ru.pelraro.logic.observer.HeaderObserver;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.logic.observer.MailItemObserver;
import ru.pelraro.logic.observer.SearchObserver;
import ru.pelraro.logic.observer.ThreadObserver;
import ru.pelraro.logic.repository.RepositoryFactory;
import ru.pelraro.ui.fragments.adapter.AdSection;
import ru.pelraro.ui.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxSearch;

@LogConfig(logLevel = Level.D, logTag = "DefaultDataManagerImpl")
public class DefaultDataManagerImpl extends CommonDataManager {

    private static final Log log = Log.getLog(DefaultDataManagerImpl.class);
    /**
     * Virtual folders keyed by negative id, filled by startPrefetch in the constructor. The
     * LinkedHashMap keeps insertion order (-2, -3, -4), which is the order getFoldersWithVirtual
     * appends them. getFolderForProfile looks here before the folder cache, so these ids are
     * answered without a cache lookup or a folder sync.
     */
    private final Map<Long, MailBoxFolder> folders = new LinkedHashMap<>();
    /**
     * Profile listeners, told by notifyProfileChanged after setProfile and by notifyBeforeLogout
     * before logoutCurrent. A HashSet, so adding one listener twice keeps one entry and calls come
     * in no fixed order. unregisterAll clears it, which removeShortcuts does when the last account
     * leaves.
     */
    private final Set<MailContentApi.ProfileChangeCallback> contentListeners = new HashSet<>();
    /**
     * Reset listeners, run by resetFolder after the folder is set back to 0. Cleared by
     * unregisterAll together with the other listener sets.
     */
    private final Set<MailContentApi.ResetListener> refreshListeners = new HashSet<>();
    /**
     * One undo holder for the whole manager, handed out unchanged by getUndoHolder.
     */
    private final UndoHolder undoHolder = new UndoHolder();
    /**
     * This helper and the ones on the following lines receive this during field initialisation,
     * which runs before the constructor body. Fields assigned in the constructor (pinCallback,
     * throttle, metaThreadProvider, repositoryFactory and the rest) are still null at that moment,
     * so the helpers must not read them while being built.
     */
    private final BaseAccessMarker accessMarker = new ThreadsDataManager(this);
    private final SimpleRequestFactory requestFactory = new MailManagerImpl(this);
    private final AdsManager adsManager = new AdsManagerImpl(this);
    private final MessagesLoader messagesLoader = new MessagesLoader(this);
    private final ThreadsLoader threadsLoader = new ThreadsLoader(this);
    private final ThreadsMessagesLoader threadsMessagesLoader = new ThreadsMessagesLoader(this);
    private final LongIdEntityManager longIdEntityManager = new LongIdEntityManager(this);
    private final SearchMessagesLoader searchMessagesLoader = new SearchMessagesLoader(this);
    /**
     * Built from the application in the constructor. Returned by getPinCallback and handed to
     * PinCheckCmd in checkPin and to DeleteCredentialsCmd in savePin.
     */
    private final ru.pelraro.ui.fragments.settings.pin.PinCallback pinCallback;
    /**
     * Decides, in loadFolders, whether the cached folder list calls for a folder sync. When its
     * shouldStop returns true for the cached list, a FoldersSyncCommand starts for the current
     * profile.
     */
    private final BatchThrottle throttle;
    private final MetaThreadProvider metaThreadProvider;
    private final FolderRequestFactory folderRequestFactory;
    /**
     * Answers getCloudInfo and shouldRefreshCloudInfo without a request. loadCloudInfo goes to the
     * server instead.
     */
    private final CloudInfoChecker cloudInfoChecker;
    /**
     * Page length for every list observer made here and for the first page refreshFolder loads.
     * Example: refreshFolder asks for offset 0 and 60 items.
     */
    private static final int PAGE_SIZE = 60;
    /**
     * Bind callbacks, told of a new mailbox context by notifyContextChanged after applyProfile and
     * setFolderId. Cleared by unregisterAll.
     */
    private final Set<MailContentApi.BindCallback> bindCallbacks = new HashSet<>();
    /**
     * Builds the AccessExecutor that each observer gets through createExecutor. It is also handed
     * to the RepositoryFactory built in the constructor.
     */
    private final ContentOperationFactory operationFactory = new ContentOperationFactory(this);
    private final RepositoryFactory repositoryFactory;
    /**
     * Made on first use by getPrefetcherStateListener; not final, because it is not built in the
     * constructor.
     */
    private PrefetcherStateListener prefetcherStateListener;

    /**
     * super runs first, then startPrefetch registers the virtual folders before the remaining
     * final fields are assigned. The helpers that need the application (pin callback, cloud info
     * checker, repository factory) are built here rather than in field initialisers, since they
     * take app or operationFactory as arguments.
     */
    public DefaultDataManagerImpl(Application app, String accountType) {
        super(app, accountType);
        startPrefetch();
        pinCallback = new ru.pelraro.ui.fragments.settings.pin.PinCallback(app);
        throttle = new BatchThrottle();
        metaThreadProvider = new MetaThreadsProvider(this);
        folderRequestFactory = new MailFolderContentFactory(this);
        cloudInfoChecker = new CloudInfoChecker(app.getApplicationContext());
        repositoryFactory = new RepositoryFactory(app, this, operationFactory);
    }

    /**
     * Reads the stored smart replies for a letter of the current account and hands their texts on
     * as a list. With no current login the method returns at once and the handler is never called.
     * A result that is not a CommonResponse, or one without a list, still calls back, with an
     * empty list.
     */
    @Override
    public void loadSmartReplies(String messageId, final CallbackHandler<MailContentApi.FolderNamesCallback> handler) {
        String login = getCurrentLogin();
        if (login == null) {
            return;
        }
        execute(new GetSmartRepliesDbCommand(getApp(), new GetSmartRepliesDbCommand.Param(login, messageId)),
                new CommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command cmd) {
                        final List<String> replies = new ArrayList<>();
                        Object result = cmd.getResult();
                        if (result instanceof AsyncDbHandler.CommonResponse
                                && ((AsyncDbHandler.CommonResponse<?, ?>) result).getList() != null) {
                            // Each item is cast to SmartReply; only its text content goes into the
                            // list passed on.
                            for (Object reply : ((AsyncDbHandler.CommonResponse<?, ?>) result).getList()) {
                                replies.add(((SmartReply) reply).getSmartReplyContent());
                            }
                        }
                        handler.handle(new ValueConsumer<MailContentApi.FolderNamesCallback>() {
                            @Override
                            public void call(MailContentApi.FolderNamesCallback callback) {
                                callback.onFolderNamesLoaded(replies);
                            }
                        });
                    }
                });
    }

    /**
     * Loads the HTML content of a letter and passes it on as a result. Loading goes through
     * loadMessageContentById with an empty access holder, so access failures are only logged. On a
     * load error nothing reaches the handler; only a warning is logged.
     */
    @Override
    public void requestMessageContent(String messageId, final CallbackHandler<MailContentApi.ContentResultCallback> handler) {
        // Adapts the simple content callback to the result callback: onLoaded forwards the
        // content, onError stops here.
        CallbackHandler<MailContentApi.ContentSimpleCallback> onLoaded = new CallbackHandler<MailContentApi.ContentSimpleCallback>() {
            @Override
            public void handle(ValueConsumer<MailContentApi.ContentSimpleCallback> call) {
                call.call(new MailContentApi.ContentSimpleCallback() {
                    @Override
                    public void onLoaded(final MailMessageContent content) {
                        handler.handle(new ValueConsumer<MailContentApi.ContentResultCallback>() {
                            @Override
                            public void call(MailContentApi.ContentResultCallback callback) {
                                callback.onResult(content);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        log.w("No content for the letter");
                    }
                });
            }
        };
        try {
            // A holder with two nulls has no UI to report access problems to. An
            // AccessibilityException thrown by the folder check is caught and logged below.
            loadMessageContentById(new AccessCallBackHolder(null, null), messageId, onLoaded,
                    RequestInitiator.MANUAL, SelectMailContent.ContentType.HTML);
        } catch (AccessibilityException e) {
            log.w("Letter content is not accessible", e);
        }
    }

    /**
     * Changes the local notification filter for one sender of the current account. Returns at once
     * without calling back when no one is logged in. When the database response carries an
     * exception it logs and never calls back, so the handler only hears of success.
     */
    @Override
    public void setAddressMuted(String address, boolean mute, final CallbackHandler<MailContentApi.CompletedCallback> handler) {
        String login = getCurrentLogin();
        if (login == null) {
            return;
        }
        execute(new ChangeLocalNotificationFilterDbCmd(getApp(),
                new ChangeLocalNotificationFilterDbCmd.ChangeFilterParams(login, address, mute)), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                Object result = cmd.getResult();
                // A result that is not a CommonResponse counts as success here; only a response
                // holding an exception is treated as failure.
                if (result instanceof AsyncDbHandler.CommonResponse && ((AsyncDbHandler.CommonResponse<?, ?>) result).hasException()) {
                    log.w("Sender filter was not changed", ((AsyncDbHandler.CommonResponse<?, ?>) result).getException());
                    return;
                }
                handler.handle(new ValueConsumer<MailContentApi.CompletedCallback>() {
                    @Override
                    public void call(MailContentApi.CompletedCallback callback) {
                        callback.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Loads address view models for the given addresses string of the current login. No login:
     * returns without calling back. A missing list gives an empty list to onItems rather than an
     * error.
     */
    @Override
    public void loadAddresses(String addresses, final CallbackHandler<MailContentApi.ViewListCallback> handler) {
        String login = getCurrentLogin();
        if (login == null) {
            return;
        }
        execute(new LoadAddressViewModelsDbCmd(getApp(), new LoadAddressViewModelsDbCmd.Params(login, addresses)),
                new CommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command cmd) {
                        Object result = cmd.getResult();
                        final List<AddressViewModel> items = new ArrayList<>();
                        if (result instanceof AsyncDbHandler.CommonResponse
                                && ((AsyncDbHandler.CommonResponse<?, ?>) result).getList() != null) {
                            for (Object item : ((AsyncDbHandler.CommonResponse<?, ?>) result).getList()) {
                                // Items are cast to AddressViewModel as they are copied.
                                items.add((AddressViewModel) item);
                            }
                        }
                        handler.handle(new ValueConsumer<MailContentApi.ViewListCallback>() {
                            @Override
                            public void call(MailContentApi.ViewListCallback callback) {
                                callback.onItems(items);
                            }
                        });
                    }
                });
    }

    /**
     * getCheckedContext runs the data manager, PIN and auth checks for that account and may throw
     * before anything runs. UnconditionalCommandCallback skips the listener when the command was
     * cancelled, so onCompleted fires for any finished, uncancelled send, whatever its status.
     */
    @Override
    public void sendReply(AccessCallBackHolder holder, String account, String mailId, String text,
                          final CallbackHandler<MailContentApi.CompletedCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(account);
        execute(new SendReplyCommand(getApp(), context, mailId, text),
                new UnconditionalCommandCallback(holder, context.getProfile(), this, new CommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command cmd) {
                        handler.handle(new ValueConsumer<MailContentApi.CompletedCallback>() {
                            @Override
                            public void call(MailContentApi.CompletedCallback callback) {
                                callback.onCompleted();
                            }
                        });
                    }
                }));
    }

    /**
     * Last unread flag per account, read and written only by updateUnreadState. A
     * ConcurrentHashMap, so each put is atomic and returns the value it replaced, even when calls
     * for one account come from several threads.
     */
    private final Map<String, Boolean> unreadStates = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Records whether the account's folder has unread letters after a sync; true (and the listener
     * run) when that differs from the last record, so cached items can be dropped.
     */
    public boolean updateUnreadState(String account, boolean hasUnread, @Nullable Runnable onChanged) {
        // put returns the replaced value, or null on the first call for this account.
        Boolean previous = unreadStates.put(account, hasUnread);
        // Example: the first call with false finds null, so changed is true; a second false finds
        // false, not changed; then true finds false, changed. The Boolean is unboxed for the
        // comparison.
        boolean changed = previous == null || previous != hasUnread;
        if (changed && onChanged != null) {
            onChanged.run();
        }
        return changed;
    }

    /**
     * Sends the account's newsletter choice to the server. The handler gets onConfirm when
     * statusOK holds for the result and onReject for any other finished, uncancelled result.
     */
    @Override
    public void setReceiveNewsletters(AccessCallBackHolder holder, String login, boolean accept,
                                      final CallbackHandler<MailContentApi.VoidCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        execute(new UserEditCommandFactory(getApp(), context).createReceiveNewslettersCommand(accept),
                new UnconditionalCommandCallback(holder, context.getProfile(), this, new CommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command cmd) {
                        final boolean confirmed = ApiStatus.statusOK(cmd.getResult());
                        handler.handle(new ValueConsumer<MailContentApi.VoidCallback>() {
                            @Override
                            public void call(MailContentApi.VoidCallback callback) {
                                if (confirmed) {
                                    callback.onConfirm();
                                } else {
                                    callback.onReject();
                                }
                            }
                        });
                    }
                }));
    }

    /**
     * Checks the CONTEXT_ARCHIVE feature rule against the application.
     */
    @Override
    public boolean isSettingsEnabled() {
        return isFeatureEnabled(FeatureRule.CONTEXT_ARCHIVE, getApplication());
    }

    /**
     * Passes the ids to the prefetcher's snippet prefetch; the prefetcher listener is made on
     * first use.
     */
    @Override
    public void prefetchLogins(List<String> mailIds) {
        getPrefetcherStateListener().onSnippetsPrefetch(mailIds);
    }

    /**
     * Tells the prefetcher that the letter was shown, so what goes with it is prefetched.
     */
    @Override
    public void putMessageContent(MailMessageContent content) {
        getPrefetcherStateListener().onMailBodyLoaded(content);
    }

    /**
     * Tells the prefetcher that the folder of the current account is due, so its letters are
     * prefetched.
     */
    @Override
    public void prefetchFolder(long folderId) {
        // A fresh context for the current profile, pointed at the folder, so the manager's own
        // current folder is left as it is.
        BaseMailboxContext folderContext = new BaseMailboxContext(getMailboxContext().getProfile());
        folderContext.setMailboxId(folderId);
        getPrefetcherStateListener().onFolderChanged(folderContext);
    }

    /**
     * Tells the prefetcher that the thread is due, so its letters are prefetched.
     */
    @Override
    public void putStringInCache(String threadId) {
        getPrefetcherStateListener().onThreadLoaded(threadId);
    }

    /**
     * Makes the single prefetcher listener on first use. synchronized, so two callers on different
     * threads cannot each build one and keep different instances.
     */
    private synchronized PrefetcherStateListener getPrefetcherStateListener() {
        if (prefetcherStateListener == null) {
            prefetcherStateListener = new PrefetcherStateListener(this);
        }
        return prefetcherStateListener;
    }

    // registers the virtual folders: all unread, all flagged, all with attachments
    private void startPrefetch() {
        // The names are read from string resources once, here, so they keep the language the app
        // had when the manager was built.
        folders.put(-2L, new MailBoxFolder(getApp().getString(R.string.mailbox_all_unread), -2L));
        folders.put(-3L, new MailBoxFolder(getApp().getString(R.string.mailbox_all_flagged), -3L));
        folders.put(-4L, new MailBoxFolder(getApp().getString(R.string.mailbox_all_with_attachments), -4L));
    }

    /**
     * Loads a letter's content for the current account and reports onLoaded or onError. Success
     * needs both a good result and non-null data; an OK with null data counts as an error. The
     * folder check in loadContent may throw AccessibilityException before the command runs.
     */
    @Override
    public void loadMessageContentById(AccessCallBackHolder callback, final String messageId,
                  final CallbackHandler<MailContentApi.ContentSimpleCallback> handler,
                  RequestInitiator requestInitiator,
                  SelectMailContent.ContentType... contentType) throws AccessibilityException {
        MailContentLoadCmd.MailContentParams contentParams = new MailContentLoadCmd
                .MailContentParams(messageId, getMailboxContext().getProfile().getLogin(), contentType);
        CommandCompleteListener onContentLoad = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                MailContentLoadCmd asyncCommand = (MailContentLoadCmd) cmd;
                if (asyncCommand.isResultOk() && ((CommandStatus.OK) asyncCommand.getResult()).getData() != null) {
                    final MailMessageContent content = (MailMessageContent) ((CommandStatus.OK) asyncCommand.getResult()).getData();
                    handler.handle(new ValueConsumer<MailContentApi.ContentSimpleCallback>() {
                        @Override
                        public void call(MailContentApi.ContentSimpleCallback callback) {
                            callback.onLoaded(content);
                        }
                    });
                } else {
                    handler.handle(new ValueConsumer<MailContentApi.ContentSimpleCallback>() {
                        @Override
                        public void call(MailContentApi.ContentSimpleCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        };
        // Access is checked against the current folder id, not against the folder the letter lives
        // in.
        loadContent(callback, getCurrentFolderId(), contentParams, onContentLoad, requestInitiator);
    }

    /**
     * Three outcomes: onLoaded on success, onNotFound when the result is NO_MSG, onError for
     * anything else. Unlike loadMessageContentById, the folder checked is the one named in the
     * header.
     */
    @Override
    public void loadMessageContent(AccessCallBackHolder callBack,
                  final HeaderInfo headerInfo,
                  final CallbackHandler<MailContentApi.ContentCallback> onContentLoad,
                  RequestInitiator requestInitiator,
                  SelectMailContent.ContentType... contentType) throws AccessibilityException {
        CommandCompleteListener contentLoadCallback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (((MailContentLoadCmd) cmd).isResultOk()) {
                    final MailMessageContent content = (MailMessageContent) ((CommandStatus.OK) cmd.getResult()).getData();
                    onContentLoad.handle(new ValueConsumer<MailContentApi.ContentCallback>() {
                        @Override
                        public void call(MailContentApi.ContentCallback callback) {
                            callback.onLoaded(content);
                        }
                    });
                } else {
                    if (cmd.getResult() instanceof MailCommandStatus.NO_MSG) {
                        onContentLoad.handle(new ValueConsumer<MailContentApi.ContentCallback>() {
                            @Override
                            public void call(MailContentApi.ContentCallback callback) {
                                callback.onNotFound();
                            }
                        });
                    } else {
                        onContentLoad.handle(new ValueConsumer<MailContentApi.ContentCallback>() {
                            @Override
                            public void call(MailContentApi.ContentCallback callback) {
                                callback.onError();
                            }
                        });
                    }
                }
            }
        };
        // Params are built after the listener; building them reads the current profile's login.
        MailContentLoadCmd.MailContentParams contentParams = createContentParams(headerInfo, contentType);
        loadContent(callBack, headerInfo.getFolderId(), contentParams, contentLoadCallback, requestInitiator);
    }

    /**
     * Starts three commands at once: top banner, bottom banner and letter content.
     * MessageContentReadyNotifier collects the three answers and calls the handler once all have
     * come, in whatever order. The banner selects use plain listeners and always report; the
     * content listener skips a cancelled load, and then the handler is never answered.
     */
    @Override
    public void loadMessageContent(AccessCallBackHolder callback, HeaderInfo headerInfo,
                  RequestInitiator requestInitiator,
                  final CallbackHandler<MailContentApi.ContentBannersCallback> onContentLoad,
                  SelectMailContent.ContentType... contentType) throws AccessibilityException {
        MailContentLoadCmd.MailContentParams contentParams = createContentParams(headerInfo, contentType);
        // Access is checked before any command starts, so a thrown AccessibilityException leaves
        // no banner select running.
        checkFolderAccess(callback, headerInfo.getFolderId());
        MailboxContext mailBoxContext = getMailboxContext();
        // One notifier is shared by all three listeners and holds no lock.
        final MessageContentReadyNotifier notifier = new MessageContentReadyNotifier(onContentLoad);
        UnconditionalCommandCallback contentLoadCallback = createCallback(callback,
                new MessageContentCallback(notifier),
                mailBoxContext);
        Application application = getApp();
        MailContentLoadCmd contentLoadCmd = new MailContentLoadCmd(application, mailBoxContext, contentParams, requestInitiator);
        // MSG_BODY feeds the top banner and MESSAGEBELOW the bottom one; both are selected by the
        // header's sender and category.
        BannersAdvertisingContentInfo topBannersContentInfo = createBannersInfo(AdLocation.withType(AdLocation.Type.MSG_BODY), headerInfo);
        BannersAdvertisingContentInfo bottomBannersContentInfo = createBannersInfo(AdLocation.withType(AdLocation.Type.MESSAGEBELOW), headerInfo);
        execute(topBannersContentInfo.acceptVisitor(new SelectAdvertisingCommandVisitor(application)), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                BannersContent topContent = getBannersContent((SelectBannersContent) cmd);
                notifier.onTopBanner(topContent);
            }
        });
        execute(bottomBannersContentInfo.acceptVisitor(new SelectAdvertisingCommandVisitor(application)), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                BannersContent bottomContent = getBannersContent((SelectBannersContent) cmd);
                notifier.onBottomBanner(bottomContent);
            }
        });
        // The content load goes last. A failed banner select still counts as received, with null
        // content, so it never blocks the notifier.
        execute(contentLoadCmd, contentLoadCallback);
    }

    /**
     * Params for the letter in the header, read under the current profile's login in the given
     * content types.
     */
    @NonNull
    private MailContentLoadCmd.MailContentParams createContentParams(HeaderInfo headerInfo, SelectMailContent.ContentType[] contentType) {
        return new MailContentLoadCmd
                .MailContentParams(headerInfo.getMailMessageId(), getMailboxContext().getProfile().getLogin(), contentType);
    }

    /**
     * The header's sender is used both as participant and as sender; the categories are null when
     * the header has none.
     */
    private BannersAdvertisingContentInfo createBannersInfo(AdLocation adLocation, HeaderInfo headerInfo) {
        return new BannersAdvertisingContentInfo(adLocation)
                .withParticipants(headerInfo.getFrom())
                .withCategories(getCategories(headerInfo))
                .withSender(headerInfo.getFrom());
    }

    /**
     * Banner content when the select succeeded, else null, so a failed select still lets the
     * notifier finish.
     */
    private BannersContent getBannersContent(SelectBannersContent selectAdvertisingBannersContentCmd) {
        AsyncDbHandler.CommonResponse<BannersContent, Integer> response =
                (AsyncDbHandler.CommonResponse) selectAdvertisingBannersContentCmd.getResult();
        return DatabaseCommand.isSuccess(response) ? response.getItem() : null;
    }

    /**
     * A one-item list of the header's category, or null when the header carries none.
     */
    private Collection<MailItemTransactionCategory> getCategories(HeaderInfo headerInfo) {
        MailItemTransactionCategory category = headerInfo.getMailCategory();
        return category != null ? Collections.singletonList(category) : null;
    }

    /**
     * Wraps the listener so the holder and profile deal with auth outcomes first, and the listener
     * is skipped for cancelled commands.
     */
    @NonNull
    private UnconditionalCommandCallback createCallback(AccessCallBackHolder accessCallBackHolder, CommandCompleteListener messageContentCallback,
                                           MailboxContext mailboxContext) {
        return new UnconditionalCommandCallback(
                accessCallBackHolder,
                mailboxContext.getProfile(),
                this,
                messageContentCallback);
    }

    /**
     * A chain of checks: data manager, PIN, auth, then folder access for the folder found by id.
     * Each link may throw AccessibilityException, which stops the chain. getFolder may itself
     * start a folder sync when the id is not cached.
     */
    private void checkFolderAccess(AccessCallBackHolder callback, long id) throws AccessibilityException {
        getAccessChecker().checkDataManager().checkPin().checkAuth().checkFolders(getFolder(callback, id));
    }

    /**
     * Shared tail of the content loads: check access for the folder id, then run
     * MailContentLoadCmd in the current mailbox context. The listener only hears uncancelled
     * results.
     */
    private void loadContent(AccessCallBackHolder callback, long id,
                   MailContentLoadCmd.MailContentParams contentParams,
                   CommandCompleteListener onContentLoad, RequestInitiator requestInitiator) throws AccessibilityException {
        checkFolderAccess(callback, id);
        MailboxContext mailBoxContext = getMailboxContext();
        UnconditionalCommandCallback contentLoadCallback = createCallback(callback, onContentLoad, mailBoxContext);
        execute(new MailContentLoadCmd(getApp(), mailBoxContext, contentParams, requestInitiator), contentLoadCallback);
    }

    /**
     * Uses ListenerCommandCallback, not the unconditional one, so the listener runs even for a
     * cancelled command. The handler gets onCompleted either way, but the login's message URI is
     * only notified when the command was not cancelled.
     */
    @Override
    public void changeSender(AccessCallBackHolder holder, final String login, String first,
                  String second,
                  final CallbackHandler<MailContentApi.CompletedCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        execute(new ChangeSenderCommand(getApp(), context, first, second),
                new ListenerCommandCallback(holder, context.getProfile(), this, new CommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command cmd) {
                        handler.handle(new ValueConsumer<MailContentApi.CompletedCallback>() {
                            @Override
                            public void call(MailContentApi.CompletedCallback callback) {
                                callback.onCompleted();
                            }
                        });
                        if (!cmd.isCancelled()) {
                            DefaultDataManagerImpl.this.notifyResourceChanged(MailMessage.getContentUri(login));
                        }
                    }
                }));
    }

    @Override
    public MetaThreadProvider getMetaThreadProvider() {
        return metaThreadProvider;
    }

    @Override
    public FolderRequestFactory getFolderRequestFactory() {
        return folderRequestFactory;
    }

    /**
     * Checks data manager, PIN and auth for the current account before starting. onLoaded gets the
     * command's primary and secondary values only when the result is OK; any other uncancelled
     * result goes to onError.
     */
    @Override
    public void requestAccountInfo(AccessCallBackHolder callback, final CallbackHandler<MailContentApi.AccountInfoCallback> handler) throws AccessibilityException {
        getAccessChecker().checkDataManager().checkPin().checkAuth();
        CommandCompleteListener onReplyCommandCompleted = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (cmd instanceof AccountInfoCommand && cmd.getResult() instanceof CommandStatus.OK) {
                    final AccountInfoCommand reportCmd = (AccountInfoCommand) cmd;
                    handler.handle(new ValueConsumer<MailContentApi.AccountInfoCallback>() {
                        @Override
                        public void call(MailContentApi.AccountInfoCallback callback) {
                            callback.onLoaded(reportCmd.getPrimaryValue(), reportCmd.getSecondaryValue());
                        }
                    });
                } else {
                    handler.handle(new ValueConsumer<MailContentApi.AccountInfoCallback>() {
                        @Override
                        public void call(MailContentApi.AccountInfoCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        };
        MailboxContext mailboxContext = getMailboxContext();
        execute(new AccountInfoCommand(getApp(), mailboxContext),
                new UnconditionalCommandCallback(callback, mailboxContext.getProfile(), this, onReplyCommandCompleted));
    }

    /**
     * Same request as loadContactsWithAccounts, with hasAccount false.
     */
    @Override
    public void loadContacts(final AccessCallBackHolder callBackHolder, final CallbackHandler<MailContentApi.ContactsCallback> action) throws AccessibilityException {
        requestContacts(callBackHolder, action, false);
    }

    @Override
    public void loadContactsWithAccounts(final AccessCallBackHolder callBackHolder, final CallbackHandler<MailContentApi.ContactsCallback> action) throws AccessibilityException {
        requestContacts(callBackHolder, action, true);
    }

    /**
     * Reads contacts through GetContactsCmd built with 0 and false, plus the hasAccount flag. A
     * null result goes to onError; any list, empty too, goes to onSuccess.
     */
    private void requestContacts(final AccessCallBackHolder callBackHolder, final CallbackHandler<MailContentApi.ContactsCallback> action, boolean hasAccount) throws AccessibilityException {
        getAccessChecker().checkDataManager().checkPin().checkAuth();
        CommandCompleteListener commandCallback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                // The result is taken as a raw List and passed on unchanged.
                final List labels = (List) cmd.getResult();
                if (labels != null) {
                    action.handle(new ValueConsumer<MailContentApi.ContactsCallback>() {
                        @Override
                        public void call(MailContentApi.ContactsCallback callback) {
                            callback.onSuccess(labels);
                        }
                    });
                } else {
                    action.handle(new ValueConsumer<MailContentApi.ContactsCallback>() {
                        @Override
                        public void call(MailContentApi.ContactsCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        };
        MailboxContext mailBoxContext = getMailboxContext();
        GetContactsCmd cmd = new GetContactsCmd(getApp(), new GetContactsCmd.ContactsParams(0, false, hasAccount));
        execute(cmd, new UnconditionalCommandCallback(callBackHolder, mailBoxContext.getProfile(), this, commandCallback));
    }

    /**
     * Submitted without a listener, so its outcome does not reach the caller.
     */
    @Override
    public void saveRecentSearch(RecentMailboxSearch content) {
        submit(new SaveRecentSearchCmd(getApp(), content));
    }

    /**
     * Returns a new list: the real folders from loadFolders, followed by the virtual ones in map
     * order. When the current account passes HTTP_ACCOUNT all three virtual folders are added;
     * otherwise -4 is left out. Example: real folders [0, 1] on an account failing the rule give
     * [0, 1, -2, -3].
     */
    @Override
    public List<MailBoxFolder> getFoldersWithVirtual(AccessCallBackHolder callback) throws AccessibilityException {
        // Copied, so adding the virtual folders leaves the list returned by the cache unchanged.
        final List<MailBoxFolder> result = new ArrayList<>(loadFolders(callback));

        if (getMailboxContext().check(FeatureRule.HTTP_ACCOUNT, new Void[0])) {
            result.addAll(folders.values());
        } else {
            for (Long id : folders.keySet()) {
                // Compared as a primitive long, so the check is by value and not by Long identity.
                if (id.longValue() != -4L) {
                    result.add(folders.get(id));
                }
            }
        }
        return result;
    }

    /**
     * The cached folders, as loadFolders gives them; a folder sync is started when the throttle
     * asks for one.
     */
    @Override
    public List<MailBoxFolder> getFolders(final AccessCallBackHolder callback) throws AccessibilityException {
        return loadFolders(callback);
    }

    @Override
    public RepositoryFactory getRepositoryFactory() {
        return repositoryFactory;
    }

    /**
     * Each observer gets its own executor bound to the holder, so its access errors go back to
     * that caller.
     */
    private AccessExecutor createExecutor(AccessCallBackHolder holder) {
        return operationFactory.createOperation(holder);
    }

    /**
     * The observers below all page by PAGE_SIZE. nocache is inverted into the observer's fifth
     * argument, which is true when the caller allows the cache.
     */
    @Override
    public MailItemObserver<MailMessage, Long> createMessageListUseCase(AccessCallBackHolder holder, Long folderId, boolean nocache) {
        return new MailItemObserver<>(createExecutor(holder), this, PAGE_SIZE, folderId, !nocache,
                getRepositoryFactory().messageRepository());
    }

    /**
     * Keyed by thread id and backed by the search repository.
     */
    @Override
    public MailItemObserver<MailMessage, String> createThreadMessageListUseCase(AccessCallBackHolder holder, String threadId, boolean nocache) {
        return new MailItemObserver<>(createExecutor(holder), this, PAGE_SIZE, threadId, !nocache,
                getRepositoryFactory().searchRepository());
    }

    /**
     * Thread representations of a folder, over the thread repository.
     */
    @Override
    public MailItemObserver<MailThreadRepresentation, Long> getThreadRepresentations(AccessCallBackHolder holder, Long folderId, boolean nocache) {
        return new MailItemObserver<>(createExecutor(holder), this, PAGE_SIZE, folderId, !nocache,
                getRepositoryFactory().threadRepository());
    }

    /**
     * A SearchObserver keyed by the search, over the mailbox search repository; it gets this
     * manager in two argument places.
     */
    @Override
    public MailItemObserver<MailMessage, MailboxSearch> searchMessages(AccessCallBackHolder holder, MailboxSearch search, boolean nocache, boolean deleted) {
        return new SearchObserver(createExecutor(holder), this, this, PAGE_SIZE, search, !nocache,
                getRepositoryFactory().mailboxSearchRepository());
    }

    /**
     * Always passes true for the cache flag and picks the conversation repository by useThreads.
     */
    @Override
    public LoaderObserver<Long, List<VisitableEntity<?>>> createMailItemsUseCase(AccessCallBackHolder holder, Long folderId, boolean useThreads) {
        return new LoaderObserver<>(createExecutor(holder), this, PAGE_SIZE, folderId, true,
                getRepositoryFactory().conversationRepository(useThreads));
    }

    /**
     * Folder observer; allFolders is handed through unchanged.
     */
    @Override
    public FoldersObserver createFoldersUseCase(AccessCallBackHolder holder, boolean allFolders) {
        return new FoldersObserver(this, this, createExecutor(holder), allFolders);
    }

    /**
     * Observes the letter named by the header.
     */
    @Override
    public HeaderObserver createHeaderInfoUseCase(AccessCallBackHolder holder, HeaderInfo headerInfo) {
        return new HeaderObserver(this, this, createExecutor(holder), headerInfo);
    }

    /**
     * Observes one thread of the given login.
     */
    @Override
    public ThreadObserver createThreadRepresentationUseCase(AccessCallBackHolder holder, long threadId, String login) {
        return new ThreadObserver(this, this, createExecutor(holder), threadId, login);
    }

    /**
     * Observes the folder counters, using the holder's executor.
     */
    @Override
    public FolderCountersObserver createFolderCountersUseCase(AccessCallBackHolder holder) {
        return new FolderCountersObserver(this, this, createExecutor(holder));
    }

    /**
     * Observes the account list, using the holder's executor.
     */
    @Override
    public AccountsObserver observeAccounts(AccessCallBackHolder holder) {
        return new AccountsObserver(this, this, createExecutor(holder));
    }

    /**
     * The unread count of every folder of the current account but the given one; virtual folders
     * are not counted, they only repeat messages of the real ones.
     */
    @Override
    public int countUnreadInOtherFolders(AccessCallBackHolder holder, long folderId) throws AccessibilityException {
        int count = 0;
        // loadFolders may start a folder sync; the count uses the cached list as it is now.
        for (MailBoxFolder folder : loadFolders(holder)) {
            // Example: folders 0 (3 unread), 1 (2 unread), -2 (5 unread); with folderId 0 the sum
            // is 2. Folders with a null id are skipped first, so the unboxing in the comparison
            // never sees null.
            if (folder.getId() != null && folder.getId() != folderId && !MailBoxFolder.isVirtual(folder.getId())) {
                count += folder.getUnreadMessagesCount();
            }
        }
        return count;
    }

    /**
     * The cached message of the account with this id, or null when it is not held in memory.
     */
    @Override
    @Nullable
    public MailMessage getMessage(String login, String messageId) {
        return getCaches().getMessageCache().getMessageById(login, messageId);
    }

    /**
     * Read from the protection settings for the whole app, not per account.
     */
    @Override
    public boolean isPinEnabled() {
        return ProtectionSettingsActivity.isPinEnabled(getApp());
    }

    @Override
    public boolean isLoggedIn() {
        // A current profile, not the readiness that isAuthorized() tells.
        return getCurrentLogin() != null;
    }

    /**
     * The runnable runs on the main thread once the data manager is ready, at once when it is.
     */
    @Override
    public void runWhenReady(final Runnable runnable) {
        observeInit(new CommandCallback<Object>() {
            @Override
            public void onComplete() {
                runnable.run();
            }
        });
    }

    @Override
    public <P> boolean checkAccess(FeatureRule<P> accessRule, P... arguments) {
        // Checks the rule against the current mailbox context.
        return getMailboxContext().check(accessRule, arguments);
    }

    /**
     * Whether the account of this login passes the rule; false for an unknown login.
     */
    @Override
    public <P> boolean checkFeature(String login, FeatureRule<P> accessRule, P... arguments) {
        MailboxProfile profile = getProfile(login);
        return profile != null && new BaseMailboxContext(profile).check(accessRule, arguments);
    }

    @Override
    public void addBindCallback(MailContentApi.BindCallback callback) {
        // Set semantics: adding the same callback twice keeps one entry.
        bindCallbacks.add(callback);
    }

    @Override
    public void removeBindCallback(MailContentApi.BindCallback callback) {
        bindCallbacks.remove(callback);
    }

    /**
     * Drops every listener registered on the data manager: context, profile and reset listeners
     * and the resource observers. Used when the last account is gone and the app is about to start
     * again.
     */
    @Override
    public void unregisterAll() {
        bindCallbacks.clear();
        contentListeners.clear();
        refreshListeners.clear();
        unregisterAllObservers();
    }

    /**
     * Loads the first page of a folder of the current account from the server again.
     */
    @Override
    public void refreshFolder(long folderId) {
        MailboxContext mailboxContext = getMailboxContext();
        if (mailboxContext.getProfile() == null) {
            return;
        }
        // Offset 0 and PAGE_SIZE: the first 60 items of the folder.
        LoadMailsParams<Long> loadParams = new LoadMailsParams<>(mailboxContext, folderId, 0, PAGE_SIZE);
        submit(SyncCommandBuilder.getInstance(getApp()).createLoadCommand(loadParams));
    }

    /**
     * The unread count of the account's inbox as cached, 0 when the inbox is not known.
     */
    @Override
    public int getUnreadCounter(String login) {
        // A holder with no UI. getFolderForProfile may start a folder sync when inbox 0 is not
        // cached, and returns null then, so the count is 0 until the sync has filled the cache.
        MailBoxFolder inbox = getFolderForProfile(new AccessCallBackHolder(null, null), 0L, getProfile(login));
        return inbox != null ? inbox.getUnreadMessagesCount() : 0;
    }

    /**
     * The owner's name stored for the account, or the login when none is stored. Reads the
     * database on the calling thread.
     */
    @Override
    public String getFullName(String login) {
        GetUserProfileDataCommand command = new GetUserProfileDataCommand(getApp());
        try {
            AsyncDbHandler.CommonResponse<UserProfileData, String> response =
                    (AsyncDbHandler.CommonResponse) command.execute(RequestArbiter.getInstance(getApp())).get();
            if (response != null && !response.hasException() && response.getList() != null) {
                for (UserProfileData data : response.getList()) {
                    // The first row whose email equals the login wins; login must not be null.
                    if (login.equals(data.getEmail())) {
                        // Example: name "Ann" with surname null gives "Ann " trimmed to "Ann".
                        // When both are null the trimmed string is empty, so the login is returned
                        // instead.
                        String name = ((data.getName() != null ? data.getName() : "") + " "
                                + (data.getSurname() != null ? data.getSurname() : "")).trim();
                        return name.isEmpty() ? login : name;
                    }
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            // Errors are logged and fall through to returning the login.
            log.e(e.getMessage(), e);
        }
        return login;
    }

    /**
     * Iterates over a copy, so a callback may add or remove bind callbacks during the loop. Called
     * from applyProfile and setFolderId.
     */
    private void notifyContextChanged() {
        MailboxContext context = getMailboxContext();
        for (MailContentApi.BindCallback callback : new ArrayList<>(bindCallbacks)) {
            callback.onContextChanged(context);
        }
    }

    @Override
    public void loadAdSections(List<AppwallSection> sections, final CallbackHandler<SectionsCallback> handler) {
        // The result is cast to List<AdSection> unchecked and handed on, null included.
        execute(new LoadAppwallAdsCommand(getApp(), sections), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                final List<AdSection> loaded = (List<AdSection>) cmd.getResult();
                handler.handle(new ValueConsumer<SectionsCallback>() {
                    @Override
                    public void call(SectionsCallback callback) {
                        callback.onSectionsLoaded(loaded);
                    }
                });
            }
        });
    }

    /**
     * Returns the cached folders at once. When the throttle asks for it, a folder sync starts for
     * the current profile; its result lands in the cache for later calls, not in this return
     * value. Throws when the data manager check fails. The local list shadows the field holding
     * the virtual folders.
     */
    private List<MailBoxFolder> loadFolders(final AccessCallBackHolder callBackHolder) throws AccessibilityException {
        getAccessChecker().checkDataManager();

        List<MailBoxFolder> folders = getCaches().getFolderCache().getAll();
        if (throttle.shouldStop(folders)) {
            MailboxContext mailboxContext = getMailboxContext();
            refreshFolders(callBackHolder, mailboxContext, mailboxContext.getProfile());
        }
        return folders;
    }

    /**
     * Runs FoldersSyncCommand; ProfileLoadCallback passes auth outcomes to the holder and then
     * calls onFoldersLoaded.
     */
    protected void refreshFolders(final AccessCallBackHolder callback, MailboxContext mailBoxContext, final MailboxProfile profile) {
        execute(new FoldersSyncCommand(getApp(), mailBoxContext),
                new ProfileLoadCallback(callback, profile, this));
    }

    /**
     * Order matters: the base class applies the profile, then bind callbacks see the new context,
     * then the profile's folders are synced with a holder that has no UI.
     */
    @Override
    protected void applyProfile(MailboxProfile profile) {
        super.applyProfile(profile);
        notifyContextChanged();
        refreshFolders(new AccessCallBackHolder(null, null), getMailboxContext(), profile);
    }

    @Override
    public MailBoxFolder getFolder(final AccessCallBackHolder callback, final long folderId) {
        // The lookup uses the current profile.
        return getFolderForProfile(callback, folderId, getMailboxContext().getProfile());
    }

    /**
     * Lookup order: virtual folders first, then the cache. With no profile the cache's own lookup
     * is used and no sync starts. With a profile, a miss starts a folder sync in the current
     * mailbox context and returns null for now.
     */
    @Override
    public MailBoxFolder getFolderForProfile(final AccessCallBackHolder callback, final long folderId, MailboxProfile profile) {
        if (folders.containsKey(folderId)) {
            return folders.get(folderId);
        }
        MailBoxFolderCache cache = getCaches().getFolderCache();
        if (profile == null) {
            return cache.findOwn(folderId);
        }
        MailBoxFolder folder = cache.findByOwner(Long.valueOf(folderId), profile.getLogin());
        if (folder == null) {
            refreshFolders(callback, getMailboxContext(), profile);
        }
        return folder;
    }

    @Override
    public List<Filter> getFilters(String login) {
        // Points the filter cache at the login before reading from it.
        FilterCache cache = getCaches().getFilterCache();
        cache.setAccountName(login);
        return cache.getAll();
    }

    /**
     * Syncs the account's filters from the server. The override calls super first, which runs the
     * listener unless the command was cancelled, then notifies the login's filter URI, again only
     * when not cancelled. The handler hears onCompleted for every uncancelled result, success or
     * not.
     */
    @Override
    public void loadFilters(AccessCallBackHolder callback, final String login, final CallbackHandler<MailContentApi.CompletedCallback> handler) throws AccessibilityException {
        final MailboxContext mailboxContext = getCheckedContext(login);
        CommandCompleteListener commandCallback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                handler.handle(new ValueConsumer<MailContentApi.CompletedCallback>() {
                    @Override
                    public void call(MailContentApi.CompletedCallback callback) {
                        callback.onCompleted();
                    }
                });
            }
        };
        FiltersSyncCommand filterLoadCommand = new FiltersSyncCommand(getApp(), mailboxContext);
        execute(filterLoadCommand, new UnconditionalCommandCallback(callback, mailboxContext.getProfile(), this, commandCallback) {
            @Override
            public void onCommandComplete(Command cmd) {
                super.onCommandComplete(cmd);
                if (!cmd.isCancelled()) {
                    DefaultDataManagerImpl.this.notifyResourceChanged(Filter.getContentUri(mailboxContext.getProfile().getLogin()));
                }
            }
        });
    }

    /**
     * Runs DeleteFilter followed by a filter sync inside one ClassCommandFilter keyed on
     * DeleteFilter; the listener checks the combined result with statusOK. On failure the message
     * comes from ErrorParser.
     */
    @Override
    public void deleteFilters(AccessCallBackHolder callback, final CallbackHandler<MailContentApi.NameCallback> handler, String login, String... ids) throws AccessibilityException {
        final MailboxContext mailboxContext = getCheckedContext(login);
        CommandCompleteListener onFilterRemoveCommandCallback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (ApiStatus.statusOK(cmd.getResult())) {
                    handler.handle(new ValueConsumer<MailContentApi.NameCallback>() {
                        @Override
                        public void call(MailContentApi.NameCallback callback) {
                            callback.onSuccess();
                        }
                    });
                } else {
                    final String errorMsg = new ErrorParser().getMessage(cmd);
                    handler.handle(new ValueConsumer<MailContentApi.NameCallback>() {
                        @Override
                        public void call(MailContentApi.NameCallback callback) {
                            callback.onError(errorMsg);
                        }
                    });
                }
            }
        };

        ClassCommandFilter serverListCommand = new ClassCommandFilter(
                getApp(),
                DeleteFilter.class,
                MailboxUtils.getLogin(mailboxContext),
                MailboxUtils.toServerApi(mailboxContext));
        serverListCommand.addCommand(new DeleteFilter(getApp(), new DeleteFilter.Params(mailboxContext, ids)));
        serverListCommand.addCommand(new FiltersSyncCommand(getApp(), mailboxContext));
        execute(serverListCommand, new UnconditionalCommandCallback(callback, mailboxContext.getProfile(), this, onFilterRemoveCommandCallback));
    }

    /**
     * Two paths chosen by configuration. With folder clearing by move off, the folder is checked
     * and its items are removed by RemoveFolderMailItems. With it on, the folder goes through a
     * move sync action with target -1 and no access check. OK gives onCompleted, anything else
     * onNetworkError.
     */
    @Override
    public void cleanFolder(AccessCallBackHolder accessCallBackHolder, long folderId, final CallbackHandler<MailContentApi.ActionCallback> updateCallback) throws AccessibilityException {
        CommandCompleteListener onFolderRetrieveCallback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (cmd.getResult() instanceof CommandStatus.OK) {
                    updateCallback.handle(new ValueConsumer<MailContentApi.ActionCallback>() {
                        @Override
                        public void call(MailContentApi.ActionCallback callback) {
                            callback.onCompleted();
                        }
                    });
                } else {
                    updateCallback.handle(new ValueConsumer<MailContentApi.ActionCallback>() {
                        @Override
                        public void call(MailContentApi.ActionCallback callback) {
                            callback.onNetworkError();
                        }
                    });
                }
            }
        };
        if (!ConfigurationProvider.getProvider(getApp()).getConfiguration().isFolderClearByMove()) {
            getAccessChecker().checkDataManager().checkFolders(getFolder(accessCallBackHolder, folderId));
            // Casts the current context to BaseMailboxContext and points it at the folder before
            // the remove command is built.
            BaseMailboxContext mailboxContext = (BaseMailboxContext) getMailboxContext();
            mailboxContext.setMailboxId(folderId);
            execute(new RemoveFolderMailItems(getApp(), mailboxContext, folderId),
                    new UnconditionalCommandCallback(accessCallBackHolder, mailboxContext.getProfile(), this, onFolderRetrieveCallback));
        } else {
            MailBoxFolder toFolder = getFolder(accessCallBackHolder, folderId);
            // The move path passes the plain listener, so it also runs for cancelled commands.
            execute(SyncActionType.CHANGE_MAIL_FOLDER_MOVE.getAddActionsFactory()
                    .createAction(getApp(), getMailboxContext(), FolderMoveParams.ofFolders(Collections.singletonList(toFolder), -1L)),
                    onFolderRetrieveCallback);
        }
    }

    /**
     * Works on the folder's own account, not the current one: a context is built from its profile
     * and checked for data manager, PIN, auth and folder access. The rename is followed by a load
     * of folder 0 in one ClassCommandFilter keyed on UpdateFolder. ERROR_FOLDER_NOT_EXIST becomes
     * onFolderNotExist, other failures onError, both with ErrorParser's message.
     */
    @Override
    public void renameFolder(final AccessCallBackHolder callBackHolder, final MailBoxFolder folder, final CallbackHandler<MailContentApi.FolderCallback> callback) throws AccessibilityException {
        MailboxProfile profile = getProfile(folder.getAccountName());
        MailboxContext mailboxContext = new BaseMailboxContext(profile);
        new AccessChecker(getApp(), mailboxContext, this).checkDataManager().checkPin().checkAuth().checkFolders(folder);
        final CommandCompleteListener commandCallback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (ApiStatus.statusOK(cmd.getResult())) {
                    callback.handle(new ValueConsumer<MailContentApi.FolderCallback>() {
                        @Override
                        public void call(MailContentApi.FolderCallback callback) {
                            callback.onSuccess();
                        }
                    });
                } else {
                    final String errorMsg = new ErrorParser().getMessage(cmd);
                    if (cmd.getResult() instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST) {
                        callback.handle(new ValueConsumer<MailContentApi.FolderCallback>() {
                            @Override
                            public void call(MailContentApi.FolderCallback callback) {
                                callback.onFolderNotExist(errorMsg);
                            }
                        });
                    } else {
                        callback.handle(new ValueConsumer<MailContentApi.FolderCallback>() {
                            @Override
                            public void call(MailContentApi.FolderCallback callback) {
                                callback.onError(errorMsg);
                            }
                        });
                    }
                }
            }
        };
        ClassCommandFilter updateAndLoadCommand = new ClassCommandFilter(
                getApp(),
                UpdateFolder.class,
                MailboxUtils.getLogin(mailboxContext),
                MailboxUtils.toServerApi(mailboxContext));
        updateAndLoadCommand.addCommand(new UpdateFolder(getApp(), new UpdateFolder.Params(
                folder.getId(),
                folder.getName(),
                MailboxUtils.getLogin(mailboxContext),
                MailboxUtils.toServerApi(mailboxContext)
        )));
        // Load params for folder 0 with offset 0 and count 0.
        LoadMailsParams loadParams = new LoadMailsParams<>(mailboxContext, Long.valueOf(0L), 0, 0);
        updateAndLoadCommand.addCommand(SyncCommandBuilder.getInstance(getApp()).createLoadCommand(loadParams));
        execute(updateAndLoadCommand, new UnconditionalCommandCallback(callBackHolder, mailboxContext.getProfile(), this, commandCallback));
    }

    /**
     * Same shape as renameFolder but with DeleteFolder. Only the data manager and folder checks
     * run, not PIN or auth, and the context's mailbox id is set to the folder's id first.
     */
    @Override
    public void deleteFolder(final AccessCallBackHolder callBackHolder, final MailBoxFolder folder, final CallbackHandler<MailContentApi.FolderCallback> callback) throws AccessibilityException {
        MailboxProfile profile = getProfile(folder.getAccountName());
        // The folder's id is unboxed on the next line, so the folder must carry one.
        MailboxContext mailboxContext = new BaseMailboxContext(profile);
        ((BaseMailboxContext) mailboxContext).setMailboxId(folder.getId().longValue());
        new AccessChecker(getApp(), mailboxContext, this).checkDataManager().checkFolders(folder);
        final CommandCompleteListener commandCallback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (ApiStatus.statusOK(cmd.getResult())) {
                    callback.handle(new ValueConsumer<MailContentApi.FolderCallback>() {
                        @Override
                        public void call(MailContentApi.FolderCallback callback) {
                            callback.onSuccess();
                        }
                    });
                } else {
                    final String errorMsg = new ErrorParser().getMessage(cmd);
                    if (cmd.getResult() instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST) {
                        callback.handle(new ValueConsumer<MailContentApi.FolderCallback>() {
                            @Override
                            public void call(MailContentApi.FolderCallback callback) {
                                callback.onFolderNotExist(errorMsg);
                            }
                        });
                    } else {
                        callback.handle(new ValueConsumer<MailContentApi.FolderCallback>() {
                            @Override
                            public void call(MailContentApi.FolderCallback callback) {
                                callback.onError(errorMsg);
                            }
                        });
                    }
                }
            }
        };
        ClassCommandFilter removeAndLoadCommand = new ClassCommandFilter(
                getApp(),
                DeleteFolder.class,
                MailboxUtils.getLogin(mailboxContext),
                MailboxUtils.toServerApi(mailboxContext));
        removeAndLoadCommand.addCommand(new DeleteFolder(getApp(), new DeleteFolder.Params(
                folder.getId(),
                MailboxUtils.getLogin(mailboxContext),
                MailboxUtils.toServerApi(mailboxContext)
        )));
        LoadMailsParams loadParams = new LoadMailsParams<>(mailboxContext, Long.valueOf(0L), 0, 0);
        removeAndLoadCommand.addCommand(SyncCommandBuilder.getInstance(getApp()).createLoadCommand(loadParams));

        execute(removeAndLoadCommand, new UnconditionalCommandCallback(callBackHolder, mailboxContext.getProfile(), this, commandCallback));
    }

    /**
     * Returns the cached thread or null. On a miss it starts LoadThread for the current login and
     * returns null at once. When the load finds a thread and the base handler has not taken the
     * result, onThreadLoaded gets its id, and callers learn of the load through that notification.
     * profile.getLogin() is called, so a current profile is needed.
     */
    @Override
    public MailThread getThread(AccessCallBackHolder holder, String threadId) {
        MailThread thread = getCaches().getThreadCache().getThread(threadId);
        if (thread == null) {
            MailboxProfile profile = getMailboxContext().getProfile();
            final String login = profile.getLogin();
            LoadThread loadCommand = new LoadThread(getApp(),
                    new TaggedValue<>(threadId, login));
            execute(loadCommand, new AuthorizedCommandCompletedHandler(holder, profile, this) {
                @Override
                public void onCommandComplete(Command cmd) {
                    super.onCommandComplete(cmd);
                    // isHandled is true when the base handler already dealt with the result; then
                    // the response is not read.
                    if (!isHandled()) {
                        AsyncDbHandler.CommonResponse<MailThread, Integer> response =
                                (AsyncDbHandler.CommonResponse) ((LoadThread) cmd).getResult();
                        if (response != null && response.getItem() != null) {
                            DefaultDataManagerImpl.this.onThreadLoaded(response.getItem().getId());
                        }
                    }
                }
            });
        }
        return thread;
    }

    /**
     * Finds which senders of the given messages are in the address book, reporting progress. The
     * handler gets that set for any result, cancelled ones included, since a plain listener is
     * used.
     */
    @Override
    public void checkMailsSenderInAddressBook(final AccessCallBackHolder callback,
                  final CallbackHandler<MailContentApi.AddressCallback> handler,
                  final ProgressListener<GetEmailsInAddressbookCmd.ProgressData> progressListener,
                  String... emailPatterns) throws AccessibilityException {
        MailboxContext context = getMailboxContext();
        execute(GetEmailsInAddressbookCmd.createByMailIds(getApp(), context, progressListener, emailPatterns),
                createEmailsCallback(handler));
    }

    /**
     * Same as the message variant, but the ids name threads.
     */
    @Override
    public void checkThreadsSenderInAddressBook(final AccessCallBackHolder callback,
                  final CallbackHandler<MailContentApi.AddressCallback> handler,
                  final ProgressListener<GetEmailsInAddressbookCmd.ProgressData> progressListener,
                  String... emailPatterns) throws AccessibilityException {
        MailboxContext context = getMailboxContext();
        execute(GetEmailsInAddressbookCmd.createByThreadsIds(getApp(), context, progressListener, emailPatterns),
                createEmailsCallback(handler));
    }

    /**
     * The set is read from the command itself, not from its result.
     */
    private CommandCompleteListener createEmailsCallback(final CallbackHandler<MailContentApi.AddressCallback> handler) {
        return new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                final Set emails = ((GetEmailsInAddressbookCmd) cmd).getInAddressbookEmails();
                handler.handle(new ValueConsumer<MailContentApi.AddressCallback>() {
                    @Override
                    public void call(MailContentApi.AddressCallback callback) {
                        callback.onEmailsChecked(emails);
                    }
                });
            }
        };
    }

    /**
     * Makes sure the account's new-message notification channel exists, then runs the user data
     * and meta thread sync on the arbiter. On an OK result, observed on the main thread, the
     * profile is stored and the verified phone requested. The future is returned so the caller can
     * wait on or observe it too.
     */
    @Override
    public CommandResultFuture<CommandStatus<?>> refreshUserData() {
        final MailboxContext context = getMailboxContext();
        String login = context.getProfile().getLogin();
        NotificationChannelsCompat.from(getApp()).initNewMessageUserChannel(login);
        CommandResultFuture cmd = new UserDataMetaThreadSyncCommand(getApp(), context).execute(RequestArbiter.getInstance(getApp()));
        cmd.observe(Dispatchers.mainThreadExecutor(), new FailOnErrorObserver() {
            @Override
            public void onDone(Object result) {
                if (result instanceof CommandStatus.OK) {
                    GetUserDataCommand.UserData data = (GetUserDataCommand.UserData) ((CommandStatus.OK) result).getData();
                    DefaultDataManagerImpl.this.saveUserProfile(data);
                    DefaultDataManagerImpl.this.requestVerifiedPhone(context);
                }
            }
        });
        return cmd;
    }

    /**
     * Submitted without a listener; its result is not read here.
     */
    private void requestVerifiedPhone(@NonNull MailboxContext context) {
        submit(new GetUserVerifiedPhoneRequest(getApp(), new ServerCommandEmailParams(
                MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context))));
    }

    /**
     * The fourth and sixth fields get Long.MIN_VALUE and false, not values from the server data.
     */
    private void saveUserProfile(GetUserDataCommand.UserData result) {
        UserProfileData data = new UserProfileData(result.getEmail(), result.getFirstName(),
                result.getLastName(), Long.MIN_VALUE, result.getPhone(),
                false);
        submit(DatabaseCommandBatch.create(new InsertUserProfileDataCommand(getApp(), data)));
    }

    /**
     * Stores the server's meta thread flag for the login locally.
     */
    private void syncMetaThreadOption(String login, boolean enabled) {
        submit(new SyncLocalMetaThreadOptionCommand(getApp(), new SyncLocalMetaThreadOptionCommand.Params(login, enabled)));
    }

    /**
     * Fetches user data for the given context. NO_AUTH or BAD_SESSION marks the account
     * unauthorized: its password is cleared and a user-data flag set. OK stores the profile, syncs
     * the meta thread option and asks for the verified phone. When a handler is given it hears
     * onCompleted in every case, errors included.
     */
    @Override
    public void loadUserData(final MailboxContext mailboxContext, final CallbackHandler<MailContentApi.CompletedCallback> handler) {
        AuthorizedCommandImpl cmd = AuthorizedCommandImpl.createWith(getApp(),
                MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        cmd.addCommand(new GetUserDataCommand(getApp(), new GetUserDataCommand.Params(mailboxContext)));
        execute(cmd, new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (cmd.getResult() instanceof NetworkCommandStatus.NO_AUTH
                        || cmd.getResult() instanceof NetworkCommandStatus.BAD_SESSION) {
                    markUnauthorized(new Account(mailboxContext.getProfile().getLogin(), "com.my.mail"),
                            DefaultDataManagerImpl.this.getApp());
                } else if (cmd.getResult() instanceof CommandStatus.OK) {
                    GetUserDataCommand.UserData data = (GetUserDataCommand.UserData) ((CommandStatus.OK) cmd.getResult()).getData();
                    DefaultDataManagerImpl.this.saveUserProfile(data);
                    DefaultDataManagerImpl.this.syncMetaThreadOption(mailboxContext.getProfile().getLogin(), data.isMetaThreadsEnabled());
                    DefaultDataManagerImpl.this.requestVerifiedPhone(mailboxContext);
                }
                if (handler != null) {
                    handler.handle(new ValueConsumer<MailContentApi.CompletedCallback>() {
                        @Override
                        public void call(MailContentApi.CompletedCallback callback) {
                            callback.onCompleted();
                        }
                    });
                }
            }

            // Clearing the password and setting key_unauthorized is the same pair
            // terminateSessions writes after it clears the tokens.
            private void markUnauthorized(Account account, Context context) {
                AccountManagerWrapper wrapper = Authenticator.getAccountManager(context.getApplicationContext());
                wrapper.setPassword(account, null);
                wrapper.setUserData(account, "key_unauthorized", "value_unauthorized");
            }
        });
    }

    /**
     * Gets cloud info from the server and turns it into UserMailCloudInfo through
     * CloudInfoFactory. Any result failing statusOK gives onError; cancelled ones too, since a
     * plain listener is used.
     */
    @Override
    public void loadCloudInfo(MailboxContext mailboxContext, final CallbackHandler<MailContentApi.CloudInfoCallback> handler) {
        final AuthorizedCommandImpl asyncCommand = AuthorizedCommandImpl.createWith(getApp(),
                MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        asyncCommand.addCommand(new GetCloudInfoCommand(getApp(),
                new ServerCommandEmailParams(MailboxUtils.getLogin(mailboxContext),
                        MailboxUtils.toServerApi(mailboxContext))));
        execute(asyncCommand, new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (ApiStatus.statusOK(cmd.getResult())) {
                    GetCloudInfoCommand.CloudInfoData data =
                            (GetCloudInfoCommand.CloudInfoData) ((CommandStatus.OK) asyncCommand.getResult()).getData();
                    final UserMailCloudInfo info = new CloudInfoFactory().fromServerInfo(data);
                    handler.handle(new ValueConsumer<MailContentApi.CloudInfoCallback>() {
                        @Override
                        public void call(MailContentApi.CloudInfoCallback callback) {
                            callback.onCloudInfoLoaded(info);
                        }
                    });
                } else {
                    handler.handle(new ValueConsumer<MailContentApi.CloudInfoCallback>() {
                        @Override
                        public void call(MailContentApi.CloudInfoCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }

    @Override
    public UserMailCloudInfo getCloudInfo(MailboxContext mailboxContext) {
        // Answered by the checker without a request.
        return cloudInfoChecker.getCloudInfo(mailboxContext);
    }

    @Override
    public boolean shouldRefreshCloudInfo(MailboxContext mailboxContext) {
        // Also answered by the checker, for the given context.
        return cloudInfoChecker.isCloudInfoStale(mailboxContext);
    }

    /**
     * Sends the new name and then runs a load command from the login's image loader, in one
     * ClassCommandFilter keyed on UserEditCommand. statusOK gives onSuccess, otherwise onError
     * with the result's text. The override notifies the profile URI after super, whether the edit
     * succeeded, failed or was cancelled.
     */
    @Override
    public void editProfile(final String login, AccessCallBackHolder callBackHolder, String first, String second, final CallbackHandler<MailContentApi.ProfileEditCallback> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getCheckedContext(login);
        Application context = getApp();
        ClassCommandFilter asyncCommand = new ClassCommandFilter(
                context,
                UserEditCommand.class,
                MailboxUtils.getLogin(mailboxContext),
                MailboxUtils.toServerApi(mailboxContext));
        asyncCommand.addCommand(new UserEditCommandFactory(context, mailboxContext).createNameCommand(first, second));
        asyncCommand.addCommand(Locator.from(context).locate(ImageLoaderRepository.class).getLoader(login).createLoadCommand(context));
        CommandCompleteListener onComplete = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                Object result = cmd.getResult();
                if (ApiStatus.statusOK(result)) {
                    handler.handle(new ValueConsumer<MailContentApi.ProfileEditCallback>() {
                        @Override
                        public void call(MailContentApi.ProfileEditCallback callback) {
                            callback.onSuccess();
                        }
                    });
                } else {
                    final String error = result.toString();
                    handler.handle(new ValueConsumer<MailContentApi.ProfileEditCallback>() {
                        @Override
                        public void call(MailContentApi.ProfileEditCallback callback) {
                            callback.onError(error);
                        }
                    });
                }
            }
        };
        execute(asyncCommand, new ListenerCommandCallback(callBackHolder, mailboxContext.getProfile(), this, onComplete) {
            @Override
            public void onCommandComplete(Command cmd) {
                super.onCommandComplete(cmd);
                DefaultDataManagerImpl.this.notifyResourceChanged(MailboxProfile.getContentUri(login));
            }
        });
    }

    /**
     * PinCheckCmd checks the code with the shared pin callback; its CheckPinStatus goes to the
     * handler whatever it is.
     */
    @Override
    public void checkPin(PinCode pinCode, final CallbackHandler<MailContentApi.PinCallback> handler) {
        execute(new PinCheckCmd(getPinCallback(), pinCode), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                final CheckPinStatus result = (CheckPinStatus) ((PinCheckCmd) cmd).getResult();
                handler.handle(new ValueConsumer<MailContentApi.PinCallback>() {
                    @Override
                    public void call(MailContentApi.PinCallback callback) {
                        callback.onPinChecked(result);
                    }
                });
            }
        });
    }

    /**
     * Runs DeleteCredentialsCmd with the pin callback and the code; the handler always gets
     * onCompleted, with no status.
     */
    @Override
    public void savePin(PinCode code, final CallbackHandler<MailContentApi.CompletedCallback> handler) {
        execute(new DeleteCredentialsCmd((MailApplication) getApp(), getPinCallback(), code), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                handler.handle(new ValueConsumer<MailContentApi.CompletedCallback>() {
                    @Override
                    public void call(MailContentApi.CompletedCallback callback) {
                        callback.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Uploads the image at path for the account with progress reports and returns a handle to
     * cancel it. Results: onAvatarDone when ok; otherwise the command's error object, if set, goes
     * to onAvatarFailed. Without one, ERROR_RETRY_LIMIT_EXCEEDED gives onAvatarTimedOut and
     * anything else onAvatarSendError, both with ErrorParser's message. Cancelled uploads reach
     * none of them.
     */
    @Override
    public Cancellable changeAvatar(String login, AccessCallBackHolder callBackHolder, String path, ProgressListener<ChangeAvatarCommand.Progress> progressListener, final CallbackHandler<MailContentApi.AvatarCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        AvatarChangeCommand changeCommand = new AvatarChangeCommand(getApp(), context, path, progressListener);
        CommandCompleteListener onCommandComplete = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                final AvatarChangeCommand command = (AvatarChangeCommand) cmd;
                if (command.isResultOk()) {
                    handler.handle(new ValueConsumer<MailContentApi.AvatarCallback>() {
                        @Override
                        public void call(MailContentApi.AvatarCallback callback) {
                            callback.onAvatarDone();
                        }
                    });
                } else {
                    final ChangeAvatarError error = command.getError();
                    if (error != null) {
                        handler.handle(new ValueConsumer<MailContentApi.AvatarCallback>() {
                            @Override
                            public void call(MailContentApi.AvatarCallback callback) {
                                callback.onAvatarFailed(error);
                            }
                        });
                    } else {
                        final String errorMsg = new ErrorParser().getMessage(cmd);
                        if (cmd.getResult() instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
                            handler.handle(new ValueConsumer<MailContentApi.AvatarCallback>() {
                                @Override
                                public void call(MailContentApi.AvatarCallback callback) {
                                    callback.onAvatarTimedOut(errorMsg);
                                }
                            });
                        } else {
                            handler.handle(new ValueConsumer<MailContentApi.AvatarCallback>() {
                                @Override
                                public void call(MailContentApi.AvatarCallback callback) {
                                    callback.onAvatarSendError(errorMsg);
                                }
                            });
                        }
                    }
                }
            }
        };
        return execute(changeCommand, new UnconditionalCommandCallback(callBackHolder, context.getProfile(), this, onCommandComplete));
    }

    /**
     * Lower-level variant: ChangeAvatarCommand and then DeleteFileCommand on the same path, in one
     * ClassCommandFilter keyed on ChangeAvatarCommand. The caller's listener sees the raw result
     * and no access check runs.
     */
    @Override
    public Cancellable changeAvatar(MailboxContext mailboxContext, String path, final ProgressListener<ChangeAvatarCommand.Progress> progressListener, CommandCompleteListener commandCallback) {
        ClassCommandFilter asyncCommand = new ClassCommandFilter(
                getApp(),
                ChangeAvatarCommand.class,
                MailboxUtils.getLogin(mailboxContext),
                MailboxUtils.toServerApi(mailboxContext));
        asyncCommand.addCommand(new ChangeAvatarCommand(getApp(), new ChangeAvatarCommand.Params(mailboxContext, path), progressListener));
        asyncCommand.addCommand(new DeleteFileCommand(path));
        return execute(asyncCommand, commandCallback);
    }

    /**
     * Logs the given profile out without an extra command in the async part and without telling
     * profile listeners first, unlike logoutCurrent.
     */
    @Override
    public void logout(final MailboxProfile profile, final MailContentApi.LogoutCallback logoutCallback) {
        performLogout(new BaseMailboxContext(profile), null, logoutCallback);
    }

    /**
     * After the base class sets it, a non-null current profile records that a login has happened
     * and tells the profile listeners. A null current profile tells no one.
     */
    @Override
    public void setProfile(MailboxProfile profile) {
        super.setProfile(profile);
        if (getProfileState().getCurrentProfile() != null) {
            if (!wasLogin()) {
                setWasLogin();
            }
            notifyProfileChanged(getProfileState().getCurrentProfile());
        }
    }

    /**
     * The folder is part of the mailbox context, so a new one is told to the context's listeners
     * (the mail list loads it).
     */
    @Override
    public void setFolderId(long folderId) {
        super.setFolderId(folderId);
        notifyContextChanged();
    }

    /**
     * Does nothing when no profile is current. Listeners get onProfileUpdated before the logout
     * starts, and the profile's logout command goes into the async part.
     */
    @Override
    public void logoutCurrent(MailContentApi.LogoutCallback logoutCallback) {
        if (getProfileState().getCurrentProfile() != null) {
            notifyBeforeLogout(getProfileState().getCurrentProfile());
            performLogout(getMailboxContext(), createLogoutCommand(getProfileState().getCurrentProfile()), logoutCallback);
        }
    }

    /**
     * Built by the profile state's logout factory for the given profile.
     */
    private Command<?, ?> createLogoutCommand(MailboxProfile mailboxProfile) {
        return getProfileState().getLogoutFactory().createCommand(getApp(), mailboxProfile);
    }

    /**
     * Wraps the base refresh command so accounts marked as deleting are removed after it; see
     * MultiAccountLogoutCommand.
     */
    @Override
    protected Command<?, ?> createRefreshCommand() {
        return new MultiAccountLogoutCommand(super.createRefreshCommand());
    }

    @Override
    public void reload() {
        // Runs loginProfiles on every profile getProfiles returns.
        loginProfiles(getProfiles());
    }

    /**
     * Wipes every listed profile. With the arbiter stopped, runOnUi clears each profile's app-side
     * data and queues its database, logout and cache commands, then resets shortcuts and the
     * current profile to null. After the restart, runAsync executes the queue and then trims the
     * database, waiting at most one minute.
     */
    public void loginProfiles(final List<MailboxProfile> profiles) {
        log.d("Starting async part of login");
        beforeAccountsReset();
        runWithStoppedArbiter(new AsyncLoginTask() {
            // Filled on the main thread in runOnUi and run later in runAsync.
            // runWithStoppedArbiter calls the two in that order, so the queue is complete before
            // it runs.
            private final MailboxCommand commands = new MailboxCommand();

            @Override
            @UiThread
            public void runOnUi() {
                for (MailboxProfile profile : profiles) {
                    DefaultDataManagerImpl.this.clearProfileData(profile);
                    Application appContext = DefaultDataManagerImpl.this.getApp();
                    commands.addCommand(new ClearUserProfileDataCommand(appContext, profile.getLogin()));
                    commands.addCommand(new DeleteProfileCommand(appContext, profile));
                    commands.addCommand(DefaultDataManagerImpl.this.createLogoutCommand(profile));
                    commands.addCommand(new RemoveAccountDataFromCacheCommand(DefaultDataManagerImpl.this.getEntityCache(), profile.getLogin()));
                    ImageLoadingTasks tasks = Locator.from(appContext).locate(ImageLoaderRepository.class)
                            .removeLoader(profile.getLogin());
                    // Nothing is added when removeLoader gives null.
                    if (tasks != null) {
                        commands.addCommand(tasks.createLoadCommand(appContext));
                    }
                }
                // Runs once after the loop, not for each profile.
                DefaultDataManagerImpl.this.removeShortcuts();
                // With the current profile now null, setProfile notifies no profile listeners.
                DefaultDataManagerImpl.this.setProfile((MailboxProfile) null);
            }

            @Override
            public void runAsync(CommandContext context) {
                CommandResultFuture command = null;
                try {
                    // get() blocks the SYNC executor until the whole queue has run, so the trim
                    // below never overlaps it.
                    commands.execute(context)
                            .observe(Dispatchers.directExecutor(), new CommandCallback<Object>() {
                                @Override
                                public void onComplete() {
                                    log.d("Async part of login is complete");
                                }
                            })
                            .get();
                    // The trim gets one minute; on timeout it is cancelled with interruption.
                    // Other exceptions, including those from the first part, are logged and end
                    // the task.
                    command = DefaultDataManagerImpl.this.trimCache().execute(context);
                    command.get(1L, TimeUnit.MINUTES);
                } catch (TimeoutException e) {
                    log.e("Shrink after logout timeout", e);
                    if (command != null) {
                        command.cancel(true);
                    }
                } catch (Exception e) {
                    log.e("Shrink after logout exception", e);
                }
            }
        });
    }

    /**
     * Removes the system account with no callback or handler, so its result is not awaited.
     */
    private void removeAccount(MailboxProfile profile) {
        Account account = new Account(profile.getLogin(), "com.my.mail");
        Authenticator.getAccountManager(getApp()).removeAccount(account, (AccountManagerCallback) null, (Handler) null);
    }

    /**
     * Logs one profile out. A LOGOUT status is shown first; then, with the arbiter stopped,
     * runOnUi clears Smart Lock, context and profile data and switches to another profile. Once
     * the arbiter restarts, runAsync deletes the profile's stored data, also the logs and cache
     * files when no profile is left, runs the given command when there is one, and trims the
     * database. The callback hears onLogout only when no profile is left.
     */
    private void performLogout(final MailboxContext previousMailboxContext, final Command cloudInfoUpdateCmd,
                   final MailContentApi.LogoutCallback logoutCallback) {
        log.d("Logout begin");
        SendingStatus status = SendingStatus.builder()
                .setAccountLogin(previousMailboxContext.getProfile().getLogin()).setNotificationType(NotificationType.LOGOUT).build();
        Locator.from(getApp()).locate(StatusProgressHolder.class).setStatus(status);
        // Base-class hook run before either logout path stops the arbiter.
        beforeAccountsReset();
        runWithStoppedArbiter(new AsyncLoginTask() {
            @Override
            @UiThread
            public void runOnUi() {
                MailboxProfile profile = previousMailboxContext.getProfile();
                DefaultDataManagerImpl.this.disableSmartLock(previousMailboxContext);
                DefaultDataManagerImpl.this.clearContextData(previousMailboxContext);
                DefaultDataManagerImpl.this.clearProfileData(profile);
                log.d("Switching to next account");
                // Another profile is made current here, before the async part builds its queue, so
                // its check for a remaining profile sees the result.
                MailboxProfile next = DefaultDataManagerImpl.this.switchToNextProfile(profile);
                log.d("Switched to account " + next);
                if (next == null) {
                    DefaultDataManagerImpl.this.removeShortcuts();
                }
                // Example: with two accounts, logging out one makes next the other, so no onLogout
                // and shortcuts stay. Logging out the last makes next null: shortcuts and
                // listeners are cleared and onLogout fires.
                if (next == null && logoutCallback != null) {
                    log.d("Notifying UI full logout");
                    logoutCallback.onLogout(profile);
                } else {
                    log.d("Logout not notified. Listener: " + String.valueOf(logoutCallback)
                            + ", nextProfile: " + next);
                }
            }

            @Override
            public void runAsync(CommandContext context) {
                log.d("Starting async part of logout");
                final String login = previousMailboxContext.getProfile().getLogin();
                // An anonymous MailboxCommand whose instance initializer queues the steps; they
                // run in the order they are added.
                MailboxCommand asyncLogoutPart = new MailboxCommand() {
                    {
                        Application appContext = DefaultDataManagerImpl.this.getApp();
                        addCommand(new DeleteProfileCommand(appContext, previousMailboxContext.getProfile()));
                        addCommand(new ClearUserProfileDataCommand(appContext, login));
                        addCommand(new RemoveAccountDataFromCacheCommand(DefaultDataManagerImpl.this.getEntityCache(), login));
                        addCommand(new DeleteAllPendingSyncActionDbCmd(appContext, login));
                        ImageLoadingTasks tasks = Locator.from(appContext).locate(ImageLoaderRepository.class)
                                .removeLoader(login);
                        if (tasks != null) {
                            addCommand(tasks.createLoadCommand(appContext));
                        }
                        // Read when runAsync builds the queue, after runOnUi has switched
                        // profiles.
                        if (DefaultDataManagerImpl.this.getMailboxContext().getProfile() == null) {
                            // no profiles left: drop log and cached files
                            AppFileStore store = AppFileStore.from(DefaultDataManagerImpl.this.getApp());
                            File file = store.getLogDir();
                            addCommand(new CleanLogCommand(file));
                            addCommand(new DeleteFilesCmd(Collections.singletonList(store.getCacheDir())));
                        }
                        // null when called from logout(), so nothing is added then.
                        if (cloudInfoUpdateCmd != null) {
                            addCommand(cloudInfoUpdateCmd);
                        }
                    }
                };
                CommandResultFuture command = null;
                try {
                    asyncLogoutPart
                            .execute(context)
                            .observe(Dispatchers.mainThreadExecutor(), new CommandCallback<Object>() {
                                @Override
                                public void onComplete() {
                                    log.d("Async part of login is complete");
                                    // Runs on the main thread once the whole queue has finished.
                                    if (DefaultDataManagerImpl.this.getProfiles().size() != 0) {
                                        log.d("Request arbitor not stopped: still have accounts");
                                        log.d("Recalculation widget counters after logout");
                                        WidgetCounters.recalculate(DefaultDataManagerImpl.this.getApp(), DefaultDataManagerImpl.this.getProfiles());
                                        // The account went on with was made current while the arbiter was stopped,
                                        // which refused the loads of its folders and letters: it is applied again.
                                        DefaultDataManagerImpl.this.setProfile(DefaultDataManagerImpl.this.getProfileState().getCurrentProfile());
                                    }
                                }
                            })
                            .get();
                    // The same one-minute trim as in loginProfiles, cancelled on timeout.
                    command = DefaultDataManagerImpl.this.trimCache().execute(context);
                    command.get(1L, TimeUnit.MINUTES);
                } catch (TimeoutException e) {
                    log.e("Shrink after logout timeout", e);
                    if (command != null) {
                        command.cancel(true);
                    }
                } catch (Exception e) {
                    log.e("Shrink after logout exception", e);
                }
            }
        });
    }

    /**
     * Builds a RefreshAccountsCommand that transfers the tables DatabaseHelper lists through a
     * TransferImpl, using the content provider's database helper. Used after both logout paths and
     * by MultiAccountLogoutCommand.
     */
    private RefreshAccountsCommand trimCache() {
        DatabaseHelper databaseHelper = (DatabaseHelper) MailContentProvider.getDataBaseHelper(getApp(),
                "com.my.mailbox.content");
        TransferImpl transferObject = new TransferImpl(DatabaseHelper.getTablesToTransfer());
        return new RefreshAccountsCommand(getApp(), new TransferDatabaseCommand.Params(databaseHelper, transferObject));
    }

    /**
     * Stops the arbiter with a 10-second limit, then on the main thread runs runOnUi, restarts the
     * arbiter and runs the async part on its SYNC executor. The finally block makes the restart
     * and the async part happen even when runOnUi throws. A false result only logs a warning.
     */
    private void runWithStoppedArbiter(final AsyncLoginTask task) {
        final RequestArbiter arbiter = RequestArbiter.getInstance(getApp());
        // Stopped from the logout's own executor: the arbiter cannot wait for its own pool.
        new StopArbiterCommand(arbiter, 10L, TimeUnit.SECONDS).execute(new LogoutExecutorSelector())
                .observe(Dispatchers.mainThreadExecutor(), new FailOnErrorObserver() {
            @Override
            public void onDone(Object result) {
                // The result is cast to Boolean and unboxed in the check below.
                onArbiterStopped((Boolean) result);
            }

            public void onArbiterStopped(Boolean stopped) {
                try {
                    if (!stopped) {
                        log.w("One or more threads of RequestArbiter was frozen");
                    }
                    task.runOnUi();
                } finally {
                    arbiter.restart();
                    new SyncArbiterCommand(task).execute(arbiter);
                }
            }
        });
    }

    /**
     * Clears what the app holds for a profile outside the database: notifications, the address
     * book cache, caches, default signature, the system account, pending sends, contact shortcuts
     * and the notification channel. It marks the account as deleting before removing it;
     * MultiAccountLogoutCommand looks for that mark on accounts still present. Runs on the main
     * thread in both logout paths.
     */
    private void clearProfileData(final MailboxProfile profile) {
        log.d("Clearing notifications");
        NotificationHandler notificationHandler = NotificationHandler.from(getApp());
        notificationHandler.clearErrorNotification(profile.getLogin());
        notificationHandler.clearNotification(new ClearNotificationParams.Builder(profile.getLogin()).build());
        log.d("Cleaning up address book cache");
        AddressBookFragment.removeContactsOfAccount(profile.getLogin());
        log.d("Marking profile as deleting");
        markProfileDeleting(profile);
        log.d("Removing account from cache");
        removeFromCache(profile);
        log.d("Removing default subscript");
        BaseSettingsActivity.removeDefaultSignature(getApp(), profile.getLogin());
        removeAccount(profile);
        SendMailService.cancelSending(getApp(), profile.getLogin());
        log.d("Removing shortcuts with contacts");
        removeContactShortcuts();
        log.d("Removing notification channel for contact");
        NotificationChannelsCompat.from(getApp()).deleteNewMessageUserChannel(profile.getLogin());
    }

    /**
     * Run only when no profile is left: clears widget counters, unregisters push and every
     * listener, removes the stored current login and sets banners_download to true.
     */
    private void removeShortcuts() {
        log.d("Clearing widget counter");
        WidgetCounters.clear(getApp());
        log.d("Unregister push transport");
        ((MailApplication) getApp()).getPushTransport().unregister();
        log.d("Unregister observers");
        unregisterAll();
        log.d("Deleting saved profiles");
        // Removes the cur_account_login preference.
        getCurrentLoginOrNull();
        log.d("Clearing banners downloads flag");
        // Writes banners_download = true.
        notifyStateListeners();
    }

    private void markProfileDeleting(final MailboxProfile profile) {
        // Sets the deleting mark on the system account of the login.
        Authenticator.markDeleting(Authenticator.getAccountManager(getApp()), new Account(profile.getLogin(), "com.my.mail"));
    }

    /**
     * Picks the first other profile from getProfiles and makes it current when a current profile
     * exists and differs from it. Returns that profile, or null when none is left. Example:
     * profiles [a, b], a logged out: b is returned and set. With no current profile nothing is
     * set.
     */
    private MailboxProfile switchToNextProfile(MailboxProfile profile) {
        MailboxProfile nextProfile = getOtherProfile(profile);
        MailboxProfile currentProfile = getProfileState().getCurrentProfile();
        if (currentProfile != null && !currentProfile.equals(nextProfile)) {
            setProfile(nextProfile);
        }
        return nextProfile;
    }

    /**
     * Ends the account's server sessions. The profile's password is cleared in memory before the
     * request runs. On an OK result the account's tokens and password are cleared in the account
     * manager and it is marked unauthorized. The handler then gets onSuccess, onNetworkError for
     * ERROR_RETRY_LIMIT_EXCEEDED, or onError, each failure with the status text.
     */
    @Override
    public void terminateSessions(final String accountToLogout,
                  final CallbackHandler<MailContentApi.StringActionCallback> handler) {
        MailboxProfile profile = getProfile(accountToLogout);
        MailboxContext context = new BaseMailboxContext(profile);
        final Context appContext = getApp();
        final ClassCommandFilter serverListCommand = new ClassCommandFilter(
                appContext,
                TerminateSessionsCommand.class,
                MailboxUtils.getLogin(context),
                MailboxUtils.toServerApi(context));
        serverListCommand.addCommand(new TerminateSessionsCommand(
                appContext,
                new TerminateSessionsCommand.Params(
                        MailboxUtils.getLogin(context),
                        MailboxUtils.toServerApi(context)
                )));
        // Cleared before the command runs, whatever its outcome.
        context.getProfile().clearPassword();
        final CommandCompleteListener callback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                final CommandStatus result = (CommandStatus) cmd.getResult();
                if (ApiStatus.statusOK(result)) {
                    handler.handle(new ValueConsumer<MailContentApi.StringActionCallback>() {
                        @Override
                        public void call(MailContentApi.StringActionCallback callback) {
                            callback.onSuccess();
                        }
                    });
                } else if (result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
                    handler.handle(new ValueConsumer<MailContentApi.StringActionCallback>() {
                        @Override
                        public void call(MailContentApi.StringActionCallback callback) {
                            callback.onNetworkError(result.toString());
                        }
                    });
                } else {
                    handler.handle(new ValueConsumer<MailContentApi.StringActionCallback>() {
                        @Override
                        public void call(MailContentApi.StringActionCallback callback) {
                            callback.onError(result.toString());
                        }
                    });
                }
            }
        };
        execute(serverListCommand, new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                // Reads the filter's own result; tokens are cleared before the handler is told.
                if (ApiStatus.statusOK(serverListCommand.getResult())) {
                    clearTokens();
                }
                callback.onCommandComplete(cmd);
            }

            private void clearTokens() {
                AccountManagerWrapper manager = Authenticator.getAccountManager(appContext.getApplicationContext());
                Account account = new Account(accountToLogout, "com.my.mail");
                // Each listed token type is set to null for the account.
                String[] tokenNames = {"ru.pelraro", "security_tokens_extra", "ru.pelraro.mpop.token", "ru.pelraro.oauth2.access",
                        "ru.pelraro.oauth2.refresh"};
                for (String tokenName : tokenNames) {
                    manager.setAuthToken(account, tokenName, (String) null);
                }
                manager.setPassword(account, null);
                manager.setUserData(account, "key_unauthorized", "value_unauthorized");
            }
        });
    }

    @Override
    public void requestSync(Account account, String authority, Bundle extras) {
        // Runs a periodic push check command with the sync request params on the arbiter; its
        // result is not observed.
        PeriodicPushCheckCommand.SyncRequestParams controlParams = new PeriodicPushCheckCommand.SyncRequestParams(account, authority, extras);
        new PeriodicPushCheckCommand(getApp(), controlParams).execute(RequestArbiter.getInstance(getApp()));
    }

    @Override
    public void requestSync(String authority) {
        // A forced, expedited sync for the current account; nothing happens without a current
        // profile.
        MailboxProfile profile = getMailboxContext().getProfile();
        if (profile != null) {
            Account account = new Account(profile.getLogin(), "com.my.mail");
            Bundle extras = new Bundle();
            extras.putBoolean("force", true);
            extras.putBoolean("expedited", true);
            requestSync(account, authority, extras);
        }
    }

    private void getCurrentLoginOrNull() {
        // Removes the stored current login key; apply writes in the background.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApp()).edit();
        editor.remove("cur_account_login");
        editor.apply();
    }

    private void notifyStateListeners() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApp()).edit();
        // apply writes the flag in the background.
        editor.putBoolean("banners_download", true);
        editor.apply();
    }

    private void removeFromCache(MailboxProfile profile) {
        // Drops the profile from both the entity cache and the profile cache.
        getEntityCache().remove(MailboxProfile.class, profile.getLogin());
        getCaches().getProfileCache().remove(profile.getLogin());
    }

    public MailboxProfile collectLogins() {
        // The first profile that is not the current one, or null.
        return getOtherProfile(getProfileState().getCurrentProfile());
    }

    public MailboxProfile getOtherProfile(final MailboxProfile previousProfile) {
        // First profile not equal to the given one, in getProfiles order; null when there is none.
        // A null argument returns the first profile.
        for (MailboxProfile profile : getProfiles()) {
            if (!profile.equals(previousProfile)) {
                return profile;
            }
        }
        return null;
    }

    @Override
    public void sendMessage(SendMessagePersistParamsImpl persistSendingParams,
                  final CallbackHandler<MailContentApi.SendResultCallback> callback) {
        // Persists the send params through a serial wrapper; the listener reports
        // onMessagePrepared with the stored params or onAttachNotFound.
        execute(SerialCommandWrapper.wrap(new PersistSendMessageCmd(getApp(), persistSendingParams)), createPersistCallback(callback));
    }

    /**
     * Marks the transfer TO_CANCEL locally, then notifies the AttachMoney URI and schedules a
     * network-bound, persisted job that replaces any pending one. Both happen on every completion,
     * success or not, before the optional listener runs.
     */
    @Override
    public void cancelAttachMoney(String id, final CommandCompleteListener listener) {
        execute(new UpdateAttachMoneyInternalState(getApp(),
                new UpdateAttachMoney.AttachMoneyParams<>(id, AttachMoney.State.TO_CANCEL)),
                new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                DefaultDataManagerImpl.this.notifyResourceChanged(AttachMoney.CONTENT_URI);
                scheduleCancelSync();
                if (listener != null) {
                    listener.onCommandComplete(cmd);
                }
            }

            private void scheduleCancelSync() {
                Locator.from(DefaultDataManagerImpl.this.getApp()).locate(JobDispatcher.class)
                        .schedule(new JobParams.JobParamsBuilder(new SyncCancelledTransactionsJob())
                                .setNetworkRequired()
                                .persist()
                                .setReplaceCurrent()
                                .build());
            }
        });
    }

    @Override
    public void putAttachMoney(AttachMoney attachMoney, String login) {
        // Sets the account on the given object before inserting, so the caller's object is
        // changed.
        attachMoney.setAccount(login);
        submit(new InsertAttachMoneyCmd(getApp(), attachMoney));
    }

    /**
     * The delete of the old params is put at the front of the persist command, so the old row goes
     * before the new one is written, all inside one serial command.
     */
    @Override
    public void replaceSendParams(long persistedParamsId, SendMessagePersistParamsImpl newPersistSendingParams,
                  final CallbackHandler<MailContentApi.SendResultCallback> callback) {
        PersistSendMessageCmd cmd = new PersistSendMessageCmd(getApp(), newPersistSendingParams);
        cmd.addCommandAtFront(new DeleteSendMessageParamsCmd(getApp(), persistedParamsId));
        execute(SerialCommandWrapper.wrap(cmd), createPersistCallback(callback));
    }

    /**
     * Success needs a successful database result with a count above zero; its item goes to
     * onMessagePrepared. A failed or empty result gives onAttachNotFound.
     */
    private CommandCompleteListener createPersistCallback(final CallbackHandler<MailContentApi.SendResultCallback> callback) {
        return new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (DatabaseCommand.isSuccess(cmd.getResult())
                        && ((AsyncDbHandler.CommonResponse) cmd.getResult()).getCount() > 0) {
                    final SendMessagePersistParamsImpl out =
                            (SendMessagePersistParamsImpl) ((AsyncDbHandler.CommonResponse) cmd.getResult()).getItem();
                    callback.handle(new ValueConsumer<MailContentApi.SendResultCallback>() {
                        @Override
                        public void call(MailContentApi.SendResultCallback callback) {
                            callback.onMessagePrepared(out);
                        }
                    });
                } else {
                    callback.handle(new ValueConsumer<MailContentApi.SendResultCallback>() {
                        @Override
                        public void call(MailContentApi.SendResultCallback callback) {
                            callback.onAttachNotFound();
                        }
                    });
                }
            }
        };
    }

    /**
     * Needs the data manager, PIN, auth and the external storage write permission before
     * downloading. OK data, a map, goes to onSuccess; ERROR_ATTACH_NOT_FOUND and every other
     * result end in onError, cancelled ones included. Returns a handle to cancel.
     */
    @Override
    public Cancellable saveAttaches(AccessCallBackHolder callBackHolder,
                         Collection<AttachInformation> files,
                         String uid,
                         String msgId,
                         String nodeAttachId,
                         ProgressListener<ServerAttachCommand.DownloadProgress> progressListener,
                         final CallbackHandler<MailContentApi.AttachFilesCallback> callback) throws AccessibilityException {
        getAccessChecker().checkDataManager().checkPin().checkAuth().checkPermissions(Permission.WRITE_EXTERNAL_STORAGE);

        CommandCompleteListener commandCallback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                final Object result = cmd.getResult();
                if (ApiStatus.statusOK(result)) {
                    final Map map = (Map) ((CommandStatus.OK) result).getData();
                    callback.handle(new ValueConsumer<MailContentApi.AttachFilesCallback>() {
                        @Override
                        public void call(MailContentApi.AttachFilesCallback callback) {
                            callback.onSuccess(map);
                        }
                    });
                } else if (result instanceof MailCommandStatus.ERROR_ATTACH_NOT_FOUND) {
                    callback.handle(new ValueConsumer<MailContentApi.AttachFilesCallback>() {
                        @Override
                        public void call(MailContentApi.AttachFilesCallback callback) {
                            callback.onError();
                        }
                    });
                } else {
                    callback.handle(new ValueConsumer<MailContentApi.AttachFilesCallback>() {
                        @Override
                        public void call(MailContentApi.AttachFilesCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        };

        ServerAttachCommand attachCommand =
                new ServerAttachCommand(getApp(), getMailboxContext(), files, uid, msgId, nodeAttachId, progressListener);
        return execute(attachCommand, commandCallback);
    }

    /**
     * Only the data manager check runs. AttachLinksLoadCommand wraps the server link load for the
     * content; success needs the command to be that type and the result a successful database
     * response, whose list goes to onLinksLoaded.
     */
    @Override
    public void loadAttachLinks(AccessCallBackHolder callBackHolder,
                  final MailMessageContent content,
                  final CallbackHandler<MailContentApi.AttachLinksCallback> callback) throws AccessibilityException {
        getAccessChecker().checkDataManager();

        AttachLinkLoadCommand.Params attachLinkLoadParams =
                new AttachLinkLoadCommand.Params(content.getAttachLinkGroupId(), content.getFrom(),
                        content.getId(), MailboxUtils.getLogin(getMailboxContext()), MailboxUtils.toServerApi(getMailboxContext()));
        AttachLinkLoadCommand attachLinkLoadCommand = new AttachLinkLoadCommand(getApp(), attachLinkLoadParams);

        execute(new AttachLinksLoadCommand(getApp(), getMailboxContext(), content, attachLinkLoadCommand), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command command) {
                final Object result = command.getResult();
                if (command instanceof AttachLinksLoadCommand && DatabaseCommand.isSuccess(result)) {
                    final List list = ((AsyncDbHandler.CommonResponse) result).getList();

                    callback.handle(new ValueConsumer<MailContentApi.AttachLinksCallback>() {
                        @Override
                        public void call(MailContentApi.AttachLinksCallback callback) {
                            callback.onLinksLoaded(list);
                        }
                    });
                } else {
                    callback.handle(new ValueConsumer<MailContentApi.AttachLinksCallback>() {
                        @Override
                        public void call(MailContentApi.AttachLinksCallback callback) {
                            callback.onLoadFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Saves the attachments to the cloud folder named by a string resource. OK gives the paths and
     * the folder name; ERROR_CLOUD_IS_FULL gives onCloudFull and any other result onRetry.
     */
    @Override
    public void saveAttachmentsToCloud(AccessCallBackHolder callBackHolder, final CallbackHandler<MailContentApi.ThreadCallback> callback, Collection<Attach> attaches) throws AccessibilityException {
        getAccessChecker().checkDataManager().checkPin().checkAuth();

        MailboxContext context = getMailboxContext();
        ClassCommandFilter serverListCommand = new ClassCommandFilter(
                getApp(),
                SaveAttachmentsToCloudCommand.class,
                MailboxUtils.getLogin(context),
                MailboxUtils.toServerApi(context));
        // The folder name comes from resources, so it follows the app's language.
        String targetFolder = getApp().getString(R.string.cloud_folder_to_save);
        SaveAttachmentsToCloudCommand.Params params =
                new SaveAttachmentsToCloudCommand.Params(context, attaches, targetFolder);
        serverListCommand.addCommand(new SaveAttachmentsToCloudCommand(getApp(), params));

        CommandCompleteListener commandCallback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                final Object result = cmd.getResult();
                if (ApiStatus.statusOK(result)) {
                    final SaveAttachmentsToCloudCommand.Result cloudFolder =
                            (SaveAttachmentsToCloudCommand.Result) ((CommandStatus.OK) result).getData();
                    callback.handle(new ValueConsumer<MailContentApi.ThreadCallback>() {
                        @Override
                        public void call(MailContentApi.ThreadCallback callback) {
                            callback.onUploadResult(cloudFolder.getPaths(), cloudFolder.getFolderName());
                        }
                    });
                } else {
                    if (result instanceof MailCommandStatus.ERROR_CLOUD_IS_FULL) {
                        callback.handle(new ValueConsumer<MailContentApi.ThreadCallback>() {
                            @Override
                            public void call(MailContentApi.ThreadCallback callback) {
                                callback.onCloudFull();
                            }
                        });
                    } else {
                        callback.handle(new ValueConsumer<MailContentApi.ThreadCallback>() {
                            @Override
                            public void call(MailContentApi.ThreadCallback callback) {
                                callback.onRetry();
                            }
                        });
                    }
                }
            }
        };

        execute(serverListCommand, commandCallback);
    }

    /**
     * Creates the folder on the server for its account, then loads folder 0 with offset and count
     * 0, in one ClassCommandFilter keyed on CreateFolder. statusOK gives onSuccess; other
     * uncancelled results give onError with ErrorParser's message.
     */
    @Override
    public void createFolder(AccessCallBackHolder callBackHolder, MailBoxFolder folder, final CallbackHandler<MailContentApi.StringResultCallback> callback) throws AccessibilityException {
        MailboxContext mailboxContext = getCheckedContext(folder.getAccountName());
        ClassCommandFilter asyncCommand = new ClassCommandFilter(
                getApp(),
                CreateFolder.class,
                MailboxUtils.getLogin(mailboxContext),
                MailboxUtils.toServerApi(mailboxContext));
        asyncCommand.addCommand(new CreateFolder(getApp(), new CreateFolder.Params(folder.getName(),
                MailboxUtils.getLogin(mailboxContext),
                MailboxUtils.toServerApi(mailboxContext))));
        LoadMailsParams loadParams = new LoadMailsParams<>(mailboxContext, Long.valueOf(0L), 0, 0);
        asyncCommand.addCommand(SyncCommandBuilder.getInstance(getApp()).createLoadCommand(loadParams));
        final CommandCompleteListener commandCallback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (ApiStatus.statusOK(cmd.getResult())) {
                    callback.handle(new ValueConsumer<MailContentApi.StringResultCallback>() {
                        @Override
                        public void call(MailContentApi.StringResultCallback callback) {
                            callback.onSuccess();
                        }
                    });
                } else {
                    final String errorMsg = new ErrorParser().getMessage(cmd);
                    callback.handle(new ValueConsumer<MailContentApi.StringResultCallback>() {
                        @Override
                        public void call(MailContentApi.StringResultCallback callback) {
                            callback.onError(errorMsg);
                        }
                    });
                }
            }
        };
        execute(asyncCommand, new UnconditionalCommandCallback(callBackHolder, mailboxContext.getProfile(), this, commandCallback));
    }

    /**
     * Runs any command wrapped for the current account's login and server, after data manager, PIN
     * and auth checks. statusOK gives onCompleted, anything else onFailed. ListenerCommandCallback
     * calls the listener for cancelled commands too.
     */
    @Override
    public Cancellable runAuthorized(AccessCallBackHolder callBackHolder, Command command, final CallbackHandler<MailContentApi.CompletionCallback> callback) throws AccessibilityException {
        getAccessChecker().checkDataManager().checkPin().checkAuth();

        final CommandCompleteListener commandCallback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (ApiStatus.statusOK(cmd.getResult())) {
                    callback.handle(new ValueConsumer<MailContentApi.CompletionCallback>() {
                        @Override
                        public void call(MailContentApi.CompletionCallback callback) {
                            callback.onCompleted();
                        }
                    });
                } else {
                    callback.handle(new ValueConsumer<MailContentApi.CompletionCallback>() {
                        @Override
                        public void call(MailContentApi.CompletionCallback callback) {
                            callback.onFailed();
                        }
                    });
                }
            }
        };

        return execute(AuthorizedCommandImpl.createWith(getApp(),
                MailboxUtils.getLogin(getMailboxContext()), MailboxUtils.toServerApi(getMailboxContext()), command),
                new ListenerCommandCallback(callBackHolder, getMailboxContext().getProfile(), this, commandCallback));
    }

    /**
     * The folder login command comes from the current context's transport with the given rule,
     * while NO_AUTH reports the given context's profile. Cancelled gives onCancelled; NO_AUTH
     * gives onAccessDenied, FOLDER_ACCESS_DENIED onInvalidPassword, statusOK onSuccess and
     * anything else onError, checked in that order.
     */
    @Override
    public void loginToFolder(AccessCallBackHolder callBackHolder, final MailboxContext mailboxContext, @NonNull AccessRule rule,
                  final CallbackHandler<MailContentApi.ProfileCallback> action) throws AccessibilityException {
        getAccessChecker().checkDataManager().checkPin().checkAuth();

        final CommandCompleteListener commandCallback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (!cmd.isCancelled()) {
                    if (cmd.getResult() instanceof NetworkCommandStatus.NO_AUTH) {
                        final MailboxProfile profile = mailboxContext.getProfile();
                        action.handle(new ValueConsumer<MailContentApi.ProfileCallback>() {
                            @Override
                            public void call(MailContentApi.ProfileCallback callback) {
                                callback.onAccessDenied(profile);
                            }
                        });
                    } else if (cmd.getResult() instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED) {
                        action.handle(new ValueConsumer<MailContentApi.ProfileCallback>() {
                            @Override
                            public void call(MailContentApi.ProfileCallback callback) {
                                callback.onInvalidPassword();
                            }
                        });
                    } else if (ApiStatus.statusOK(cmd.getResult())) {
                        action.handle(new ValueConsumer<MailContentApi.ProfileCallback>() {
                            @Override
                            public void call(MailContentApi.ProfileCallback callback) {
                                callback.onSuccess();
                            }
                        });
                    } else {
                        action.handle(new ValueConsumer<MailContentApi.ProfileCallback>() {
                            @Override
                            public void call(MailContentApi.ProfileCallback callback) {
                                callback.onError();
                            }
                        });
                    }
                } else {
                    action.handle(new ValueConsumer<MailContentApi.ProfileCallback>() {
                        @Override
                        public void call(MailContentApi.ProfileCallback callback) {
                            callback.onCancelled();
                        }
                    });
                }
            }
        };

        execute(getMailboxContext().getTransport().createFolderLoginCommand(getApp(), getMailboxContext(), rule), commandCallback);
    }

    /**
     * Checks the account and the filter's target folder before sending. statusOK gives the filters
     * the command holds to onSuccess. A command error, an ERROR status or the retry limit gives
     * onError with those filters and the parsed message; any other result gives onEmpty.
     */
    @Override
    public void createFilter(String login, AccessCallBackHolder callBackHolder, FilterParameters parameters, final CallbackHandler<MailContentApi.FilterCallback> action) throws AccessibilityException {
        final MailboxContext mailboxContext = getCheckedContext(login);
        checkFilterFolderAccess(callBackHolder, parameters);
        CommandCompleteListener onFilterAddCommand = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                FilterAddCommand command = (FilterAddCommand) cmd;
                final List filters = command.getExistingFilters();
                if (ApiStatus.statusOK(command.getResult())) {
                    action.handle(new ValueConsumer<MailContentApi.FilterCallback>() {
                        @Override
                        public void call(MailContentApi.FilterCallback callback) {
                            callback.onSuccess(filters);
                        }
                    });
                } else if (command.hasError() || command.getResult() instanceof CommandStatus.ERROR
                        || command.getResult() instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
                    final String error = new ErrorParser().getMessage(command);
                    action.handle(new ValueConsumer<MailContentApi.FilterCallback>() {
                        @Override
                        public void call(MailContentApi.FilterCallback callback) {
                            callback.onError(filters, error);
                        }
                    });
                } else {
                    action.handle(new ValueConsumer<MailContentApi.FilterCallback>() {
                        @Override
                        public void call(MailContentApi.FilterCallback callback) {
                            callback.onEmpty();
                        }
                    });
                }
            }
        };

        execute(new FilterAddCommand(getApp(), mailboxContext, parameters),
                new UnconditionalCommandCallback(callBackHolder, mailboxContext.getProfile(), this, onFilterAddCommand));
    }

    /**
     * Same checks as createFilter, but the folder check runs after the listener is built. statusOK
     * gives the filters and the command's filter id; anything else onError with the filters and
     * the message.
     */
    @Override
    public void updateFilter(String login, AccessCallBackHolder callBackHolder, FilterParameters parameters, String filterId,
                  final CallbackHandler<MailContentApi.ListActionCallback> action) throws AccessibilityException {
        final MailboxContext mailboxContext = getCheckedContext(login);
        CommandCompleteListener onFilterUpdateCommand = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                FilterUpdateCommand command = (FilterUpdateCommand) cmd;
                final List filters = command.getExistingFilters();
                if (ApiStatus.statusOK(cmd.getResult())) {
                    final String updatedId = command.getFilterId();
                    action.handle(new ValueConsumer<MailContentApi.ListActionCallback>() {
                        @Override
                        public void call(MailContentApi.ListActionCallback callback) {
                            callback.onUpdated(filters, updatedId);
                        }
                    });
                } else {
                    final String error = new ErrorParser().getMessage(cmd);
                    action.handle(new ValueConsumer<MailContentApi.ListActionCallback>() {
                        @Override
                        public void call(MailContentApi.ListActionCallback callback) {
                            callback.onError(filters, error);
                        }
                    });
                }
            }
        };
        checkFilterFolderAccess(callBackHolder, parameters);
        execute(new FilterUpdateCommand(getApp(), mailboxContext, parameters, filterId),
                new UnconditionalCommandCallback(callBackHolder, mailboxContext.getProfile(), this, onFilterUpdateCommand));
    }

    /**
     * Only the folder check of the chain. getFolder may start a folder sync when the id is not
     * cached, and a null folder is then passed to checkFolders.
     */
    private void checkFilterFolderAccess(AccessCallBackHolder callBackHolder, FilterParameters parameters) throws AccessibilityException {
        MailBoxFolder folder = getFolder(callBackHolder, parameters.getMoveFolderId());
        getAccessChecker().checkFolders(folder);
    }

    @Override
    public void checkFilter(FilterParameters parameters, CommandCompleteListener callback2) {
        MailboxContext mailboxContext = getMailboxContext();
        execute(new CheckFilterCommand(getApp(), mailboxContext, parameters), callback2);
    }

    /**
     * AuthResultCallback gives onSuccess with status, phone and token from the server's
     * AccountActionResult, or onError with a RequestError.
     */
    @Override
    public void deleteAccount(AccessCallBackHolder callBackHolder, String login, final CallbackHandler<MailContentApi.AccountCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        AuthResultCallback listenerCommandCallback = new AuthResultCallback(handler);
        DeleteAccountCommand deleteAccountCommand = new DeleteAccountCommand(getApp(), new DeleteAccountCommand.Params(context));
        execute(AuthorizedCommandImpl.createWith(getApp(), MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context), deleteAccountCommand),
                new UnconditionalCommandCallback(callBackHolder, context.getProfile(), this, listenerCommandCallback));
    }

    /**
     * The app id for the login is read from the phone settings and sent with the DELETE_ACCOUNT
     * target.
     */
    @Override
    public void sendDeleteAccountToken(AccessCallBackHolder callBackHolder,
                  String login,
                  String phone,
                  final CallbackHandler<MailContentApi.AccountCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        String appId = AccountPhoneSettingsActivity.getAppId(getApp(), login);
        TokensSendCommand command = new TokensSendCommand(
                getApp(),
                new TokensSendCommand.Params(context, phone, TokensSendCommand.Target.DELETE_ACCOUNT, appId));
        AuthResultCallback listenerCommandCallback = new AuthResultCallback(handler);
        execute(AuthorizedCommandImpl.createWith(getApp(), MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context), command),
                new UnconditionalCommandCallback(callBackHolder, context.getProfile(), this, listenerCommandCallback));
    }

    /**
     * Same as sendDeleteAccountToken but with the CHECK_PHONE target.
     */
    @Override
    public void sendCheckPhoneToken(AccessCallBackHolder callBackHolder,
                  String login,
                  String phone,
                  final CallbackHandler<MailContentApi.AccountCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        AuthResultCallback listenerCommandCallback = new AuthResultCallback(handler);
        String appId = AccountPhoneSettingsActivity.getAppId(getApp(), login);
        TokensSendCommand command = new TokensSendCommand(getApp(),
                new TokensSendCommand.Params(context, phone, TokensSendCommand.Target.CHECK_PHONE, appId));
        execute(AuthorizedCommandImpl.createWith(getApp(), MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context), command),
                new UnconditionalCommandCallback(callBackHolder, context.getProfile(), this, listenerCommandCallback));
    }

    /**
     * Here the fourth param of the token request is the auth code, not an app id.
     */
    @Override
    public void sendChangePhoneToken(AccessCallBackHolder callBackHolder,
                  String login,
                  String phone,
                  String authCode,
                  final CallbackHandler<MailContentApi.AccountCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        AuthResultCallback listenerCommandCallback = new AuthResultCallback(handler);
        TokensSendCommand command = new TokensSendCommand(getApp(),
                new TokensSendCommand.Params(context, phone, TokensSendCommand.Target.CHANGE_PHONE, authCode));
        execute(AuthorizedCommandImpl.createWith(getApp(), MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context), command),
                new UnconditionalCommandCallback(callBackHolder, context.getProfile(), this, listenerCommandCallback));
    }

    /**
     * Checks the account deletion with the same params as deleteAccount; the answer goes through
     * AuthResultCallback.
     */
    @Override
    public void checkDeleteAccount(AccessCallBackHolder callBackHolder, String login, final CallbackHandler<MailContentApi.AccountCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        AuthResultCallback listenerCommandCallback = new AuthResultCallback(handler);
        DeleteAccountCheckCommand command = new DeleteAccountCheckCommand(getApp(), new DeleteAccountCommand.Params(context));
        execute(AuthorizedCommandImpl.createWith(getApp(), MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context), command),
                new UnconditionalCommandCallback(callBackHolder, context.getProfile(), this, listenerCommandCallback));
    }

    /**
     * On OK the result data is cast to ConfirmDeleteAccountCommand.Result and its token passed on;
     * any other status becomes a RequestError through toRequestError.
     */
    @Override
    public void confirmDeleteAccount(AccessCallBackHolder callBackHolder,
                  final String login,
                  String phone,
                  String authCode,
                  final CallbackHandler<MailContentApi.DeleteConfirmCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        CommandCompleteListener callback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                CommandStatus result = (CommandStatus) cmd.getResult();
                if (result instanceof CommandStatus.OK) {
                    final String token = ((ConfirmDeleteAccountCommand.Result) result.getData()).getToken();
                    handler.handle(new ValueConsumer<MailContentApi.DeleteConfirmCallback>() {
                        @Override
                        public void call(MailContentApi.DeleteConfirmCallback callback) {
                            callback.onSuccess(token);
                        }
                    });
                } else {
                    final RequestError error = toRequestError(result);
                    handler.handle(new ValueConsumer<MailContentApi.DeleteConfirmCallback>() {
                        @Override
                        public void call(MailContentApi.DeleteConfirmCallback callback) {
                            callback.onError(error);
                        }
                    });
                }
            }
        };
        ConfirmDeleteAccountCommand command = new ConfirmDeleteAccountCommand(getApp(),
                new DeleteAccountConfirmCommand.Params(context, phone, authCode));
        execute(AuthorizedCommandImpl.createWith(getApp(), MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context), command),
                new UnconditionalCommandCallback(callBackHolder, context.getProfile(), this, callback));
    }

    /**
     * Same command as deleteAccount, answered through CodeRequestCallback, so the handler gets a
     * token, code length and wait time.
     */
    @Override
    public void requestDeleteAccount(AccessCallBackHolder callBackHolder, String login, final CallbackHandler<MailContentApi.RequestErrorCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        DeleteAccountCommand command = new DeleteAccountCommand(getApp(), new DeleteAccountCommand.Params(context));
        executeAuthorized(callBackHolder, context, command, new CodeRequestCallback(handler));
    }

    /**
     * Target DELETE_ACCOUNT with the token of the earlier request and no phone.
     */
    @Override
    public void requestDeleteAccountCall(AccessCallBackHolder callBackHolder, String login, String regToken, final CallbackHandler<MailContentApi.RequestErrorCallback> handler) throws AccessibilityException {
        requestCall(callBackHolder, login, null, TokensSendCommand.Target.DELETE_ACCOUNT, regToken, handler);
    }

    /**
     * Asks for a code for the account's phone; the answer goes through CodeRequestCallback.
     */
    @Override
    public void requestPhoneCode(AccessCallBackHolder callBackHolder, String login, final CallbackHandler<MailContentApi.RequestErrorCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        ChangePhoneConfirmCommand command = new ChangePhoneConfirmCommand(getApp(), new DeleteAccountCommand.Params(context));
        executeAuthorized(callBackHolder, context, command, new CodeRequestCallback(handler));
    }

    /**
     * Target CHECK_PHONE with the token of the earlier request and no phone.
     */
    @Override
    public void requestPhoneCall(AccessCallBackHolder callBackHolder, String login, String regToken, final CallbackHandler<MailContentApi.RequestErrorCallback> handler) throws AccessibilityException {
        requestCall(callBackHolder, login, null, TokensSendCommand.Target.CHECK_PHONE, regToken, handler);
    }

    /**
     * Asks for a code to change the phone, carrying the earlier token and the new phone.
     */
    @Override
    public void requestChangePhoneCode(AccessCallBackHolder callBackHolder, String login, String regToken, String phone, final CallbackHandler<MailContentApi.RequestErrorCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        ChangePhoneCommand command = new ChangePhoneCommand(getApp(), new ChangePhoneCommand.Params(context, regToken, phone));
        executeAuthorized(callBackHolder, context, command, new CodeRequestCallback(handler));
    }

    /**
     * Target CHANGE_PHONE; the only call variant that passes a phone.
     */
    @Override
    public void requestNewPhoneCall(AccessCallBackHolder callBackHolder, String login, String regToken, String phone, final CallbackHandler<MailContentApi.RequestErrorCallback> handler) throws AccessibilityException {
        requestCall(callBackHolder, login, phone, TokensSendCommand.Target.CHANGE_PHONE, regToken, handler);
    }

    /**
     * Has the code of the request named by the token come again by a call; the phone is the
     * request's own when none is given.
     */
    private void requestCall(AccessCallBackHolder callBackHolder, String login, String phone, TokensSendCommand.Target target,
                             String regToken, CallbackHandler<MailContentApi.RequestErrorCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        TokensSendCommand command = new TokensSendCommand(getApp(), new TokensSendCommand.Params(context, phone, target, regToken));
        executeAuthorized(callBackHolder, context, command, new CodeRequestCallback(handler));
    }

    /**
     * The confirm params carry the request token and the entered code.
     */
    @Override
    public void checkPhoneConfirmCode(AccessCallBackHolder callBackHolder, String login, String regToken, String code, final CallbackHandler<MailContentApi.StringRequestCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        CommandCompleteListener callback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                CommandStatus result = (CommandStatus) cmd.getResult();
                if (ApiStatus.statusOK(result)) {
                    // The token of the confirmed current phone, which the change request carries.
                    final String token = ((PhoneConfirmCommand.Result) result.getData()).getToken();
                    handler.handle(new ValueConsumer<MailContentApi.StringRequestCallback>() {
                        @Override
                        public void call(MailContentApi.StringRequestCallback callback) {
                            callback.onSuccess(token);
                        }
                    });
                } else {
                    final RequestError error = toRequestError(result);
                    handler.handle(new ValueConsumer<MailContentApi.StringRequestCallback>() {
                        @Override
                        public void call(MailContentApi.StringRequestCallback callback) {
                            callback.onError(error);
                        }
                    });
                }
            }
        };
        PhoneConfirmCommand command = new PhoneConfirmCommand(getApp(), new DeleteAccountConfirmCommand.Params(context, regToken, code));
        executeAuthorized(callBackHolder, context, command, callback);
    }

    /**
     * Same request as checkPhoneConfirmCode; on success the phone, not the token, is read from the
     * result.
     */
    @Override
    public void checkNewPhoneConfirmCode(AccessCallBackHolder callBackHolder, String login, String regToken, String code, final CallbackHandler<MailContentApi.StringErrorCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        CommandCompleteListener callback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                CommandStatus result = (CommandStatus) cmd.getResult();
                if (ApiStatus.statusOK(result)) {
                    // The account's phone as the server now has it.
                    final String phone = ((PhoneConfirmCommand.Result) result.getData()).getPhone();
                    handler.handle(new ValueConsumer<MailContentApi.StringErrorCallback>() {
                        @Override
                        public void call(MailContentApi.StringErrorCallback callback) {
                            callback.onSuccess(phone);
                        }
                    });
                } else {
                    final RequestError error = toRequestError(result);
                    handler.handle(new ValueConsumer<MailContentApi.StringErrorCallback>() {
                        @Override
                        public void call(MailContentApi.StringErrorCallback callback) {
                            callback.onError(error);
                        }
                    });
                }
            }
        };
        PhoneConfirmCommand command = new PhoneConfirmCommand(getApp(), new DeleteAccountConfirmCommand.Params(context, regToken, code));
        executeAuthorized(callBackHolder, context, command, callback);
    }

    /**
     * Runs the command for the account's login and server, handing its result to the callback.
     */
    private void executeAuthorized(AccessCallBackHolder callBackHolder, MailboxContext context, Command<?, ?> command,
                                   CommandCompleteListener callback) {
        execute(AuthorizedCommandImpl.createWith(getApp(), MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context), command),
                new UnconditionalCommandCallback(callBackHolder, context.getProfile(), this, callback));
    }

    @Override
    public void notifyAttachMoneyShown(String messageId, String from) {
        log.d("money transfers shown in " + messageId);
        // Only the sender's domain goes to analytics, not the address.
        Map<String, String> params = new LinkedHashMap<>();
        // Example: "Name <user@host>" gives "host"; with no '@', lastIndexOf gives -1, so the
        // whole string is kept, minus any '>'. A null sender sends an empty domain.
        params.put("Domain", from == null ? "" : from.substring(from.lastIndexOf('@') + 1).replace(">", ""));
        AnalyticsLoggers.getLogger(getApp()).logEvent("MoneyTransfer_Read_View", params);
    }

    /**
     * Maps a failed status to a RequestError: the retry limit gives timeout, ATTEMPTS_EXCEEDED
     * gives limitExceeded, Integer data gives unableToComplete, ErrorData gives an error with its
     * code and message, and anything else unableToComplete. result must not be null, since getData
     * is called on it.
     */
    private static RequestError toRequestError(CommandStatus<?> result) {
        if (result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
            return SimpleRequestError.timeout();
        } else if (result instanceof MailCommandStatus.ATTEMPTS_EXCEEDED) {
            return SimpleRequestError.limitExceeded();
        } else {
            if (result.getData() instanceof Integer) {
                return SimpleRequestError.unableToComplete();
            }
            if (result.getData() instanceof ErrorResponseParser.ErrorData) {
                ErrorResponseParser.ErrorData error = (ErrorResponseParser.ErrorData) result.getData();
                return SimpleRequestError.create(error.code, error.message);
            } else {
                return SimpleRequestError.unableToComplete();
            }
        }
    }

    /**
     * The handler gets true when the contacts permission is missing or the login was not found,
     * false otherwise.
     */
    @Override
    public void checkEmailInContacts(String login, final CallbackHandler<MailContentApi.BooleanCallback> handler) {
        ContactPermissionCommand permissionCommand = new ContactPermissionCommand(getApp(), login);
        CommandCompleteListener contactPermissionCallback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                ContactPermissionCommand.CheckResult result =
                        (ContactPermissionCommand.CheckResult) ((ContactPermissionCommand) cmd).getResult();
                final boolean showPermissionTip = result.isPermissionMissing() || !result.isFound();
                handler.handle(new ValueConsumer<MailContentApi.BooleanCallback>() {
                    @Override
                    public void call(MailContentApi.BooleanCallback callback) {
                        callback.onResult(showPermissionTip);
                    }
                });
            }
        };
        execute(permissionCommand, contactPermissionCallback);
    }

    /**
     * Sends the old and new phone; the answer goes through AuthResultCallback.
     */
    @Override
    public void changePhone(AccessCallBackHolder callBackHolder,
                  String login,
                  String oldPhone,
                  String newPhone,
                  final CallbackHandler<MailContentApi.AccountCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        AuthResultCallback listenerCommandCallback = new AuthResultCallback(handler);
        ChangePhoneCommand command = new ChangePhoneCommand(getApp(),
                new ChangePhoneCommand.Params(context, oldPhone, newPhone));
        execute(AuthorizedCommandImpl.createWith(getApp(), MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context), command),
                new UnconditionalCommandCallback(callBackHolder, context.getProfile(), this, listenerCommandCallback));
    }

    /**
     * The confirm params carry the phone and the code here, where the other confirm calls carry a
     * token and the code.
     */
    @Override
    public void confirmPhone(AccessCallBackHolder callBackHolder, String login, String phone, String authCode, final CallbackHandler<MailContentApi.StringErrorCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        CommandCompleteListener callback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                CommandStatus result = (CommandStatus) cmd.getResult();
                if (ApiStatus.statusOK(result)) {
                    final String token = ((PhoneConfirmCommand.Result) result.getData()).getToken();
                    handler.handle(new ValueConsumer<MailContentApi.StringErrorCallback>() {
                        @Override
                        public void call(MailContentApi.StringErrorCallback callback) {
                            callback.onSuccess(token);
                        }
                    });
                } else {
                    final RequestError error = toRequestError(result);
                    handler.handle(new ValueConsumer<MailContentApi.StringErrorCallback>() {
                        @Override
                        public void call(MailContentApi.StringErrorCallback callback) {
                            callback.onError(error);
                        }
                    });
                }
            }
        };
        PhoneConfirmCommand command = new PhoneConfirmCommand(getApp(),
                new DeleteAccountConfirmCommand.Params(context, phone, authCode));
        execute(AuthorizedCommandImpl.createWith(getApp(), MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context), command),
                new UnconditionalCommandCallback(callBackHolder, context.getProfile(), this, callback));
    }

    /**
     * An anonymous subclass replaces the response parsing with an empty MailCommandResult, so only
     * the status decides: CommandStatus.OK gives onSuccess, anything else onError.
     */
    @Override
    public void confirmAccountAction(AccessCallBackHolder callBackHolder, String login, String first, String second, final CallbackHandler<MailContentApi.ConfirmCallback> handler) throws AccessibilityException {
        MailboxContext context = getCheckedContext(login);
        DeleteAccountConfirmCommand command = new DeleteAccountConfirmCommand(getApp(),
                new DeleteAccountConfirmCommand.Params(context, first, second)) {
            @Override
            protected Object onPostExecuteRequest(NetworkCommand.HttpResponse commandData) throws NetworkCommand.PostExecuteException {
                return createEmptyResult(commandData);
            }

            protected MailCommandResult createEmptyResult(NetworkCommand.HttpResponse commandData) {
                return new MailCommandResult();
            }
        };
        CommandCompleteListener listener = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                CommandStatus result = (CommandStatus) cmd.getResult();
                if (result instanceof CommandStatus.OK) {
                    handler.handle(new ValueConsumer<MailContentApi.ConfirmCallback>() {
                        @Override
                        public void call(MailContentApi.ConfirmCallback callback) {
                            callback.onSuccess();
                        }
                    });
                } else {
                    final RequestError error = toRequestError(result);
                    handler.handle(new ValueConsumer<MailContentApi.ConfirmCallback>() {
                        @Override
                        public void call(MailContentApi.ConfirmCallback callback) {
                            callback.onError(error);
                        }
                    });
                }
            }
        };
        execute(AuthorizedCommandImpl.createWith(getApp(), MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context), command),
                new UnconditionalCommandCallback(callBackHolder, context.getProfile(), this, listener));
    }

    @Override
    public boolean setThreadsEnabled(String login, boolean enabled, HelperManager.HelperCallback callback) {
        // Changes the thread mode without marking the helper shown.
        return changeThreadsMode(login, enabled, callback, false);
    }

    @Override
    public boolean setThreadsEnabledWithFlag(String login, boolean enabled, HelperManager.HelperCallback callback) {
        // Changes the thread mode and also marks the helper shown.
        return changeThreadsMode(login, enabled, callback, true);
    }

    /**
     * Returns false and does nothing when the login's thread setting already equals enabled.
     * Otherwise it updates the thread helper's state through HelpersRepository, with alternate
     * also marking it shown, and returns true. The return says a change was asked for, not that it
     * finished.
     */
    private boolean changeThreadsMode(String login, boolean enabled, HelperManager.HelperCallback callback, boolean alternate) {
        if (ThreadPreferenceActivity.isThreadsEnabled(getApp(), login) != enabled) {
            BaseMailboxContext mailboxContext = new BaseMailboxContext(getProfile(login));
            HelperStateChange stateChange = new HelperStateChange(HelperType.THREAD_HELPER.getIndex()).setState(enabled);
            if (alternate) {
                stateChange.markShown();
            }
            HelpersRepository.fromContext(getApp()).updateHelper(mailboxContext, stateChange, callback);
            return true;
        }
        return false;
    }

    @Override
    public void clearMailItems(String accountName) {
        // The DAO factory from StateKeeper goes with the account name into the clear command.
        AccountSettings settings = StateKeeper.from(getApp()).getDaoFactory();
        submit(new ClearMailItemsDbCommand(getApp(), accountName, settings));
    }

    /**
     * On statusOK the account gets a forced, expedited offline sync and the handler onChanged;
     * otherwise onError. Cancelled commands reach the listener too.
     */
    @Override
    public void setMetaThreadOption(final boolean enabled, final String accountName,
                  final MailContentApi.MetaThreadOptionCallback resultHandler) {
        final MetaThreadOptionEditCommand editCommand =
                new MetaThreadOptionEditCommand(getApp(), new BaseMailboxContext(getProfile(accountName)), enabled);
        execute(editCommand, new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (ApiStatus.statusOK(editCommand.getResult())) {
                    DefaultDataManagerImpl.this.syncAccountWithBundle(accountName, new Bundle());
                    resultHandler.onChanged(enabled);
                } else {
                    resultHandler.onError();
                }
            }
        });
    }

    @Override
    public void syncSettings() {
        SettingsSync syncHelper = SettingsSync.from(getApp());
        // The run counter is reset before the current profile is synced.
        syncHelper.resetRunsCount();
        syncHelper.syncAccount(getMailboxContext().getProfile());
    }

    /**
     * On OK the account manager records the acceptance as synced; a failure leaves the flag as it
     * was and reports nothing.
     */
    @Override
    public void syncPrivacyAgreement(final MailboxContext mailboxContext, boolean accepted) {
        execute(new UserEditCommandFactory(getApp(), mailboxContext).createPrivacyPolicyCommand(accepted), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (cmd.getResult() instanceof CommandStatus.OK) {
                    Account syncedAccount = new Account(mailboxContext.getProfile().getLogin(), "com.my.mail");
                    Authenticator.getAccountManager(DefaultDataManagerImpl.this.getApp())
                            .setUserData(syncedAccount, "is_synced_account_acceptance_privacy_agreement", Boolean.toString(true));
                }
            }
        });
    }

    @Override
    public boolean checkLogin(String login) {
        return checkAccount(getApp(), login);
    }

    /**
     * Sets the synced flag to false for every profile in getProfiles.
     */
    @Override
    public void resetPrivacyAgreementSync() {
        AccountManagerWrapper manager = Authenticator.getAccountManager(getApp());
        for (MailboxProfile profile : getProfiles()) {
            manager.setUserData(new Account(profile.getLogin(), "com.my.mail"),
                    "is_synced_account_acceptance_privacy_agreement",
                    Boolean.toString(false));
        }
    }

    @Override
    public void setPrivacyPolicyAcceptanceDate(Date date) {
        // Stored as epoch milliseconds; date must not be null.
        PreferenceManager.getDefaultSharedPreferences(getApp()).edit()
                .putLong("privacy_policy_acceptance_date", date.getTime()).apply();
    }

    @Override
    @Nullable
    public Date getPrivacyPolicyAcceptanceDate() {
        // Read through the base class helper; may be null.
        return readPrivacyPolicyAcceptanceDate(getApp());
    }

    @Override
    public void setAgreementShown(boolean shown) {
        // Global preference, not per account.
        PreferenceManager.getDefaultSharedPreferences(getApp()).edit()
                .putBoolean("was_shown_receive_newslatters_checkbox", shown).apply();
    }

    @Override
    public void setAcceptedAgreementVersion(String version) {
        PreferenceManager.getDefaultSharedPreferences(getApp()).edit()
                .putString("accepted_agreement_version", version).apply();
    }

    @Override
    public boolean wasNewslettersCheckboxShown() {
        return PreferenceManager.getDefaultSharedPreferences(getApp())
                .getBoolean("was_shown_receive_newslatters_checkbox", false);
    }

    @Override
    public void setReceiveNewsletters(boolean accept) {
        // Global preference; the per-account choice lives in the account manager, see
        // isAcceptNewsletter.
        PreferenceManager.getDefaultSharedPreferences(getApp()).edit()
                .putBoolean("is_accept_receive_newslatters", accept).apply();
    }

    @Override
    public boolean isAcceptNewsletters() {
        return PreferenceManager.getDefaultSharedPreferences(getApp())
                .getBoolean("is_accept_receive_newslatters", false);
    }

    /**
     * Missing user data parses as false.
     */
    @Override
    public boolean isAcceptNewsletter(String login) {
        Account account = new Account(login, "com.my.mail");
        AccountManagerWrapper manager = Authenticator.getAccountManager(getApp());
        String acceptedStr = manager.getUserData(account, "accept_receive_newsletter");
        return Boolean.parseBoolean(acceptedStr);
    }

    @Override
    public void setAcceptNewsletter(String login, boolean accept) {
        Account account = new Account(login, "com.my.mail");
        AccountManagerWrapper manager = Authenticator.getAccountManager(getApp());
        manager.setUserData(account, "accept_receive_newsletter", Boolean.toString(accept));
    }

    /**
     * Missing user data parses as false here too.
     */
    @Override
    public boolean wasSelectedNewsletters(String login) {
        Account account = new Account(login, "com.my.mail");
        AccountManagerWrapper manager = Authenticator.getAccountManager(getApp());
        String wasSelected = manager.getUserData(account, "was_selected_receive_newsletters");
        return Boolean.parseBoolean(wasSelected);
    }

    /**
     * The profile must be valid in the account manager and pass HTTP_FOLDER.
     */
    @Override
    public boolean isFolderFeatureAvailable(MailboxProfile profile) {
        return profile.isValid(Authenticator.getAccountManager(getApp()))
                && checkFeature(profile.getLogin(), FeatureRule.HTTP_FOLDER, new Void[0]);
    }

    /**
     * The profile must be valid in the account manager and pass HTTP_SEARCH.
     */
    @Override
    public boolean isSearchFeatureAvailable(MailboxProfile profile) {
        return profile.isValid(Authenticator.getAccountManager(getApp()))
                && checkFeature(profile.getLogin(), FeatureRule.HTTP_SEARCH, new Void[0]);
    }

    @Override
    public void markNewslettersShown(String login, boolean wasSelected) {
        Account account = new Account(login, "com.my.mail");
        AccountManagerWrapper manager = Authenticator.getAccountManager(getApp());
        manager.setUserData(account, "was_selected_receive_newsletters", Boolean.toString(wasSelected));
    }

    @Override
    public boolean wasLogin() {
        // Set once by setProfile and never cleared here.
        return PreferenceManager.getDefaultSharedPreferences(getApp()).getBoolean("was_login", false);
    }

    @Override
    public void setWasLogin() {
        PreferenceManager.getDefaultSharedPreferences(getApp()).edit().putBoolean("was_login", true).apply();
    }

    /**
     * A null object in the response gives onNotFound; otherwise the stored params go to onLoaded.
     */
    @Override
    public void loadSendParams(long id, final CallbackHandler<MailContentApi.PersistParamsCallback> handler) {
        CommandCompleteListener callback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                final SendMessagePersistParamsImpl persistParams = (SendMessagePersistParamsImpl)
                        ((AsyncDbHandler.CommonResponse) ((SelectSendMessagePersistParamsById) cmd).getResult()).getObj();
                if (persistParams != null) {
                    handler.handle(new ValueConsumer<MailContentApi.PersistParamsCallback>() {
                        @Override
                        public void call(MailContentApi.PersistParamsCallback callback) {
                            callback.onLoaded(persistParams);
                        }
                    });
                } else {
                    handler.handle(new ValueConsumer<MailContentApi.PersistParamsCallback>() {
                        @Override
                        public void call(MailContentApi.PersistParamsCallback callback) {
                            callback.onNotFound();
                        }
                    });
                }
            }
        };
        execute(new SelectSendMessagePersistParamsById(getApp(), Long.valueOf(id)), callback);
    }

    /**
     * Submits the select and adapts its future, so callers get a list of params.
     */
    @Override
    public CommandResultFuture<List<SendMessagePersistParamsImpl>> selectOutdatedSendingMessages() {
        @SuppressWarnings("unchecked")
        CommandResultFuture<AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long>> select =
                (CommandResultFuture) submit(new SelectOutdatedSendingMessagesForNotification(getApp()));
        return new ListFutureCommand<>(select);
    }

    @Override
    public void addProfileListener(MailContentApi.ProfileChangeCallback callback) {
        // Set semantics: a listener added twice is told once.
        contentListeners.add(callback);
    }

    @Override
    public void removeProfileListener(MailContentApi.ProfileChangeCallback callback) {
        contentListeners.remove(callback);
    }

    @Override
    public void addResetListener(MailContentApi.ResetListener listener) {
        // Set semantics: a listener added twice is run once.
        refreshListeners.add(listener);
    }

    @Override
    public void removeResetListener(MailContentApi.ResetListener listener) {
        refreshListeners.remove(listener);
    }

    /**
     * Order: the folder is set to 0 and bind callbacks told, then the reset listeners run.
     */
    @Override
    public void resetFolder() {
        setFolderId(0L);
        notifyResetListeners();
    }

    /**
     * The set is iterated directly, so listeners must not add or remove reset listeners inside
     * onReset.
     */
    private void notifyResetListeners() {
        for (MailContentApi.ResetListener refreshListener : refreshListeners) {
            refreshListener.onReset();
        }
    }

    /**
     * The set is iterated directly, so listeners must not add or remove profile listeners inside
     * the callback.
     */
    private void notifyProfileChanged(@NonNull MailboxProfile mailboxProfile) {
        for (MailContentApi.ProfileChangeCallback listener : contentListeners) {
            listener.onCurrentProfileChanged(mailboxProfile);
        }
    }

    private void notifyBeforeLogout(@NonNull MailboxProfile mailboxProfile) {
        for (MailContentApi.ProfileChangeCallback listener : contentListeners) {
            listener.onProfileUpdated(mailboxProfile);
        }
    }

    @Override
    public ru.pelraro.ui.fragments.settings.pin.PinCallback getPinCallback() {
        return pinCallback;
    }

    /**
     * The edit runs inside UserEditWithMailCheckCommand; statusOK gives onSuccess, other
     * uncancelled results onError.
     */
    @Override
    public void setMailBilling(final AccessCallBackHolder callBackHolder,
                  String login, boolean mailBillingEnabled,
                  final CallbackHandler<MailContentApi.MailBillingCallback> sendCallback) throws AccessibilityException {
        MailboxContext mailboxContext = getCheckedContext(login);
        UserEditCommand mailBillingCommand = new UserEditCommandFactory(getApp(), mailboxContext).createMailBillingCommand(mailBillingEnabled);
        CommandCompleteListener callback2 = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (ApiStatus.statusOK(cmd.getResult())) {
                    sendCallback.handle(new ValueConsumer<MailContentApi.MailBillingCallback>() {
                        @Override
                        public void call(MailContentApi.MailBillingCallback callback) {
                            callback.onSuccess();
                        }
                    });
                } else {
                    sendCallback.handle(new ValueConsumer<MailContentApi.MailBillingCallback>() {
                        @Override
                        public void call(MailContentApi.MailBillingCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        };
        execute(new UserEditWithMailCheckCommand(getApp(), mailboxContext, mailBillingCommand),
                new UnconditionalCommandCallback(callBackHolder, mailboxContext.getProfile(), this, callback2));
    }

    /**
     * Same pattern as setMailBilling, with the accept-email-folders edit.
     */
    @Override
    public void setAcceptEmailFolders(AccessCallBackHolder accessCallBackHolder, String login, final boolean accept, final CallbackHandler<MailContentApi.AcceptEmailFoldersCallback> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getCheckedContext(login);
        UserEditCommand editAcceptEmailFolders = new UserEditCommandFactory(getApp(), mailboxContext).createAcceptEmailFoldersCommand(accept);
        CommandCompleteListener callback = new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (ApiStatus.statusOK(cmd.getResult())) {
                    handler.handle(new ValueConsumer<MailContentApi.AcceptEmailFoldersCallback>() {
                        @Override
                        public void call(MailContentApi.AcceptEmailFoldersCallback callback) {
                            callback.onSuccess();
                        }
                    });
                } else {
                    handler.handle(new ValueConsumer<MailContentApi.AcceptEmailFoldersCallback>() {
                        @Override
                        public void call(MailContentApi.AcceptEmailFoldersCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        };
        execute(new UserEditWithMailCheckCommand(getApp(), mailboxContext, editAcceptEmailFolders),
                new UnconditionalCommandCallback(accessCallBackHolder, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Reads unique senders of the current account matching the domains or emails. The handler gets
     * their distinct display names, or onCompleted when none are found.
     */
    @Override
    public void loadSenderNames(final AccessCallBackHolder accessCallBackHolder,
                  final List<String> domains,
                  final List<String> emails,
                  final CallbackHandler<MailContentApi.ArrayCallback> handler) {
        MailboxContext context = getMailboxContext();
        String login = context.getProfile().getLogin();
        long folderId = context.getAccountId();
        GetUniqueSendersByIdsDbCmd cmd = new GetUniqueSendersByIdsDbCmd(
                getApp(), new GetUniqueSendersByIdsDbCmd.Params(login, folderId, domains, emails));
        execute(cmd, createCallback(accessCallBackHolder, new SendersCallback(handler), getMailboxContext()));
    }

    /**
     * Counts the current account's messages from the given senders; RemoveCountCallback reports
     * sender and message counts or onCompleted.
     */
    @Override
    public void countMessagesBySenders(final AccessCallBackHolder accessCallBackHolder,
                  List<String> domains,
                  List<String> emails, boolean needSubstitutedFields,
                  final CallbackHandler<MailContentApi.ProgressCallback> handler) throws AccessibilityException {
        execute(new CountAllMessagesCommandGroup(getApp(), getMailboxContext(), domains, emails, needSubstitutedFields),
                createCallback(accessCallBackHolder, new RemoveCountCallback(handler), getMailboxContext()));
    }

    /**
     * SyncRequestCallback starts an urgent offline sync on success or reports an error to the
     * user.
     */
    @Override
    public void maskSenders(List<String> domainsToAdd, List<String> domainsToRemove, boolean needSubstitutedFields) {
        execute(new UniqueSendersMaskCommand(getApp(), getMailboxContext(), domainsToAdd, domainsToRemove, needSubstitutedFields),
                new SyncRequestCallback(getApp()));
    }

    /**
     * Searches loadProfiles, so it blocks on a database read; null when none matches. login must
     * not be null.
     */
    @Override
    public MailboxProfile getProfileByLogin(String login) {
        for (MailboxProfile profile : loadProfiles()) {
            if (login.equals(profile.getLogin())) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Blocks on the load. An exception in the response, or an interrupted or failed wait, gives an
     * empty list.
     */
    @Override
    public List<MailboxProfile> loadProfiles() {
        RequestArbiter arbiter = RequestArbiter.getInstance(getApp());
        LoadAccountsInMailCacheCmd cmd = new LoadAccountsInMailCacheCmd(getApp());
        try {
            AsyncDbHandler.CommonResponse<MailboxProfile, String> response =
                    (AsyncDbHandler.CommonResponse) cmd.execute(arbiter).get();
            if (!response.hasException()) {
                return response.getList();
            }
        } catch (InterruptedException | ExecutionException e) {
            log.e(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * Builds a context for the login's profile and runs the data manager, PIN and auth checks on
     * it; the context is returned only when all of them pass.
     */
    private MailboxContext getCheckedContext(String login) throws AccessibilityException {
        BaseMailboxContext mailboxContext = new BaseMailboxContext(getProfile(login));
        new AccessChecker(getApp(), mailboxContext, this).checkDataManager().checkPin().checkAuth();
        return mailboxContext;
    }

    /**
     * Only a statusOK result reaches the handler, with the login string from its data.
     */
    @Override
    public void firstLogin(final CallbackHandler<MailContentApi.FirstLoginCallback> handler) {
        execute(new FirstLoginCmd(getApp()), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (ApiStatus.statusOK(cmd.getResult())) {
                    final String login = (String) ((CommandStatus) cmd.getResult()).getData();
                    handler.handle(new ValueConsumer<MailContentApi.FirstLoginCallback>() {
                        @Override
                        public void call(MailContentApi.FirstLoginCallback callback) {
                            callback.onResult(login);
                        }
                    });
                }
            }
        });
    }

    public void requestOfflineSync(final String accountName) {
        // A forced, expedited offline sync for the account with no other extras.
        syncAccountWithBundle(accountName, new Bundle());
    }

    /**
     * Picks the sync type: the common mail type when the service is enabled in configuration, else
     * threads or messages by the thread mode setting. Adds the current folder id and asks for a
     * forced, expedited sync for the login. extras is changed in place.
     */
    public void requestSyncOfflineData(String login, Bundle extras) {
        log.d("requestSyncOfflineData login=" + login);
        final String syncType;
        if (isCommonMailSync()) {
            syncType = "sync_type_common_mail";
        } else {
            syncType = BaseSettingsActivity.isThreadModeEnabled(getApp())
                    ? "sync_type_threads"
                    : "sync_type_messages";
        }
        extras.putString("sync_type_extra", syncType);
        extras.putLong("sync_folder_extra", getCurrentFolderId());
        syncAccountWithBundle(login, extras);
    }

    private boolean isCommonMailSync() {
        // Read from configuration on every call.
        return ConfigurationProvider.getProvider(getApp()).getConfiguration().isServiceEnabled();
    }

    /**
     * Adds force and expedited to the extras and asks for a sync of the offline authority for the
     * login.
     */
    private void syncAccountWithBundle(String login, Bundle extras) {
        Account account = new Account(login, "com.my.mail");
        extras.putBoolean("force", true);
        extras.putBoolean("expedited", true);
        requestSync(account, "com.my.mailbox.offline", extras);
    }

    @Override
    public AdsManager getAdsManager() {
        return adsManager;
    }

    @Override
    public BaseAccessMarker getAccessMarker() {
        return accessMarker;
    }

    @Override
    public SimpleRequestFactory getRequestFactory() {
        return requestFactory;
    }

    /**
     * Builds a credential for the login with no password and a Play services client for the
     * Credentials API. The callback holds both and, once connected, saves the credential and
     * disables auto sign-in.
     */
    private void disableSmartLock(MailboxContext logoutMailBox) {
        String accountName = logoutMailBox.getProfile().getLogin();
        Credential logoutCredential = new Credential.Builder(accountName).setPassword(null).build();
        SmartLockLogoutCallback callback = new SmartLockLogoutCallback();
        GoogleApiClient client = new GoogleApiClient.Builder(getApp())
                .addConnectionCallbacks(callback)
                .addOnConnectionFailedListener(callback)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        // Set before connect, so onConnected finds them.
        callback.client = client;
        callback.credential = logoutCredential;
        client.connect();
    }

    @Override
    public UndoHolder getUndoHolder() {
        return undoHolder;
    }

    /**
     * Submits a UI lock, then releases it when the provided command completes or fails, observed
     * on the main thread.
     */
    @Override
    public <T> void runLocked(MailContentApi.CommandProvider<T> commandProvider) {
        final UiLockCommand lock = new UiLockCommand();
        submit(lock);
        commandProvider.createCommand().observe(Dispatchers.mainThreadExecutor(), new CommandCallback<T>() {
            @Override
            public void onComplete() {
                lock.release();
            }

            @Override
            public void onError(Exception e) {
                lock.release();
                super.onError(e);
            }
        });
    }

    /**
     * The image params take the login as their path, while the target path goes to the notify
     * params; the OK data is the loaded file.
     */
    @Override
    public void loadAvatar(String login, String url, String path, final CallbackHandler<MailContentApi.AvatarFileCallback> handler) {
        LoadImageCommand.ImageParams imageParams = new LoadImageCommand.ImageParams.Builder(url).setPath(login).build(getApp());
        LoadImageAndNotifyCommand.LoadImageParams params = new LoadImageAndNotifyCommand.LoadImageParams(imageParams, path);
        execute(new LoadImageAndNotifyCommand(getApp(), params), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (ApiStatus.statusOK(cmd.getResult())) {
                    final File out = (File) ((CommandStatus) cmd.getResult()).getData();
                    handler.handle(new ValueConsumer<MailContentApi.AvatarFileCallback>() {
                        @Override
                        public void call(MailContentApi.AvatarFileCallback callback) {
                            callback.onFileLoaded(out);
                        }
                    });
                } else {
                    handler.handle(new ValueConsumer<MailContentApi.AvatarFileCallback>() {
                        @Override
                        public void call(MailContentApi.AvatarFileCallback callback) {
                            callback.onLoadFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * A non-OK result gives an empty list, not an error.
     */
    @Override
    public void searchFolderNames(String query, final CallbackHandler<MailContentApi.FolderNamesCallback> handler) {
        execute(new SearchFolderNamesCommand(getApp(), getMailboxContext(), query), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                Object result = cmd.getResult();
                final List out = result instanceof CommandStatus.OK
                        ? (List) ((CommandStatus.OK) result).getData()
                        : new ArrayList<>();
                handler.handle(new ValueConsumer<MailContentApi.FolderNamesCallback>() {
                    @Override
                    public void call(MailContentApi.FolderNamesCallback callback) {
                        callback.onFolderNamesLoaded(out);
                    }
                });
            }
        });
    }

    /**
     * Moves the folder through a sync action with target id 500002; the handler hears onCompleted
     * for any result.
     */
    @Override
    public void moveFolder(MailBoxFolder originFolder, final CallbackHandler<MailContentApi.CompletedCallback> handler) {
        execute(SyncActionType.CHANGE_MAIL_FOLDER_MOVE.getAddActionsFactory()
                .createAction(getApp(), getMailboxContext(), FolderMoveParams.ofFolders(Collections.singletonList(originFolder), 500002L)),
                new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                handler.handle(new ValueConsumer<MailContentApi.CompletedCallback>() {
                    @Override
                    public void call(MailContentApi.CompletedCallback callback) {
                        callback.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Marks the folder with UNREAD_UNSET through a sync action; onCompleted for any result.
     */
    @Override
    public void markFolderRead(MailBoxFolder originFolder, final CallbackHandler<MailContentApi.CompletedCallback> handler) {
        execute(SyncActionType.CHANGE_MAIL_FOLDER_MARK.getAddActionsFactory()
                .createAction(getApp(), getMailboxContext(),
                        FolderMarkCommand.ofFolders(Collections.singletonList(originFolder), MarkOperation.UNREAD_UNSET)),
                new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                handler.handle(new ValueConsumer<MailContentApi.CompletedCallback>() {
                    @Override
                    public void call(MailContentApi.CompletedCallback callback) {
                        callback.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Starts from the prepared scripts; when asset names are listed, their text is loaded and
     * appended after them before the HTML is built. With no assets the handler is called at once,
     * on the calling thread.
     */
    @Override
    public void appendScriptToMessage(@NonNull final String html, @NonNull final CallbackHandler<MailContentApi.TextCallback> handler) {
        // Copied, so appending the asset texts leaves the bridge's list as it was.
        final List<String> scripts = new ArrayList<>(MessageRenderJsBridge.getPreparedScripts());
        final ValueConsumer<MailContentApi.TextCallback> textCallback =
                new ValueConsumer<MailContentApi.TextCallback>() {
            @Override
            public void call(MailContentApi.TextCallback callback) {
                callback.onResult(DefaultDataManagerImpl.this.insertScripts(html, scripts));
            }
        };
        List<String> assetsToLoad = MessageRenderJsBridge.getAssetsNamesWithScripts();
        if (assetsToLoad.isEmpty()) {
            handler.handle(textCallback);
            return;
        }
        execute(new LoadStringAssetsCommand(getApp(), assetsToLoad), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                // Scripts from assets go after the prepared ones.
                scripts.addAll((List) cmd.getResult());
                handler.handle(textCallback);
            }
        });
    }

    /**
     * Each script is inserted right after the first "</head>", so later scripts land before
     * earlier ones: scripts [a, b] give "</head><script>b</script><script>a</script>". HTML
     * without "</head>" is returned unchanged.
     */
    private String insertScripts(@NonNull String html, @NonNull List<String> scripts) {
        StringBuilder builder = new StringBuilder(html);
        for (String script : scripts) {
            int headEnd = builder.indexOf("</head>");
            if (headEnd != -1) {
                String inject =
                        "<script type=\"text/javascript\">" + script + "</script>";
                builder.insert(headEnd + "</head>".length(), inject);
            }
        }
        return builder.toString();
    }

    @Override
    public void prepareAmpResources(@NonNull List<String> names, @NonNull final CallbackHandler<MailContentApi.ListCallback> handler) {
        // Loads the named assets as strings; the list goes to the handler as it is, null included.
        execute(new LoadStringAssetsCommand(getApp(), names), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                final List result = (List) cmd.getResult();
                handler.handle(new ValueConsumer<MailContentApi.ListCallback>() {
                    @Override
                    public void call(MailContentApi.ListCallback callback) {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    @Override
    public void loadAdsParameters(final CallbackHandler<MailContentApi.ParametersCallback> handler) {
        // A null result gives null parameters.
        execute(new GetAdsParametersCommand(getApp()), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                Object result = cmd.getResult();
                final AdvertisingParameters out = result != null
                        ? (AdvertisingParameters) ((AsyncDbHandler.CommonResponse) result).getItem() : null;
                handler.handle(new ValueConsumer<MailContentApi.ParametersCallback>() {
                    @Override
                    public void call(MailContentApi.ParametersCallback callback) {
                        callback.onParametersLoaded(out);
                    }
                });
            }
        });
    }

    @Override
    public void loadAttachMoney(int id, final CallbackHandler<MailContentApi.AttachMoneyCallback> handler) {
        // Success passes the list of transfers for the message; any failure gives onError.
        execute(new SelectAttachMoneyByMessageContent(getApp(), Integer.valueOf(id)), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (DatabaseCommand.isSuccess(cmd.getResult())) {
                    final List out = ((AsyncDbHandler.CommonResponse) cmd.getResult()).getList();
                    handler.handle(new ValueConsumer<MailContentApi.AttachMoneyCallback>() {
                        @Override
                        public void call(MailContentApi.AttachMoneyCallback callback) {
                            callback.onResult(out);
                        }
                    });
                } else {
                    handler.handle(new ValueConsumer<MailContentApi.AttachMoneyCallback>() {
                        @Override
                        public void call(MailContentApi.AttachMoneyCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }

    @Override
    public Cancellable createDebugArchive(final CallbackHandler<MailContentApi.DebugArchiveCallback> handler) {
        // The archive name carries the local time down to the second; Locale.US keeps the digits
        // ASCII. Cancelled or non-OK results give onError, and the returned handle can cancel.
        String zipName = "debug_information_"
                + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".zip";
        return execute(new CreateDebugArchiveCommand(getApp(), zipName), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (!cmd.isCancelled() && cmd.getResult() instanceof CommandStatus.OK) {
                    final File out = (File) ((CommandStatus) cmd.getResult()).getData();
                    handler.handle(new ValueConsumer<MailContentApi.DebugArchiveCallback>() {
                        @Override
                        public void call(MailContentApi.DebugArchiveCallback callback) {
                            callback.onCreated(out);
                        }
                    });
                } else {
                    handler.handle(new ValueConsumer<MailContentApi.DebugArchiveCallback>() {
                        @Override
                        public void call(MailContentApi.DebugArchiveCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }

    /**
     * Success needs the batch to wrap GetFilterCommand and a successful response; its item goes to
     * onFilterLoaded.
     */
    @Override
    public void loadFilter(String filterId, String login, final CallbackHandler<MailContentApi.FilterResultCallback> handler) {
        TaggedValue loginAndFilterId = new TaggedValue<>(filterId, login);
        execute(DatabaseCommandBatch.create(new GetFilterCommand(getApp(), loginAndFilterId)), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (cmd instanceof DatabaseCommandBatch
                        && ((DatabaseCommandBatch) cmd).getWrappedClass().equals(GetFilterCommand.class)
                        && DatabaseCommand.isSuccess(cmd.getResult())) {
                    final Filter filter = (Filter) ((AsyncDbHandler.CommonResponse) cmd.getResult()).getItem();
                    handler.handle(new ValueConsumer<MailContentApi.FilterResultCallback>() {
                        @Override
                        public void call(MailContentApi.FilterResultCallback callback) {
                            callback.onFilterLoaded(filter);
                        }
                    });
                } else {
                    handler.handle(new ValueConsumer<MailContentApi.FilterResultCallback>() {
                        @Override
                        public void call(MailContentApi.FilterResultCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadFiltersForAccount(String email, final CallbackHandler<MailContentApi.FilterListCallback> handler) {
        // A successful response's list goes to onLoaded, anything else to onError.
        execute(DatabaseCommandBatch.create(new GetFiltersCommand(getApp(), email)), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (DatabaseCommand.isSuccess(cmd.getResult())) {
                    final List filters = ((AsyncDbHandler.CommonResponse) cmd.getResult()).getList();
                    handler.handle(new ValueConsumer<MailContentApi.FilterListCallback>() {
                        @Override
                        public void call(MailContentApi.FilterListCallback callback) {
                            callback.onLoaded(filters);
                        }
                    });
                } else {
                    handler.handle(new ValueConsumer<MailContentApi.FilterListCallback>() {
                        @Override
                        public void call(MailContentApi.FilterListCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }

    /**
     * Passes "index" as the ordering; success needs the batch to wrap LoadFolderOrdered.
     */
    @Override
    public void loadFoldersOrdered(String login, final CallbackHandler<MailContentApi.FolderOrderCallback> listHandler) {
        execute(DatabaseCommandBatch.create(new LoadFolderOrdered(getApp(), login, "index")), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (cmd instanceof DatabaseCommandBatch
                        && ((DatabaseCommandBatch) cmd).getWrappedClass().equals(LoadFolderOrdered.class)
                        && DatabaseCommand.isSuccess(cmd.getResult())) {
                    final List list = ((AsyncDbHandler.CommonResponse) cmd.getResult()).getList();
                    listHandler.handle(new ValueConsumer<MailContentApi.FolderOrderCallback>() {
                        @Override
                        public void call(MailContentApi.FolderOrderCallback callback) {
                            callback.onLoaded(list);
                        }
                    });
                } else {
                    listHandler.handle(new ValueConsumer<MailContentApi.FolderOrderCallback>() {
                        @Override
                        public void call(MailContentApi.FolderOrderCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }

    /**
     * fromFile must have a parent directory: its name and parent path are passed separately.
     */
    @Override
    public void moveAttachment(File fromFile, File toFile, final CallbackHandler<MailContentApi.FileMoveCallback> listHandler) {
        MoveAttachmentCommand.Params params = new MoveAttachmentCommand.Params(fromFile.getName(),
                fromFile.getParentFile().getAbsolutePath(), toFile);
        MoveAttachmentCommand moveAttachmentCommand = new MoveAttachmentCommand(getApp(), params);
        execute(moveAttachmentCommand, new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                CommandStatus result = (CommandStatus) cmd.getResult();
                if (ApiStatus.statusOK(result)) {
                    final File movedFile = (File) result.getData();
                    listHandler.handle(new ValueConsumer<MailContentApi.FileMoveCallback>() {
                        @Override
                        public void call(MailContentApi.FileMoveCallback callback) {
                            callback.onMoved(movedFile);
                        }
                    });
                } else {
                    listHandler.handle(new ValueConsumer<MailContentApi.FileMoveCallback>() {
                        @Override
                        public void call(MailContentApi.FileMoveCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void submitValues(String first, String second) {
        // Submitted without a listener.
        submit(new TwoValueCommand(getApp(), getMailboxContext(), first, second));
    }

    @Override
    public void deleteFile(File fileToDelete) {
        // Submitted without a listener, as a one-file list.
        submit(new DeleteFilesCmd(Collections.singletonList(fileToDelete)));
    }

    @Override
    public void scheduleLocalPush() {
        // Configuration is read from the located provider at call time.
        Configuration conf = Locator.from(getApp()).locate(ConfigurationProvider.class).getConfiguration();
        submit(new LocalPushScheduleCommand(getApp(), conf));
    }

    @Override
    public void updateBanner(AdvertisingBanner banner, final CallbackHandler<MailContentApi.CompletedCallback> callback) {
        // onCompleted for any result.
        execute(new MarkBannerInvisibleCommand(getApp(), new AdvertisingBanner[]{banner}), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                callback.handle(new ValueConsumer<MailContentApi.CompletedCallback>() {
                    @Override
                    public void call(MailContentApi.CompletedCallback callback) {
                        callback.onCompleted();
                    }
                });
            }
        });
    }

    @Override
    public void sendAdsStatistics(AdsStatistic.ActionType actionType, Collection<AdvertisingUrl> urls, final CallbackHandler<MailContentApi.CompletedCallback> callback) {
        // onCompleted for any result.
        execute(InsertAdvertisingUrlCommand.create(getApp(), urls, actionType), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                callback.handle(new ValueConsumer<MailContentApi.CompletedCallback>() {
                    @Override
                    public void call(MailContentApi.CompletedCallback callback) {
                        callback.onCompleted();
                    }
                });
            }
        });
    }

    @Override
    public void executeCommandWithCallback(ThumbnailState state, final CallbackHandler<MailContentApi.IntegerListCallback> callback) {
        // The result is cast to a list of positions and handed on.
        execute(new ThumbnailsFilterCommand(state), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                final List<Integer> positions = (List<Integer>) cmd.getResult();
                callback.handle(new ValueConsumer<MailContentApi.IntegerListCallback>() {
                    @Override
                    public void call(MailContentApi.IntegerListCallback callback) {
                        callback.onCompleted(positions);
                    }
                });
            }
        });
    }

    @Override
    public void loadThumbnails(int messageId, ThumbnailSource source, final CallbackHandler<MailContentApi.ThumbnailCallback> callback) {
        // The result is cast to ArrayList and handed on.
        execute(new ThumbnailsLoadCommand(Integer.valueOf(messageId), source), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                final ArrayList thumbnails = (ArrayList) cmd.getResult();
                callback.handle(new ValueConsumer<MailContentApi.ThumbnailCallback>() {
                    @Override
                    public void call(MailContentApi.ThumbnailCallback callback) {
                        callback.onThumbnails(thumbnails);
                    }
                });
            }
        });
    }

    /**
     * Reads stored HTML for the current login; only a successful read reaches the handler.
     */
    @Override
    public void loadHtmlContent(String id, final CallbackHandler<MailContentApi.HtmlContentCallback> callback) {
        SelectMailContent.Params contentParams =
                new SelectMailContent.Params(id, getCurrentLogin(), SelectMailContent.ContentType.HTML);
        execute(new SelectMailContent(getApp(), contentParams), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (DatabaseCommand.isSuccess(cmd.getResult())) {
                    final MailMessageContent content =
                            (MailMessageContent) ((AsyncDbHandler.CommonResponse) cmd.getResult()).getItem();
                    callback.handle(new ValueConsumer<MailContentApi.HtmlContentCallback>() {
                        @Override
                        public void call(MailContentApi.HtmlContentCallback callback) {
                            callback.onLoaded(content);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadModificationResources(List<ModificationResourceParams> requests, final CallbackHandler<ModificationResources.Callback> callback) {
        // A null result is passed on as null.
        execute(new ModificationResourceCommand(getApp(), requests), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                Object object = cmd.getResult();
                final List resourceInfos = object != null ? (List) object : null;
                callback.handle(new ValueConsumer<ModificationResources.Callback>() {
                    @Override
                    public void call(ModificationResources.Callback info) {
                        info.onLoaded(resourceInfos);
                    }
                });
            }
        });
    }

    @Override
    public void runCleanup(final CallbackHandler<MailContentApi.CompletedCallback> complete) {
        // onCompleted for any result.
        execute(new BackgroundCleanupCommand(getApp()), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                complete.handle(new ValueConsumer<MailContentApi.CompletedCallback>() {
                    @Override
                    public void call(MailContentApi.CompletedCallback callback) {
                        callback.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * After the database update, whatever its result, the filter's item URI is notified and
     * settings are sent for all accounts. The URI is the entity URI with push_filter_item and the
     * filter id appended.
     */
    @Override
    public void markFilter(final PushFilter filter, boolean enabled) {
        execute(new MarkPushFilterItemDbCommand(getApp(), new MarkPushFilterDbCommand.Params(filter, enabled)), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                Uri notifyUri = PushFilterEntity.CONTENT_URI.buildUpon()
                        .appendPath("push_filter_item")
                        .appendEncodedPath(filter.getId().toString())
                        .build();
                DefaultDataManagerImpl.this.notifyUriChanged(notifyUri);
                SettingsUtil.sendSettingsAllAccounts(DefaultDataManagerImpl.this.getApp());
            }
        });
    }

    /**
     * Same as markFilter, with the group URI and push_filter_group.
     */
    @Override
    public void markGroupFilter(final PushFilter filter, boolean enabled) {
        execute(new MarkGroupPushFilterDbCommand(getApp(), new MarkPushFilterDbCommand.Params(filter, enabled)), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                Uri notifyUri = PushGroupFilterEntity.CONTENT_URI.buildUpon()
                        .appendPath("push_filter_group")
                        .appendEncodedPath(filter.getId().toString())
                        .build();
                DefaultDataManagerImpl.this.notifyUriChanged(notifyUri);
                SettingsUtil.sendSettingsAllAccounts(DefaultDataManagerImpl.this.getApp());
            }
        });
    }

    /**
     * Queued as a sync action for the current context; no result reaches the caller.
     */
    @Override
    public void resetCategory(String id, boolean dropped) {
        submit(SyncActionType.DROP_MAIL_CATEGORY.getAddActionsFactory()
                .createAction(getApp(), getMailboxContext(), new SnoozeParams(dropped, id)));
    }

    @Override
    public void changeMetaThread(long id, String messageId, boolean isMetaThread) {
        // Queued as a sync action; no result reaches the caller.
        submit(SyncActionType.CHANGE_MAIL_META_THREAD.getAddActionsFactory()
                .createAction(getApp(), getMailboxContext(), new FolderMarkParams(id, messageId, isMetaThread)));
    }

    @Override
    public void changeTransactionCategory(MailItemTransactionCategory changedCategory, String messageId, boolean isMetaThread) {
        // Queued as a sync action; no result reaches the caller.
        submit(SyncActionType.CHANGE_MAIL_TRANSACTION_CATEGORY.getAddActionsFactory()
                .createAction(getApp(), getMailboxContext(), new MailCategoryParams(changedCategory, isMetaThread, messageId)));
    }

    @Override
    public void snooze(String messageId, long snoozeTime) {
        // Queued as a sync action with the given time and the false flag.
        submit(SyncActionType.CHANGE_MAIL_SNOOZE.getAddActionsFactory()
                .createAction(getApp(), getMailboxContext(), new ReminderParams(snoozeTime, messageId, false)));
    }

    @Override
    public void unsnooze(String messageId) {
        // Queued with time 0 and the true flag.
        submit(SyncActionType.CHANGE_MAIL_SNOOZE.getAddActionsFactory()
                .createAction(getApp(), getMailboxContext(), new ReminderParams(0L, messageId, true)));
    }

    @Override
    public void loadPushFilters(final CallbackHandler<MailContentApi.FilterAccessCallback> callback) {
        // The accessor is the response's object on success.
        execute(new LoadFiltersDbCommand(getApp()), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (DatabaseCommand.isSuccess(cmd.getResult())) {
                    final FilterAccessor accessor =
                            (FilterAccessor) ((AsyncDbHandler.CommonResponse) cmd.getResult()).getObj();
                    callback.handle(new ValueConsumer<MailContentApi.FilterAccessCallback>() {
                        @Override
                        public void call(MailContentApi.FilterAccessCallback callback) {
                            callback.onSuccess(accessor);
                        }
                    });
                } else {
                    callback.handle(new ValueConsumer<MailContentApi.FilterAccessCallback>() {
                        @Override
                        public void call(MailContentApi.FilterAccessCallback callback) {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }

    /**
     * OK data goes to onResult and ADS_POST_EXECUTE_ERROR to onLoadFailed; any other result
     * reaches no callback.
     */
    @Override
    public void loadAdvertisingContent(AdvertisingContentInfo advertisingContentInfo,
                  final CallbackHandler<MailContentApi.AdvertisingParamsCallback> callback) {
        execute(DbCommandChain.create(new AdvertisingChunkCmd(getApp(), advertisingContentInfo)), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                final Object result = cmd.getResult();
                if (ApiStatus.statusOK(cmd.getResult())) {
                    final AdvertisingData data = (AdvertisingData) ((CommandStatus.OK) result).getData();
                    callback.handle(new ValueConsumer<MailContentApi.AdvertisingParamsCallback>() {
                        @Override
                        public void call(MailContentApi.AdvertisingParamsCallback callback) {
                            callback.onResult(data);
                        }
                    });
                } else if (result instanceof MailCommandStatus.ADS_POST_EXECUTE_ERROR) {
                    callback.handle(new ValueConsumer<MailContentApi.AdvertisingParamsCallback>() {
                        @Override
                        public void call(MailContentApi.AdvertisingParamsCallback callback) {
                            callback.onLoadFailed();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void getAdvertisingContent(AdvertisingContentInfo advertisingContentInfo,
                  final CallbackHandler<MailContentApi.AdvertisingCallback> callback) {
        // getItem gives the item only for a CommonResponse without exception; null means
        // onLoadFailed.
        execute(advertisingContentInfo.acceptVisitor(new SelectAdvertisingCommandVisitor(getApp())), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                final AdvertisingContent content = (AdvertisingContent) DefaultDataManagerImpl.this.getItem(cmd);
                if (content != null) {
                    callback.handle(new ValueConsumer<MailContentApi.AdvertisingCallback>() {
                        @Override
                        public void call(MailContentApi.AdvertisingCallback callback) {
                            callback.onContentLoaded(content);
                        }
                    });
                } else {
                    callback.handle(new ValueConsumer<MailContentApi.AdvertisingCallback>() {
                        @Override
                        public void call(MailContentApi.AdvertisingCallback callback) {
                            callback.onLoadFailed();
                        }
                    });
                }
            }
        });
    }

    @Override
    public Cancellable calcImageAttachSizes(ArrayList<MailAttacheEntry> files,
                         final CallbackHandler<MailContentApi.AttachScalesCallback> callback) {
        // Cancelled gives onFailed; otherwise the result is cast to AttachScalesData and handed
        // on.
        return execute(new CalcImageAttachSizes(getApp(), getMailboxContext(), files), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (!cmd.isCancelled()) {
                    final CalcImageAttachSizes.AttachScalesData data = (CalcImageAttachSizes.AttachScalesData) cmd.getResult();
                    callback.handle(new ValueConsumer<MailContentApi.AttachScalesCallback>() {
                        @Override
                        public void call(MailContentApi.AttachScalesCallback callback) {
                            callback.onScalesCalculated(data);
                        }
                    });
                } else {
                    callback.handle(new ValueConsumer<MailContentApi.AttachScalesCallback>() {
                        @Override
                        public void call(MailContentApi.AttachScalesCallback callback) {
                            callback.onFailed();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void updateFolder(MailBoxFolder folder) {
        // Submitted without a listener.
        submit(new UpdateFolderCommand(getApp(), folder));
    }

    @Override
    public void savePongUrl(String link, final MailContentApi.SuccessCallback callback) {
        // Only a successful insert calls back.
        execute(new InsertPongUrlCommand(getApp(), new PongUrl(link)), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                Object result = cmd.getResult();
                if (cmd instanceof InsertPongUrlCommand && DatabaseCommand.isSuccess(result)) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * No server is given to the wrapper. onSuccess reports the type the server returned; onError
     * repeats the requested flag.
     */
    @Override
    public void changeAuthType(final String account, final boolean useSmsAuth,
                  final MailContentApi.ToggleCallback handler) {
        ChangeAuthTypeCommand.Params params = new ChangeAuthTypeCommand.Params(account, useSmsAuth ? AuthType.SMS : AuthType.PASSWORD);
        ChangeAuthTypeCommand changeAuthTypeCommand = new ChangeAuthTypeCommand(getApp(), params);
        execute(AuthorizedCommandImpl.createWith(getApp(), account, null, changeAuthTypeCommand), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                if (ApiStatus.statusOK(cmd.getResult())) {
                    AuthType type = (AuthType) ((CommandStatus.OK) cmd.getResult()).getData();
                    handler.onSuccess(account, type == AuthType.SMS);
                } else {
                    handler.onError(account, useSmsAuth);
                }
            }
        });
    }

    @Override
    public void runBackgroundSync() {
        // Submitted through a serial wrapper with false as the third argument.
        submit(SerialCommandWrapper.wrap(new BackgroundSyncCommand(getApp(), getMailboxContext(), false)));
    }

    /**
     * Unchecked cast to the caller's type; null for any other result or a response with an
     * exception.
     */
    private <T> T getItem(Command cmd) {
        Object result = cmd.getResult();
        if (result instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            if (response.getItem() != null && !response.hasException()) {
                return (T) response.getItem();
            }
        }
        return null;
    }

    /**
     * Shared result mapping for account actions: OK data is an AccountActionResult whose status,
     * phone and token go to onSuccess; other statuses become a RequestError. Static, so it holds
     * no reference to the manager.
     */
    private static class AuthResultCallback implements CommandCompleteListener {
        private final CallbackHandler<MailContentApi.AccountCallback> handler;

        private AuthResultCallback(CallbackHandler<MailContentApi.AccountCallback> handler) {
            this.handler = handler;
        }

        @Override
        public void onCommandComplete(Command cmd) {
            CommandStatus result = (CommandStatus) cmd.getResult();
            if (result instanceof CommandStatus.OK) {
                final AccountActionResult data = (AccountActionResult) ((CommandStatus.OK) result).getData();
                handler.handle(new ValueConsumer<MailContentApi.AccountCallback>() {
                    @Override
                    public void call(MailContentApi.AccountCallback callback) {
                        callback.onSuccess(data.getStatus(), data.getPhone(), data.getToken());
                    }
                });
            } else {
                final RequestError error = toRequestError(result);
                handler.handle(new ValueConsumer<MailContentApi.AccountCallback>() {
                    @Override
                    public void call(MailContentApi.AccountCallback callback) {
                        callback.onError(error);
                    }
                });
            }
        }
    }

    /**
     * Hands a code request's answer on: its token, the code's length and the wait before a call,
     * or the error.
     */
    private static class CodeRequestCallback implements CommandCompleteListener {
        private final CallbackHandler<MailContentApi.RequestErrorCallback> handler;

        private CodeRequestCallback(CallbackHandler<MailContentApi.RequestErrorCallback> handler) {
            this.handler = handler;
        }

        @Override
        public void onCommandComplete(Command cmd) {
            CommandStatus result = (CommandStatus) cmd.getResult();
            if (result instanceof CommandStatus.OK) {
                final AccountActionResult data = (AccountActionResult) ((CommandStatus.OK) result).getData();
                handler.handle(new ValueConsumer<MailContentApi.RequestErrorCallback>() {
                    @Override
                    public void call(MailContentApi.RequestErrorCallback callback) {
                        callback.onCodeRequested(data.getToken(), data.getCodeLength(), data.getWaitSeconds());
                    }
                });
            } else {
                final RequestError error = toRequestError(result);
                handler.handle(new ValueConsumer<MailContentApi.RequestErrorCallback>() {
                    @Override
                    public void call(MailContentApi.RequestErrorCallback callback) {
                        callback.onError(error);
                    }
                });
            }
        }
    }

    /**
     * Success means a CommonResponse without exception; then an urgent forced offline sync for the
     * current login is requested, otherwise an error is reported to the user.
     */
    private static class SyncRequestCallback implements CommandCompleteListener {
        private final Context context;

        private SyncRequestCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onCommandComplete(Command cmd) {
            if (isSuccessful(cmd.getResult())) {
                requestSync();
            } else {
                showError();
            }
        }

        private boolean isSuccessful(Object result) {
            return result instanceof AsyncDbHandler.CommonResponse && !((AsyncDbHandler.CommonResponse) result).hasException();
        }

        private void requestSync() {
            Bundle extras = new Bundle();
            extras.putBoolean("sync_force_extra", true);
            extras.putBoolean("sync_urgent_extra", true);
            // Gets the manager from the context and casts it to this class.
            DefaultDataManagerImpl dataManager = (DefaultDataManagerImpl) CommonDataManager.from(context);
            dataManager.requestSyncOfflineData(dataManager.getCurrentLogin(), extras);
        }

        public void showError() {
            AppReporter.from(context)
                    .error()
                    .text(context.getString(R.string.operation_unsuccess))
                    .build()
                    .show();
        }
    }

    /**
     * Reports sender and message counts only when the group gave OK SenderCount data with more
     * than zero messages; every other case logs and calls onCompleted. Example: 3 senders with 12
     * messages gives onProgress(3, 12); 0 messages gives onCompleted.
     */
    private static class RemoveCountCallback implements CommandCompleteListener {
        private final CallbackHandler<MailContentApi.ProgressCallback> handler;

        private RemoveCountCallback(CallbackHandler<MailContentApi.ProgressCallback> handler) {
            this.handler = handler;
        }

        @Override
        public void onCommandComplete(Command cmd) {
            if (cmd instanceof CountAllMessagesCommandGroup) {
                Object result = cmd.getResult();
                if (result instanceof CommandStatus.OK) {
                    Object data = ((CommandStatus.OK) result).getData();
                    if (data instanceof CountAllMessagesCommandGroup.SenderCount) {
                        CountAllMessagesCommandGroup.SenderCount counts = (CountAllMessagesCommandGroup.SenderCount) data;
                        if (counts.getMessagesCount() > 0) {
                            final int senderCount = counts.getSenders().length;
                            final int messagesCount = counts.getMessagesCount();
                            handler.handle(new ValueConsumer<MailContentApi.ProgressCallback>() {
                                @Override
                                public void call(MailContentApi.ProgressCallback callback) {
                                    callback.onProgress(senderCount, messagesCount);
                                }
                            });
                            return;
                        }
                    }
                }
            }
            log.e("Count messages for remove command is failed");
            handler.handle(new ValueConsumer<MailContentApi.ProgressCallback>() {
                @Override
                public void call(MailContentApi.ProgressCallback callback) {
                    callback.onCompleted();
                }
            });
        }
    }

    /**
     * Names are parsed from raw addresses and deduplicated in a HashSet, so order is lost and two
     * addresses with the same name give one entry. No senders gives onCompleted.
     */
    private static class SendersCallback implements CommandCompleteListener {
        private final CallbackHandler<MailContentApi.ArrayCallback> handler;

        private SendersCallback(CallbackHandler<MailContentApi.ArrayCallback> handler) {
            this.handler = handler;
        }

        @Override
        public void onCommandComplete(Command cmd) {
            if (cmd instanceof GetUniqueSendersByIdsDbCmd) {
                Collection<String> senders = getSenders(cmd.getResult());
                if (senders != null && senders.size() > 0) {
                    final String[] names = toNames(senders);
                    handler.handle(new ValueConsumer<MailContentApi.ArrayCallback>() {
                        @Override
                        public void call(MailContentApi.ArrayCallback callback) {
                            callback.onArrayReceived(names);
                        }
                    });
                    return;
                }
            }
            handler.handle(new ValueConsumer<MailContentApi.ArrayCallback>() {
                @Override
                public void call(MailContentApi.ArrayCallback callback) {
                    callback.onCompleted();
                }
            });
        }

        /**
         * The collection is the response's object; null for any other result.
         */
        private Collection<String> getSenders(Object result) {
            if (result instanceof AsyncDbHandler.CommonResponse) {
                return (Collection) ((AsyncDbHandler.CommonResponse) result).getObj();
            }
            return null;
        }

        private String[] toNames(Collection<String> raw) {
            Set<String> names = new HashSet<>();
            for (String rawName : raw) {
                names.add(new ParsedAddress(rawName).getName());
            }
            return names.toArray(new String[names.size()]);
        }
    }

    /**
     * Carries the login task as params and runs its async part on the SYNC executor of the context
     * it runs in; returns null.
     */
    private static class SyncArbiterCommand extends Command {
        @Override
        @Nullable
        protected Object onExecute(CommandContext context) {
            return runAsyncPart(context);
        }

        public SyncArbiterCommand(AsyncLoginTask task) {
            super(task);
        }

        @Override
        @NonNull
        protected CodeExecutor selectCodeExecutor(CommandContext context) {
            return context.getExecutor("SYNC");
        }

        @Nullable
        protected Void runAsyncPart(CommandContext context) {
            ((AsyncLoginTask) getParams()).runAsync(context);
            return null;
        }
    }

    /**
     * runOnUi runs first, on the main thread, while the arbiter is stopped; runAsync runs
     * afterwards on the restarted arbiter.
     */
    private interface AsyncLoginTask {
        @UiThread
        void runOnUi();

        void runAsync(CommandContext context);
    }

    /**
     * After the base handler deals with auth results, onFoldersLoaded is called for every
     * completion, cancelled or failed ones too.
     */
    private class ProfileLoadCallback extends AuthorizedCommandCompletedHandler {

        public ProfileLoadCallback(AccessCallBackHolder holder, MailboxProfile profile,
                                   MailContentApi dataManager) {
            super(holder, profile, dataManager);
        }

        @Override
        public void onCommandComplete(Command cmd) {
            super.onCommandComplete(cmd);
            DefaultDataManagerImpl.this.onFoldersLoaded();
        }
    }

    /**
     * Last step of removing a marked account: drops it from the entity cache and switches to
     * another profile, on the COMPUTATION executor.
     */
    private class ProfileRemoveCommand extends Command {
        @Override
        protected Object onExecute(CommandContext context) {
            return removeProfile(context);
        }

        public ProfileRemoveCommand(MailboxProfile profile) {
            super(profile);
        }

        @Override
        @NonNull
        protected CodeExecutor selectCodeExecutor(CommandContext context) {
            return context.getExecutor("COMPUTATION");
        }

        protected Void removeProfile(CommandContext context) {
            MailboxProfile params = (MailboxProfile) getParams();
            DefaultDataManagerImpl.this.getEntityCache().remove(MailboxProfile.class, params.getLogin());
            DefaultDataManagerImpl.this.switchToNextProfile(params);
            return null;
        }
    }

    /**
     * Runs the base refresh command first, then one removal for each system account of this type
     * marked as deleting, and after the last command queues one database trim. needsTrim is true
     * only when a removal was queued, and is cleared once the trim is added.
     */
    private class MultiAccountLogoutCommand extends MailboxCommand implements CommonDataManager.AllAccountsProvider {
        private final Command logoutCommand;
        private boolean needsTrim;

        /**
         * Removals are chosen when the command is built, not when it runs.
         */
        public MultiAccountLogoutCommand(Command logoutCommand) {
            this.logoutCommand = logoutCommand;
            addCommand(this.logoutCommand);
            List<Command> removeCommands = createRemoveCommands();
            needsTrim = removeCommands.size() > 0;
            for (Command command : removeCommands) {
                addCommand(command);
            }
        }

        private List<Command> createRemoveCommands() {
            List<Command> deleteProfileInfoCommands = new ArrayList<>();
            AccountManagerWrapper manager = Authenticator.getAccountManager(DefaultDataManagerImpl.this.getApp());
            for (Account account : manager.getAccountsByType("com.my.mail")) {
                // The mark is set by clearProfileData; accounts still carrying it are removed
                // here.
                if (Authenticator.isMarkedDeleting(manager, account)) {
                    deleteProfileInfoCommands.add(createRemoveCommand(DefaultDataManagerImpl.this.getProfile(account.name)));
                }
            }
            return deleteProfileInfoCommands;
        }

        private Command createRemoveCommand(final MailboxProfile profileToDelete) {
            return new MailboxCommand() {
                {
                    Application appContext = DefaultDataManagerImpl.this.getApp();
                    addCommand(new RemoveAccountCmd(new RemoveAccountCmd.RemoveAccountParams(appContext,
                            profileToDelete.getLogin())));
                    addCommand(new DeleteProfileCommand(appContext, profileToDelete));
                    addCommand(DefaultDataManagerImpl.this.createLogoutCommand(profileToDelete));
                    addCommand(new RemoveAccountDataFromCacheCommand(DefaultDataManagerImpl.this.getEntityCache(), profileToDelete.getLogin()));
                    ImageLoadingTasks tasks = Locator.from(appContext).locate(ImageLoaderRepository.class)
                            .removeLoader(profileToDelete.getLogin());
                    if (tasks != null) {
                        addCommand(tasks.createLoadCommand(appContext));
                    }
                    // Last in the chain, after the data and account removal.
                    addCommand(new ProfileRemoveCommand(profileToDelete));
                }
            };
        }

        @Override
        public boolean isForAllAccounts() {
            // Delegates to the wrapped command, which must implement AllAccountsProvider for the
            // cast to hold.
            return ((CommonDataManager.AllAccountsProvider) logoutCommand).isForAllAccounts();
        }

        @Override
        @Nullable
        protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
            Object result = super.onExecuteCommand(command, context);
            // Checked after every sub-command; the trim is appended once, when the queue is empty,
            // so it runs after all removals.
            if (!hasMoreCommands() && needsTrim) {
                addCommand(DefaultDataManagerImpl.this.trimCache());
                needsTrim = false;
            }
            return (T) result;
        }
    }

    /**
     * Only logs connection events and results; the client and credential are set by
     * disableSmartLock before connect.
     */
    @LogConfig(logLevel = Level.D, logTag = "SmartLockLogoutConnectionCallback")
    private static class SmartLockLogoutCallback implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, ResultCallback {
        private static final Log LOG = Log.getLog(SmartLockLogoutCallback.class);
        private GoogleApiClient client;
        private Credential credential;

        @Override
        public void onResult(Result result) {
            onStatus((Status) result);
        }

        @Override
        public void onConnected(Bundle bundle) {
            // Both requests report to onResult, which logs the status.
            Auth.CredentialsApi.save(client, credential).setResultCallback(this);
            Auth.CredentialsApi.disableAutoSignIn(client).setResultCallback(this);
            LOG.d("onConnected");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            LOG.d("onConnectionSuspended");
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            LOG.d("onConnectionFailed");
        }

        public void onStatus(Status status) {
            LOG.d("onResult, status =" + status);
        }
    }

    /**
     * Like ListenerCommandCallback, but the listener is skipped when the command was cancelled;
     * the base auth handling still runs.
     */
    public static class UnconditionalCommandCallback extends ListenerCommandCallback {

        public UnconditionalCommandCallback(AccessCallBackHolder errorHandler, MailboxProfile profile,
                                            MailContentApi listener, CommandCompleteListener callback) {
            super(errorHandler, profile, listener, callback);
        }

        @Override
        protected boolean shouldNotify(Command cmd) {
            return !cmd.isCancelled();
        }
    }

    @LogConfig(logLevel = Level.D, logTag = "OnAuthCommandCompletedWithListenerUnchecked")
    public static class ListenerCommandCallback extends AuthorizedCommandCompletedHandler {
        private static final Log LOG = Log.getLog(ListenerCommandCallback.class);
        private CommandCompleteListener listener;

        public ListenerCommandCallback(AccessCallBackHolder errorHandler, MailboxProfile profile,
                                       MailContentApi api, CommandCompleteListener callback) {
            super(errorHandler, profile, api);
            listener = callback;
        }

        @Override
        public void onCommandComplete(Command cmd) {
            super.onCommandComplete(cmd);
            if (shouldNotify(cmd)) {
                LOG.d("onCommandCompleted listener = " + listener);
                if (listener != null) {
                    listener.onCommandComplete(cmd);
                }
            }
        }

        protected boolean shouldNotify(Command cmd) {
            return true;
        }
    }

    /**
     * Cancelled loads are dropped, so the notifier never completes for them.
     */
    private static class MessageContentCallback implements CommandCompleteListener {
        private final MessageContentReadyNotifier notifier;

        private MessageContentCallback(MessageContentReadyNotifier notifier) {
            this.notifier = notifier;
        }

        @Override
        public void onCommandComplete(Command cmd) {
            if (!cmd.isCancelled()) {
                notifier.onContent((MailContentLoadCmd) cmd);
            }
        }
    }

    /**
     * Collects the two banners and the content in any order. events is a set, so a repeated answer
     * of one kind is not counted twice; once all three are in, each further answer calls the
     * handler again.
     */
    private static class MessageContentReadyNotifier {
        private BannersContent topBanner;
        private BannersContent bottomBanner;
        private MailContentLoadCmd contentCommand;
        private final Set<Events> events = new HashSet<>();
        private final CallbackHandler<MailContentApi.ContentBannersCallback> handler;

        MessageContentReadyNotifier(@NonNull CallbackHandler<MailContentApi.ContentBannersCallback> handler) {
            this.handler = handler;
        }

        void onTopBanner(BannersContent content) {
            topBanner = content;
            addEvent(Events.TOP_BANNER_RECEIVED);
            notifyIfReady();
        }

        void onBottomBanner(BannersContent content) {
            bottomBanner = content;
            addEvent(Events.BOTTOM_BANNER_RECEIVED);
            notifyIfReady();
        }

        void onContent(MailContentLoadCmd cmd) {
            contentCommand = cmd;
            addEvent(Events.MESSAGE_CONTENT_RECEIVED);
            notifyIfReady();
        }

        private void addEvent(Events event) {
            events.add(event);
        }

        // reports only after the message and both banners have arrived
        private void notifyIfReady() {
            // Example: top banner then content make 2 events, no call; the bottom banner makes 3
            // == 3 and the handler is called.
            if (events.size() == Events.values().length) {
                if (contentCommand.getResult() instanceof CommandStatus.OK) {
                    final MailMessageContent messageContent =
                            (MailMessageContent) ((CommandStatus.OK) contentCommand.getResult()).getData();
                    handler.handle(new ValueConsumer<MailContentApi.ContentBannersCallback>() {
                        @Override
                        public void call(MailContentApi.ContentBannersCallback callback) {
                            callback.onContentLoaded(messageContent, MessageContentReadyNotifier.this.topBanner,
                                    MessageContentReadyNotifier.this.bottomBanner);
                        }
                    });
                } else {
                    // Retry is allowed for every failure except NO_MSG.
                    final boolean allowRetry = !(contentCommand.getResult() instanceof MailCommandStatus.NO_MSG);
                    handler.handle(new ValueConsumer<MailContentApi.ContentBannersCallback>() {
                        @Override
                        public void call(MailContentApi.ContentBannersCallback callback) {
                            callback.onLoadError(allowRetry);
                        }
                    });
                }
            }
        }

        /**
         * Readiness compares the set's size to values().length, so a new constant makes the
         * notifier wait for that event too.
         */
        private enum Events {
            TOP_BANNER_RECEIVED,
            BOTTOM_BANNER_RECEIVED,
            MESSAGE_CONTENT_RECEIVED
        }
    }
}
