package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.ParsedAddress2;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.plates.MuteNotificationPlate;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.MailViewProvider;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.WebViewMenu;
import ru.pelraro.ui.dkim.DkimDelegate;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdvertisingView;
import ru.pelraro.ui.fragments.adapter.AttachMoneyStateUpdater;
import ru.pelraro.ui.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.ui.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.adapter.SpacingItemDecoration;
import ru.pelraro.ui.fragments.mailbox.action.PlaybackControls;
import ru.pelraro.ui.fragments.mailbox.menu.MailMenuResolver;
import ru.pelraro.ui.fragments.mailbox.menu.Resolution;
import ru.pelraro.ui.fragments.mailbox.menu.actions.UnsubscribeAction;
import ru.pelraro.ui.fragments.utils.ExpandCollapseAnimator;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.SmartReplyView;
import ru.pelraro.ui.reminder.LetterReminderFragmentView;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.dialog.CustomTimeDialog;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.helpers.ViewStateHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.DefaultAppReporter;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logTag = "MailViewFragment", logLevel = Level.D)
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener,
        ClickableAttachAdapter.PositionListener, SmartReplyAdapter.SuggestionClickListener,
        AmpBridge.ContentLoadedListener, LoadSmartReplyEvent.SmartReplyListener, MailFooterState.FooterActions,
        PlaybackControls, MailboxActionCallbacks, MessageContentView, FooterContainer.Callback,
        CounterListener, PromoteMenu.PromoteMenuView, MainThreadCallback, BubblePopupWindow.PopupListener,
        WebViewLoggingInterface.ErrorListener, CustomTimeDialog.DialogListener {

    private RelativeLayout contentLayout;
    private MailMessageContainer messageContainer;
    @Nullable
    private MailMessageContent messageContent;
    private DkimDelegate actionHelper;
    private ExpandCollapseAnimator utilsHelper;
    private ToggleButton flagToggle;
    private CommonDataManager dataManager;
    private LetterView letterView;
    private LetterReminderFragmentView reminderHelper;
    private TextView titleView;
    private CheckableImageView actionCheckbox;
    private SlideController adLoader;
    private ViewStateHelper viewStateHelper;
    private HeaderInfo headerInfo;
    private MailFooterView footerBanner;
    private FooterContainer<FooterSections> footerSections;
    private ClickableAttachAdapter attachAdapter;
    private MuteNotificationPlate plateManager;
    private AttachClickHolder clickListenerHolder = new AttachClickHolder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ampMode;

    private final AttachMoneyStateUpdater adapterCache = new AttachMoneyStateUpdater();
    private boolean headerInfoLoaded = false;
    private View.OnClickListener hideHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setHeaderVisible(false);
        }
    };
    private View.OnClickListener showHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setHeaderVisible(true);
        }
    };
    private AttachActionDispatcher fileSaver = new AttachActionDispatcher();

    private class PlateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    private SmartReplyFragmentParams buildSmartReplyParams(boolean launchFromSmartReply) {
        return new SmartReplyFragmentParams.Builder()
                .setHasSmartReply(isSmartReplyAvailable())
                .setBeenViewedSmartReply(wasSmartReplyShown())
                .setLaunchFromSmartReply(launchFromSmartReply)
                .setHasStageSmartReply(isSmartReplyVisible())
                .build();
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Cancelled results still carry meaning here, such as a deleted mail or a retry request,
        // so they are handled apart from successful ones.
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case ATTACHMENTS_ACTIVITY:
                    // A missing Intent counts as "not deleted", so a plain cancel does nothing.
                    boolean isMailDeleted = data != null && data.getBooleanExtra("mail_deleted", false);
                    if (isMailDeleted) {
                        DefaultAppReporter.from(getContext()).createBuilder()
                                .setMessage(R.string.unable_to_load_message).build().send();
                        // Leaves the view because the message it shows no longer exists.
                        getActivity().onBackPressed();
                    }
                    break;
                case SAVE_ATTACHMENTS_TO_CLOUD:
                case SAVE_TO_CLOUD:
                    // Retry is offered only when the cloud screen asked for it in the result.
                    boolean shouldRetry = data != null && data.getBooleanExtra("retry", false);
                    if (shouldRetry) {
                        showCloudUploadRetrySnackbar();
                    }
                    break;
                case ADD_CONTACT:
                    // After a cancelled add-contact screen the contact may still have been saved,
                    // so the system contacts are checked again.
                    getAccessProvider().execute(new CheckEmailInSystemContactsEvent(this));
                    break;
                case CHANGE_CATEGORY_WITH_FILTER:
                    handleCategoryResult(data, false);
                    break;
                case CONTACT_INFO:
                    rebindHeader();
                    break;
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ADD_CONTACT:
                    onContactAddSuccess();
                    break;
                case CHANGE_CATEGORY_WITH_FILTER:
                    handleCategoryResult(data, true);
                    break;
                case SAVE_ATTACHMENT:
                    // On success the Intent is assumed non-null; a null data would throw here and
                    // in the other RESULT_OK branches that read extras.
                    String path = data.getStringExtra("EXT_FOLDER_FOR_SAVE");
                    fileSaver.dispatchSave(path);
                    break;
                case UNSUBSCRIBE_MAIL:
                    refreshFooter();
                    break;
                case CONTEXT_MENU:
                    showContextMenu(WebViewMenu.fromIntent(data));
                    break;
                case CANCEL_TRANSACTION:
                    String transactionId = data.getStringExtra("extra_tr_id");
                    adapterCache.cancelMoneyAttach(attachAdapter, transactionId);
                    break;
                case LETTER_REMINDER:
                    reminderHelper.handleResult(data);
                    break;
            }
        }
        // The parent handles the result after this class, then any extras carried by the Intent
        // are applied.
        super.onRequestResult(requestCode, resultCode, data);
        handleResultIntent(data);
    }

    private void handleCategoryResult(Intent data, boolean notifyUser) {
        // A null category means the user removed the category, so it is cleared instead of set.
        MailItemTransactionCategory category = (MailItemTransactionCategory) data.getSerializableExtra(
                "transaction_cat");
        if (category == null) {
            // notifyUser is false on a cancelled result and true on a successful one.
            CommonDataManager.getInstance(getContext()).clearTransactionCategory(getHeaderInfo().getMailMessageId(), notifyUser);
        } else {
            CommonDataManager.getInstance(getContext()).setTransactionCategory(category,
                    getHeaderInfo().getMailMessageId(), notifyUser);
        }
    }

    @Override
    public void onDateSelected(Date oldDate, Date newDate, String tag) {
        reminderHelper.setReminderTime(newDate.getTime());
    }

    private void showCloudUploadRetrySnackbar() {
        final String template = getResources().getQuantityString(R.plurals.save_to_cloud_unable_to_upload,
                getMessageContent().getAttachCount());
        SnackbarMessage message = new SnackbarMessage().setText(template)
                .setAction(getString(R.string.retry), clickListenerHolder.getClickListener()).setDuration(1500);
        // Hosts that implement FolderLoginListener show the snackbar themselves; otherwise it is
        // shown from this fragment.
        if (getActivity() instanceof FolderLoginListener) {
            FolderLoginListener listener = (FolderLoginListener) getActivity();
            listener.showSnackbar(message);
        } else {
            SnackbarPresenter.from(this).show(message);
        }
    }

    private void refreshFooter() {
        // The footer state is applied only to the fragment currently shown with loaded content,
        // but padding and the footer container are always refreshed.
        if (isCurrentFragment() && getMessageContent() != null) {
            getFooterState().apply(getContext(), headerInfo.getFrom(), getContactInfo(), this, footerSections);
        }
        footerSections.setBottomPadding(getFooterHeight());
        messageContainer.setFooter(footerSections.getContainer());
    }

    @Override
    public MailFooterView createFooterCard(ParsedAddress2 contact, View.OnClickListener addClickListener) {
        // The footer card view is created once and rebound for each new contact.
        if (footerBanner == null) {
            footerBanner = new MailFooterView(getContext());
        }
        footerBanner.bind(contact, addClickListener);

        return footerBanner;
    }

    private void loadSmartReplies() {
        MailMessageContent messageContent = getMessageContent();
        // Smart replies are requested only when content exists and the account and message both
        // allow them.
        if (messageContent != null && canShowSmartReply()) {
            getAccessProvider().execute(new LoadSmartReplyEvent(this, messageContent.getId()));
        }
    }

    @Override
    public boolean shouldShowNotificationPromo() {
        // The promo needs an attached activity, a letter view and loaded content before the plate
        // manager is asked.
        return getActivity() != null && letterView != null && messageContent != null
                && plateManager.shouldShowPlate(messageContent.getId(),
                        messageContent.isNewsletter());
    }

    @Override
    public void showNotificationPromo() {
        View notificationPromoView = getActivity().getLayoutInflater()
                .inflate(R.layout.notification_filter_promo, contentLayout, true);

        final View promoView = notificationPromoView.findViewById(R.id.notification_promo_view);
        View closeButton = promoView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Analytics
            @Override
            public void onClick(View v) {
                promoView.setVisibility(View.GONE);
                plateManager.dismissMutePlate();
                ContextWrapper activity;
                if (isAdded()) {
                    activity = getActivity();
                } else {
                    activity = new AnalyticsContext();
                }
                Map<String, String> map = new LinkedHashMap<>();
                map.put("Action", String.valueOf("close"));
                if (!(activity instanceof AnalyticsContext)) {
                    AnalyticsLoggers.from(activity).logEvent("ContactNotification_Action", map);
                }
            }
        });

        // Recording the impression lets the plate manager decide later whether to show the plate
        // again.
        plateManager.recordImpression();
        sendContactNotificationView();
    }

    @Analytics
    private void sendContactNotificationView() {
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> map = new LinkedHashMap<>();
        map.put("place", String.valueOf("mail"));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent("ContactNotification_View", map);
        }
    }

    @Analytics
    private void sendSmartReplyOpenedAnalytics() {
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> map = new LinkedHashMap<>();
        map.put("stage", String.valueOf(isSmartReplyVisible()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent("MessageView_MessageWithSmartReplyOpened_Action", map);
        }
    }

    private boolean canShowSmartReply() {
        return messageContent != null
                && dataManager.checkAccess(AccessRule.SMART_REPLY, getAppContext())
                && messageContent.isSmartReply();
    }

    @Override
    public void onSmartRepliesLoaded(List<String> smartReplies) {
        View smartReplyView = createSmartReplyView(smartReplies);

        // Smart replies are added as their own footer section, then padding and the footer are
        // refreshed so the new section is laid out.
        footerSections.addFooter(smartReplyView, FooterSections.SMART_REPLY);
        footerSections.setBottomPadding(getFooterHeight());
        messageContainer.setFooter(footerSections.getContainer());
    }

    private View createSmartReplyView(List<String> smartReplies) {
        View rootView = getLayoutInflater(null).inflate(R.layout.smart_reply_view, null);
        SmartReplyView recyclerView = (SmartReplyView) rootView.findViewById(R.id.smart_reply_recycler_view);
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new SmartReplyAdapter(smartReplies, this));

        int horizontalOffset = getResources().getDimensionPixelOffset(R.dimen.smart_reply_items_horizontal_offset);
        int verticalOffset = getResources().getDimensionPixelOffset(R.dimen.smart_reply_items_vertical_offset);

        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalOffset, verticalOffset));

        return rootView;
    }

    @Analytics
    @Override
    public void onSuggestionClick(String suggestion) {
        NewMailParameters params = new NewMailParameters.Builder()
                .setHeaderInfo(getHeaderInfo())
                .setBody(suggestion)
                .build();

        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_reply));
        // A smart reply is sent as reply-all, with the suggestion as the body.
        intent.putExtra("reply_all", true);
        intent.putExtra("extra_smart_reply_params", (Parcelable) buildSmartReplyParams(true));
        intent.putExtra("extra_new_mail_params", (Parcelable) params);
        startActivity(intent);

        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> map = new LinkedHashMap<>();
        map.put("stage", String.valueOf(isSmartReplyVisible()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent("MessageView_SmartReplyClicked_Action", map);
        }
    }

    @Override
    public void onUnsubscribeClick() {
        showUnsubscribeDialog();
    }

    @Override
    public void onAddContactClick() {
        addSenderToContacts();
    }

    @Override
    public void onLoadFailed() {
        // The AMP callbacks may arrive off the main thread, so work on views is posted to the main
        // looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onAmpLoadingError();
            }
        });
    }

    @Override
    public void onLoaded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showMessageContent();
            }
        });
    }

    public ViewGroup getBodyContainer() {
        return contentRoot;
    }

    public ViewGroup getHeaderContainer() {
        return attachmentsLayout;
    }

    public void showLawyersText() {
        View lawyersText = contentRoot.findViewById(R.id.receipt_view_lawyers_text);
        lawyersText.setVisibility(View.VISIBLE);
    }

    public void hideLawyersText() {
        View lawyersText = contentRoot.findViewById(R.id.receipt_view_lawyers_text);
        lawyersText.setVisibility(View.GONE);
    }

    private void createAdView() {
        // The ad view is wrapped in a holder that inflates its container and adds the ad view at
        // full width.
        adBannerHolder = new AdBannerHolder(getActivity(), new PublisherAdView(getActivity()));
    }

    private void loadBanner(BannersContent bannerLoader) {
        AdvertisingBanner message = findMessageBanner(bannerLoader);
        if (message != null) {
            LoadAdsParametersEvent loadAdsParametersEvent = new LoadAdsParametersEvent(this, message);
            getAccessProvider().execute(loadAdsParametersEvent);
        }
    }

    private AdvertisingBanner findMessageBanner(BannersContent bannerLoader) {
        // Only banners placed in the message location are considered; any other location yields
        // null without scanning.
        if (bannerLoader.getLocation().getType() == AdLocation.Type.MESSAGE) {
            for (AdvertisingBanner banner : bannerLoader.getBanners()) {
                // moveToNext advances the banner's own provider cursor, so the scan leaves each
                // banner positioned on the provider it stopped at; a later getCurrentProvider on
                // the returned banner sees the Google DFP provider.
                while (banner.moveToNext()) {
                    // The first banner that has a Google DFP provider wins, even if earlier
                    // banners had other providers.
                    if (banner.getCurrentProvider().getType() == AdsProvider.Type.GOOGLE_DFP) {
                        return banner;
                    }
                }
            }
        }
        return null;
    }

    private boolean isWebViewMissing() {
        return !isAdded() || webView == null;
    }

    private static class AdBannerHolder {
        @NonNull
        private final ViewGroup container;
        @NonNull
        private final PublisherAdView adView;

        AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView view) {
            adView = view;
            container = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.google_dfp_banner_container, null);
            layoutAdView();
        }

        private void layoutAdView() {
            adView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(adView);
        }

        ViewGroup getContainer() {
            return container;
        }

        PublisherAdView getAdView() {
            return adView;
        }
    }

    private void bindAdBanner(AdvertisingParameters parameters, AdvertisingBanner nextProvider) {
        // The binder is created once; later calls are ignored while adAdapter is set, so the DFP
        // container is never added to the footer twice.
        if (!hasAdBinder()) {
            // Assumes adBannerHolder was already built by createAdView; otherwise this
            // dereferences null.
            footerSections.addFooter(adBannerHolder.getContainer(), FooterSections.DFP_AD_BAR);
            adAdapter = nextProvider.getCurrentProvider().getType().getBinderFactory()
                    .createReadEmailBannerBinder(getContext(), nextProvider);
            adAdapter.setParameters(parameters);
            adAdapter.bind(addAdHeaders(
                    AdvertisingView.AdvertisingViewBuilder.create(adBannerHolder.getAdView())
                            .setAreaListener(footerSections)));
            // Every scroll of the message container notifies the ad, and the listener stays
            // registered because it always answers LISTENING.
            scrollRegistry.register(ScrollRegistry.Position.ITALIA_AD, new AdScrollListener(adAdapter.getActionListener()));
            // Padding is recomputed after the ad container joins the footer so the floating reply
            // button does not cover it.
            footerSections.setBottomPadding(getFooterHeight());
        }
    }

    private AdvertisingView.AdvertisingViewBuilder addAdHeaders(@NonNull AdvertisingView.AdvertisingViewBuilder snippetViewBuilder) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            snippetViewBuilder.putParam(entry.getKey(), entry.getValue());
        }
        return snippetViewBuilder;
    }

    private boolean hasAdBinder() {
        return adAdapter != null;
    }

    private MailFooterState getFooterState() {
        Context context = getContext();
        // Unsubscribe takes priority over adding a contact; without a context the footer cannot
        // offer unsubscribe.
        boolean unsubscribeable = context != null && new UnsubscribeAction(context).isUnsubscribable(headerInfo, messageContent);
        if (unsubscribeable) {
            return MailFooterState.UNSUBSCRIBE;
        } else if (isReadyToShow()) {
            return MailFooterState.ADD_CONTACT;
        } else {
            return MailFooterState.DISABLED;
        }
    }

    private class ScrollStateChecker implements SlideController.Condition {

        @Override
        public boolean isSatisfied() {
            // The slide condition holds when this fragment is not the one shown, or when the
            // scroll is past the toolbar height and not yet within one toolbar height of the
            // bottom.
            return !isCurrentFragment() || !isAboveToolbar() && !isAtBottom();
        }

        public boolean isAboveToolbar() {
            return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
        }

        private int getToolbarMinHeight(Context context) {
            return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
        }

        public boolean isAtBottom() {
            // For example, with a maximum scroll of 2000 px and a toolbar of 56 px, any scroll
            // beyond 1944 px counts as the bottom.
            return messageContainer.getMaxScrollContainerY() - getToolbarMinHeight(messageContainer.getContext()) < messageContainer.getScrollContainerY();
        }
    }

    private static class AdScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private AdvertisingView.ActionListener listener;

        AdScrollListener(@NonNull AdvertisingView.ActionListener listener) {
            this.listener = listener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, final int dx, final int dy) {
            listener.onAction();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private boolean isCurrentFragment() {
        return getCurrentFragment() == this;
    }

    private MailViewFragment getCurrentFragment() {
        // Returns null once the fragment is detached, so isCurrentFragment is then false; the cast
        // requires the host activity to implement MailViewProvider.
        return isAdded() ? ((MailViewProvider) getActivity()).getMailViewFragment() : null;
    }

    public long getFolderId() {
        return getHeaderInfo().getFolderId();
    }

    protected void applyState(State state) {
        LOG.d("Apply state " + state + " this = " + this);
        currentState = state;
        state.apply(this);
    }

    private void applyPendingState(State state) {
        // The pending state is passed to the current state, which decides how to merge it.
        currentState.applyPendingState(this, state);
    }

    @Analytics
    private void showReadAds() {
        if (topBanner != null && hasBannerContent(topBanner)) {
            showBannerAd(topBanner, new TopBannerAdListener());
        } else {
            adBlockContainer.setVisibility(View.GONE);
        }
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> map = new LinkedHashMap<>();
        // A banner that is not visible is marked hidden, and hidden banners do not log the view
        // event.
        BannerAnalyticsProvider provider = new BannerAnalyticsProvider(isBannerVisible());
        map.put("type", String.valueOf(provider.format("banner")));
        int hidden = provider.isHidden() ? 1 : 0;
        // Analytics go out only while attached to an activity; a detached fragment falls back to
        // AnalyticsContext and nothing is logged.
        if (!(activity instanceof AnalyticsContext) && hidden == 0) {
            AnalyticsLoggers.from(activity).logEvent("ads_readmsg_View", map);
        }
    }

    private void showInterstitialAd() {
        if (bottomBanner != null && hasBannerContent(bottomBanner)) {
            showBannerAd(bottomBanner, new BottomBannerAdListener());
        }
    }

    private int getFooterHeight() {
        // Footer padding is one normal button size, its margin on both sides, and the ad bottom
        // padding; for example 56 + 16 × 2 + 8 = 96 px.
        return getResources().getDimensionPixelSize(R.dimen.fab_size_normal)
                + getResources().getDimensionPixelSize(R.dimen.reply_menu_margin) * 2
                + getResources().getDimensionPixelSize(R.dimen.ads_in_letter_bottom_padding);
    }

    private void resetAdsScreen() {
        dataManager.getAdsManager().onScreenVisited(AdsManager.Screen.READ_EMAIL);
    }

    private boolean hasBannerContent(BannersContent bannerLoader) {
        return dataManager.getAdsManager().shouldShowScreen(AdsManager.Screen.READ_EMAIL, bannerLoader);
    }

    private void showBannerAd(BannersContent bannerLoader, ReadEmailAdAdapter.Listener listener) {
        // Only the first banner of the content is decoded and shown; the rest are ignored.
        Iterator<AdvertisingBanner> bannerIterator = bannerLoader.getBanners().iterator();
        if (bannerIterator.hasNext()) {
            AdvertisingBanner loader = bannerIterator.next();
            BitmapDecodeCommand.createForBanner(getActivity(), loader, listener,
                    bannerLoader.getLocation().getType()).execute();
        }
    }

    private void showAttachMoney(Collection<AttachMoney> attachMoney) {
        updateAttachMoneyItems(attachMoney);
        updateAttachments();
    }

    /**
     * Only the fragment currently shown can count a banner as visible, even if its container is
     * laid out as visible.
     */
    private Boolean isBannerVisible() {
        return isCurrentFragment() && adBlockContainer.getVisibility() == View.VISIBLE;
    }

    Pair<Boolean, String> getAuthPair() {
        return new Pair<>(wasRecreated, getLoadingPolicyFactory().toString());
    }

    ImageLoaderModeManagerImpl.LoadingPolicyFactory getLoadingPolicyFactory() {
        return ImageLoaderModeManagerImpl.LoadingPolicyFactory.from(
                PreferenceManager.getDefaultSharedPreferences(getAppContext()));
    }

    @Nullable
    private Resolution createOptionsMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The menu is resolved from the header, content, pending state and reminder; without
            // an activity nothing is resolved and null is returned.
            menuState = new MailMenuResolver(activity).resolve(headerInfo, messageContent, hasPendingState, reminderHelper.isReminderSet());
            activity.invalidateOptionsMenu();
            return menuState;
        }
        return null;
    }

    private void loadMessageContent(String body) {
        // Skipped when detached or when the WebView is gone, so the steps below may assume both.
        if (isWebViewMissing()) {
            return;
        }
        LOG.d("Setting message content to the WebView");
        // Cache and history are cleared so content from a previously shown message cannot be
        // reused or reached by going back.
        webView.clearCache(true);
        webView.clearHistory();
        // The WebView is tagged with the message id it is about to show.
        webView.setTag(headerInfo.getMailMessageId());
        configureMessageView(webView, messageContent, new InlineAttachSource(messageContent), new MailWebViewClient.FallbackListener() {
            @Override
            public void onFallback() {
                // The fallback may be raised off the main thread, so the AMP error handling is
                // posted to it.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAmpLoadingError();
                    }
                });
            }
        });
        loadImagesIfNeeded();
        if (canShowSmartReply()) {
            sendSmartReplyOpenedAnalytics();
        }
        loadHtmlBody(body);
        webView.refreshDrawableState();
        // In AMP mode the content is shown later through onLoaded, once the AMP body has finished
        // loading.
        if (!ampMode) {
            showMessageContent();
        }
        refreshFooter();
        // The screen visit is recorded before the ads are checked, because shouldShowScreen reads
        // that state.
        resetAdsScreen();
        showReadAds();
        showInterstitialAd();
        MailViewTracker.track(this);
    }

    @Analytics
    private void onAmpLoadingError() {
        // Loading is stopped and the page cleared before ampMode is switched off and the body
        // requested again, so the plain body replaces the failed AMP page.
        webView.stopLoading();
        webView.getSettings().setMixedContentMode(computeViewMode());
        webView.loadUrl("about:blank");
        ampMode = false;
        loadBodyEvent();
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent("AMP_Loading_Error", map);
        }
    }

    private class SaveAttachListener implements SaveTarget {
        private final AttachInformation attachInfo;

        SaveAttachListener(AttachInformation info) {
            this.attachInfo = info;
        }

        @Override
        public void onPathSelected(String targetPath) {
            getAccessProvider().execute(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(),
                    saveAttachMode, targetPath));
        }
    }

    static class BannerAnalyticsProvider implements Formatter<String> {
        private final boolean hidden;

        BannerAnalyticsProvider(Boolean visible) {
            // The stored flag is the inverse of visibility; passing null would throw on unboxing.
            this.hidden = !visible;
        }

        public boolean isHidden() {
            return hidden;
        }

        @Override
        public String format(String metricsActions) {
            // The format ignores its argument and always returns "banner".
            return "banner";
        }
    }

    private class DetailsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDetails();
        }
    }

    private class LoadBodyImageCallback implements SaveTarget {
        private final String imageUrl;

        public LoadBodyImageCallback(String url) {
            imageUrl = url;
        }

        @Override
        public void onPathSelected(String targetPath) {
            // The image is saved as attach.png inside the chosen folder.
            getAccessProvider().execute(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, targetPath + "/attach.png"));
        }
    }

    private interface SaveTarget {
        void onPathSelected(String targetPath);
    }

    /**
     * Footer sections; every section uses the base decorator except BLANK_FRAME, which uses the
     * blank one.
     */
    enum FooterSections implements FooterDecorator.DelegateProvider {
        SMART_REPLY,
        CARD,
        DFP_AD_BAR,
        BOTTOM_AD_BAR,
        BLANK_FRAME(new FooterDecorator.BlankFooterDecorator());

        @NonNull private final FooterDecorator mDelegate;

        FooterSections(@NonNull FooterDecorator delegate) {
            this.mDelegate = delegate;
        }

        FooterSections() {
            this(new FooterDecorator.BaseFooterDecorator());
        }

        @Override
        @NonNull
        public FooterDecorator getDelegate() {
            return mDelegate;
        }
    }

}
