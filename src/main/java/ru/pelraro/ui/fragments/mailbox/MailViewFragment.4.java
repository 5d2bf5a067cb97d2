package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.logic.money.AttachMoneyWrapper;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.ui.dkim.DkimDelegate;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdvertisingView;
import ru.pelraro.ui.fragments.adapter.AttachItemDecoration;
import ru.pelraro.ui.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.action.PlaybackControls;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.utils.ExpandCollapseAnimator;
import ru.pelraro.ui.fragments.view.AddressViewModel;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.dialog.CustomTimeDialog;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.analytics.AnalyticsLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, ClickableAttachAdapter.PositionListener,
        SmartReplyAdapter.SuggestionClickListener, AmpBridge.ContentLoadedListener, LoadSmartReplyEvent.SmartReplyListener, MailFooterState.FooterActions, PlaybackControls, MailboxActionCallbacks, MessageContentView, FooterContainer.Callback, CounterListener, PromoteMenuController.PromoteMenuView, MainThreadCallback, BubblePopupWindow.OnPopupListener, WebViewLoggingInterface.ErrorListener, CustomTimeDialog.DialogListener {

    private static final Log LOG = Log.getLog(MailViewFragment.class);

    private ClickableAttachAdapter attachAdapter;
    private ToggleButton readToggle;
    private ViewGroup contentRoot;
    private View bottomBarView;
    private Collection<AttachLink> attachLinks;
    private LoadingDialog dialog;
    private CheckableImageView flagCheckBox;
    private CheckableImageView actionCheckbox;
    private TextView titleView;
    private DkimDelegate actionHelper;
    private HeaderInfo headerInfo;
    private FooterContainer<FooterSections> footerSections;
    private RestorableView imageLoader;
    private AnalyticsEventQueue footerHelper = new AnalyticsEventQueue();
    private MailMessageContainer messageContainer;

    private TextView subjectView;
    private MailWebView webView;
    private LinearLayout attachmentsLayout;
    private View contentContainer;
    private boolean ampMode;
    private AnalyticsLogger analyticsLogger;
    @Nullable
    private MailMessageContent messageContent;
    @Nullable
    private AnalyticsEventListener analyticsListener;
    private MailApplication application;
    private TextView attachCountLabel;
    private View attachCounterView;
    private ScrollRegistry scrollRegistry = new ScrollRegistry();

    private SlideController adLoader;


    private class PlateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }


    public static class ScrollPositionListener implements ScrollRegistry.OnScrollListener {
        private final SlideController.ScrollTracker scrollHandler;

        public ScrollPositionListener(Context context, SlideController.ConditionHost scrollStateChecker) {
            scrollHandler = new SlideController.ScrollTracker(context, scrollStateChecker);
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int newX, int newY) {
            // Only the vertical offset is forwarded; the listener never unregisters itself.
            scrollHandler.onScrollDelta(newY);
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private class ScrollStateChecker implements SlideController.Condition {
        @Override
        public boolean isSatisfied() {
            // Auto-hide is allowed whenever this page isn't the current fragment; otherwise only
            // while scrolled past the toolbar height and not within that height of the bottom.
            return !isCurrentFragment() || !isAboveToolbar() && !isAtBottom();
        }

        public boolean isAboveToolbar() {
            // Compares the scroll offset with the toolbar's minimum height in pixels, so the first
            // toolbar-height of scrolling counts as "above".
            return (messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext()));
        }

        private int getToolbarMinHeight(Context context) {
            return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
        }

        public boolean isAtBottom() {
            // True once the scroll position is within one toolbar height of the maximum, e.g. max
            // 2000, toolbar 56, at bottom from 1945 up.
            return messageContainer.getMaxScrollContainerY() - getToolbarMinHeight(messageContainer.getContext()) < messageContainer.getScrollContainerY();
        }
    }

    private final class ActivityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (getActivity() != null) {
                onReadClick();
            }
        }
    }

    static class BannerAnalyticsProvider implements Formatter<String> {
        private final boolean hidden;

        /**
         * The Boolean is unboxed, so null would throw here.
         */
        BannerAnalyticsProvider(Boolean measuredOnScreen) {
            this.hidden = !measuredOnScreen;
        }

        public boolean isHidden() {
            return hidden;
        }

        @Override
        public String format(String data) {
            return "banner";
        }
    }

    private class AttachClickListener implements View.OnClickListener {
        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View view) {
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    @Override
    @Analytics
    public void onCounterDecreased(int remaining) {
        // Everything inside depends on the message container; without it only the analytics event
        // below is sent.
        if (messageContainer != null) {
            updateScrollHeight(messageContainer.getContentHeight());
            // Height is recomputed first so the scroll registry is invalidated against the updated
            // content height.
            scrollRegistry.invalidate(messageContainer);

            PerformanceMonitor monitor = PerformanceMonitor.from(getAppContext());
            monitor.getNewMessageTrace().stop();
            monitor.getOpenMailByPushTrace().stop();
            monitor.getOpenMailRenderHtmlTrace().stop();

            if (hasSignatureBlock()) {
                sendFinesUrlEvent();
            }
        }

        // Once detached from an activity a placeholder context is used, and the event below is
        // then dropped instead of logged.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("html_thumbnail_shown", String.valueOf(hasHtmlThumbnail()));
        // Events are logged only with a real activity context; the placeholder marks the detached
        // case.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageView_Event", params);
        }
    }

    @Analytics
    private void sendFinesUrlEvent() {
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("FinesURLIdSig_View", map);
        }
    }

    private boolean hasSignatureBlock() {
        MailMessageContent content = getMessageContent();
        // The marker string in the formatted body decides whether the signature event is sent.
        return content != null && content.getFormattedBodyHtml().contains("mail-app-replaced-attr-sig");
    }

    @Keep
    private boolean hasHtmlThumbnail() {
        MailMessageContent content = getMessageContent();
        if (content != null) {
            List<Attach> attaches = content.getAttachList();
            for (Attach attach : attaches) {
                if (!TextUtils.isEmpty(attach.getThumbnailHtml())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onSubmitClick() {
        LOG.d("onSubmitClick");
        onSubmit();
    }

    private void updateScrollHeight(int height) {
        // Skipped when no listener is set or the content height is not yet known, since scroll
        // events would be meaningless.
        if (analyticsListener != null && height > 0) {
            // The counter may not have been laid out yet; it is measured by hand only when
            // attachments exist and its height is still zero, so its height is not left out of the
            // total.
            if (attachAdapter != null && attachAdapter.getItemCount() > 0 && attachCounterView.getMeasuredHeight() == 0) {
                View container = (View) attachCounterView.getParent();
                int measuredWidth = container.getWidth();
                // Measured at most as wide as its parent, with the height left open so the view
                // reports its natural height.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.AT_MOST);
                // 1073741823 is the largest size a MeasureSpec can hold
                attachCounterView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST));
            }
            int counterHeight = attachCounterView.getMeasuredHeight();
            // Total scrollable height adds the web content, the header root, the attachment
            // counter and the footer container, so the scroll percentage covers the whole page
            // rather than only the body.
            int totalHeight = height + contentRoot.getHeight() + counterHeight + footerSections.getContainer().getHeight();
            // Clamped at zero so a page shorter than the container reports no scroll range, e.g.
            // total 800 in a 1200-high container gives 0, not -400.
            int maxScrollContainerY = Math.max(0, totalHeight - messageContainer.getHeight());
            sendScrollEvents(messageContainer.getScrollContainerY(), maxScrollContainerY);
        } else {
            LOG.d("mAnalyticsEventListener is null object or MessageContainer height less zero");
        }
    }

    public void setAnalyticsListener(AnalyticsEventListener analyticsListener) {
        this.analyticsListener = analyticsListener;
        footerHelper.setListener(analyticsListener);
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return footerHelper;
    }

    private int getSmartReplyOffset() {
        // Offset points at the vertical middle of the smart-reply footer, e.g. top 900 and height
        // 200 give 1000.
        return footerSections.getFooterTop(FooterSections.SMART_REPLY) + footerSections.getFooterHeight(FooterSections.SMART_REPLY) / 2;
    }

    private void sendScrollEvents(int currentScroll, int totalScroll) {
        ScrollAnalyticEvent.MESSAGE_VIEW_SCROLL.sendEventIfNeeded(currentScroll, totalScroll, this);
        ScrollAnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN.sendEventIfNeeded(currentScroll, totalScroll, this);
    }


    private void setupWebView() {
        configureWebView(webView);
        // Mixed content mode is set after the shared configuration, so it takes precedence over
        // whatever configureWebView set.
        webView.getSettings().setMixedContentMode(computeViewMode());
        final PreferenceHostProvider hostProvider = new PreferenceHostProvider(getActivity().getApplicationContext(),
                "new_mail_api", R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host);
        webView.getSettings().setUserAgentString(hostProvider.getUserAgent());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LOG.d("Console message: " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        registerForContextMenu(webView);
    }

    // BODY

    private void loadImagesIfNeeded() {
        if (messageContent != null && (messageContent.hasImages() || messageContent.hasInlineAttaches())) {
            imageLoader.loadImages();
        }
    }

    private HeaderInfo buildHeaderInfo(MailMessageContent messageContent) {
        return HeaderInfoFactory.create(messageContent, headerInfo);
    }

    void applyFlagChecked(boolean checked) {
        flagCheckBox.setChecked(checked);
        flagCheckBox.setEnabled(true);
    }

    private void bindHeaderInfo(HeaderInfo headerInfo, boolean showFullText) {
        setSubject(headerInfo.getSubject());
        setButtonsEnabled(headerInfo.isComparableWithMailMessage());
        applyFlagChecked(headerInfo.isFlagged());
        setFlagChecked(headerInfo.isNew());
        String text = DateFormatter.getInstance().format(headerInfo.getTime(), getActivity().getApplicationContext());
        titleView.setText(text);
        titleView.setOnLongClickListener(new CopyToClipboardListener(R.string.clipboard_label_date, text));

        showRecipientsHeader(headerInfo, showFullText);

        setupReadToggle();
        if (bottomBarView != null) {
            setupAddressBlocks();
        }
    }

    private void rebindHeader() {
        HeaderInfo info = null;
        if (messageContent != null) {
            info = buildHeaderInfo(messageContent);
        } else {
            info = headerInfo;
        }

        showRecipientsHeader(info, false);

        if (bottomBarView != null) {
            setupAddressBlocks();
        }
    }

    private void setSubject(String subject) {
        if (TextUtils.isEmpty(subject)) {
            subject = getString(R.string.mailbox_mailmessage_empty_subject);
        }
        subjectView.setText(subject);
        subjectView.setOnLongClickListener(new CopyToClipboardListener(R.string.clipboard_label_subject, subject));
    }

    protected void showRecipientsHeader(HeaderInfo headerInfo, boolean showFullText) {
        setupFromBlock();
        bindLetterView(LetterViewType.FROM, headerInfo.getFrom(), R.string.mailbox_from, contentContainer, null);
    }

    protected void setupFromBlock() {
        fromLetterView = (LetterView) contentRoot.findViewById(R.id.from_addr_block);
    }

    protected void setupToBlock() {
        toLetterView = (LetterView) contentRoot.findViewById(R.id.to_addr_block);
    }

    protected void setupCcBlock() {
        ccLetterView = (LetterView) contentRoot.findViewById(R.id.cc_addr_block);
    }

    protected void setupCcDivider() {
        ccDivider = contentRoot.findViewById(R.id.cc_addr_block_top_divider);
    }

    protected void setupToDivider() {
        toDivider = contentRoot.findViewById(R.id.to_addr_block_top_divider);
    }

    protected void bindLetterView(LetterViewType type, String addresses, int labelId) {
        bindLetterView(type, addresses, labelId, null, null);
    }

    protected void bindLetterView(LetterViewType type, String addresses, int labelId, View header, View letter) {
        LetterView letterView = type.getView(this);

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
        TextView label = (TextView) headerView.findViewById(R.id.label);
        label.setText(labelId);

        // A blank view stands in when no header view is given, so setHeader always receives two
        // views.
        letterView.setHeader(headerView, header == null ? new View(getActivity()) : header);
        letterView.setVisibility(View.VISIBLE);
        // With no addresses the block is cleared and hidden, unless a substitute view is supplied,
        // which is then shown in its place.
        if (TextUtils.isEmpty(addresses)) {
            letterView.clear();
            if (letter != null) {
                letterView.addView(letter, createLayoutParams());
            } else {
                letterView.setVisibility(View.GONE);
            }
        } else {
            // Non-empty address strings are resolved asynchronously; the result arrives later
            // through the load event.
            AsyncDbHandler handler = getAccessProvider();
            handler.execute(new LoadAddressesEvent(this, type, addresses));
        }
    }

    protected void updateFromAddress(LetterViewType type, List<AddressViewModel> addressModels) {
        if (type == LetterViewType.FROM) {
            // Only the first sender address decides the muted state; the list is assumed non-empty
            // when the type is FROM.
            boolean isMuted = addressModels.get(0).isMuted();
            // The options menu is rebuilt only when the muted state changes; otherwise the
            // existing menu state is dispatched again.
            if (hasPendingState != isMuted) {
                hasPendingState = isMuted;
                actionDispatcher.dispatch(createOptionsMenu());
            } else {
                actionDispatcher.dispatch(menuState);
            }
        }
    }

    protected void bindAddressList(LetterViewType type, List<AddressViewModel> addressModels) {
        LetterView letterView = type.getView(this);

        letterView.clear();
        for (AddressViewModel addressModel : addressModels) {
            letterView.addView(createAddressView(addressModel), createLayoutParams());
        }
    }

    private static LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    private void setupReadToggle() {
        if (contentContainer != null) {
            readToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The hidden address block is inflated lazily on the first toggle, and the
                    // animator is bound to it only then.
                    if (bottomBarView == null) {
                        LayoutInflater.from(getContext()).inflate(getHiddenBlockLayout(), adContainer, true);

                        bottomBarView = adContainer.findViewById(R.id.hidden_block);
                        setupAddressBlocks();

                        utilsHelper = new ExpandCollapseAnimator(bottomBarView);
                    }

                    // A toggle the animator refuses is undone by flipping the button back, which
                    // fires this listener once more with the old state.
                    boolean success = applyExpandedState(isChecked);
                    if (success) {
                        ViewGroup.LayoutParams params = buttonView.getLayoutParams();
                        int paddingWidth = readToggle.getPaddingLeft() + readToggle.getPaddingRight();
                        String text = isChecked ? readToggle.getTextOn().toString() : readToggle.getTextOff().toString();
                        // The width is fitted to the upper-cased label because the label is
                        // measured as it appears in upper case.
                        float textWidth = readToggle.getPaint().measureText(text.toUpperCase());
                        params.width = (int) (paddingWidth + textWidth);
                        buttonView.setLayoutParams(params);
                    } else {
                        buttonView.setChecked(!isChecked);
                    }
                }
            });
        }
    }

    protected void setupAddressBlocks() {
        if (messageContent != null) {
            setupToBlock();
            bindLetterView(LetterViewType.TO, messageContent.getTo(), R.string.mailbox_to);
            setupCcBlock();
            bindLetterView(LetterViewType.CC, messageContent.getCC(), R.string.mailbox_cc);
            setupCcDivider();
            // Each divider is hidden when its address field is empty, matching the hidden letter
            // view.
            ccDivider.setVisibility(TextUtils.isEmpty(messageContent.getCC()) ? View.GONE : View.VISIBLE);
            setupToDivider();
            toDivider.setVisibility(TextUtils.isEmpty(messageContent.getTo()) ? View.GONE : View.VISIBLE);
        }
    }

    protected boolean applyExpandedState(boolean shouldBeExpanded) {
        webView.invalidate();
        // Nothing is done when the block is already in the requested state; false is returned, so
        // the caller reverts the toggle.
        boolean expanded = bottomBarView.getVisibility() == View.VISIBLE;
        if (expanded && !shouldBeExpanded) {
            return utilsHelper.collapse();
        } else if (!expanded && shouldBeExpanded) {
            return utilsHelper.expand();
        }
        return false;
    }

    // ATTACHMENTS
    private void setupAttachments() {
        displayMode = messageContent.getAttachCount();
        attaches = messageContent.getAttachList(Attach.Disposition.ATTACHMENT);
        attachLinks = messageContent.getAttachLinksList();
        cloudAttaches = messageContent.getAttachmentsCloud();
        cloudStockAttaches = messageContent.getAttachmentsCloudStock();
        attachMoneyItems = messageContent.getAttachMoney();
        accountName = messageContent.getFrom();

        logAttachments();

        // Shown when the message reports attachments or money items, even if the list of regular
        // attachments is empty.
        if (hasAttachments()) {
            attachRecycler.setVisibility(View.VISIBLE);
            attachRecycler.setItemAnimator(new ContentProgress());
            attachRecycler.addItemDecoration(new AttachItemDecoration(getActivity()));

            List listAttaches = new ArrayList<>();
            listAttaches.addAll(attaches);

            // Links are added after regular attachments; links without file ids trigger a load of
            // the link group.
            if (!attachLinks.isEmpty()) {
                listAttaches.addAll(attachLinks);
                // Checks only the first link; see hasFileLink.
                if (!hasFileLink()) {
                    loadAttachLinks();
                }
            }

            // The money-shown notification is sent at most once per fragment through the
            // attachMoneyNotified flag.
            if (shouldSendCloudEvent()) {
                sendCloudAttachEvent();
            }

            // Adapter order: regular attachments, links, cloud, cloud stock, then wrapped money
            // items.
            listAttaches.addAll(cloudAttaches);
            listAttaches.addAll(cloudStockAttaches);

            List wrappersAttach = new ArrayList<>();
            wrappersAttach.addAll(listAttaches);
            wrappersAttach.addAll(AttachMoneyWrapper.wrap(attachMoneyItems));
            String account = getMailboxContext().getAccountName();
            attachAdapter = new ClickableAttachAdapter(getActivity(),
                    wrappersAttach, account, this,
                    attachClickCallback);
            attachRecycler.setAdapter(attachAdapter);

            attachCounterView.setVisibility(View.VISIBLE);
            // The label count includes money items, though only the non-money list is passed for
            // the label's type breakdown.
            attachCountLabel.setText(AttachmentHelper.getAttachmentsLabel(getContext(), listAttaches.size() + attachMoneyItems.size(), listAttaches));
        } else {
            attachRecycler.setVisibility(View.GONE);
        }
    }

    private boolean shouldSendCloudEvent() {
        return !attachMoneyItems.isEmpty() && !attachMoneyNotified;
    }

    private void sendCloudAttachEvent() {
        attachMoneyNotified = true;
        dataManager.notifyAttachMoneyShown(messageContent.getId(), messageContent.getFrom());
    }

    private boolean hasAttachments() {
        return displayMode > 0 || !attachMoneyItems.isEmpty();
    }

    private void logAttachments() {
        StringBuilder builder = new StringBuilder("setAttachments: ");
        builder.append("mAttachCount = ")
                .append(displayMode);
        if (attaches != null) {
            builder.append("mAttachments.size() = ")
                    .append(attaches.size());
        } else {
            builder.append("mAttachments = null");
        }
        builder.append("; ");
        if (attachLinks != null) {
            builder.append("mAttachLink.size() = ")
                    .append(attachLinks.size());
        } else {
            builder.append("mAttachLink = null");
        }
        builder.append("; ");
        if (cloudAttaches != null) {
            builder.append("mAttachsCloud.size() = ")
                    .append(cloudAttaches.size());
        } else {
            builder.append("mAttachsCloud = null");
        }
        if (cloudStockAttaches != null) {
            builder.append("mAttachCloudStock.size() = ")
                    .append(cloudStockAttaches.size());
        } else {
            builder.append("mAttachCloudStock = null");
        }
        builder.append("; ")
                .append("mFrom = ")
                .append(accountName)
                .append(";");
        LOG.d(builder.toString());
    }

    /**
     * Only the first link is checked: the loop returns on its first pass, so the result says
     * whether the first link has a file id; an empty collection yields false.
     */
    private boolean hasFileLink() {
        for (AttachLink attachLink : attachLinks) {
            return attachLink.getFileId() != null;
        }
        return false;
    }

    private void loadAttachLinks() {
        // Without a group id no link load is started.
        if (messageContent.getAttachLinkGroupId() != null) {
            AsyncDbHandler handler = getAccessProvider();
            handler.execute(new LoadAttachLinksEvent(this));
        }
    }

    // CALLBACKS
    @Override
    public void onLoadingStarted() {
        setState(State.LOADING_CONTENT);
    }

    @Override
    public void showContent(MailMessageContent content, @Nullable BannersContent topBanner, @Nullable BannersContent bottomBanner) {
        this.messageContent = content;
        this.topBanner = topBanner;
        this.bottomBanner = bottomBanner;
        // AMP rendering needs both the config flag and a non-empty AMP body; a null content always
        // gives false.
        ampMode = getConfiguration().getAmpConfig().isEnabled() && messageContent != null
                && !TextUtils.isEmpty(messageContent.getAmpBody());
        setState(State.LOADED_CONTENT_OK);
    }

    @Override
    public void setLoading(boolean loading) {
        // This always moves to the error state, whatever the loading flag says.
        isDirty = loading;
        setState(State.LOAD_ERROR);
    }

    @Override
    public void onAccessDenied() {
        setState(State.ACCESS_DENIED);
    }

    @Override
    public void onHeaderInfoLoaded(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
        updateHeader();
        if (actionCheckbox != null && flagCheckBox != null) {
            setButtonsEnabled(headerInfo.isComparableWithMailMessage());
            setFlagChecked(headerInfo.isNew());
            applyFlagChecked(headerInfo.isFlagged());
        }
        if (isCategoryDialogVisible()) {
            showCategoryDialog();
        }
        // A reminder time of -1 means none is set, and nothing is scheduled.
        if (canShowPlates() && (headerInfo.getReminderTime() != -1)) {
            reminderHelper.schedule(headerInfo.getReminderTime());
        }
        actionDispatcher.update(createOptionsMenu());
    }

    @Override
    @Analytics
    public void onSave() {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            // Automatic image loading and network image loading are both turned off, and onCancel
            // turns them back on.
            webView.getSettings().setLoadsImagesAutomatically(false);
            webView.getSettings().setBlockNetworkImage(true);
        }
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> params = new LinkedHashMap<>();
        BannerScrollListener bannerListener = new BannerScrollListener(getAuthPair());
        params.put("preference_state", String.valueOf(bannerListener.isPreferenceEnabled("")));
        boolean isBannersListening = bannerListener.isListening();
        // The event is also suppressed while the banner listener is active.
        if (!(context instanceof AnalyticsContext) && !isBannersListening) {
            AnalyticsLoggers.getLogger(context).logEvent("Show_Images_Btn_Visible_Event", params);
        }
    }

    @Override
    public void onCancel() {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setBlockNetworkImage(false);
        }
    }

    @Override
    public void onClose() {
        // The body is loaded only once content has arrived; other states ignore the call.
        if (currentState == State.LOADED_CONTENT_OK || currentState == State.RENDERED) {
            if (ampMode) {
                loadHtmlBody(messageContent.getAmpBody());
            } else {
                String body = messageContent.getFormattedBodyHtml();

                // The plain HTML body is first passed through the data manager, and the processed
                // text is what is loaded.
                dataManager.loadBody(body, new MailContentApi.ResultHandler<MailContentApi.TextCallback>() {
                    @Override
                    public void handle(MailContentApi.Result<MailContentApi.TextCallback> result) {
                        result.accept(new MailContentApi.TextCallback() {
                            @Override
                            public void onText(String processed) {
                                loadHtmlBody(processed);
                            }
                        });
                    }
                });
            }
        }
    }

    public boolean isReadyToShow() {
        return isAmpEnabled() && addContactPending && getContactInfo() != null && canInsertContact();
    }

    private boolean isAmpEnabled() {
        // A settings override forces AMP regardless of the remote configuration.
        if (BaseSettingsActivity.isAmpForced(getActivity())) {
            return true;
        }
        return getConfiguration().isAmpAllowed();
    }

    private Configuration getConfiguration() {
        return Locator.from(getContext()).locate(ConfigurationProvider.class).getConfiguration();
    }

    private static class AdScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private AdvertisingView.ActionListener listener;

        AdScrollListener(@NonNull AdvertisingView.ActionListener listener) {
            this.listener = listener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int x, int y) {
            // Any scroll counts as an ad action; the listener stays registered.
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
        public void onDirectorySelected(String folderPath) {
            getAccessProvider().execute(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountName, folderPath));
        }
    }

    private class LoadBodyImageCallback implements SaveTarget {

        private final String imageUrl;

        public LoadBodyImageCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onDirectorySelected(String filePath) {
            // The image is always saved under the fixed name attach.png in the chosen directory.
            getAccessProvider().execute(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, filePath + "/attach.png"));
        }
    }

    private interface SaveTarget {
        void onDirectorySelected(String filePath);
    }

    enum FooterSections implements FooterDecorator.DelegateProvider {
        SMART_REPLY,
        CARD,
        DFP_AD_BAR,
        BOTTOM_AD_BAR,
        BLANK_FRAME(new FooterDecorator.BlankFooterDecorator());

        @NonNull
        private final FooterDecorator mDelegate;

        /**
         * Sections without an explicit decorator get the base decorator; only BLANK_FRAME uses the
         * blank one.
         */
        FooterSections() {
            this(new FooterDecorator.BaseFooterDecorator());
        }

        FooterSections(@NonNull FooterDecorator delegate) {
            mDelegate = delegate;
        }

        @Override
        @NonNull
        public FooterDecorator getDelegate() {
            return mDelegate;
        }
    }
}
