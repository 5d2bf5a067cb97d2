/*
 * Base for the mail screens: it routes content access through an access checker and a composite
 * access processor that has this activity as its host. onCreate gets the data manager and builds a
 * SimpleAccessor whose denial listener holds the activity only weakly. It then restores the
 * processor and any pending account event from saved state, or on first creation makes a new
 * processor and syncs account settings. Resume and return to foreground run access checks through
 * the checker. Denials pass through the weak callback to the processor, which calls back into host
 * methods such as startRequestPermissions, showPinScreen and showFragment, and gets their results
 * through onRequestResult, onRequestPermissionsResult and the folder-login callbacks. The class
 * also turns push and open-folder intents into the selected account and folder, and starts the
 * reader or composer for a message.
 */
package ru.pelraro.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.my.mail.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.translation.TranslatingLayoutInflater;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessDeniedListener;
import ru.pelraro.logic.content.Accessor;
import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AuthAccessProcessor;
import ru.pelraro.logic.content.CompositeAccessProcessor;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.LogoutLogger;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.NotificationClearer;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.SetAccountEvent;
import ru.pelraro.logic.content.SimpleAccessor;
import ru.pelraro.logic.content.SimpleAccessorWrapper;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentActionBuilder;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.logic.sync.SettingsSync;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailapp.service.MailServiceImpl;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.dialogs.UpdateCredentialsDialog;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;
import ru.pelraro.ui.fragments.settings.pin.PinCallback;
import ru.pelraro.ui.fragments.settings.pin.PinValidateActivity;
import ru.pelraro.ui.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.ui.fragments.utils.SafeRunnerFactory;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.util.ContextUtils;
import ru.pelraro.util.TransitionUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.utils.DeviceRotationUtils;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

@LogConfig(logTag = "BaseMailActivity", logLevel = Level.D)
public abstract class BaseMailActivity extends AnalyticActivity
        implements CompositeAccessProcessor.CompositeAccessHost
        , ResultReceiverDialog.DialogResultReceiver, FolderLoginListener,
        StackedActivityLifecycleHandler.ForegroundAware {

    private static final Log log = Log.getLog(BaseMailActivity.class);

    /**
     * Built in onCreate, so it is null before then; the resume, foreground, account-event and
     * message-click checks of this activity all go through it.
     */
    private SimpleAccessor accessChecker;

    /**
     * Fetched with the application context rather than the activity; the same object is returned
     * by getDataManager and getCommonDataManager.
     */
    private CommonDataManager dataManager;
    /**
     * Written to the saved state under "access_processor" and read back in onCreate, so its
     * pending access events outlive re-creation. Its host is set in onCreate and cleared in
     * onDestroy.
     */
    private CompositeAccessProcessor accessProcessor;
    /**
     * Account event waiting for the sign-in dialog's answer. It is saved under
     * "set_account_event", reattached in onCreate, detached in onDestroy, and set to null once
     * onDialogResult handles a SIGN_IN_DIALOG result.
     */
    private SetAccountEvent pendingAccountEvent;

    /**
     * Created at field initialization, before onCreate runs, and handed to the SimpleAccessor. It
     * reaches the activity only through a weak reference, so that reference does not keep the
     * activity alive.
     */
    private AccessDeniedListener accessCallback = new WeakAccessCallback(this);

    /**
     * Exposes the same CommonDataManager through the MailContentApi interface.
     */
    @Override
    public MailContentApi getDataManager() {
        return getCommonDataManager();
    }

    /**
     * Looks up the activity's current processor on every call and forwards the denial to it. If
     * the activity has been garbage-collected, the call does nothing.
     */
    private static class WeakAccessCallback implements AccessDeniedListener {

        private final WeakReference<BaseMailActivity> activityRef;

        public WeakAccessCallback(BaseMailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * This handler and the four after it use getActiveProcessor, so these denials are dropped
         * while the activity is finishing.
         */
        @Override
        public void onAuthAccessDenied(AccessCallBack rejectedEvent,
                MailboxProfile profile) {
            CompositeAccessProcessor processor = getActiveProcessor();
            if (processor != null) {
                processor.onAuthAccessDenied(rejectedEvent, profile);
            }
        }

        @Override
        public void onFolderAccessDenied(AccessCallBack rejectedEvent,
                MailBoxFolder folder) {
            CompositeAccessProcessor processor = getActiveProcessor();
            if (processor != null) {
                processor.onFolderAccessDenied(rejectedEvent, folder);
            }
        }

        @Override
        public void onPinAccessDenied(AccessCallBack rejectedEvent) {
            CompositeAccessProcessor processor = getActiveProcessor();
            if (processor != null) {
                processor.onPinAccessDenied(rejectedEvent);
            }
        }

        @Override
        public void onPermissionDenied(AccessCallBack rejectedEvent,
                List<Permission> permissions) {
            CompositeAccessProcessor processor = getActiveProcessor();
            if (processor != null) {
                processor.onPermissionDenied(rejectedEvent, permissions);
            }
        }

        @Override
        public void onDataManagerNotReady(AccessCallBack rejectedEvent,
                MailContentApi dataManager) {
            CompositeAccessProcessor processor = getActiveProcessor();
            if (processor != null) {
                processor.onDataManagerNotReady(rejectedEvent, dataManager);
            }
        }

        /**
         * Unlike the five handlers above, this one and the two below use getActivityProcessor, so
         * they still reach the processor of a finishing activity.
         */
        @Override
        public void onAccessibilityException(AccessCallBack rejectedEvent) {
            CompositeAccessProcessor processor = getActivityProcessor();
            if (processor != null) {
                processor.onAccessibilityException(rejectedEvent);
            }
        }

        @Override
        public void onActivityNotResumed(AccessCallBack rejectedEvent) {
            CompositeAccessProcessor processor = getActivityProcessor();
            if (processor != null) {
                processor.onActivityNotResumed(rejectedEvent);
            }
        }

        @Override
        public void onCannotResolveFolder(AccessCallBack rejectedEvent, long folderId) {
            CompositeAccessProcessor processor = getActivityProcessor();
            if (processor != null) {
                processor.onCannotResolveFolder(rejectedEvent, folderId);
            }
        }

        @Nullable
        private CompositeAccessProcessor getActivityProcessor() {
            BaseMailActivity activity = activityRef.get();
            // Returns null only when the activity has been collected; it does not check whether
            // the activity is finishing.
            return activity != null ? activity.getAccessProcessor() : null;
        }

        // Like getActivityProcessor, but ignores activities that are finishing
        @Nullable
        private CompositeAccessProcessor getActiveProcessor() {
            BaseMailActivity activity = activityRef.get();
            return activity != null && !activity.isFinishing() ? activity.getAccessProcessor() : null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.d("onCreate " + this);
        // Runs before super.onCreate, so it is in place before the fragment restoration that
        // super.onCreate performs.
        TranslatingLayoutInflater.install(this);
        dataManager = CommonDataManager.getInstance(getApplicationContext());
        // The wrapped accessor reports denials to accessCallback and checks against the data
        // manager fetched just above.
        accessChecker = new SimpleAccessorWrapper(new SimpleAccessor(accessCallback, dataManager));
        log.d("onCreate, saveInstanceState = " + savedInstanceState);
        // On re-creation, the processor and any pending account event come from the Bundle written
        // by onSaveInstanceState, and the event is reattached to this new instance. On first
        // creation, a new processor is made and account settings are synced with the current
        // profile list.
        if (savedInstanceState != null) {
            accessProcessor = (CompositeAccessProcessor) savedInstanceState.getSerializable("access_processor");
            pendingAccountEvent = (SetAccountEvent) savedInstanceState.getSerializable("set_account_event");
            if(pendingAccountEvent != null) {
                pendingAccountEvent.onAttach(this);
            }
        } else {
            accessProcessor = new CompositeAccessProcessor();
            ContextUtils.initialize(this);
            SettingsSync.from(this).syncAccounts(dataManager.getProfileList());
        }
        // super.onCreate runs only after accessProcessor is set. restoreFragmentAccessState must
        // follow it, because it visits the fragments that super.onCreate restored, using that
        // processor.
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            restoreFragmentAccessState();
        }
        // Paired with setHost(null) in onDestroy.
        getAccessProcessor().setHost(this);
        // The intent is checked again on re-creation, so the push notification is also cleared
        // when the activity is rebuilt from saved state.
        if(isLaunchFromPush()) {
            clearPushNotification();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplied each time the activity becomes visible.
        applyRequestedOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.d("onResume");
        // Steps run in this order: the processor first learns that the host state changed, then
        // screenshot blocking is refreshed, then pending events are told about the resume. The
        // ResumedAccess check runs last.
        getAccessProcessor().notifyHostStateChanged();
        resolveResultReceiver(this);
        getAccessProcessor().onActivityResumed();
        getAccessChecker().execute(new ResumedAccess());
    }

    /**
     * The check run on each resume; a subclass that needs none leaves it empty.
     */
    protected void performAccessCheck() throws AccessibilityException {
        // Any AccessibilityException thrown by checkPermissions stops ResumedAccess before
        // onAccessResumed is called.
        ensureDataManagerReady();
    }

    /**
     * Called once the resume check has passed.
     */
    public void onAccessResumed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the processor see that the host is no longer resumed.
        getAccessProcessor().notifyHostStateChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        log.d("onStop " + isFinishing() + " " + this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the setHost(this) and onAttach(this) calls from onCreate.
        getAccessProcessor().setHost(null);
        if(pendingAccountEvent != null) {
            pendingAccountEvent.onDetach();
        }
        log.d("onDestroy " + this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        log.d("onSaveInstanceState " + this);
        // These keys must match the ones read in onCreate. The event is written only when it
        // exists, so getSerializable returns null for it otherwise.
        outState.putSerializable("access_processor", getAccessProcessor());
        if(pendingAccountEvent != null) {
            outState.putSerializable("set_account_event", pendingAccountEvent);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Gives every restored fragment that accepts an access-state visitor the processor as its
     * visitor. The null check covers getFragments returning null when the manager holds no
     * fragments.
     */
    private void restoreFragmentAccessState() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof AccessStateVisitorAcceptor) {
                    ((AccessStateVisitorAcceptor) fragment).acceptVisitor(getAccessProcessor());
                }
            }
        }
    }

    /**
     * getResources is overridden below, so this reads the orientation from the application
     * context's configuration.
     */
    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public SimpleAccessor getAccessChecker() {
        return accessChecker;
    }

    public CommonDataManager getCommonDataManager() {
        return dataManager;
    }

    protected void ensureDataManagerReady() throws AccessibilityException {
        // Any AccessibilityException it throws propagates to the Accessor that called this method.
        getCommonDataManager().checkPermissions();
    }

    /**
     * requestPermissions exists only from API 23, so callers must guard for that level. The answer
     * arrives in onRequestPermissionsResult with code.id() as the request code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestPermissionsFor(List<Permission> permissions, RequestCode code) {
        requestPermissions(Permission.permissionsToNames(this, permissions), code.id());
    }

    /**
     * Push intents select the account and folder from the error-push extras or from the header
     * info; an open-folder action uses the account and folder_id extras, a meta thread's the
     * current account and its extra_meta_thread_folder. Any other intent leaves the selection alone.
     */
    protected void handleIntent() throws AccessibilityException {
        Intent intent = getIntent();
        if (isPushIntent(this, intent)) {
            clearPushNotification();
            if (isErrorPush()) {
                String profileId = intent.getStringExtra("profile_id");
                // A missing folder_id extra gives folder 0.
                long folderId = intent.getLongExtra("folder_id", 0);
                // Throws AccessibilityException when no profile matches profile_id; the selection
                // is then left unchanged.
                openProfileFolder(profileId, folderId);
            } else {
                HeaderInfo headerInfo = getHeaderInfoExtra();
                if (headerInfo != null) {
                    openProfileFolder(headerInfo.getAccountName(), headerInfo.getFolderId());
                }
            }
        } else if (isOpenMessagesFolderAction(intent)) {
            Bundle extras = intent.getExtras();
            // An account extra that is present but null leaves the selection unchanged, just as a
            // missing one does.
            if (extras != null && extras.containsKey("account") && extras.getString("account") != null) {
                openProfileFolder(extras.getString("account"), extras.getLong("folder_id"));
            }
        } else if (intent != null && getString(R.string.action_open_meta_thread_folder).equals(intent.getAction())) {
            // Only the folder changes here and the current profile stays selected; a missing extra
            // gives folder 0.
            dataManager.setFolderId(intent.getLongExtra("extra_meta_thread_folder", 0));
        }
    }

    private boolean isOpenMessagesFolderAction(Intent intent) {
        return intent != null && intent.getAction() != null
        && intent.getAction().equals(getString(R.string.action_open_messages_folder));
    }

    /**
     * Throws before touching any state when no profile has this login. Otherwise it sets the
     * profile and then the folder; for example, ("user", 7) selects folder 7 of that account.
     */
    protected void openProfileFolder(String accountName, long folderId) throws AccessibilityException {
        MailboxProfile account = dataManager.getProfileByLogin(accountName);
        if (account == null) {
            throw new AccessibilityException();
        }
        dataManager.setProfile(account);
        dataManager.setFolderId(folderId);
    }


    @Nullable
    private HeaderInfo getHeaderInfoExtra() {
        // Returns null when the intent has no "extra_mail_header_info" extra.
        return getIntent().getParcelableExtra("extra_mail_header_info");
    }

    public static void resolveResultReceiver(Activity target) {
        // Screenshots are blocked only when a PIN is set and screenshots are not allowed. For
        // example, with the PIN on and screenshots disallowed they are blocked; with the PIN off
        // they are never blocked. It is static so other activities can apply the same rule to
        // themselves.
        DeviceRotationUtils.setScreenshotsBlocked(target, ProtectionSettingsActivity.isPinEnabled(target)
                && !ProtectionSettingsActivity.isScreenshotsAllowed(target));
    }

    private void clearPushNotification() {
        Intent intent = getIntent();
        // Handles three cases. An error push clears the error notification for the profile_id
        // account. A reply action with smart-reply text closes the smart-reply notification for
        // the header's account and message. Any other push clears the header account's
        // notifications, or nothing when there is no header info.
        if (isErrorPush()) {
            String account = intent.getStringExtra("profile_id");
            NotificationHandler.from(this).clearErrorNotification(account);
        } else {
            if (isSmartReplyAction()) {
                HeaderInfo headerInfo = getHeaderInfoExtra();
                NotificationHandler notificationHandler = NotificationHandler.from(this);
                notificationHandler.closeNotificationWithSmartReply(
                        headerInfo.getAccountName(), headerInfo.getMailMessageId());
            } else {
                HeaderInfo headerInfo = getHeaderInfoExtra();
                if (headerInfo != null) {
                    ClearNotificationParams.Builder builder =
                            new ClearNotificationParams.Builder(headerInfo.getAccountName());
                    NotificationHandler.from(getHostContext()).clearNotification(builder.build());
                }
            }
        }
    }

    private boolean isSmartReplyAction() {
        // Both conditions are needed: the reply action alone, without non-empty smart-reply text,
        // is handled as an ordinary push.
        return getString(R.string.action_reply).equals(getIntent().getAction()) && hasSmartReplyText(getIntent());
    }

    private boolean isErrorPush() {
        return getIntent().getBooleanExtra("error_push", false);
    }

    protected void setAccountEvent(SetAccountEvent event) {
        // Stored before it runs, so that onDialogResult can pass the sign-in dialog's answer back
        // to this event. The event is passed as both arguments of execute.
        pendingAccountEvent = event;
        getAccessChecker().execute(event, event);
    }

    @Keep
    protected boolean isLaunchFromPush() {
        return isPushIntent(this, getIntent());
    }

    public static boolean isPushIntent(Context context, Intent intent) {
        if (intent != null) {
            // Matches any of the three push actions, or any intent whose from_push extra is true;
            // a null intent gives false.
            boolean isLaunchFromPush = context.getString(R.string.action_show_push_message).equals(intent.getAction());
            boolean isPushToFolder = context.getString(R.string.action_show_push_message_in_folder).equals(intent.getAction());
            boolean isPushFromThread = context.getString(R.string.action_show_push_thread_message).equals(intent.getAction());

            return isPushToFolder || isLaunchFromPush || isPushFromThread || intent.getBooleanExtra("from_push", false);
        }

        return false;
    }

    @Keep
    protected boolean isLaunchFromPushSmartReplyChoice() {
        Intent intent = getIntent();
        // Needs non-empty smart-reply text and an intent that MailServiceImpl reports as coming
        // from a notification.
        return intent != null && hasSmartReplyText(intent) && MailServiceImpl.isSmartReplyFromNotification(intent);
    }

    @Keep
    protected boolean hasStageSmartReply() {
        Intent intent = getIntent();
        return intent != null && MailServiceImpl.isSmartReplyStage(intent);
    }

    public static boolean hasSmartReplyText(Intent intent) {
        String smartReplyText = MailServiceImpl.getSmartReplyText(intent);
        // A null or empty reply text counts as absent.
        return !TextUtils.isEmpty(smartReplyText);
    }

    @Override
    public void finish() {
        log.d("finish() ");
        super.finish();
        // overridePendingTransition takes effect only right after finish(); (0, 0) turns off the
        // close animation.
        overridePendingTransitionNone();
    }

    protected void overridePendingTransitionNone() {
        overridePendingTransition(0, 0);
    }

    protected void addFragment(int fragmentId, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragmentId, fragment);
        // Plain commit, unlike showFragment, so calling this after onSaveInstanceState throws
        // IllegalStateException.
        transaction.commit();
    }

    public void clearAccessEvents() {
        getAccessProcessor().clear();
    }

    @Override
    public void startRequestPermissions(List<Permission> permissions) {
        log.d("---------- startRequestPermissions() activity= " + this);
        // Vital permissions are requested through a separate activity. The list is cast to
        // Serializable, so the caller must pass a serializable List implementation. The answer
        // comes back to onRequestResult as GET_BASE_PERMISSIONS, where RESULT_OK counts as
        // granted.
        Intent intent = new Intent(this, VitalPermissionsActivity.class);
        intent.putExtra("extra_permissions", (Serializable) permissions);
        startActivityForRequest(intent, RequestCode.GET_BASE_PERMISSIONS);
    }

    @Override
    public void showPinScreen() {
        // The answer comes back to onRequestResult as VALIDATE_PIN and is forwarded to
        // onPinActivityResult.
        startActivityForRequest(new Intent(this, PinValidateActivity.class), RequestCode.VALIDATE_PIN);
    }

    @Override
    public boolean isHostReady() {
        // The host counts as ready only while this activity is the top one in the application's
        // lifecycle handler.
        return resolveAccessState(this);
    }

    @Override
    public PinCallback getPinSettings() {
        return getCommonDataManager().getPinCallback();
    }

    @Override
    public void onBackPressed() {
        // The qualified BaseMailActivity.super call reaches the inherited back handling from
        // inside the anonymous Runnable.
        SafeRunnerFactory.create(this).runSafely(new Runnable() {
            @Override
            public void run() {
                BaseMailActivity.super.onBackPressed();
            }
        }).execute();
    }

    @Override
    public void onPinReset() {
        // Resets the session, starts the splash screen in a new cleared task, then finishes this
        // activity.
        CommonDataManager.getInstance(getApplication()).resetSession();
        startSplashScreen();
        finish();
    }

    @Override
    public void onPinRejected() {
        // CLEAR_TASK together with NEW_TASK makes ClearTaskActivity the root of a fresh task and
        // removes the activities of the existing task, including this one.
        Intent clearTask = new Intent(this, ClearTaskActivity.class);
        clearTask.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(clearTask);
    }

    private void startSplashScreen() {
        Intent splash = SplashScreenActivity.createIntent((Context) this)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(splash);
    }

    @Override
    protected void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // PIN and permission results go to the processor; every other request code falls through
        // to the superclass.
        switch (requestCode) {
            case VALIDATE_PIN:
                getAccessProcessor().onPinActivityResult(resultCode);
                break;
            case GET_BASE_PERMISSIONS:
                getAccessProcessor().onPermissionGrantedResult(resultCode == Activity.RESULT_OK);
                break;
            default:
                super.onRequestResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One granted entry is enough. For example, {DENIED, GRANTED} gives true, while an empty
        // grantResults array gives false.
        boolean hasGranted = false;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                hasGranted = true;
                break;
            }
        }
        onPermissionResult(hasGranted);
    }

    /**
     * Null before onCreate assigns it.
     */
    protected CompositeAccessProcessor getAccessProcessor() {
        return accessProcessor;
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        getAccessProcessor().onFolderLoginCancelled(folder);
    }

    @Override
    public void onFolderLoginDenied() {
        getAccessProcessor().onFolderLoginDenied();
    }

    @Override
    public void onFolderLoginCompleted(MailBoxFolder folder) {
        getAccessProcessor().onFolderLoginCompleted(folder);
    }

    public void notifyFolderRefreshed(MailBoxFolder folder) {
        getAccessProcessor().onFolderRefreshed(folder);
    }

    public void onPermissionResult(boolean hasGranted) {
        getAccessProcessor().onPermissionGrantedResult(hasGranted);
    }

    @Override
    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * commitAllowingStateLoss lets the processor add a fragment even after onSaveInstanceState;
     * such a fragment may be lost if the state is later restored.
     */
    @Override
    public void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, tag)
                .commitAllowingStateLoss();
    }

    @Override
    public void showFolderLogin(MailBoxFolder folder) {
        // No login screen is shown here; the folder is only reported to the processor as
        // refreshed.
        notifyFolderRefreshed(folder);
    }

    public boolean startReadingMessage(HeaderInfo info, HeaderInfoState headerInfoState) {
        return startMessageActivity(info, null, headerInfoState);
    }

    public boolean startReadingMessageEvent(MailViewFragment.GetMessageEvent event, HeaderInfoState headerInfoState) {
        return startMessageActivity(event.getHeaderInfo(), event, headerInfoState);
    }

    /**
     * Returns false when a folder id of 500001 sent the message to the composer, and true when the
     * reader was started.
     */
    private boolean startMessageActivity(HeaderInfo headerInfo, MailViewFragment.GetMessageEvent clickEvent, HeaderInfoState headerInfoState) {
        // Messages from the drafts folder are opened in the composer instead of the reader
        if (headerInfo.getFolderId() == 500001L) {
            startActivity(WriteActivity
                            .createIntentForAction(getString(R.string.action_draft))
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .putExtra("extra_new_mail_params",
                                    (Serializable) new NewMailParameters.Builder()
                                            .setHeaderInfo(headerInfo)
                                            .build())
            );
            return false;
        }
        Intent replyMail = getViewIntent(headerInfo);
        if (clickEvent != null) {
            // Transition extras are added only for click events; startReadingMessage passes null
            // here and gets none.
            replyMail.putExtras(buildTransitionBundle(clickEvent));
        }
        replyMail.putExtra("current_header_state", headerInfoState);
        startReadActivity(replyMail);
        return true;
    }

    private Intent getViewIntent(HeaderInfo headerInfo) {
        return headerInfo.getViewActivityIntent(this);
    }

    /**
     * Runs the click event through the access checker, detaches it, then registers it with
     * TransitionUtils. The returned integer id is stored as a string; for example, id 3 becomes
     * "3".
     */
    private Bundle buildTransitionBundle(MailViewFragment.GetMessageEvent clickEvent) {
        getAccessChecker().execute(clickEvent, clickEvent);
        clickEvent.onDetach();
        Bundle transitionState = new Bundle();
        String serializedTransition = String.valueOf(TransitionUtils.from(getHostContext()).registerTransition(clickEvent).intValue());
        transitionState.putString("extra_mail_view_transition", serializedTransition);
        return transitionState;
    }

    private void startReadActivity(Intent intent) {
         // The fade-in animation replaces the default one only because it is set straight after
         // the activity is started.
         startActivityForRequest(intent, RequestCode.READ_MAIL);
         overridePendingTransition(R.anim.fade_in, R.anim.stub_anim);
    }

    public void showSignInDialog(MailboxProfile profile) {
        // Its answer returns through onDialogResult with SIGN_IN_DIALOG; commitAllowingStateLoss
        // lets it be added even after the state is saved.
        UpdateCredentialsDialog dialog = UpdateCredentialsDialog.newInstance(this, profile);
        dialog.setRequestCode(RequestCode.SIGN_IN_DIALOG);
        getSupportFragmentManager().beginTransaction()
                .add(dialog, "SignIn")
                .commitAllowingStateLoss();
    }

    @Override
    public void onDialogResult(RequestCode rc, int resultCode, Intent data) {
        // Results are acted on only while an account event is pending. Any code other than
        // RESULT_OK counts as cancel. The event is cleared afterwards either way, so a second
        // result is ignored.
        if (rc == RequestCode.SIGN_IN_DIALOG
                && pendingAccountEvent != null) {
            if (resultCode == Activity.RESULT_OK) {
                UpdateCredentialsDialog.UpdateCredentialsActions action =
                        (UpdateCredentialsDialog.UpdateCredentialsActions) data.getSerializableExtra("extra_item_click_action");
                handleCredentialsAction(action);
            } else {
                pendingAccountEvent.onCancelButtonClick();
            }
            pendingAccountEvent = null;
        }
    }

    private void handleCredentialsAction(UpdateCredentialsDialog.UpdateCredentialsActions action) {
        // Any action other than SIGN_IN or DISCONNECT is handled as a cancel.
        switch (action) {
            case SIGN_IN:
                pendingAccountEvent.onSignInButtonClick();
                break;
            case DISCONNECT:
                pendingAccountEvent.onDisconnectButtonClick();
                break;
            default:
                pendingAccountEvent.onCancelButtonClick();
                break;
        }
    }

    public boolean resolveAccessState(Activity target) {
        // Requires the application to be a MailApplication; the lifecycle handler decides which
        // activity is on top.
        return ((MailApplication) getApplication()).getLifecycleHandler().isTopActivity(target);
    }

    @Override
    public void onEnterForeground() {
        // Only the data-manager check runs here, so onAccessResumed is not called. The check also
        // comes before the state notification, the reverse of the order in onResume.
        getAccessChecker().execute(new DataManagerReadyAccess());
        getAccessProcessor().notifyHostStateChanged();
    }

    @Override
    public void onLeaveForeground() {

    }

    @Override
    public AccountManagerWrapper getAuthenticator() {
        return Authenticator.getAccountManagerWrapper(getApplicationContext());
    }

    @Override
    public Resources getResources() {
        // Every caller, including getOrientation and getString, reads the application context's
        // resources instead of the activity's.
        return getApplicationContext().getResources();
    }

    @Override
    public boolean isActivityResumed() {
        // Resumed state comes from the application's lifecycle handler, not from this activity's
        // own flags.
        return ((MailApplication)getApplicationContext()).getLifecycleHandler().isResumed(this);
    }

    @Override
    public boolean isHostResumed() {
        return isActivityResumed();
    }

    public boolean hasPendingFolderAccessEvents() {
        return getAccessProcessor().hasPendingFolderAccessEvents();
    }

    public void cancelFolderAccess() {
        getAccessProcessor().cancelFolderAccess();
    }

    @Override
    public Collection<AuthAccessProcessor.AuthMessageListener> getListeners() {
        // Makes new listener instances on every call.
        return Arrays.<AuthAccessProcessor.AuthMessageListener>asList(new NotificationClearer(), new LogoutLogger(this));
    }

    public AccessDeniedListener getAccessCallback() {
        return accessCallback;
    }

    @Override
    public BaseMailActivity getMailActivity() {
        return this;
    }

    @Override
    public void onAccessResolveFailed() {
    }

    public Context getContext() {
        return this;
    }

    @Override
    public Context getHostContext() {
        return this;
    }

    /**
     * An inner class, so the check uses this activity's possibly overridden performAccessCheck and
     * onAccessResumed. onAccessResumed runs only if the check did not throw.
     */
    protected class ResumedAccess implements Accessor {

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            performAccessCheck();
            onAccessResumed();
        }
    }

    /**
     * The foreground check: it runs only the data-manager readiness test.
     */
    protected class DataManagerReadyAccess implements Accessor {

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            ensureDataManagerReady();
        }
    }

    /**
     * Access event owned by a mailbox fragment. It runs the content-action checks with the given
     * callback, has the owner's activity re-read its intent to pick the account and folder, and
     * only then marks itself complete. An AccessibilityException at any step skips the steps after
     * it.
     */
    public static class ChangeAccountAccessEvent extends FragmentAccessEvent<MailboxBaseFragment, EmptyHolder> {

        private static final long serialVersionUID = 7203419412310358565L;

        public ChangeAccountAccessEvent(MailboxBaseFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack)
                throws AccessibilityException {
            new ContentActionBuilder<>(getOwnerOrThrow().getContext(), getDataManagerOrThrow())
                    .withAccessCallBack(accessCallBack)
                    .performChecks();
            ((BaseMailActivity) (getOwnerOrThrow()).getActivity()).handleIntent();
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyHolder getCallHandler(@NonNull MailboxBaseFragment target) {
            // The event needs no call handler, so a new empty holder is returned.
            return new EmptyHolder();
        }
    }
}
