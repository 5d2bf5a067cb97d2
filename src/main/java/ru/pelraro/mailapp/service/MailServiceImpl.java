/*
 * Runs as a started, unbound Android service that carries out mail actions fired from push
 * notifications: marking, flagging, spam, moving to a folder, unsubscribing and replying.
 * onStartCommand passes each intent to handleIntent, which reads the account, clears the matching
 * notification, picks the action and wraps it in an access event. dispatchEvent registers that
 * event with the watcher and runs it through the SimpleAccessor, and BaseServiceEvent routes
 * access failures back here, where most become error notifications. When an event completes it is
 * handed back to the watcher, and the service stops itself once the watcher is empty. onCreate
 * must run before any dispatch: until then ready is false and events are dropped.
 */
package ru.pelraro.mailapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessDeniedListener;
import ru.pelraro.logic.content.AccessEvent;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManagerAccessProcessor;
import ru.pelraro.logic.content.DedupDetachableWatcher;
import ru.pelraro.logic.content.DetachableWatcher;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FolderResolveProcessor;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.SimpleAccessor;
import ru.pelraro.logic.content.SimpleAccessorWrapper;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.sendmessage.SmartReplyEvent;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.push.NotificationIntentFactory;

@LogConfig(logTag = "MailServiceImpl", logLevel = Level.D)
public class MailServiceImpl extends Service implements DataManagerAccessProcessor.DataManagerHost, FolderResolveProcessor.ContextHost, AccessDeniedListener {

    private static final Log log = Log.getLog(MailServiceImpl.class);

    /**
     * Holds the events in flight; the service stops itself when its size reaches zero. The same
     * instance serves the whole life of the service, and onDestroy calls detachAll on it.
     */
    private final DetachableWatcher<MailServiceImpl> watcher = new DedupDetachableWatcher<>();

    /**
     * False until onCreate has set up the data manager and accessor, and false again from the
     * start of onDestroy; dispatchEvent ignores every event while it is false.
     */
    private boolean ready;
    private CommonDataManager dataManager;
    /**
     * Wraps a SimpleAccessor built over this service and the data manager; every dispatched event
     * runs through it.
     */
    private SimpleAccessor accessHandler;
    /**
     * Start id of the most recent onStartCommand. stopSelf(int) stops the service only when the id
     * is the newest one delivered, so an intent that arrives later keeps the service running.
     */
    private int startId;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; work arrives only as start intents.
        return null;
    }

    /**
     * Both processors get this service as host in onCreate; they take over the
     * data-manager-not-ready and unresolved-folder callbacks.
     */
    private final DataManagerAccessProcessor dataManagerProcessor = new DataManagerAccessProcessor();
    private final FolderResolveProcessor folderResolveProcessor = new FolderResolveProcessor();
    /**
     * Account of the most recent intent. The pin, permission and accessibility error notifications
     * read it, so with several intents in flight it names the latest intent's account, not
     * necessarily that of the failing event.
     */
    private String accountName;

    @Override
    public MailContentApi getDataManager() {
        return getCommonDataManager();
    }

    /**
     * Null until onCreate runs.
     */
    public CommonDataManager getCommonDataManager() {
        return dataManager;
    }

    @Override
    public Context getHostContext() {
        return this;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the application-wide data manager, so events work on the same state as the rest of
        // the app.
        dataManager = ((MailApplication)getApplication()).getDataManager();
        dataManagerProcessor.setHost(this);
        folderResolveProcessor.setHost(this);
        // The accessor needs this service and the data manager, so it is built after both are set;
        // ready is raised last, so nothing dispatches against a half-built service.
        accessHandler = new SimpleAccessorWrapper(new SimpleAccessor(this, dataManager));
        ready = true;
    }

    /**
     * Proceeds only if watcher.add returns this very instance (an identity check); when the
     * watcher hands back another object, the new event is neither attached nor executed. onAttach
     * binds the event to this service before the accessor runs it. The event fills both argument
     * positions of execute. ServiceAccessEvent.onAccessed also calls back into this method.
     */
    void dispatchEvent(ServiceAccessEvent event) {
        if (ready && watcher.add(event) == event) {
            event.onAttach(this);
            accessHandler.execute(event, event);
        }
    }

    /**
     * Records the start id, stops at once for a null intent and otherwise handles the intent
     * synchronously on this call. START_NOT_STICKY keeps the system from recreating the service
     * after a kill when no start intents are pending.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        this.startId = startId;
        if (intent == null) {
            stopSelf(startId);
        } else {
            handleIntent(intent);
        }
        return START_NOT_STICKY;
    }

    void handleIntent(final Intent intent) {
        // This must come first, because clearNotification and the error callbacks read the
        // accountName field. getAccount throws for a missing or empty account, and then no action
        // runs.
        accountName = getAccount(intent);
        clearNotification(intent);
        final String action = intent.getAction();
        log.d("action = " + action);
        // Each branch reads the mail ids (getMails throws on a missing or empty array) and the
        // analytics extras, then calls the action method. MARK_READ_MAIL goes to markRead and
        // MARK_READ_MAIL_SINGLE to markUnread; both dispatch a MarkMailsEvent with UNREAD_UNSET.
        if ("ru.pelraro.mailapp.service.MARK_READ_MAIL".equals(action)) {
            final String[] mails = getMails(intent);
            markRead(accountName, getSmartChoices(intent), isSmartReplyStage(intent), getPushType(intent), getMailCategory(intent), mails);
        } else if ("ru.pelraro.mailapp.service.MARK_READ_MAIL_SINGLE".equals(action)) {
            final String[] mails = getMails(intent);
            markUnread(accountName, getSmartChoices(intent), isSmartReplyStage(intent), getPushType(intent), getMailCategory(intent), mails);
        } else if ("ru.pelraro.mailapp.service.REMOVE_MAIL".equals(action)) {
            final String[] mails = getMails(intent);
            deleteMails(accountName, getSmartChoices(intent), isSmartReplyStage(intent), getPushType(intent), getMailCategory(intent), mails);
        } else if ("ru.pelraro.mailapp.service.MARK_FLAG_MAIL".equals(action)) {
            final String[] mails = getMails(intent);
            markFlag(accountName, getSmartChoices(intent), isSmartReplyStage(intent), getPushType(intent), getMailCategory(intent), mails);
        } else if ("ru.pelraro.mailapp.service.MARK_SPAM_MAIL".equals(action)) {
            final String[] mails = getMails(intent);
            markSpam(accountName, getSmartChoices(intent), isSmartReplyStage(intent), getPushType(intent), getMailCategory(intent), mails);
        } else if ("ru.pelraro.mailapp.service.ARCHIVE_MAIL".equals(action)) {
            final String[] mails = getMails(intent);
            archiveMails(accountName, getSmartChoices(intent), isSmartReplyStage(intent), getPushType(intent), getMailCategory(intent), mails);
        } else if ("ru.pelraro.mailapp.service.REPLY_MAIL".equals(action)) {
            // Reply reads its own extras, because it also needs the RemoteInput text and the
            // notification flag.
            handleReply(intent, accountName);
        } else if ("ru.pelraro.mailapp.service.UNSUBSCRIBE".equals(action)) {
            final String[] mails = getMails(intent);
            unsubscribe(accountName, getSmartChoices(intent), isSmartReplyStage(intent), getPushType(intent), getMailCategory(intent), mails);
        } else {
            // A null or unknown action matches no constant and throws; by then the notification
            // has already been cleared.
            throw new IllegalArgumentException("unknown action in intent " + action);
        }
    }

    /**
     * Reads the mails extra directly rather than through getMails. A reply action closes only the
     * smart-reply notification for the first mail id; every other action clears notifications
     * through params built from the account and all the given message ids.
     */
    private void clearNotification(Intent intent) {
        String[] mails = intent.getStringArrayExtra("mails");
        String action = intent.getAction();
        if ("ru.pelraro.mailapp.service.REPLY_MAIL".equals(action)) {
            NotificationHandler.from(getHostContext()).closeNotificationWithSmartReply(accountName, mails[0]);
        } else {
            final ClearNotificationParams clearNotificationParams = new ClearNotificationParams.Builder(accountName)
                    .setMessageIds(mails).build();
            NotificationHandler.from(getHostContext()).clearNotification(clearNotificationParams);
        }
    }

    /**
     * Dispatches the same UNREAD_UNSET MarkMailsEvent as markRead and logs Push_Action with Action
     * MarkRead. The analytics block runs only when this object is not an AnalyticsContext. The
     * LinkedHashMap keeps the keys in insertion order, and String.valueOf turns a null pushType
     * into the text "null" in the map.
     */
    @Analytics
    public void markUnread(final String account, final String hasSmartReplies, final boolean smartReplyStage, final String pushType, String category, final String... mails) {
        markUnread(account, mails);
        if (!((Object) this instanceof AnalyticsContext)) {
            Map<String, String> _logValues_ = new LinkedHashMap<>();
            _logValues_.put("Action", String.valueOf("MarkRead"));
            _logValues_.put("hasSmartReplies", String.valueOf(hasSmartReplies));
            _logValues_.put("stage", String.valueOf(smartReplyStage));
            _logValues_.put("pushType", String.valueOf(pushType));
            _logValues_.put("category", String.valueOf(category));
            AnalyticsLoggers.getLogger(this).logEvent("Push_Action", _logValues_);
        }
    }

    /**
     * The only place that builds the UNREAD_UNSET event; the public markRead and markUnread both
     * come through here.
     */
    private void markUnread(final String account, final String[] mails) {
        dispatchEvent(new MarkMailsEvent(this, account, MarkOperation.UNREAD_UNSET, mails));
    }

    /**
     * Throws unless there is exactly one mail id. With non-empty reply text, a smart reply from a
     * notification goes to sendSmartReply and any other reply goes to replyToMail. With empty
     * text, only a smart reply from a notification does anything: it opens the compose screen with
     * the reply data copied across. Otherwise nothing is dispatched.
     */
    private void handleReply(final Intent intent, final String account) {
        final String[] mails = getMails(intent);
        final String replyVoiceInput = getSmartReplyText(intent);

        if (mails.length != 1) {
            throw new IllegalArgumentException("Can reply only 1 message, mails.length=" + mails.length);
        }
        if (!TextUtils.isEmpty(replyVoiceInput)) {
            final String mailId = mails[0];
            if (isSmartReplyFromNotification(intent)) {
                sendSmartReply(account, mailId, replyVoiceInput, isSmartReplyStage(intent));
            } else {
                replyToMail(account, getSmartChoices(intent), isSmartReplyStage(intent), getPushType(intent), getMailCategory(intent), mailId, replyVoiceInput);
            }
        } else {
            if (intent.getBooleanExtra("extra_is_smart_reply_from_notification", false)) {
                Intent i = WriteActivity.createIntentForAction(getString(R.string.action_reply))
                    .addCategory(Intent.CATEGORY_DEFAULT);
                // setPackage limits resolution of the intent to components of this app.
                i.setPackage(getPackageName());
                NotificationIntentFactory.copyDataForReply(intent, i);
                // A service has no task of its own, so starting an activity from it requires
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    }

    public static boolean isSmartReplyFromNotification(Intent intent) {
        return intent.getBooleanExtra("extra_is_smart_reply_from_notification", false);
    }

    @Analytics
    private void sendSmartReply(String account, String mailId, String replyVoiceInput, boolean smartReplyStage) {
        dispatchEvent(new SmartReplyEvent(this, getHostContext(), getCommonDataManager(), account, mailId, replyVoiceInput));
        if (!((Object) this instanceof AnalyticsContext)) {
            Map<String, String> _logValues_ = new LinkedHashMap<>();
            _logValues_.put("Action", String.valueOf("Click"));
            _logValues_.put("Type", String.valueOf("Send"));
            _logValues_.put("stage", String.valueOf(smartReplyStage));
            AnalyticsLoggers.getLogger(this).logEvent("SmartReplyPush_Action", _logValues_);
        }
    }

    /**
     * Throws IllegalArgumentException for a null or empty account extra, so any account it returns
     * is non-empty.
     */
    String getAccount(Intent intent) {
        final String account = intent.getStringExtra("account");
        if (TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException("Empty account in intent " + intent);
        }
        return account;
    }

    /**
     * Rejects null and zero-length arrays, so a returned array has at least one element; the
     * entries themselves are not checked.
     */
    String[] getMails(Intent intent) {
        final String[] mails = intent.getStringArrayExtra("mails");
        if (mails == null || mails.length == 0) {
            throw new IllegalArgumentException("Empty mails array in intent " + intent);
        }
        return mails;
    }

    /**
     * Reads the RemoteInput result bundle of a notification reply and its extra_reply_msg text.
     * When there is no bundle or no text it returns an empty string, so callers test with
     * TextUtils.isEmpty rather than for null.
     */
    public static String getSmartReplyText(Intent intent) {
        Bundle remoteInput = android.support.v4.app.RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            CharSequence replyVoiceInput = remoteInput.getCharSequence("extra_reply_msg");
            if (replyVoiceInput != null) {
                return replyVoiceInput.toString();
            }
        }
        return "";
    }

    @Override
    public void onDestroy() {
        // Cleared before the watcher detaches its events, so dispatchEvent ignores any event that
        // arrives during teardown. BaseServiceEvent callbacks check getService for null and drop
        // their report once detached.
        ready = false;
        watcher.detachAll();
        super.onDestroy();
    }

    /**
     * Every move goes through a MoveMailsEvent, whose equals compares the account, the folder and
     * the mail ids.
     */
    private void moveMails(final String account, final long folder, final String ... mails) {
        dispatchEvent(new MoveMailsEvent(this, account, folder, mails));
    }

    @Analytics
    public void deleteMails(final String account, final String hasSmartReplies, final boolean smartReplyStage, final String pushType, String category, final String... mails) {
        moveMails(account, 500002L, mails);
        if (!((Object) this instanceof AnalyticsContext)) {
            Map<String, String> _logValues_ = new LinkedHashMap<>();
            _logValues_.put("Action", String.valueOf("Delete"));
            _logValues_.put("hasSmartReplies", String.valueOf(hasSmartReplies));
            _logValues_.put("stage", String.valueOf(smartReplyStage));
            _logValues_.put("pushType", String.valueOf(pushType));
            _logValues_.put("category", String.valueOf(category));
            AnalyticsLoggers.getLogger(this).logEvent("Push_Action", _logValues_);
        }
    }

    @Analytics
    public void markRead(final String account, final String hasSmartReplies, final boolean smartReplyStage, final String pushType, String category, final String... mails) {
        markUnread(account, mails);
        if (!((Object) this instanceof AnalyticsContext)) {
            Map<String, String> _logValues_ = new LinkedHashMap<>();
            _logValues_.put("Action", String.valueOf("MarkRead"));
            _logValues_.put("hasSmartReplies", String.valueOf(hasSmartReplies));
            _logValues_.put("stage", String.valueOf(smartReplyStage));
            _logValues_.put("pushType", String.valueOf(pushType));
            _logValues_.put("category", String.valueOf(category));
            AnalyticsLoggers.getLogger(this).logEvent("Push_Action", _logValues_);
        }
    }

    @Analytics
    public void markFlag(final String account, final String hasSmartReplies, final boolean smartReplyStage, final String pushType, String category, final String... mails) {
        dispatchEvent(new MarkMailsEvent(this, account, MarkOperation.FLAG_SET, mails));
        if (!((Object) this instanceof AnalyticsContext)) {
            Map<String, String> _logValues_ = new LinkedHashMap<>();
            _logValues_.put("Action", String.valueOf("MarkFlag"));
            _logValues_.put("hasSmartReplies", String.valueOf(hasSmartReplies));
            _logValues_.put("stage", String.valueOf(smartReplyStage));
            _logValues_.put("pushType", String.valueOf(pushType));
            _logValues_.put("category", String.valueOf(category));
            AnalyticsLoggers.getLogger(this).logEvent("Push_Action", _logValues_);
        }
    }

    @Analytics
    public void markSpam(final String account, final String hasSmartReplies, final boolean smartReplyStage, final String pushType, String category, final String... mails) {
        dispatchEvent(new MarkSpamEvent(this, account, mails));
        if (!((Object) this instanceof AnalyticsContext)) {
            Map<String, String> _logValues_ = new LinkedHashMap<>();
            _logValues_.put("Action", String.valueOf("MarkSpam"));
            _logValues_.put("hasSmartReplies", String.valueOf(hasSmartReplies));
            _logValues_.put("stage", String.valueOf(smartReplyStage));
            _logValues_.put("pushType", String.valueOf(pushType));
            _logValues_.put("category", String.valueOf(category));
            AnalyticsLoggers.getLogger(this).logEvent("Push_Action", _logValues_);
        }
    }

    @Analytics
    public void unsubscribe(final String account, final String hasSmartReplies, final boolean smartReplyStage, final String pushType, String category, final String... mails) {
        dispatchEvent(new MarkUnsubscribeEvent(this, account, mails));
        if (!((Object) this instanceof AnalyticsContext)) {
            Map<String, String> _logValues_ = new LinkedHashMap<>();
            _logValues_.put("Action", String.valueOf("Unsubscribe"));
            _logValues_.put("hasSmartReplies", String.valueOf(hasSmartReplies));
            _logValues_.put("stage", String.valueOf(smartReplyStage));
            _logValues_.put("pushType", String.valueOf(pushType));
            _logValues_.put("category", String.valueOf(category));
            AnalyticsLoggers.getLogger(this).logEvent("Push_Action", _logValues_);
        }
    }

    @Analytics
    public void archiveMails(final String account, final String hasSmartReplies, final boolean smartReplyStage, final String pushType, String category, final String ... mails) {
        moveMails(account, 500009L, mails);
        if (!((Object) this instanceof AnalyticsContext)) {
            Map<String, String> _logValues_ = new LinkedHashMap<>();
            _logValues_.put("Action", String.valueOf("Archive"));
            _logValues_.put("hasSmartReplies", String.valueOf(hasSmartReplies));
            _logValues_.put("stage", String.valueOf(smartReplyStage));
            _logValues_.put("pushType", String.valueOf(pushType));
            _logValues_.put("category", String.valueOf(category));
            AnalyticsLoggers.getLogger(this).logEvent("Push_Action", _logValues_);
        }
    }

    @Analytics
    public void replyToMail(final String account, final String hasSmartReplies, final boolean smartReplyStage, final String pushType, String category, final String mailId, String replyVoiceInput) {
        dispatchEvent(new ReplyEvent(this, account, mailId, replyVoiceInput));
        if (!((Object) this instanceof AnalyticsContext)) {
            Map<String, String> _logValues_ = new LinkedHashMap<>();
            _logValues_.put("Action", String.valueOf("Reply"));
            _logValues_.put("hasSmartReplies", String.valueOf(hasSmartReplies));
            _logValues_.put("stage", String.valueOf(smartReplyStage));
            _logValues_.put("pushType", String.valueOf(pushType));
            _logValues_.put("category", String.valueOf(category));
            AnalyticsLoggers.getLogger(this).logEvent("Push_Action", _logValues_);
        }
    }

    /**
     * Gives a three-way result for analytics: "true" or "false" when the extra is present and
     * "none" when it is absent, so a missing extra is told apart from false.
     */
    public static String getSmartChoices(Intent intent) {
        if (intent.hasExtra("extra_has_smart_choices")) {
            return String.valueOf(intent.getBooleanExtra("extra_has_smart_choices", false));
        } else {
            return "none";
        }
    }

    /**
     * A missing extra counts as false.
     */
    public static boolean isSmartReplyStage(Intent intent) {
        return intent.getBooleanExtra("extra_smart_reply_stage", false);
    }

    /**
     * May return null; the analytics maps then hold the text "null".
     */
    public static String getPushType(final Intent intent) {
        return intent.getStringExtra("extra_push_type");
    }

    /**
     * Maps a missing category to "none", as getSmartChoices does for a missing extra.
     */
    public static String getMailCategory(final Intent intent) {
        final String category = intent.getStringExtra("extra_mail_category");
        return category == null ? "none" : category;
    }

    @Override
    @Analytics
    public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile expectedProfile) {
        log.d("onAuthAccessDenied");
        final String title = getString(R.string.notification_error_title);
        final String message = getString(R.string.notification_error_need_login);
        String login = null;
        if (expectedProfile != null) {
            login = expectedProfile.getLogin();
        }
        NotificationHandler.from(this).showErrorNotification(title, message, login, 0);
        if (!((Object) this instanceof AnalyticsContext)) {
            Map<String, String> _logValues_ = new LinkedHashMap<>();
            AnalyticsLoggers.getLogger(this).logEvent("LoginRequired_Error", _logValues_);
        }
    }

    @Override
    @Analytics
    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folderIn) {
        log.d("onFolderAccessDenied");
        final String title = getString(R.string.notification_error_title);
        final String message = getString(R.string.notification_error_need_open_folder);
        NotificationHandler.from(this).showErrorNotification(title, message, folderIn.getAccountName(), folderIn.getId());
        if (!((Object) this instanceof AnalyticsContext)) {
            Map<String, String> _logValues_ = new LinkedHashMap<>();
            AnalyticsLoggers.getLogger(this).logEvent("FolderPassRequired_Error", _logValues_);
        }
    }

    @Override
    public void onPinAccessDenied(AccessCallBack callBack) {
        log.d("onPinAccessDenied");
        final String title = getString(R.string.notification_error_title);
        final String message = getString(R.string.pin_required);
        NotificationHandler.from(this).showErrorNotification(title, message, accountName, 0);
    }

    @Override
    public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
        log.d("onPermissionDenied");
        final String title = getString(R.string.notification_error_title);
        final String message = getString(R.string.permission_required);
        NotificationHandler.from(this).showErrorNotification(title, message, accountName, 0);
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack callback, MailContentApi dataManager) {
        log.w("Data manager not ready");
        // Delegates to the processor that onCreate set up with this service as host.
        dataManagerProcessor.onDataManagerNotReady(callback, dataManager);
    }

    @Override
    public void onCannotResolveFolder(AccessCallBack callback, long folderType) {
        // Only the folder type is passed on; the callback is not forwarded.
        folderResolveProcessor.onCannotResolveFolder(folderType);
    }

    @Override
    public void onAccessibilityException(AccessCallBack callBack) {
        log.d("onFolderAccessDenied");
        final String title = getString(R.string.notification_error_title);
        final String message = getString(R.string.accessibility_error);
        NotificationHandler.from(this).showErrorNotification(title, message, accountName, 0);
    }

    /**
     * Called from BaseServiceEvent.onCompleted. The event is handed to removeLater, and once the
     * watcher's size is 0 the service stops with the latest start id.
     */
    void onEventCompleted(AccessEvent<MailServiceImpl> event) {
        watcher.removeLater(event);
        if (watcher.size() == 0) {
            stopSelf(startId);
        }
    }

    @Override
    public void onActivityNotResumed(AccessCallBack callBack) {
        // Handled the same way as an accessibility exception.
        onAccessibilityException(callBack);
    }

    /**
     * Base for every event dispatched here. Each access callback is forwarded to the owning
     * service only while getService is non-null, so after onDetach the event reports nothing. The
     * event is also its own CompletedCallback and CallbackHandler, which the editor chains receive
     * through withHandler(this).
     */
    public abstract static class BaseServiceEvent extends ServiceAccessEvent implements MailContentApi.CompletedCallback, MailContentApi.CallbackHandler<MailContentApi.CompletedCallback> {

        private static final long serialVersionUID = 3207271937949135504L;

        public BaseServiceEvent(MailServiceImpl mailService) {
            super(mailService);
        }

        @Override
        public void onCompleted() {
            if (getService() != null) {
                getService().onEventCompleted(this);
            }
        }

        @Override
        public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile expectedProfile) {
            if (getService() != null) {
                getService().onAuthAccessDenied(callBack, expectedProfile);
            }
        }

        @Override
        public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folderIn) {
            if (getService() != null) {
                getService().onFolderAccessDenied(callBack, folderIn);
            }
        }

        @Override
        public void onPinAccessDenied(AccessCallBack callBack) {
            if (getService() != null) {
                getService().onPinAccessDenied(callBack);
            }
        }

        @Override
        public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
            if (getService() != null) {
                getService().onPermissionDenied(callBack, permissions);
            }
        }

        @Override
        public void onAccessibilityException(AccessCallBack callBack) {
            if (getService() != null) {
                getService().onAccessibilityException(callBack);
            }
        }

        @Override
        public void onDataManagerNotReady(AccessCallBack callback, MailContentApi dataManager) {
            if (getService() != null) {
                getService().onDataManagerNotReady(callback, dataManager);
            }
        }

        @Override
        public void onActivityNotResumed(AccessCallBack callBack) {
            if (getService() != null) {
                getService().onAccessibilityException(callBack);
            }
        }

        @Override
        public void onCannotResolveFolder(AccessCallBack callback, long folderType) {
            if (getService() != null) {
                getService().onCannotResolveFolder(callback, folderType);
            }
        }

        @Override
        public void handle(MailContentApi.ValueConsumer<MailContentApi.CompletedCallback> completedCallbackValueCallback) {
            // Passes this event to the consumer as the CompletedCallback.
            completedCallbackValueCallback.call(this);
        }
    }

    /**
     * Sends a typed reply through the data manager. equals and hashCode are null-safe over the
     * account, mail id and text, so two identical replies compare equal as values.
     */
    static class ReplyEvent extends BaseServiceEvent {

        private static final long serialVersionUID = -1973671174357659153L;
        private final String mAccount;
        private final String mMailId;
        private final String mReplyVoiceInput;

        ReplyEvent(final MailServiceImpl mailService, final String account, final String mailId, final String replyVoiceInput) {
            super(mailService);
            mAccount = account;
            mMailId = mailId;
            mReplyVoiceInput = replyVoiceInput;

        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // getService is non-null here because dispatchEvent attaches the event just before the
            // accessor runs it.
            getService().getCommonDataManager().sendReply(holder, mAccount, mMailId, mReplyVoiceInput, this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ReplyEvent)) return false;

            ReplyEvent that = (ReplyEvent) o;

            if (mAccount != null ? !mAccount.equals(that.mAccount) : that.mAccount != null)
                return false;
            if (mMailId != null ? !mMailId.equals(that.mMailId) : that.mMailId != null)
                return false;
            // The double negation yields true when both texts are null or when they are equal.
            return !(mReplyVoiceInput != null ? !mReplyVoiceInput.equals(that.mReplyVoiceInput) : that.mReplyVoiceInput != null);

        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals uses with the multiplier 31 and uses 0
            // for null, so equal events get equal hashes.
            int result = mAccount != null ? mAccount.hashCode() : 0;
            result = 31 * result + (mMailId != null ? mMailId.hashCode() : 0);
            result = 31 * result + (mReplyVoiceInput != null ? mReplyVoiceInput.hashCode() : 0);
            return result;
        }
    }

    /**
     * Unsubscribes by calling execute on the editor for the given mails. It defines no equals, so
     * equality is identity.
     */
    private static class MarkUnsubscribeEvent extends BaseServiceEvent {

        private final String mAccount;
        private final String[] mMails;

        MarkUnsubscribeEvent(final MailServiceImpl mailService, final String account, final String... mails) {
            super(mailService);
            mAccount = account;
            mMails = mails;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Edits the given mails with an empty folder list, under a profile built from the
            // account alone, passing the data manager's current profile id to withoutAccessCheck.
            // The holder receives the access callbacks and this event acts as the handler.
            new EditorFactory.MailsEditorFactory(mMails, Collections.<MailBoxFolder>emptyList())
                    .edit(getService().getCommonDataManager())
                    .withCustomProfile(new MailboxProfile(mAccount, null))
                    .withoutAccessCheck(getService().getCommonDataManager().getCurrentProfileId())
                    .withAccessCallBack(holder)
                    .withHandler(this).execute();
        }
    }

    /**
     * Marks the given mails as spam through the same editor chain; it keeps identity equality,
     * like MarkUnsubscribeEvent.
     */
    static class MarkSpamEvent extends BaseServiceEvent {

        private static final long serialVersionUID = -6677868099468523929L;
        private final String mAccount;
        private final String[] mMails;

        MarkSpamEvent(final MailServiceImpl mailService, final String account, final String ... mails) {
            super(mailService);
            mAccount = account;
            mMails = mails;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            new EditorFactory.MailsEditorFactory(mMails, Collections.<MailBoxFolder>emptyList())
                    .edit(getService().getCommonDataManager())
                    .withCustomProfile(new MailboxProfile(mAccount, null))
                    .withoutAccessCheck(getService().getCommonDataManager().getCurrentProfileId())
                    .withAccessCallBack(holder)
                    .withHandler(this).markSpam();
        }
    }

    /**
     * Moves the given mails to a folder id.
     */
    static class MoveMailsEvent extends BaseServiceEvent {

        private static final long serialVersionUID = -8883068541021731300L;
        private final String mAccount;
        private final long mFolder;
        private final String[] mMails;

        MoveMailsEvent(final MailServiceImpl mailService, final String account, final long folder, final String... mails) {
            super(mailService);
            mAccount = account;
            mFolder = folder;
            mMails = mails;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            new EditorFactory.MailsEditorFactory(mMails, Collections.<MailBoxFolder>emptyList())
                    .edit(getService().getCommonDataManager())
                    .withCustomProfile(new MailboxProfile(mAccount, null))
                    .withHandler(this)
                    .withAccessCallBack(holder)
                    .withoutAccessCheck(getService().getCommonDataManager().getCurrentProfileId())
                    .moveToFolder(mFolder);

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MoveMailsEvent)) return false;

            MoveMailsEvent that = (MoveMailsEvent) o;

            // Compares the folder first, then the account null-safely, then the mail id arrays by
            // content and order, so ["a","b"] and ["b","a"] differ.
            if (mFolder != that.mFolder) return false;
            if (mAccount != null ? !mAccount.equals(that.mAccount) : that.mAccount != null)
                return false;
            return Arrays.equals(mMails, that.mMails);

        }

        @Override
        public int hashCode() {
            int result = mAccount != null ? mAccount.hashCode() : 0;
            // Folds the 64-bit folder id into an int by XOR of its high and low halves. For an id
            // below 2^32 the high half is 0, so the result is simply the id's low 32 bits.
            result = 31 * result + (int) (mFolder ^ (mFolder >>> 32));
            result = 31 * result + Arrays.hashCode(mMails);
            return result;
        }
    }

    /**
     * Applies a MarkOperation to the given mails. It defines no equals, so two events with the
     * same operation and mails are still distinct.
     */
    static class MarkMailsEvent extends BaseServiceEvent {

        private static final long serialVersionUID = -4420548905855566467L;
        private final String mAccount;
        private final String[] mMails;
        private final MarkOperation mMethod;

        MarkMailsEvent(final MailServiceImpl mailService, final String account, final MarkOperation method, final String ... mails) {
            super(mailService);
            mAccount = account;
            mMails = mails;
            mMethod = method;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Same chain as the other editors, ending in mark with the stored operation.
            new EditorFactory.MailsEditorFactory(mMails, Collections.<MailBoxFolder>emptyList())
                    .edit(getService().getCommonDataManager())
                    .withCustomProfile(new MailboxProfile(mAccount, null))
                    .withHandler(this)
                    .withAccessCallBack(holder)
                    .withoutAccessCheck(getService().getCommonDataManager().getCurrentProfileId())
                    .mark(mMethod);
        }
    }

}
