package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.NoOpCompletionListener;
import ru.pelraro.logic.content.TransitionAccessEvent;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.plates.MuteNotificationPlate;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.ui.dkim.DkimDelegate;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdvertisingView;
import ru.pelraro.ui.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.action.PlaybackControls;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.AddressViewModel;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.dialog.CustomTimeDialog;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.analytics.AnalyticsLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener,
        ClickableAttachAdapter.PositionListener, SmartReplyAdapter.SuggestionClickListener, AmpBridge.ContentLoadedListener, LoadSmartReplyEvent.SmartReplyListener, MailFooterState.FooterActions,
        PlaybackControls, MailboxActionCallbacks, MessageContentView, FooterContainer.Callback, CounterListener,
        PromoteMenuController.PromoteMenuView, MainThreadCallback, BubblePopupWindow.PopupListener, WebViewLoggingInterface.ErrorListener, CustomTimeDialog.DialogListener {

    private static final Log LOG = Log.getLog(MailViewFragment.class);

    private CheckableImageView actionCheckbox;
    private ToggleButton toggleButton;

    @Nullable
    private AnalyticsEventListener analyticsListener;

    private SlideController adLoader;

    private DkimDelegate actionHelper;
    private AnalyticsLogger analyticsLogger;
    private boolean ampMode;

    private MuteNotificationPlate plateManager;

    private HeaderInfo headerInfo;
    private String accountName;
    private TextView titleView;
    private MailMessageContainer messageContainer;
    private Collection<AttachMoney> attachMoneyItems = new ArrayList<>();
    private LoadingDialog dialog;

    @Nullable
    private MailMessageContent messageContent;

    private int scrollPosition;
    private Collection<AttachLink> attachLinks;
    private View attachCounterView;
    private ViewGroup contentRoot;
    private MailFooterView footerBanner;

    private AdBannerHolder adBannerHolder;
    private AdvertisingView adAdapter;

    private FooterContainer<FooterSections> footerSections;
    private State pendingState = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private class PlateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    private static class EmptyContentListener implements MessageContentView {

        @Override
        public void showContent(MailMessageContent mailMessageContent, @Nullable BannersContent topBannersContent, @Nullable BannersContent bottomBannersContent) {
        }

        @Override
        public void showError(boolean retryPossible) {
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void onAccessDenied() {
        }
    }

    private static class AdScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private AdvertisingView.ActionListener listener;

        AdScrollListener(@NonNull AdvertisingView.ActionListener listener) {
            this.listener = listener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer mailMessageContainer, int i, int i1) {
            // Any scroll, in either direction, triggers the ad action, and the listener stays
            // registered after each call.
            listener.onAction();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private class SaveAttachListener implements SaveTarget {

        private final AttachInformation attachInfo;

        SaveAttachListener(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onPathChosen(String path) {
            // messageContent is nullable and read without a check, so a path may be chosen only
            // while content is loaded.
            getAccessProvider().processEvent(
                    new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountName, path));
        }
    }

    private class LoadBodyImageCallback implements SaveTarget {

        private final String imageUrl;

        public LoadBodyImageCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onPathChosen(String path) {
            // The image is always saved as attach.png under the chosen directory, so a second save
            // targets the same file name.
            getAccessProvider().processEvent(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, path + "/attach.png"));
        }
    }

    static class BannerAnalyticsProvider implements Formatter<String> {

        private final boolean hidden;

        BannerAnalyticsProvider(Boolean shown) {
            // The flag is stored inverted, and unboxing throws if a null Boolean is passed.
            this.hidden = !shown;
        }

        public boolean isHidden() {
            return hidden;
        }

        @Override
        public String format(String object) {
            return "banner";
        }
    }

    enum ScrollAnalyticEvent {

        MESSAGE_VIEW_SCROLL {
            @Override
            public void sendEventIfNeeded(int dx, int dy, MailViewFragment fragment) {
                // The listener is nullable, so no event is sent while it is detached; headerInfo
                // must be set by then, since its id is read unguarded.
                if (fragment.analyticsListener != null && fragment.isAtLeast(dx, dy)) {
                    fragment.analyticsListener.onAnalyticsEvent(AnalyticEventId.MESSAGE_VIEW_SCROLL,
                            new MessageViewScrollTracker(), fragment.headerInfo.getMailMessageId());
                }
            }

        },
        MESSAGE_VIEW_SMART_REPLY_SHOWN {

            @Override
            public void sendEventIfNeeded(int dx, int dy, MailViewFragment fragment) {
                // Fires only while a listener is attached and smart reply is available; the
                // visibility flag goes into the tracker, so the event is sent whether or not the
                // block is shown.
                boolean needShowSmartReply = fragment.analyticsListener != null && fragment.isSmartReplyAvailable()
                        && isSmartReplyScrolledIntoView(dx, dy, fragment);
                if (needShowSmartReply) {
                    fragment.analyticsListener.onAnalyticsEvent(AnalyticEventId.MESSAGE_VIEW_SMART_REPLY_SHOWN,
                            new ProgressRegistry(fragment.isSmartReplyVisible()), fragment.headerInfo.getMailMessageId());
                }
            }

            private boolean isSmartReplyScrolledIntoView(int dx, int dy, MailViewFragment fragment) {
                return fragment.isAtLeast(dx, computeReplyOffset(dy, fragment));
            }

            // Excludes the footer part that lies below the smart reply block
            private int computeReplyOffset(int dy, MailViewFragment fragment) {
                // Worked example: with the footer 600 px high and the smart reply offset at 200
                // px, a dy of 500 becomes 500 - (600 - 200) = 100, so only the 100 px past the
                // footer tail count toward the threshold.
                return dy - (fragment.footerSections.getContainer().getHeight() - fragment.getSmartReplyOffset());
            }
        };

        public abstract void sendEventIfNeeded(int dx, int dy, MailViewFragment fragment);
    }

    private class AttachClickHolder {

        private final View.OnClickListener defaultClickListener = new ActionClickListener();

        private View.OnClickListener clickListener = defaultClickListener;

        View.OnClickListener getClickListener() {
            return clickListener;
        }

        void resetClickListener() {
            // Restores the listener that saves all attachments, replacing a listener set for one
            // attachment.
            clickListener = defaultClickListener;
        }

        void setAttachClickListener(Attach attach) {
            clickListener = new AttachClickListener(attach);
        }
    }

    private class AttachClickListener implements View.OnClickListener {

        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            // A null attachment makes the click do nothing.
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            saveAttachesToCloud();
        }
    }

    public static class ScrollPositionListener implements ScrollRegistry.OnScrollListener {

        private final SlideController.ScrollTracker scrollHandler;

        public ScrollPositionListener(Context context, SlideController.ConditionHost scrollStateChecker) {
            scrollHandler = new SlideController.ScrollTracker(context, scrollStateChecker);
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer mailMessageContainer, int i, int i1) {
            // Only the vertical delta reaches the tracker; the horizontal delta is ignored, and
            // returning LISTENING keeps this listener registered.
            scrollHandler.onScrollDelta(i1);
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private class ScrollStateChecker implements SlideController.SlideCondition {

        // Satisfied when this fragment is not the current one or the content is scrolled away from both edges
        @Override
        public boolean isSatisfied() {
            // A fragment that is not current always satisfies the condition; the current one
            // satisfies it only away from both the top and bottom edges.
            return !isCurrentFragment() || !(isAboveToolbar() || isAtBottom());
        }

        public boolean isAboveToolbar() {
            // Example: with a 56 px toolbar minimum, a scroll Y of 40 counts as above the toolbar
            // and 56 does not.
            return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
        }

        private int getToolbarMinHeight(Context context) {
            return context.getResources().getDimensionPixelSize(com.my.mail.R.dimen.toolbar_min_height);
        }

        public boolean isAtBottom() {
            int position = messageContainer.getScrollContainerY();
            // The bottom edge sits one toolbar height before the true maximum: with a maximum of
            // 2000 and a 56 px toolbar, the bottom counts as reached past 1944.
            int maxPosition = messageContainer.getMaxScrollContainerY() - getToolbarMinHeight(messageContainer.getContext());
            return maxPosition < position;
        }
    }

    private class ContactLongClickListener implements View.OnLongClickListener {

        private final AddressViewModel bubble;

        private ContactLongClickListener(AddressViewModel bubble) {
            this.bubble = bubble;
        }

        @Analytics
        @Override
        public boolean onLongClick(View v) {
            showBubblePopup(v, bubble);
            // When the fragment is detached, an AnalyticsContext stands in for the activity, and
            // the check below then skips logging.
            ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> map = new LinkedHashMap<>();
            map.put("Action", String.valueOf("contactLongTap"));
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(context).logEvent("Message_Action", map);
            }
            return true;
        }
    }

    private class ContactClickListener implements View.OnClickListener {

        private final AddressViewModel contact;

        private ContactClickListener(AddressViewModel contact) {
            this.contact = contact;
        }

        @Analytics
        @Override
        public void onClick(View v) {
            openContactInfo(contact);
            // As with the long tap, the contact is opened first, and the tap is logged only while
            // the fragment is attached.
            ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> map = new LinkedHashMap<>();
            map.put("Action", String.valueOf("contactTap"));
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(context).logEvent("Message_Action", map);
            }
        }
    }

    public static class MarkMessageEvent extends FragmentAccessEvent<MailboxBaseFragment, MailContentApi.CompletedCallback> {

        private static final long serialVersionUID = -4703733704540668149L;

        private final MarkOperation mMarkMethod;
        private final EditorFactory mFactory;

        public MarkMessageEvent(MailboxBaseFragment fragment, MarkOperation markMethod, EditorFactory factory) {
            super(fragment);
            mMarkMethod = markMethod;
            mFactory = factory;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            mFactory.edit(getDataManagerOrThrow())
                    .withCallback(this).withAccessCallBack(accessCallBack)
                    .mark(mMarkMethod);
        }

        @NonNull
        @Override
        protected MailContentApi.CompletedCallback getCallHandler(@NonNull MailboxBaseFragment fragment) {
            return new NoOpCompletionListener();
        }

        @Override
        public boolean onCancelled() {
            // The mark event reports false on cancellation, and its result goes to a no-op
            // listener, so the caller gets no completion callback.
            return false;
        }
    }

    @LogConfig(logLevel = Level.D, logTag = "GetMessageEvent")
    public static class GetMessageEvent extends
            TransitionAccessEvent<MailboxBaseFragment, MessageContentView, MailContentApi.ContentBannersCallback> {

        private static final long serialVersionUID = 9074578488588399815L;
        private static final Log LOG = Log.getLog(GetMessageEvent.class);

        private final HeaderInfo mHeaderInfo;
        private final boolean mShowPasswordDialog;

        public GetMessageEvent(MailboxBaseFragment fragment, HeaderInfo headerInfo, boolean showPasswordDialog) {
            super(fragment);
            mHeaderInfo = headerInfo;
            mShowPasswordDialog = showPasswordDialog;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            getDataManagerOrThrow().loadMessageContent(accessCallBack, mHeaderInfo,
                    RequestInitiator.MANUAL, this,
                    new SelectMailContent.ContentType[] {
                            SelectMailContent.ContentType.FORMATTED_HTML, SelectMailContent.ContentType.AMP});
            // Queued after the load request is issued, so the loading state is posted as a pending
            // action and run against whatever fragment owns the event then.
            handleAction(new OnGetMessageStartedPending());
        }

        @Override
        public MessageContentView getFragmentAsInterface(Fragment fragment) {
            // An owner that is not a MessageContentView gets a listener that ignores every call,
            // so pending actions can still run without a cast failure.
            return (fragment instanceof MessageContentView) ? (MessageContentView) fragment : new EmptyContentListener();
        }

        @Override
        public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
            // Without the password dialog flag the denial is reported to the view and the event is
            // marked complete here, instead of the base handling.
            if (mShowPasswordDialog) {
                super.onFolderAccessDenied(accessCallBack, folder);
            } else {
                handleAction(new OnFolderAccessDeniedPending());
                setLogicallyComplete(true);
            }
        }

        @Override
        public void handle(MailContentApi.HandlerConsumer<MailContentApi.ContentBannersCallback> handler) {
            handler.accept(createCallHandler());
        }

        @NonNull
        @Override
        protected MailContentApi.ContentBannersCallback getCallHandler(@NonNull MailboxBaseFragment fragment) {
            return createCallHandler();
        }

        private MailContentApi.ContentBannersCallback createCallHandler() {
            return new MailContentApi.ContentBannersCallback() {

                @Override
                public void onContentLoaded(MailMessageContent content, BannersContent topBannersContent,
                              BannersContent bottomBannersContent) {
                    // Results are delivered only once the event has been marked logically
                    // complete; a load that ends before that point is dropped without showing
                    // content or an error.
                    if (GetMessageEvent.this.isLogicallyComplete()) {
                        GetMessageEvent.this.handleAction(new OnGetMessageSuccessPending(topBannersContent, bottomBannersContent, content));
                    }
                }

                @Override
                public void onLoadError(boolean retry) {
                    // Same gate as for loaded content: an error arriving before logical completion
                    // is ignored, so no error view and no onEventComplete call follow.
                    if (GetMessageEvent.this.isLogicallyComplete()) {
                        GetMessageEvent.this.handleAction(new OnGetMessageErrorPending(retry));
                    }
                }
            };
        }

        public HeaderInfo getHeaderInfo() {
            return mHeaderInfo;
        }

        @Override
        public boolean onCancelled() {
            // Returning true here, unlike MarkMessageEvent, reports this load as cancellable.
            return true;
        }

        private class OnGetMessageErrorPending implements TransitionAccessEvent.SerializableRunnable {

            private static final long serialVersionUID = -4970961458129144187L;

            private boolean mIsRetryPossible;

            OnGetMessageErrorPending(boolean retryPossible) {
                mIsRetryPossible = retryPossible;
            }

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).showError(mIsRetryPossible);
                // onEventComplete runs after the view update, so the error is shown before the
                // event is finished; the success path keeps the same order.
                onEventComplete();
            }
        }

        private class OnFolderAccessDeniedPending implements TransitionAccessEvent.SerializableRunnable {

            private static final long serialVersionUID = 2828645178678382091L;

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).onAccessDenied();
            }
        }

        private class OnGetMessageStartedPending implements TransitionAccessEvent.SerializableRunnable {

            private static final long serialVersionUID = 2237817037150862987L;

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).showLoading();
            }
        }

        private class OnGetMessageSuccessPending implements TransitionAccessEvent.SerializableRunnable {

            /**
             * This serialVersionUID equals the one in OnGetMessageErrorPending; a change to either
             * class needs its own value.
             */
            private static final long serialVersionUID = -4970961458129144187L;

            /**
             * transient, so this field is not written when the pending action is serialized.
             */
            private transient Command<?, ?> cmd;
            private final MailMessageContent mMailMessageContent;

            @Nullable
            private final BannersContent mTopBannersContent;

            @Nullable
            private final BannersContent mBottomBannersContent;

            OnGetMessageSuccessPending(@Nullable BannersContent topBannersContent,
                                          @Nullable BannersContent bottomBannersContent,
                                          MailMessageContent mailMessageContent) {

                mMailMessageContent = mailMessageContent;
                mTopBannersContent = topBannersContent;
                mBottomBannersContent = bottomBannersContent;
            }

            @Override
            public void run() {
                MessageContentView fragment = getFragmentAsInterface(getOwner());
                CommonDataManager mailsManager = getDataManager();
                ConfigurationProvider configurationProvider = Locator.from(getAppContext()).locate(ConfigurationProvider.class);
                // Banners are passed on only when the configuration and the settings allow them
                BannersContent topBannersContent =
                        mailsManager != null && configurationProvider.getConfiguration().isTopBannersEnabled()
                                && BaseSettingsActivity.areBannersAllowed(getAppContext()) ? mTopBannersContent : null;
                BannersContent bottomBannersContent = BaseSettingsActivity.areBannersAllowed(getAppContext())
                        ? mBottomBannersContent : null;
                fragment.showContent(mMailMessageContent, topBannersContent, bottomBannersContent);
                onEventComplete();
            }
        }
    }

    private static final class MailViewFactory {

        private static MailViewFragment newInstance(HeaderInfo headerInfo) {
            return newInstance(headerInfo, false);
        }

        private static MailViewFragment newInstance(HeaderInfo headerInfo, boolean isPrimary) {
            Bundle args = new Bundle();
            // These argument keys must match the keys read back when the fragment is restored.
            args.putParcelable("extra_mail_header_info", headerInfo);
            args.putBoolean("extra_is_primary_fragment", isPrimary);
            MailViewFragment fragment = createFragmentForInfo(headerInfo);
            fragment.setArguments(args);
            return fragment;
        }

        // Messages of folder 500000 get their own fragment type
        private static MailViewFragment createFragmentForInfo(HeaderInfo headerInfo) {
            // A null headerInfo always gets the plain fragment type.
            return (headerInfo != null && headerInfo.getFolderId() == 500000L) ?
                    new ToMailViewFragment() : new MailViewFragment();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class PdfPrintWebViewClient extends WebViewClient {

        /**
         * The fragment is held weakly, so a pending print page does not keep a destroyed fragment
         * alive; callbacks that find it cleared do nothing.
         */
        private final WeakReference<MailViewFragment> fragmentRef;

        private PdfPrintWebViewClient(MailViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LOG.d("PdfPrintWebViewClient onPageFinished");
            MailViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Printing starts only when the page has loaded, so the adapter covers the fully
            // rendered document.
            fragment.startPrint(view.createPrintDocumentAdapter());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Only URLs ending in print_logo.png are served from app assets; all other requests go
            // to the default handling.
            if (url.endsWith("print_logo.png")) {
                WebResourceResponse logoResponse = null;
                try {
                    // getContextFromFragment returns null once the fragment is collected, and this
                    // call would then throw before the catch, which only covers IOException.
                    InputStream logo = getContextFromFragment().getAssets().open("print_logo.png");
                    logoResponse = new WebResourceResponse("image/*", "UTF-8", logo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // On an IOException the response stays null, and a null response leaves the
                // request to the WebView.
                return logoResponse;
            }
            return super.shouldInterceptRequest(view, url);
        }

        private Context getContextFromFragment() {
            MailViewFragment fragment = fragmentRef.get();
            if (fragment == null) return null;
            return fragment.getAppContext();
        }

        public void clearFragmentRef() {
            fragmentRef.clear();
        }
    }

    private final class ActivityClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Clicks arriving after the fragment has left its activity are ignored; the flag
            // listener below works the same way.
            if (getActivity() != null) {
                MailViewFragment.this.onReadClick();
            }
        }
    }

    private final class FlagToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (getActivity() != null) {
                MailViewFragment.this.onFlagClick();
            }
        }
    }

    private static class LoadAttachLinksEvent extends FragmentAccessEvent<MailViewFragment, MailContentApi.AttachLinksCallback> {

        protected LoadAttachLinksEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            // Throws when the owner is gone, so links are never requested without message content
            // to look them up by.
            getDataManagerOrThrow().loadAttachLinks(accessCallBack, getOwnerOrThrow().getMessageContent(), this);
        }

        @NonNull
        @Override
        protected MailContentApi.AttachLinksCallback getCallHandler(@NonNull MailViewFragment fragment) {
            return new MailContentApi.AttachLinksCallback() {

                @Override
                public void onLinksLoaded(List<AttachLink> attachLinks) {
                    // The links are stored before the attachment views are refreshed, so the
                    // refresh sees them; a failed load leaves both unchanged.
                    fragment.setAttachLinks(attachLinks);
                    fragment.updateAttachments();
                }

                @Override
                public void onLoadFailed() {
                }
            };
        }
    }
}
