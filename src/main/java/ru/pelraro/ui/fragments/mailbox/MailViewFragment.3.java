package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.auth.AuthManager;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DurationFormatter;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.ActionBarHost;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdvertisingView;
import ru.pelraro.ui.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.action.PlaybackControls;
import ru.pelraro.ui.fragments.mailbox.newmail.FragmentPermissionRequester;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.readmail.ReadMailView;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.dialog.CustomTimeDialog;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.analytics.EventLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.view.letterview.LetterView;

/**
 * Fragment that shows one mail message. Header, attachments, ad block and footer sit in a header
 * view above a MailWebView that renders the body. Lifecycle work is handed to the current State,
 * and a state requested while paused is kept in pendingState until onResume.
 */
@SuppressLint("ValidFragment")
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
		MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, ClickableAttachAdapter.PositionListener,
		SmartReplyAdapter.SuggestionClickListener, AmpBridge.ContentLoadedListener, LoadSmartReplyEvent.SmartReplyListener,
		MailFooterState.FooterActions, PlaybackControls, MessageContentView, Callback, FooterContainer.CounterListener,
		PromoteMenuView, MainThreadDispatcher.MainThreadCallback, MessageViewCallback, BubblePopupWindow.Listener,
		WebViewLoggingInterface.ErrorListener, CustomTimeDialog.DialogListener {

	private static final Log LOG = Log.getLog(MailViewFragment.class);

    private LetterView letterView;
    private LetterView letterView2;
    private LetterView letterViewTertiary;
	private LinearLayout attachmentsLayout;
	private LinearLayout adContainer;
	private RelativeLayout contentLayout;
	private TextView subjectView;
	private TextView titleView;
	private CheckableImageView flagCheckBox;
	private CheckableImageView actionCheckbox;
	private ViewGroup contentRoot;
	private HeaderInfo headerInfo;
	private View bodyView;
	private View contentView2;
	private View accessDeniedBlock;
	private View footerView;
	private View noContentView;
	private FragmentPermissionRequester newMailController = new FragmentPermissionRequester(this);
	private MailMessageContainer messageContainer;
	private View contentContainer;
	private ToggleButton toggleButton;
	private View attachCounterView;
	private MailWebView webView;

	@Nullable
	private MailMessageContent messageContent;
	
	private RecyclerView attachRecycler;
    private TextView attachCountLabel;
	private ReadMailView messageStore;
	private View emptyStateView;
	private ViewGroup adBlockContainer;
	private AdvertisingView adAdapter;
	private SlideController adLoader;
	private boolean ampMode;
	private State currentState = State.INITIALIZATION_STARTED;
	private State pendingState = null;
	private FooterContainer<FooterSections> footerSections;
	private ScrollRegistry scrollRegistry = new ScrollRegistry();
	private SlideController.Condition2 scrollChecker;
	private EventLogger analyticsLogger;

	private class PlateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
		}
	}

	private View.OnClickListener hideClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			reloadMessage(false);
		}
	};

	private View.OnClickListener enterPasswordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			reloadMessage(true);
		}
	};

	private class MailScrollListener implements ScrollRegistry.OnScrollListener {

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int x, int y) {
			if (analyticsListener != null) {
				// The listener gets y relative to the message container, so the container's own
				// scroll offset is added to get the absolute position. For example, an offset of
				// 300 plus y of 40 gives 340 against getMaxScrollContainerY().
				int scroll = messageContainer.getScrollContainerY() + y;
				int maxScroll = view.getMaxScrollContainerY();
				sendScrollEvents(scroll, maxScroll);
			}
			// Returning LISTENING keeps this listener registered for later scroll events.
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.d(System.currentTimeMillis() + " onCreateView start");
		View view = inflater.inflate(getContainerLayout(), container, false);
		// The tag is the hash of the message id, boxed as a Long, so two fragments for the same id
		// get equal tags. headerInfo must already be set by this point, or this throws.
		view.setTag(R.id.tag_item_id, Long.valueOf(headerInfo.getMailMessageId().hashCode()));
		contentRoot = (ViewGroup)inflater.inflate(R.layout.mailview_header, null);
		attachmentsLayout = (LinearLayout) contentRoot.findViewById(R.id.notice_container);
		contentContainer = inflater.inflate(R.layout.mailview_toggle_view, null);
		messageContainer = (MailMessageContainer) view.findViewById(R.id.mailbox_mailmessage_content_view);
		messageContainer.setScrollListener(scrollRegistry);
		messageContainer.setNeedDrawBody(true);
		emptyStateView = contentRoot.findViewById(R.id.show_images_layout);
		emptyStateView.setVisibility(View.GONE);
		emptyStateView.setOnClickListener(showImagesClickListener);
		webView = messageContainer.getWebView();
		webView.addJavascriptInterface(new MessageRenderJsBridge(this), "MessageRenderJsBridge");
	    webView.addJavascriptInterface(new SubmitHandlerJsBridge(this, getAppContext()), "SubmitHandlerJsBridge");
		webView.addActionModeListener(this);
		// The hosting activity only receives action mode callbacks if it implements the listener
		// itself. This fragment is always registered.
		MailWebView.ActionModeListener listener = getActivity() instanceof MailWebView.ActionModeListener
                ? (MailWebView.ActionModeListener) getActivity()
                : null;
		if (listener != null) {
		    webView.addActionModeListener(listener);
        }
		// The web view stays invisible until its content is shown. setupWebView() runs before the
		// header is attached.
		webView.setVisibility(View.INVISIBLE);
		setupWebView();
		messageContainer.setHeader(contentRoot);
		// This is a no-op while messageStore is null.
		updateHeaderPadding(false);
		bodyView = contentRoot.findViewById(R.id.progress_bar);
		contentView2 = contentRoot.findViewById(R.id.retry_block);
		noContentView = contentRoot.findViewById(R.id.retry);
		noContentView.setOnClickListener(hideClickListener);
		accessDeniedBlock = contentRoot.findViewById(R.id.access_denied_block);
		accessDeniedBlock.findViewById(R.id.enter_password).setOnClickListener(enterPasswordClickListener);
		footerView = contentRoot.findViewById(R.id.unable_to_load_message);
		attachCountLabel = (TextView) contentRoot.findViewById(R.id.mailbox_attach_count_label);
		attachCounterView = contentRoot.findViewById(R.id.mailbox_mailcontent_attachcounter_view);
		subjectView = (TextView)contentRoot.findViewById(R.id.mailbox_mailmessage_content_theme);
		titleView = (TextView)contentRoot.findViewById(R.id.mailbox_mailmessage_content_date);
		flagCheckBox = (CheckableImageView) contentRoot.findViewById(R.id.mailbox_mailmessage_content_flagged);
		flagCheckBox.setImageDrawable(getFlagIcon(getContext()));
		flagCheckBox.setOnClickListener(new FlagToggleClickListener());
		actionCheckbox = (CheckableImageView) contentRoot.findViewById(R.id.mailbox_mailmessage_content_readed);
		actionCheckbox.setImageDrawable(getUnreadIcon(getContext()));
		actionCheckbox.setOnClickListener(new ActivityClickListener());

		toggleButton = (ToggleButton) contentContainer.findViewById(R.id.toggle_btn);
		toggleButton.setEnabled(false);
		updateToggleWidth();
		adContainer = (LinearLayout) contentRoot.findViewById(R.id.from_to_layout);
		// The header layout is inflated into adContainer, so from_addr_block_container can only be
		// found after this call.
		inflater.inflate(getHeaderLayout(), adContainer, true);
		contentLayout = (RelativeLayout) adContainer.findViewById(R.id.from_addr_block_container);
		adBlockContainer = (ViewGroup) contentRoot.findViewById(R.id.read_msg_ad_block);
		// bindHeaderInfo runs after the subject, date and checkbox views are found, because it
		// fills them in.
		bindHeaderInfo(headerInfo, false);
		attachRecycler = (RecyclerView) contentRoot.findViewById(R.id.attachments_gallery);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		attachRecycler.setLayoutManager(layoutManager);

		if (isLoaderActive()) {
			initMailLoader();
		}
        LOG.d(System.currentTimeMillis() + " onCreateView finish");
		// The finished state is applied only on first creation. A state already reached, such as
		// an error, is not reset when the view is recreated.
		if (currentState == State.INITIALIZATION_STARTED) {
            applyState(State.INITIALIZATION_FINISHED);
        }
        footerSections = new FooterContainer<>(getActivity(), this);
		// This listener is registered on every view creation, into the same registry that outlives
		// the view.
		scrollRegistry.register(ScrollRegistry.Position.MESSAGE_SHOWED, new MailScrollListener());
		createAdView();

		return view;
	}

	/**
	 * Builds the read/unread checkbox icon. StateListDrawable uses the first entry whose states
	 * match, so the order matters. Checked plus enabled comes first, then checked alone
	 * (disabled), then enabled alone, and WILD_CARD must stay last as the fallback.
	 */
	public static Drawable getUnreadIcon(final Context context) {
		StateListDrawable drawable = new StateListDrawable();
		// mutate() gives each copy its own state, so tinting one variant does not recolor the
		// others that come from the same resource.
		Drawable checked = context.getDrawable(R.drawable.ic_unread_checked).mutate();
		checked.setTint(ContextCompat.getColor(context, R.color.contrast_primary));
		drawable.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_enabled}, checked);

		checked = context.getDrawable(R.drawable.ic_unread_checked).mutate();
		checked.setTint(ContextCompat.getColor(context, R.color.contrast_primary_disabled));
		drawable.addState(new int[] {android.R.attr.state_checked}, checked);

		Drawable unchecked = context.getDrawable(R.drawable.ic_unread_normal).mutate();
		unchecked.setTint(ContextCompat.getColor(context, R.color.gray_normal));
		drawable.addState(new int[] {android.R.attr.state_enabled}, unchecked);

		unchecked = context.getDrawable(R.drawable.ic_unread_normal).mutate();
		unchecked.setTint(ContextCompat.getColor(context, R.color.gray_disabled));
		drawable.addState(StateSet.WILD_CARD, unchecked);

		return drawable;
	}

	/**
	 * Same state ordering as getUnreadIcon. Checked plus enabled must come before checked alone,
	 * and WILD_CARD must come last.
	 */
	public static Drawable getFlagIcon(final Context context) {
		StateListDrawable drawable = new StateListDrawable();
		Drawable checked = context.getDrawable(R.drawable.ic_flag_checked).mutate();
		checked.setTint(ContextCompat.getColor(context, R.color.ic_flag_checked));
		drawable.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_enabled}, checked);

		checked = context.getDrawable(R.drawable.ic_flag_checked).mutate();
		checked.setTint(ContextCompat.getColor(context, R.color.ic_flag_checked_disabled));
		drawable.addState(new int[] {android.R.attr.state_checked}, checked);

		Drawable unchecked = context.getDrawable(R.drawable.ic_flag_normal).mutate();
		unchecked.setTint(ContextCompat.getColor(context, R.color.gray_normal));
		drawable.addState(new int[]{android.R.attr.state_enabled}, unchecked);

		unchecked = context.getDrawable(R.drawable.ic_flag_normal).mutate();
		unchecked.setTint(ContextCompat.getColor(context, R.color.gray_disabled));
		drawable.addState(StateSet.WILD_CARD, unchecked);

		return drawable;
	}

	@Override
	protected void onLoadFailed() {
		super.onLoadFailed();
		// The pending state is dropped so that onResume does not replace the error state with a
		// state requested earlier.
		pendingState = null;
		applyState(State.INITIALIZATION_ERROR);
	}

	public void updateHeaderPadding(boolean showAdBanner) {
		if (contentRoot == null || messageStore == null) {
			return;
		}
		// The top padding reserves room for the area computed by messageStore, which differs when
		// the ad banner is shown.
		int height = messageStore.computeIndex(showAdBanner);
		contentRoot.setPadding(contentRoot.getPaddingLeft(), height, contentRoot.getPaddingRight(), contentRoot.getPaddingBottom());
		webView.requestLayout();
	}

	SlideController.Condition2 getScrollStateChecker() {
		if(scrollChecker == null) {
			scrollChecker = new ScrollStateChecker();
		}
		return scrollChecker;
	}

	private void updateToggleWidth() {
		// The minimum width fits the longer of the two uppercase labels plus padding, so switching
		// between hide and show never resizes the toggle.
		int width = (int) (toggleButton.getPaddingLeft() + toggleButton.getPaddingRight()
				+ Math.max(
					toggleButton.getPaint().measureText(getString(R.string.mailbox_hide).toUpperCase()),
					toggleButton.getPaint().measureText(getString(R.string.mailbox_show).toUpperCase())));
		contentContainer.setMinimumWidth(width);
	}

	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	public void configureWebView(final WebView webView) {
		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		webView.setLongClickable(true);
		// Initial scale 1, together with a wide viewport and overview mode, opens wide HTML zoomed
		// out to fit the screen width.
		webView.setInitialScale(1);

		WebSettings settings = webView.getSettings();
		// Bodies are loaded from strings with LOAD_NO_CACHE, so message content is not served from
		// the web view cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setDisplayZoomControls(false);

		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The state hook runs before super.onViewCreated.
		currentState.onViewCreated(this);
		super.onViewCreated(view, savedInstanceState);
	}

	public void finishActionMode() {
		if (webView != null) {
			webView.finishActionMode();
		}
	}

	protected void clearNotificationIfNeeded() {
		String id = headerInfo == null ? null : headerInfo.getMailMessageId();
		// The notification is cleared only when messageStore already holds this message.
		// clearMessageNotification skips that check.
		if (id == null || messageStore == null || !messageStore.hasMessage(id)) {
			return;
		}
		clearMessageNotification();
	}

	public void clearMessageNotification() {
		String id = headerInfo == null ? null : headerInfo.getMailMessageId();
		if (id == null) {
			return;
		}
		ClearNotificationParams params = new ClearNotificationParams.Builder(headerInfo.getAccountName())
				.setMessageIds(headerInfo.getMailMessageId())
				.build();
		NotificationHandler.from(getActivity()).clearNotification(params);
	}

	private void readArguments() {
		Bundle args = getArguments();
		if (args == null) {
			LOG.e("Mail view fragment invoked with null arguments");
			return;
		}

		HeaderInfo header = (HeaderInfo) args.getParcelable("extra_mail_header_info");
		LOG.d("Header argument is '" + header);
		if (header != null) {
			headerInfo = header;
		}
		// Once isRefreshing is true it stays true. The primary-fragment argument can only turn it
		// on.
		if (!isRefreshing) {
			// getArguments() is read again here. It is the same bundle already checked for null
			// above.
			isRefreshing = getArguments().getBoolean("extra_is_primary_fragment");
		}
	}

	public void resetViewTimer() {
        undoFabric.onResume();
    }

    public void reportViewTime() {
        // Analytics are sent only when stopReading() reports that a reading period was actually
        // running.
        if (undoFabric.stopReading()) {
            sendViewTimeAnalytics(undoFabric.getReadDuration());
        }
    }

    private void sendViewTimeAnalytics(long viewTimeInSec) {
        sendLeaveAnalytics(viewTimeInSec);
        sendReadAnalytics(viewTimeInSec, getContext());
    }

    @Analytics
    private void sendLeaveAnalytics(long viewTimeInSec) {
        // When the fragment is detached, an AnalyticsContext placeholder is used and the check
        // below skips logging entirely.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> eventDetails = new LinkedHashMap<>();
        String action = String.valueOf("leave");
        // "Action" goes into both maps: params holds the short event and eventDetails the extended
        // one.
        eventDetails.put("Action", action);
        params.put("Action", action);
        eventDetails.put("message_id", String.valueOf(getMailMessageId2()));
        eventDetails.put("account", String.valueOf(getAccount()));
        eventDetails.put("view_time", String.valueOf(viewTimeInSec));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
            logger.logEvent("Message_Action", params);
            logger.logEventDetails("Message_Action", eventDetails);
        }
    }

    @Analytics
    private void sendReadAnalytics(long viewTimeInSec, Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        DurationFormatter formatter = new DurationFormatter();
        String viewTimeString = String.valueOf(formatter.formatSeconds(viewTimeInSec));
        // Views the formatter marks as too short are not reported.
        boolean tooShort = formatter.getTooShort();
        params.put("length", viewTimeString);

		if (!(context instanceof AnalyticsContext) && !tooShort) {
            AnalyticsLoggers.getLogger(context).logEvent("Message_View_Read_Action", params);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        super.onPause();
        currentState.onPause(this);
        // This replaces the exit animation with a fade out whenever the fragment pauses.
        getActivity().overridePendingTransition(0, R.anim.fade_out);
        if (detachableAccessor != null) {
			releaseAdLocation();
			detachableAccessor.getWatcher().pause();
		}
    }

	private void releaseAdLocation() {
		((MailApplication) getAppContext()).getDataManager().getAdsManager().getAdLoader(AdLocation.Type.MESSAGE).release();
	}

    @SuppressLint("NewApi")
	@Override
	public void onResume() {
        // The state hook runs before super.onResume. Any pending state is applied after it, once
        // the fragment is resumed, and then cleared.
        currentState.onResume(this);
		super.onResume();
		if (pendingState != null) {
			applyState(pendingState);
			pendingState = null;
		}
		imageLoader.prepare();
		if (detachableAccessor != null) {
			detachableAccessor.getWatcher().resume();
		}
		letterLoader.prepare();
	}

	protected void sendFolderPasswordCheck() {
		FolderPasswordCheck folderPasswordCheck = new FolderPasswordCheck(this, headerInfo.getFolderId());
		getAccessProvider().execute(folderPasswordCheck);
	}

	public void setupScrollListeners() {
		if (getActivity() != null && messageContainer != null) {
			// This assumes the activity implements ActionBarHost, otherwise the cast throws.
			adLoader = ((ActionBarHost) getActivity()).getToolbarController();
			SlideController.ConditionHost loaderCondition = getMainScrollCallbacks(getActivity());
			scrollRegistry.register(ScrollRegistry.Position.TOOLBAR,
									new ScrollPositionListener(getActivity(), loaderCondition));
			messageContainer.setClickListener(new MailMessageContainer.ClickListener() {
				@Override
				public void onClicked() {
					// A click on the message container tells the toolbar controller to show the
					// toolbar.
					adLoader.setState(true, true);
				}
			});
			messageContainer.setToolbarAnimator(adLoader);
		}
	}

	public void dismissPopup() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LOG.d("onDestroy");
		imageLoader.refresh();
		if (adAdapter != null) {
			adAdapter.release();
		}
		// If reading was still being timed at destroy, only the read event is sent. The leave
		// event is not sent here.
		if (undoFabric.stopReading()) {
			sendReadAnalytics(undoFabric.getReadDuration(), getContext());
		}
	}

	@Override
	public void onDestroyView() {
		LOG.d("onDestroyView");
		dismissPopup();
		dataManager.unregisterObserverSafely(moneyAttachObserver);
		if (webView != null) {
			// The web view is detached from its parent before destroy(). Setting it to null
			// afterwards lets the null checks, such as finishActionMode, skip it.
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup)webView.getParent()).removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		utilsHelper = null;
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void bindMessageContent() {
		// Binding needs both the loaded content and the created views. Whichever arrives later
		// triggers the bind.
		if (messageContent == null) {
			return;
		}
		if (subjectView == null) {
			return;
		}
		LOG.d("loaded messageContent = " + messageContent.getId());
		bindHeaderInfo(buildHeaderInfo(messageContent), true);
		setupAttachments();
		loadBodyEvent();
		actionDispatcher.setMenuItems(createOptionsMenu());
		notifyMessageShown();
	}

	public void notifyMessageShown() {
		if (isCurrentFragment() && messageContent != null) {
			dataManager.putMessageContent(messageContent);
		}
	}

	@Analytics
	public void sendAdReadAnalytics() {
        resetAdState();
        dismissMenu();
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        BannerAnalyticsProvider provider = new BannerAnalyticsProvider(isBannerVisible());

        params.put("type", String.valueOf(provider.format("banner")));
        boolean ignored = provider.isHidden();
        if (!(context instanceof AnalyticsContext) && !ignored) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
            logger.logEvent("ads_readmsg_View", params);
        }
    }

	private void loadBodyEvent() {
        // The body is loaded only for the refreshing (primary) fragment. AMP mode loads the AMP
        // body, and otherwise the formatted HTML is used.
        if (isRefreshing && messageContent != null) {
            FragmentAccessEvent event = ampMode
                    ? new ClearWebViewCookiesEvent(this, messageContent.getAmpBody())
                    : new AppendScriptToMessageEvent(this, messageContent.getFormattedBodyHtml());
            getAccessProvider().execute(event);
        }
    }

    @SuppressLint("NewApi")
	private void loadHtmlBody(String body) {
		// The null base host is chosen outside AMP mode when the feature is enabled or AuthManager
		// is enabled. AMP mode always uses webview_base_host.
		boolean shouldUseNullWebViewBaseUrl = !ampMode && (CommonDataManager.getInstance(getContext()).getMainProfile()
				.checkFeature(MailFeature.NULL_WEBVIEW_BASE_HOST, new Void[0])
				|| AuthManager.getInstance().isEnabled());
		int baseId = shouldUseNullWebViewBaseUrl ? R.string.null_webview_base_host
				: R.string.webview_base_host;
		String baseUrl = "https://" + getString(baseId);
		webView.loadDataWithBaseURL(baseUrl, body, "text/html", "utf-8", null);
		PerformanceMonitor performanceMonitor = PerformanceMonitor.from(getContext());
		// The trace covering content loading ends here, and the trace covering HTML rendering
		// starts here.
		performanceMonitor.getOpenMailLoadContentTrace().stop();
		performanceMonitor.getOpenMailRenderHtmlTrace().start();
    }

    @Override
    public void onCounterIncreased(int contentHeight) {
        if (messageContainer != null) {
            // A content height report marks the DOM as loaded, which ends that trace.
            PerformanceMonitor.from(getAppContext()).getOpenMailDomLoadedTrace().stop();
            messageContainer.setContentHeight(contentHeight);
        }
        // The open time is recorded even when the container view is gone.
        undoFabric.onMessageOpened();
    }

	private class AttachClickListener implements View.OnClickListener {
		private final Attach attach;

		AttachClickListener(Attach attach) {
			this.attach = attach;
		}

		@Override
		public void onClick(View v) {
			if (attach != null) {
				saveAttachToCloud(attach);
			}
		}
	}

	private final class ActivityClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(getActivity() != null) {
				onReadClick();
			}
		}
	}

	private class ScrollStateChecker implements SlideController.Condition2 {

		@Override
		public boolean isSatisfied() {
			// The condition holds when this fragment is not current, or when the scroll is neither
			// near the top nor near the bottom. For example, with a 56 px toolbar height and a max
			// scroll of 1000, it holds for scroll positions from 56 to 944.
			return !isCurrentFragment() || !(isAboveToolbar() || isAtBottom());
		}

		public boolean isAboveToolbar() {
			return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
		}

		private int getToolbarMinHeight(Context context) {
			return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
		}

		public boolean isAtBottom() {
			// At the bottom means within one toolbar height of the maximum scroll. With a max of
			// 1000 and a toolbar of 56, any scroll above 944 counts.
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
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int x, int y) {
			// Every scroll event is forwarded to the ad listener, and the listener stays
			// registered.
			listener.onAction();
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	/**
	 * Only one save target is held at a time. The most recent setBodyImageTarget or
	 * setAttachTarget call wins. dispatchSave does nothing if neither was called.
	 */
	private class AttachActionDispatcher {

		private SaveTarget target;

		void setBodyImageTarget(String imageUrl) {
			target = new LoadBodyImageCallback(imageUrl);
		}

		void setAttachTarget(AttachInformation attachInformation) {
			target = new SaveAttachListener(attachInformation);
		}

		void dispatchSave(String folder) {
			if (target != null) {
				target.handle(folder);
			}
		}

	}

	private class LoadBodyImageCallback implements SaveTarget {

		private final String imageUrl;

		public LoadBodyImageCallback(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void handle(String folder) {
			// The image is always saved under the fixed name attach.png inside the chosen folder,
			// for example "Download" becomes "Download/attach.png".
			getAccessProvider().execute(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, folder + "/attach.png"));
		}
	}

	private class SaveAttachListener implements SaveTarget {

		private final AttachInformation attachInfo;

		SaveAttachListener(AttachInformation attachInfo) {
			this.attachInfo = attachInfo;
		}

		@Override
		public void handle(String folder) {
			SaveAttachEvent accessEvent = new SaveAttachEvent(MailViewFragment.this,
					attachInfo, messageContent.getId(), accountName, folder);
			getAccessProvider().execute(accessEvent);
		}

	}

	static class BannerAnalyticsProvider implements Formatter<String> {

		private final boolean hidden;

		/**
		 * The Boolean is unboxed here, so a null argument throws.
		 */
		BannerAnalyticsProvider(Boolean bannerVisible) {
			this.hidden = !bannerVisible;
		}

		public boolean isHidden() {
			return hidden;
		}

		@Override
		public String format(String input) {
			// The input is ignored and "banner" is always returned.
			return "banner";
		}
	}

}
