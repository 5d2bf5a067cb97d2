package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachMoneyItem;
import ru.pelraro.logic.content.ContentHandler;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.plates.MuteNotificationPlate;
import ru.pelraro.ui.ActionBarHost;
import ru.pelraro.ui.CancelMoneyTransactionDialog;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ConfirmDialog;
import ru.pelraro.ui.dkim.DkimDelegate;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.ui.fragments.adapter.AdvertisingView;
import ru.pelraro.ui.fragments.adapter.AttachMoneyStateUpdater;
import ru.pelraro.ui.fragments.adapter.BaseAttachAdapter;
import ru.pelraro.ui.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.action.PlaybackControls;
import ru.pelraro.ui.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.ui.fragments.mailbox.menu.MenuApplier;
import ru.pelraro.ui.fragments.mailbox.menu.Resolution;
import ru.pelraro.ui.fragments.mailbox.newmail.FragmentPermissionRequester;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewDelegate;
import ru.pelraro.ui.fragments.utils.ExpandCollapseAnimator;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.readmail.ReadMailView;
import ru.pelraro.ui.reminder.LetterReminderFragmentView;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.dialog.CustomTimeDialog;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.support.SupportController;
import ru.pelraro.utils.ActivityLocator;
import ru.pelraro.utils.Locator;
import ru.pelraro.view.letterview.LetterView;

@SuppressLint(value = {"ValidFragment"})
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
		MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, BaseAttachAdapter.PositionListener,
		SmartReplyAdapter.SuggestionClickListener, AmpBridge.ContentLoadedListener,
		LoadSmartReplyEvent.SmartReplyListener, MailFooterState.FooterActions, PlaybackControls, MailboxActionCallbacks,
		ContentView, FooterContainer.Callback, CounterListener, PromoteMenuController.PromoteMenuView, MainThreadCallback,
		BubblePopupWindow.PopupListener, WebViewLoggingInterface.ErrorListener, CustomTimeDialog.DialogListener {

	private class PlateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
		}
	}

	enum FooterSections implements FooterDecorator.DelegateProvider {
		SMART_REPLY,
		CARD,
		DFP_AD_BAR,
		BOTTOM_AD_BAR,
		/**
		 * Only the blank frame uses its own decorator; the other sections use the base decorator.
		 */
		BLANK_FRAME(new FooterDecorator.BlankFooterDecorator());

		@NonNull
		private final FooterDecorator mDelegate;

		FooterSections(@NonNull FooterDecorator delegate) {
			mDelegate = delegate;
		}

		FooterSections() {
			this(new FooterDecorator.BaseFooterDecorator());
		}

		@NonNull
		@Override
		public FooterDecorator getDelegate() {
			return mDelegate;
		}
	}

	private static class AdBannerHolder {
		@NonNull
		private final PublisherAdView adView;
		@NonNull
		private final ViewGroup container;

		AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
			this.adView = adView;
			// Inflated without a parent, so the container gets its layout params from wherever it
			// is added later.
			container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
			layoutAdView();
		}

		private void layoutAdView() {
			// Fills the container's width while the height follows the ad's content.
			adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			container.addView(adView);
		}

		ViewGroup getContainer() {
			return container;
		}

		PublisherAdView getAdView() {
			return adView;
		}
	}

	private class MenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {
		@Override
		public void onMenuVisibilityChanged(boolean isVisible) {
			if (isVisible) {
				trackMenuOpened();
			}
			actionDispatcher.setMenuVisible(isVisible);
		}

		@Analytics
		private void trackMenuOpened() {
			ContextWrapper analyticsContext;
			if (isAdded()) {
				analyticsContext = getActivity();
			} else {
				analyticsContext = new AnalyticsContext();
			}
			LinkedHashMap<String, String> event = new LinkedHashMap<>();
			// A bare AnalyticsContext is only created when the fragment is detached; in that case
			// the event is dropped instead of being logged without an activity.
			if (!(analyticsContext instanceof AnalyticsContext)) {
				AnalyticsLoggers.getLogger(analyticsContext).logEvent("Message_OptionMenu_View", event);
			}
		}
	}

	private static class AdScrollListener implements ScrollRegistry.OnScrollListener {
		@NonNull
		private AdvertisingView.ActionListener listener;

		AdScrollListener(@NonNull AdvertisingView.ActionListener listener) {
			this.listener = listener;
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer mailMessageContainer, int scrollX, int scrollY) {
			listener.onAction();
			// Stays registered after every scroll, so the ad listener fires on each scroll event.
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private class LoadBodyImageCallback implements SaveTarget {
		private final String imageUrl;

		public LoadBodyImageCallback(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void handle(String path) {
			// The image is saved as "attach.png" inside the folder given by path.
			getEventDispatcher().dispatch(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, path + "/attach.png"));
		}
	}

	private interface SaveTarget {
		void handle(String str);
	}

	static class BannerAnalyticsProvider implements Formatter<String> {

		private final boolean hidden;

		BannerAnalyticsProvider(Boolean bannerDisplayed) {
			// Stores the negation: a banner that was displayed gives hidden == false.
			hidden = !bannerDisplayed;
		}

		public boolean isHidden() {
			return this.hidden;
		}

		@Override
		public String format(String data) {
			// Always formats to "banner", whatever value is passed in.
			return "banner";
		}
	}

	private class AttachClickHolder {
		private final View.OnClickListener defaultClickListener = new ActionClickListener();
		/**
		 * Starts with the default action listener; resetClickListener returns to that same
		 * instance.
		 */
		private View.OnClickListener clickListener = defaultClickListener;

		View.OnClickListener getClickListener() {
			return clickListener;
		}

		void resetClickListener() {
			clickListener = defaultClickListener;
		}

		void setAttachClickListener(Attach attach) {
			// Replaces any earlier attachment listener, so only the latest attachment is
			// remembered.
			clickListener = new AttachClickListener(attach);
		}
	}

	public static class ScrollPositionListener implements ScrollRegistry.OnScrollListener {
		private final SlideController.ScrollTracker scrollHandler;

		public ScrollPositionListener(Context context, SlideController.ConditionHost host) {
			scrollHandler = new SlideController.ScrollTracker(context, host);
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int dx, int dy) {
			scrollHandler.onScrollDelta(dy);
			// Only the vertical delta is forwarded; horizontal scrolling does not affect sliding.
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private class ScrollStateChecker implements SlideController.Condition {
		@Override
		public boolean isSatisfied() {
			// Allows sliding whenever this fragment is not the current page; otherwise only while
			// the content is scrolled past the toolbar's minimum height and not within that height
			// of the bottom.
			return !isCurrentFragment() || !isAboveToolbar() && !isAtBottom();
		}

		public boolean isAboveToolbar() {
			// True while less than one toolbar height has been scrolled, so the toolbar may still
			// cover the top of the letter.
			return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
		}

		private int getToolbarMinHeight(Context context) {
			return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
		}

		public boolean isAtBottom() {
			int maxScroll = messageContainer.getMaxScrollContainerY();
			int toolbarHeight = getToolbarMinHeight(messageContainer.getContext());
			// Near-bottom test: with maxScroll 1000 and a toolbar height of 56, any scroll
			// position above 944 counts as the bottom.
			return maxScroll - toolbarHeight < messageContainer.getScrollContainerY();
		}
	}

	private static final Log LOG = Log.getLog(MailViewFragment.class);
	private boolean isFirstLoad;
	private PdfPrintWebViewClient directoryCallback;
	private CheckableImageView flagCheckBox;
	private CheckableImageView actionCheckbox;
	private boolean isDirty;
	private LetterView letterView;
	private LetterView letterView2;
	private LetterView letterViewTertiary;
	private View contentView;
	private View bottomBarView;
	private View bodyView;
	private View contentView2;
	private View accessDeniedBlock;
	private View footerView;
	private View noContentView;
	private View smartReplyExpandArea;
	private ToggleButton toggleButton;
	private TextView attachCountLabel;
	private LinearLayout attachmentsLayout;
	private View loadingView;
	private ReadMailView messageStore;
	private View headerView;
	private ViewGroup adBlockContainer;
	private RestorableView imageLoader;
	private CommonDataManager dataManager;
	private PromoteMenuController actionDispatcher;
	@Nullable
	private AnalyticsEventListener analyticsEventListener;
	private LinearLayout adContainer;
	private RelativeLayout contentLayout;
	private MailApplication application;
	private ExpandCollapseAnimator utilsHelper;
	private SlideController slideController;
	private SlideController.Condition scrollCondition;
	private SupportController supportController;
	private ContentHandler contentHandler;
	private boolean wasRecreated;
	private boolean contentShown;
	private CategoryViewModel categoryModel;
	private MenuVisibilityListener contentHolder;
	private LetterReminderFragmentView reminderHelper;
	private DkimDelegate actionHelper;
	private boolean ampMode;
	private ReceiptViewDelegate receiptPlate;
	private AbandonedCartViewDelegate abandonedCartPlate;
	private FinesViewDelegate finesPlate;
	private MobilesPaymentViewDelegate mobilesPaymentPlate;
	private MuteNotificationPlate plateManager;
	private HeaderInfo headerInfo;
	private TextView subjectView;
	private TextView snippetView;
	private MailMessageContainer messageContainer;
	private MailWebView webView;
	private LoadingDialog loadingDialog;
	@Nullable
	private MailMessageContent messageContent;
	@Nullable
	private BannersContent bannersContent;
	@Nullable
	private BannersContent pendingBannersContent;
	private int attachmentsCount;
	private Collection<Attach> attaches;
	private Collection<AttachLink> attachLinks;
	private Collection<AttachCloud> attachClouds;
	private Collection<AttachCloudStock> attachCloudStocks;
	private View emptyBlock;
	private RecyclerView attachRecycler;
	private BaseAttachAdapter attachAdapter;
	private ViewGroup contentRoot;
	private ContentBinder contentBinder;
	private AdBannerHolder adBannerHolder;
	private AdvertisingView adAdapter;
	private FooterContainer<FooterSections> footerSections;
	private String contentId;
	private AttachClickHolder attachClickHolder = new AttachClickHolder();
	private Collection<AttachMoney> attachMoneys = new ArrayList<>();
	private FragmentPermissionRequester permissionRequester = new FragmentPermissionRequester(this);
	private AttachInformation selectedAttach = null;
	private State currentState = State.INITIALIZATION_STARTED;
	private State previousState = null;
	// Bound to the main looper so queued webview invalidations run on the UI thread.
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ScrollRegistry scrollRegistry = new ScrollRegistry();
	private ContentStatistics contentStatistics = new ContentStatistics();
	private ContentEvents contentEvents = new ContentEvents();
	private final AttachMoneyStateUpdater attachMoneyStateUpdater = new AttachMoneyStateUpdater();
	private Runnable invalidateRunnable = new Runnable() {
		@Override
		public void run() {
			getWebView().invalidate();
		}
	};
	private boolean addContactPending = false;
	private boolean isRefreshing = false;
	@NonNull
	private Resolution menuState = new Resolution(new HashMap<>());
	@NonNull
	private Map<String, List<String>> headers = Collections.emptyMap();
	private MailViewState mailViewState = new MailViewState();
	private View.OnClickListener collapseAttachmentsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			toggleAttachments(false);
		}
	};
	private View.OnClickListener expandAttachmentsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			toggleAttachments(true);
		}
	};
	private View.OnClickListener showImagesListener = new View.OnClickListener() {
		@Override
		@Analytics
		public void onClick(View view) {
			imageLoader.showImages();
			ContextWrapper analyticsContext;
			if (isAdded()) {
				analyticsContext = getActivity();
			} else {
				analyticsContext = new AnalyticsContext();
			}
			Map<String, String> event = new LinkedHashMap<>();
			event.put("preference_state", String.valueOf(getLoadingPolicyFactory()));
			// Same rule as the options-menu event: nothing is logged while the fragment is
			// detached.
			if (!(analyticsContext instanceof AnalyticsContext)) {
				AnalyticsLoggers.getLogger(analyticsContext).logEvent("Show_Images_Btn_Pressed_Event", event);
			}
		}
	};
	private final ResourceObserver moneyAttachObserver = new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mails_money_attachments") {
		@Override
		public void onChanged() {
			// Money-attachment changes are ignored until the letter's content is loaded, because
			// the update needs its generated id.
			if (messageContent != null) {
				getEventDispatcher()
						.dispatch(new UpdateAttachMoneyEvent(MailViewFragment.this, messageContent.getGeneratedId()));
			}
		}
	};
	private ClickableAttachAdapter.OnItemClickListener attachClickListener = new ClickableAttachAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(int position) {
			// The adapter item is resolved as an AttachMoneyItem; clicks are expected only on
			// money attachments.
			AttachMoneyItem item = ActivityLocator.locate(attachAdapter.getItem(position), AttachMoneyItem.class);
			showCancelTransactionDialog(item);
		}
	};
	private InnerState innerState = new InnerState();

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onBodyLoaded(loader, (String) data);
	}

	private void showCancelTransactionDialog(AttachMoneyViewModel viewModel) {
		// Uses the fixed "SENT" status together with the item's transaction id.
		ConfirmDialog dialog = CancelMoneyTransactionDialog.newInstance(viewModel.getTransactionId(), "SENT");
		dialog.setTarget(this, RequestCode.CANCEL_TRANSACTION);
		// commitAllowingStateLoss lets the dialog open even after state has been saved; if the
		// activity is recreated the dialog may be lost.
		getFragmentManager().beginTransaction().add(dialog, "cancel_money").commitAllowingStateLoss();
	}

	private void setButtonsEnabled(boolean enabled) {
		actionCheckbox.setEnabled(enabled);
		flagCheckBox.setEnabled(enabled);
	}

	public State getState() {
		return currentState;
	}

	private void showLetter(boolean isFirstLoad) {
		// Clears the content listener before the view is rebuilt for the letter.
		setContentListener((ContentListener) null);
		showMessageContent();
		dismissPopup();
		contentView2.setVisibility(View.VISIBLE);
		footerView.setVisibility(View.VISIBLE);
		// The no-content view is shown only on the first load, until the body arrives.
		if (isFirstLoad) {
			noContentView.setVisibility(View.VISIBLE);
		}
		messageStore.openMessage(headerInfo.getMailMessageId());
		webView.setVisibility(View.GONE);
	}

	private void hideProtectedFolderView() {
		accessDeniedBlock.setVisibility(View.GONE);
	}

	private void showProtectedFolderView() {
		showMessageContent();
		dismissPopup();
		contentView2.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		accessDeniedBlock.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		((TextView) accessDeniedBlock.findViewById(R.id.message_in_protected_folder)).setText(getProtectedFolderMessage());
		adContainer.setVisibility(View.GONE);
		actionCheckbox.setEnabled(false);
		flagCheckBox.setEnabled(false);
		// The letter is removed from the reader while its folder is locked, and its subject is
		// cleared.
		messageStore.removeMessage(headerInfo.getMailMessageId());
		emptyBlock.setVisibility(View.GONE);
		setSubject(null);
	}

	private void updateDkimView() {
		if (messageContent != null && actionHelper.isWarningRequired(messageContent.getDkim())) {
			actionHelper.addWarningHeader(LayoutInflater.from(getContext()), contentRoot);
		}
	}

	// The footer container is the content root, which also holds the DKIM warning.
	public void addFooterView(View view) {
		// Keeps a DKIM warning header, when present, as the first child of the footer container,
		// so the new footer view goes at index 1 instead of 0.
		contentRoot.addView(view, actionHelper.hasWarningHeader(contentRoot) ? 1 : 0);
	}

	public ViewGroup getFooterContainer() {
		return contentRoot;
	}

	protected String getProtectedFolderMessage() {
		String folderName = null;
		// Falls back to the generic message when the folder is not found or has no name.
		long folderId = getHeaderInfo().getFolderId();
		MailBoxFolder folder = dataManager.getFolder(new AccessCallBackHolder(getAccessCallBack(), null), folderId);
		if (folder != null) {
			folderName = folder.getName(getActivity());
		}
		return folderName == null ?
				getString(R.string.message_in_protected_folder) : getString(R.string.message_in_protected_folder_template, folderName);
	}

	public static MailViewFragment newInstance(HeaderInfo headerInfo) {
		return MailViewFactory.newInstance(headerInfo);
	}

	public static MailViewFragment newInstance(HeaderInfo headerInfo, boolean debug) {
		return MailViewFactory.newInstance(headerInfo, debug);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		messageStore = ActivityLocator.locate(activity, ReadMailView.class);
		directoryCallback = new PdfPrintWebViewClient(this);
		// The scroll condition is registered on attach and removed in onDetach; both calls must
		// stay paired, or the host keeps a reference to a detached fragment.
		getMainScrollCallbacks(activity).addCondition(getScrollStateChecker());
		receiptPlate = new ReceiptViewDelegate(this);
		abandonedCartPlate = new AbandonedCartViewDelegate(this);
		finesPlate = new FinesViewDelegate(this);
		mobilesPaymentPlate = new MobilesPaymentViewDelegate(this);
		LOG.d("onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops a pending webview invalidation so it cannot run after the fragment has left its
		// activity.
		mainHandler.removeCallbacks(invalidateRunnable);
		getMainScrollCallbacks(getActivity()).removeCondition(getScrollStateChecker());
		// Releases the print client's reference to this fragment so the fragment is not kept alive
		// past detach.
		directoryCallback.clearFragmentRef();
		LOG.d("onDetach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remembered so later steps can tell a recreated fragment from a first start.
		wasRecreated = savedInstanceState != null;
		imageLoader = createImagePresenter(new ImageLoaderModeManagerImpl(PreferenceManager.getDefaultSharedPreferences(getContext()), getContext()), this);
		// State is restored only on recreation; the plate delegates already exist because they are
		// built in onAttach, which runs before onCreate.
		if (savedInstanceState != null) {
			selectedAttach = (Attach) savedInstanceState.getSerializable("selected_attach");
			setMenuVisibility(savedInstanceState.getBoolean("menu_visibility"));
			// A missing image-loader state leaves the presenter in its freshly created mode.
			MailViewImagePresenterImpl.State loaded = (MailViewImagePresenterImpl.State) savedInstanceState.getParcelable("extra_image_loader_state");
			if (loaded != null) {
				imageLoader.restoreState(loaded);
			}
			receiptPlate.restoreState(savedInstanceState);
			abandonedCartPlate.restoreState(savedInstanceState);
			finesPlate.restoreState(savedInstanceState);
			mobilesPaymentPlate.restoreState(savedInstanceState);
		}
		// The application context is cast to MailApplication, so this fragment requires that
		// application class.
		application = (MailApplication) getActivity().getApplicationContext();
		actionDispatcher = new PromoteMenuController(this);
		dataManager = CommonDataManager.getInstance(getActivity());
		plateManager = new MuteNotificationPlate(getAppContext());
		// Arguments are read only after the data manager and plate manager exist, so reading can
		// rely on them.
		readArguments();
		setHasOptionsMenu(true);
		reminderHelper = new LetterReminderFragmentView(this);
		actionHelper = new DkimDelegate(getContext(), getConfiguration());
	}

	public void subscribeToHeaderEvents() {
		Locator.from(getContext()).locate(EventFactory.class).createLoadHeaderInfoEvent(this, headerInfo);
	}

	public void onContentMeasured() {
		// Starts the body load only once, on the first measurement; later measurements only
		// refresh the scroll height.
		if (!isRefreshing) {
			isRefreshing = true;
			loadBodyEvent();
		}
		// The container may be absent when a measurement arrives before or after the view exists.
		if (messageContainer != null) {
			updateScrollHeight(messageContainer.getContentHeight());
		}
	}

	private RestorableView createImagePresenter(LoadingModeManager loadingModeManager, MailboxActionCallbacks callbacks) {
		return new MailViewImagePresenterImpl(loadingModeManager, callbacks);
	}

	@NonNull
	@Override
	public DetachableSource createBannerBuilder() {
		return new DetachableSource.ContextSource<>(getContext());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Menus are built only for the visible page; hidden fragments leave the shared menu
		// untouched.
		if (isVisible()) {
			// Clears items left by another fragment before inflating, so the same actions never
			// appear twice.
			menu.clear();
			inflater.inflate(R.menu.mailview_actions, menu);
			inflater.inflate(R.menu.mailview_additional_actions, menu);
			super.onCreateOptionsMenu(menu, inflater);
			ActionBar bar = getActionBarOrNull();
			// Adds the menu-visibility listener at most once; onDestroyOptionsMenu removes it and
			// resets the field so it can be added again.
			if (bar != null && contentHolder == null) {
				contentHolder = new MenuVisibilityListener();
				bar.addOnMenuVisibilityListener(contentHolder);
			}
			actionDispatcher.onResumed(menuState);
		}
	}

	@Nullable
	private ActionBar getActionBarOrNull() {
		FragmentActivity activity = getActivity();
		// Returns null once the fragment is detached, which callers must handle; an attached host
		// must be an AppCompatActivity.
		return activity != null ? ((AppCompatActivity) activity).getSupportActionBar() : null;
	}

	@Override
	public void onDestroyOptionsMenu() {
		if (contentHolder != null) {
			ActionBar bar = getActionBarOrNull();
			if (bar != null) {
				bar.removeOnMenuVisibilityListener(contentHolder);
			}
			contentHolder = null;
		}
		super.onDestroyOptionsMenu();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Hidden fragments skip preparation so they do not overwrite the visible letter's menu
		// state.
		if (isVisible()) {
			messageStore.reloadContent();
			LOG.d("onPrepareOptionsMenu, " + headerInfo.getSubject());
			new MenuApplier(getAppContext()).applyResolution(menu, menuState);
			new PromoteBadgeAdder(getAppContext()).addPromoBadge(menu);
			updateMenuItems(menu);
		}
	}

	private boolean hasPlateCategory() {
		return dataManager.isAllowed(AccessRule.ACCOUNT_FOLDER,
				new AccessRule.FolderParams[]{new AccessRule.FolderParams(getContext(), getHeaderInfo().getFolderId())});
	}

	private boolean canShowPlates() {
		return dataManager.isAllowed(AccessRule.APPLICATION_CONTEXT, new Context[]{getContext()});
	}

	@Override
	public boolean isPaused() {
		Configuration.CategoryChangeBehavior behavior =
				ConfigurationRepository.from(getAppContext()).getConfiguration().getCategoryChangeBehavior();
		// Reports the plate as active only for folders that allow categories, and only when the
		// configuration lists PLATE as a view type for the letter's category type.
		if (hasPlateCategory()) {
			switch (getCategoryModel().getType()) {
				case TRANSACTION:
				case METATHREAD:
					return behavior.getCategoryViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE);
				case NO_CATEGORY:
					return behavior.getNoCategoryViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE);
				default:
					return false;
			}
		}
		return false;
	}

	@Override
	public boolean isStopped() {
		// Each of these checks is false until the delegate exists, which happens in onAttach; the
		// matching action methods assume it already exists.
		return receiptPlate != null && receiptPlate.isReceiptAvailable();
	}

	@Override
	public void stop() {
		receiptPlate.release();
	}

	@Override
	public boolean isMuted() {
		return abandonedCartPlate != null && abandonedCartPlate.isCartAvailable();
	}

	@Override
	public void mute() {
		abandonedCartPlate.hideCart();
	}

	@Override
	public boolean isFullscreen() {
		return finesPlate != null && finesPlate.isAvailable();
	}

	@Override
	public void enterFullscreen() {
		finesPlate.refresh();
	}

	@Override
	public boolean isReady() {
		return mobilesPaymentPlate != null && mobilesPaymentPlate.isAvailable();
	}

	@Override
	public void prepare() {
		mobilesPaymentPlate.refresh();
	}

	@NonNull
	public String getMailMessageId() {
		// With no header info, the identity getters return an empty string, an empty folder array
		// or false instead of null.
		return headerInfo == null ? "" : headerInfo.getMailMessageId();
	}

	public String getThreadId() {
		return headerInfo == null ? "" : headerInfo.getThreadId();
	}

	public boolean isNewsletter() {
		return headerInfo != null && headerInfo.isNewsletter();
	}

	public long[] getFolderIds() {
		// A letter belongs to exactly one folder, so the array holds either no id or one id.
		return headerInfo == null ? new long[0] : new long[]{headerInfo.getFolderId()};
	}

	@Keep
	@NonNull
	public String getAccount() {
		return headerInfo == null ? "" : headerInfo.getAccountName();
	}

	public boolean isPlateMenuShown() {
		return ampMode;
	}

	private SlideController.ConditionHost getMainScrollCallbacks(Activity activity) {
		return ActivityLocator.locate(activity, ActionBarHost.class).getMenuHolder();
	}
}
