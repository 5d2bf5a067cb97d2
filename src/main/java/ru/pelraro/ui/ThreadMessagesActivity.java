/*
 * Shows one mail thread, read from the "thread_representation" parcelable extra, inside a
 * ThreadMessagesFragment kept under the tag "thread_messages_fragment". The activity keeps the
 * reply menu and the toolbar in step with that fragment's content. reloadContent shows the menu
 * only when messages exist and nothing is loading. A MessageCountObserver, registered from
 * onResumeFragments to onPause, reruns that check when the list becomes empty or non-empty. Reply,
 * reply-all and forward use the selected header, or else the thread's first message, then log an
 * analytics event and send a ReplyMenuAccessEvent that checks folder access before opening the
 * compose screen.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.my.mail.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AccessChecks;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.ContentActionBuilder;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.fragments.mailbox.AbstractMailboxFragment;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;
import ru.pelraro.ui.fragments.mailbox.MailsAbstractFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.ui.fragments.mailbox.ThreadMessagesFragment;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.RelativeLayoutPosition;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.slide.HeightSlideController;
import ru.pelraro.uikit.slide.SlideController;

public class ThreadMessagesActivity extends TwoPanelActivity implements ViewTreeObserver.OnGlobalLayoutListener, MailViewProvider,
        AbstractMailboxFragment.ContentListener, FolderLoginListener, StringListener {

    /**
     * Created on first call to getMenuHolder and reused afterwards.
     */
    private ThreadToolbarListener toolbarListener;

    /**
     * Runs the folder access check for the header's folder and, if it passes, starts the compose
     * intent held by the builder; the builder is Serializable so it can be held by this event,
     * which declares a serialVersionUID.
     */
    private static class ReplyMenuAccessEvent extends FragmentAccessEvent<MailboxBaseFragment, EmptyHolder> {

        private static final long serialVersionUID = 2072031423763589698L;
        private HeaderInfo mHeaderInfo;
        private ReplyIntentBuilder mIntentBuilder;

        protected ReplyMenuAccessEvent(MailboxBaseFragment owner, HeaderInfo headerInfo, ReplyIntentBuilder intentBuilder) {
            super(owner);
            mHeaderInfo = headerInfo;
            mIntentBuilder = intentBuilder;
        }

        @Override
        public void access(AccessCallBackHolder callHandler) throws AccessibilityException {
            Context context = getOwnerOrThrow().getContext();
            new ContentActionBuilder<>(context, getDataManagerOrThrow())
                    .withAccessCallBack(callHandler)
                    .withFolderAccessCheck(mHeaderInfo.getFolderId())
                    .doAction(new AccessChecks.ThrowingRunnable() {
                        @Override
                        public void run() {
                            MailboxBaseFragment owner = getOwnerOrThrow();
                            // By the time the check runs the owner may have lost its activity;
                            // then no intent is started.
                            if (owner.getActivity() != null) {
                                Intent intent = mIntentBuilder.build();
                                owner.getActivity().startActivity(intent);
                            }
                        }
                    });
            // The event is marked complete once doAction has returned.
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyHolder getCallHandler(@NonNull MailboxBaseFragment fragment) {
            // The event keeps no per-call state, so an empty holder is enough.
            return new EmptyHolder();
        }

        @Override
        public boolean onCancelled() {
            return false;
        }
    }

    public class ThreadToolbarListener extends SlideController.ConditionGroup {

        @Override
        public void setExpanded(boolean value) {
            // The expanded flag is passed through as the first argument; the second is true only
            // when expanding and the thread has messages, e.g. setExpanded(true) on an empty
            // thread gives setState(true, false).
            getToolbarController().setState(value, value && !findThreadFragment().createContentInfo().isEmpty());
        }
    }

    private static class ReplyIntentBuilder implements Serializable {

        private static final long serialVersionUID = -4253441806827110403L;
        /**
         * Keys are unique, so a later addExtra with the same key replaces the earlier value;
         * HashMap order decides the order extras are put on the intent.
         */
        private final Map<String, Serializable> mExtras = new HashMap<String, Serializable>();
        private final String mAction;

        private ReplyIntentBuilder(String action) {
            mAction = action;
        }

        public String getAction() {
            return mAction;
        }

        public Map<String, Serializable> getExtras() {
            return mExtras;
        }

        public void addExtra(String key, Serializable object) {
            mExtras.put(key, object);
        }

        public Intent build() {
            // A fresh intent is built on each call, so build can be repeated without extras piling
            // up.
            Intent intent = WriteActivity.createIntentForAction(mAction);
            for (Map.Entry<String, Serializable> entry : mExtras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            return intent;
        }
    }

    private SlideController toolbarController;
    private CustomTabletLandscapeToolbar toolbar;
    private ThreadMessagesFragment threadFragment;
    private SnackbarUpdater snackbarUpdater;

    @Analytics
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the fragment is created because ThreadMessagesFragment.newInstance needs the
        // thread.
        MailThreadRepresentation thread = getThreadRepresentation();
        setContentView(R.layout.thread_messages_activity);
        toolbar = (CustomTabletLandscapeToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(getContext()), getContext());
        AbstractMailboxFragment menuFragment = getReplyMenuFragment();
        // The menu starts hidden; reloadContent later decides whether to show it from the thread's
        // content.
        if (menuFragment != null) {
            menuFragment.setVisible(false);
            menuFragment.refresh();
        }
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the transaction go through even if instance state was
            // already saved, at the cost of that change not being restored.
            threadFragment = ThreadMessagesFragment.newInstance(thread);
            getSupportFragmentManager().beginTransaction().replace(R.id.thread_messages_fragment_container, threadFragment, "thread_messages_fragment").commitAllowingStateLoss();
        } else {
            // After recreation the fragment manager has restored the fragment, so it is found by
            // tag instead of being created again.
            threadFragment = (ThreadMessagesFragment) getSupportFragmentManager().findFragmentByTag("thread_messages_fragment");
        }
        // Attaching the reply menu waits for a layout pass that gives the container a size; see
        // onGlobalLayout.
        getFragmentRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        sendAccessEvent(new ChangeAccountAccessEvent(getAccessorFragment()));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("fromPush", String.valueOf(isLaunchFromPush()));
        // The screen-view event, with fromPush as its only parameter, is logged only when this
        // activity is not an AnalyticsContext.
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("ThreadMessages_View", params);
        }
    }

    @Override
    public void onGlobalLayout() {
        AbstractMailboxFragment menuFragment = getReplyMenuFragment();
        View fragmentContainer = findViewById(R.id.thread_messages_fragment_container);
        // The listener stays registered and fires on every layout pass until the menu exists and
        // the container has a non-zero size; it is then removed so the menu is attached once.
        if (menuFragment != null && fragmentContainer != null && fragmentContainer.getHeight() > 0 && fragmentContainer.getWidth() > 0) {
            getFragmentRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            menuFragment.attachTo(fragmentContainer);
        }
    }

    @Override
    protected void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        ThreadMessagesFragment fragment = findThreadFragment();
        if (fragment != null) {
            // The thread fragment sees the result before the base class handles it.
            fragment.onRequestResult(requestCode, resultCode, data);
        }
        super.onRequestResult(requestCode, resultCode, data);
    }

    private MailThreadRepresentation getThreadRepresentation() {
        return getIntent().getExtras().getParcelable("thread_representation");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sendAccessEvent(new ChangeAccountAccessEvent(getAccessorFragment()));
    }

    @Override
    protected void handleIntent() throws AccessibilityException {
        // Only push launches open the thread's account folder, using the thread's account name and
        // folder id.
        if (isLaunchFromPush()) {
            MailThreadRepresentation representation = getThreadRepresentation();
            if (representation != null) {
                openProfileFolder(representation.getMailThread().getAccountName(), representation.getFolderId());
            }
        }
    }

    @Override
    protected boolean handleResult(RequestCode code, int resultCode, Intent data) {
        boolean handled = false;
        // Only RESULT_OK can be handled; MOVE counts as handled only when the destination folder
        // has threads disabled (a missing extra passes -1); any other known action counts; an
        // unrecognised code yields null and is not handled.
        if (resultCode == RESULT_OK) {
            EntityAction entityAction = EntityAction.from(code);
            if (entityAction == EntityAction.MOVE) {
                long folderId = data.getLongExtra("destination_folder_id", -1);
                handled = !MailBoxFolder.isThreadEnabled(folderId);
            } else if (entityAction != null) {
                handled = true;
            }
        }
        return handled;
    }

    @NonNull
    protected View getFragmentRootView() {
        return findViewById(R.id.fragment_root_view);
    }

    @Nullable
    @Override
    protected ViewGroup getMessageFragmentContainer() {
        return (ViewGroup) findViewById(R.id.message_fragment_container);

    }

    @Nullable
    @Override
    protected AbstractMailboxFragment startSplashScreen() {
        // A new, bare fragment is returned on each call.
        return new AbstractMailboxFragment();
    }

    @Nullable
    @Override
    protected RelativeLayoutPosition isErrorPush() {
        View splashScreen = findViewById(R.id.fragment_root_view);
        // The root view is returned only when it is a RelativeLayoutPosition; otherwise null.
        if (splashScreen instanceof RelativeLayoutPosition) {
            return (RelativeLayoutPosition) splashScreen;
        }
        return null;
    }

    @Nullable
    @Override
    protected ViewGroup getReplyMenuContainer() {
        return (ViewGroup) findViewById(R.id.floating_menu_fragment);
    }

    @Override
    protected MailsAbstractFragment superOnBackPressed() {
        return threadFragment;
    }

    @Override
    protected boolean getDomain() {
        // Adds the condition that the thread fragment is not loading messages to the base result.
        return super.getDomain() && !threadFragment.isLoadingMessages();
    }

    @Override
    protected void onHeaderChanged(HeaderInfo viewHeaderInfo) {
        super.onHeaderChanged(viewHeaderInfo);
        if (threadFragment != null) {
            threadFragment.setHeaderInfo(viewHeaderInfo);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The observer is paired with the unregister in onPause; reloadContent runs at once so the
        // menu and toolbar match the content as it stands on resume.
        findThreadFragment().registerDataObserver(adapterObserver);
        reloadContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar state is reapplied on the next draw rather than immediately.
        getToolbarController().applyStateOnNextDraw();
        openSelectedMail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        findThreadFragment().unregisterDataObserver(adapterObserver);
    }

    @Override
    public void onBackPressed() {
        AbstractMailboxFragment menuFragment = getReplyMenuFragment();
        // Back steps are tried in order: a visible menu is only hidden; a push launch returns to
        // SlideStackActivity with CLEAR_TOP and no animation, then finishes; otherwise normal back
        // with a fade-out.
        boolean isMenuVisible = menuFragment != null && menuFragment.getState().isVisible();
        if (isMenuVisible) {
            menuFragment.hide();
        } else if (isLaunchFromPush()) {
            Intent intent = new Intent(this, SlideStackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    @Override
    public void reloadContent() {
        ThreadMessagesFragment fragment = findThreadFragment();
        boolean isNotEmpty = !fragment.createContentInfo().isEmpty();
        boolean isLoading = fragment.isLoadingMessages() || fragment.isActionInProgress();
        // Example: three messages while an action is in progress give menu hidden but toolbar
        // content visible; an empty thread not loading gives both false.
        boolean isMenuVisible = isNotEmpty && !isLoading;
        AbstractMailboxFragment menuFragment = getReplyMenuFragment();
        if (menuFragment != null) {
            menuFragment.setVisible(isMenuVisible);
            menuFragment.refresh();
        }
        boolean isVisible = isNotEmpty || isLoading;
        // The current shown state is kept as the first argument; only the second one follows the
        // content.
        getToolbarController().setState(getToolbarController().isShown(), isVisible);
    }

    private ThreadMessagesFragment findThreadFragment() {
        // Looked up by tag on each call rather than read from threadFragment, so it returns
        // whichever instance the fragment manager holds.
        return (ThreadMessagesFragment) getSupportFragmentManager().findFragmentByTag("thread_messages_fragment");
    }

    @Override
    public void onValueChanged(boolean value) {
        super.onValueChanged(value);
        // Entering action mode forces the toolbar fully open and hides the reply menu; the mail
        // view menu and landscape toolbar mode are always set to the opposite of the flag.
        if (value) {
            getToolbarController().setState(true, true);
            AbstractMailboxFragment menu = getReplyMenuFragment();
            if (menu != null) {
                menu.hide();
            }
        }
        setMailViewMenuVisible(!value);
        toolbar.setLandscapeMode(!value);
    }

    @Override
    public void hideLoading() {
        // A push-launched thread leaves through onBackPressed so it can return to
        // SlideStackActivity; otherwise the activity just finishes.
        if (isLaunchFromPush()) {
            onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public boolean isReady() {
        // Ready only when the layout has a detail container.
        return hasDetailContainer();
    }

    @Override
    public int getPosition() {
        return getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
    }

    @Override
    public SlideController getToolbarController() {
        if (toolbarController == null) {
            toolbarController = HeightSlideController.create(findViewById(R.id.fragment_root_view), findViewById(R.id.toolbar_layout),
                    BaseSettingsActivity.getToolbarSlideSetting(this));
        }
        return toolbarController;
    }

    @Override
    public SlideController.ConditionHost getMenuHolder() {
        if (toolbarListener == null) {
            toolbarListener = new ThreadToolbarListener();
        }
        return toolbarListener;
    }

    @Override
    public void onValue(String value) {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The value is stored as the toolbar view's tag.
            toolbar.setTag(value);
        }
    }

    @Override
    public View resumeMailView() {
        View result = null;
        // With a detail container, the message container is returned; otherwise the fragment's
        // recycler_view, or null when the fragment or its view does not exist.
        if (hasDetailContainer()) {
            result = getMessageFragmentContainer();
        } else {
            ThreadMessagesFragment fragment = findThreadFragment();
            View root = fragment == null ? null : fragment.getView();
            if (root != null) {
                result = root.findViewById(R.id.recycler_view);
            }
        }
        return result;
    }

    /**
     * Reply falls back to the thread's first message when nothing is selected, as reply-all and
     * forward do.
     */
    @Override
    public void hideReplyMenu() {
        HeaderInfo headerInfo = getCurrentHeaderInfo();
        if (headerInfo != null) {
            trackMessageAction(headerInfo.getMailMessageId(), "Reply", headerInfo.getAccountName());
            ReplyIntentBuilder builder = new ReplyIntentBuilder(getString(R.string.action_reply));
            // "previous_folder" is the first thread message's folder id, or -1 for an empty
            // thread.
            builder.addExtra("reply_all", false);
            builder.addExtra("previous_folder", pauseMailView());
            builder.addExtra("extra_new_mail_params", isDifferentMail(headerInfo));
            startReplyFlow(headerInfo, builder);
        }
    }

    @Override
    public void updateReplyMenu() {
        HeaderInfo headerInfo = getCurrentHeaderInfo();
        if (headerInfo != null) {
            trackMessageAction(headerInfo.getMailMessageId(), "ReplyAll", headerInfo.getAccountName());
            // Reply-all uses the same action string as reply; only the "reply_all" flag differs.
            ReplyIntentBuilder builder = new ReplyIntentBuilder(getString(R.string.action_reply));
            builder.addExtra("reply_all", true);
            builder.addExtra("previous_folder", pauseMailView());
            builder.addExtra("extra_new_mail_params", isDifferentMail(headerInfo));
            startReplyFlow(headerInfo, builder);
        }
    }

    @Override
    public void onForward() {
        HeaderInfo headerInfo = getCurrentHeaderInfo();
        if (headerInfo != null) {
            trackMessageAction(headerInfo.getMailMessageId(), "Forward", headerInfo.getAccountName());
            ReplyIntentBuilder builder = new ReplyIntentBuilder(getString(R.string.action_forward));
            // Forward carries neither "reply_all" nor "previous_folder".
            builder.addExtra("extra_new_mail_params", isDifferentMail(headerInfo));
            startReplyFlow(headerInfo, builder);
        }
    }

    @Analytics
    private void trackMessageAction(String messageId, String action, String account) {
        // params receives only Thread and Action, while details also holds message_id and account;
        // String.valueOf turns a null argument into "null".
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> details = new LinkedHashMap<>();
        String threadValue = String.valueOf(true);
        details.put("Thread", threadValue);
        params.put("Thread", threadValue);
        details.put("message_id", String.valueOf(messageId));
        String actionValue = String.valueOf(action);
        details.put("Action", actionValue);
        params.put("Action", actionValue);
        details.put("account", String.valueOf(account));


        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(this);
            logger.logEvent("Message_Action", params);
            logger.logEventDetails("Message_Action", details);
        }

    }

    private void startReplyFlow(HeaderInfo headerInfo, ReplyIntentBuilder builder) {
        // Routing through an access event makes the folder access check run before the compose
        // screen is started.
        sendAccessEvent(new ReplyMenuAccessEvent(getAccessorFragment(), headerInfo, builder));
    }

    private NewMailParameters isDifferentMail(HeaderInfo headerInfo) {
        return new NewMailParameters.Builder().withHeaderInfo(headerInfo).build();
    }

    @Nullable
    private HeaderInfo getCurrentHeaderInfo() {
        HeaderInfo headerInfo = getSelectedHeaderInfo();
        if (headerInfo == null) {
            headerInfo = getFirstThreadHeaderInfo();
        }
        return headerInfo;
    }

    @Nullable
    private HeaderInfo getFirstThreadHeaderInfo() {
        List<MailMessage> list = findThreadFragment().createContentInfo();
        // Null for an empty thread; otherwise built from the first message in the fragment's
        // content list.
        return list.isEmpty() ? null : HeaderInfoFactory.create(list.get(0));
    }

    @Override
    protected HeaderInfo mapHeaderInfo(HeaderInfo info) {
        return HeaderInfoFactory.createCopy(info);
    }

    @Override
    protected boolean isTabletLayout() {
        // The tablet layout is used when a header is set or the thread has messages.
        return getHeaderInfo() != null || !findThreadFragment().createContentInfo().isEmpty();
    }

    private class MessageCountObserver extends RecyclerView.AdapterDataObserver {

        private int lastCount = 0;

        @Override
        public void onChanged() {
            int size = findThreadFragment().createContentInfo().size();
            // Content is reloaded only when the count crosses zero, e.g. 0→3 and 5→0 trigger it,
            // while 3→5 does not.
            if ((lastCount == 0 && size > 0) || (lastCount > 0 && size == 0)) {
                reloadContent();
            }
            lastCount = size;
        }
    }

    public long pauseMailView() {
        HeaderInfo headerInfo = getFirstThreadHeaderInfo();
        long id = headerInfo != null ? headerInfo.getFolderId() : -1;
        return id;
    }

    @Override
    public boolean showSnackbar(SnackbarMessage message) {
        ThreadMessagesFragment threadFragment = findThreadFragment();
        if (threadFragment != null) {
            return threadFragment.showSnackbar(message);
        } else {
            snackbarUpdater.showMessage(message);
        }
        return true;
    }

    /**
     * One instance is created with the activity and reused for each register and unregister pair.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new MessageCountObserver();

}
