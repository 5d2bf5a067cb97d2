package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.BannerAction;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.Acceptor;
import ru.pelraro.ui.fragments.adapter.AdHolder;
import ru.pelraro.ui.fragments.adapter.AdvertisingView;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.ui.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.action.PlaybackControls;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailController;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartPlate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesPlate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentPlate;
import ru.pelraro.ui.fragments.view.AbstractMailsItemView;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.ContactInfo;
import ru.pelraro.ui.fragments.view.MailsBannerView;
import ru.pelraro.ui.helper.UiHelper;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.dialog.CustomTimeDialog;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.analytics.AnalyticsLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.Reporter;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment
		implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, ClickableAttachAdapter.PositionListener,
		SmartReplyAdapter.SuggestionClickListener, AmpBridge.ContentLoadedListener, LoadSmartReplyEvent.SmartReplyListener, MailFooterState.FooterActions,
		PlaybackControls, MailboxActionCallbacks, MessageContentView, FooterContainer.Callback, CounterListener, PromoteMenuController.PromoteMenuView, MainThreadCallback,
		BubblePopupWindow.PopupListener, WebViewLoggingInterface.ErrorListener, CustomTimeDialog.DialogListener {
	enum FooterSections implements FooterDecorator.DelegateProvider {
		SMART_REPLY,
		CARD,
		DFP_AD_BAR,
		BOTTOM_AD_BAR,
		BLANK_FRAME(new FooterDecorator.BlankFooterDecorator());

		@NonNull
		private final FooterDecorator mDelegate;

		FooterSections(@NonNull FooterDecorator delegate) {
			mDelegate = delegate;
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

	private MailApplication application;
	private CommonDataManager dataManager;
	private AnalyticsLogger analyticsLogger;
	private ViewGroup adBlockContainer;
	private FooterContainer<FooterSections> footerSections;
	private Collection<AttachLink> attachLinks;
	private boolean ampMode;
	private ToggleButton flagButton;
	private CheckableImageView actionCheckbox;
	private MobilesPaymentPlate mobilesPaymentPlate;
	private FinesPlate finesPlate;
	private AbandonedCartPlate abandonedCartPlate;
	private UiHelper uiHelper;
	private String accountName;
	private SlideController adLoader;
	private TextView titleView;
	private int displayMode;
	private LoadingDialog dialog;
	private NewMailController newMailController = new NewMailController(this);

	@Nullable
	private MailMessageContent messageContent;
	private ScrollRegistry scrollRegistry = new ScrollRegistry();
	@NonNull
	private Map<String, List<String>> headers = Collections.emptyMap();
	private MailMessageContainer messageContainer;
	private LetterView letterView2;

	private int computeViewMode() {
		return !getConfiguration().isExpandedViewEnabled() ? 1 : 0;
	}

	void onHeadersLoaded(@NonNull Map<String, List<String>> headers) {
		this.headers = headers;
		MailMessageContent content = getMessageContent();
		String from = content != null ? content.getFrom() : "";
		getAccessProvider().handle(new LoadGoogleAdsEvent(this, from));
	}

	private boolean isAtLeast(int viewMode, int code) {
		return viewMode >= code;
	}

	private static boolean isHiddenState(int state) {
		return state == 5 || state == 8;
	}

	protected int getContainerLayout() {
		return R.layout.mailview_message_container;
	}

	protected int getHeaderLayout() {
		return R.layout.mailview_header_from_to;
	}

	protected int getHiddenBlockLayout() {
		return R.layout.hidden_block_from_to;
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onUrlClicked(String title) {
	}

	@Override
	public void onUrlLongClicked(String title) {
	}

	protected enum LetterViewType {

		TO {
			@Override
			public LetterView getView(MailViewFragment parent) {
				return parent.getToLetterView();
			}
		},
		FROM {
			@Override
			public LetterView getView(MailViewFragment parent) {
				return parent.getFromLetterView();
			}
		},
		CC {
			@Override
			public LetterView getView(MailViewFragment parent) {
				return parent.getCcLetterView();
			}
		};

		public abstract LetterView getView(MailViewFragment parent);

	}

	private static class ChangeAddressMuteStateEvent extends FragmentAccessEvent<MailViewFragment, MailContentApi.CompletedCallback> {
		private final String mAddress;
		private final boolean mNeedMute;

		private ChangeAddressMuteStateEvent(MailViewFragment fragment, String address, boolean isMailsLongTap) {
			super(fragment);
			mAddress = address;
			mNeedMute = isMailsLongTap;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().setAddressMuted(mAddress, mNeedMute, this);
		}

		@NonNull
		@Override
		protected MailContentApi.CompletedCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new MailContentApi.CompletedCallback() {
				@Override
				public void onCompleted() {
					Reporter.from(getAppContext()).newMessage()
							.text(mNeedMute ? R.string.user_muted : R.string.user_unmuted).show();
					fragment.rebindHeader();
				}
			};
		}
	}

	private static class LoadAddressesEvent extends FragmentAccessEvent<MailViewFragment, MailContentApi.ViewListCallback> {
		private final String mAddresses;
		private final LetterViewType mLetterViewType;

		private LoadAddressesEvent(MailViewFragment fragment, LetterViewType letterViewType, String addresses) {
			super(fragment);
			mLetterViewType = letterViewType;
			mAddresses = addresses;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().loadAddresses(mAddresses, this);
		}

		@NonNull
		@Override
		protected MailContentApi.ViewListCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new MailContentApi.ViewListCallback() {
				@Override
				public void onResult(List<ContactInfo> allAccounts) {
					fragment.showAddresses(mLetterViewType, allAccounts);
					fragment.bindAddressClicks(mLetterViewType, allAccounts);
				}
			};
		}
	}

	private class PlateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
		}
	}

	private static class EmptyContentListener implements MessageContentView {
		@Override
		public void onAccessDenied() {
			// do nothing
		}

		@Override
		public void showContent(MailMessageContent content, @Nullable BannersContent top, @Nullable BannersContent bottom) {
			// do nothing
		}

		@Override
		public void setLoading(boolean value) {
			// do nothing
		}

		@Override
		public void showError() {
			// do nothing
		}
	}

	private static class UpdateAttachMoneyEvent extends FragmentAccessEvent<MailViewFragment, MailContentApi.AttachMoneyCallback> {

		private static final long serialVersionUID = -6897607395798989237L;

		private final Integer mId;

		protected UpdateAttachMoneyEvent(MailViewFragment mEventSource, Integer id) {
			super(mEventSource);
			mId = id;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().loadAttachMoney(mId, this);
		}

		@NonNull
		@Override
		protected MailContentApi.AttachMoneyCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new MailContentApi.AttachMoneyCallback() {
				@Override
				public void onResult(List<AttachMoney> result) {
					if (result != null && !result.isEmpty()) {
						fragment.showAttachMoney(Collections.singletonList(result.get(0)));
					}
				}

				@Override
				public void onError() {
				}
			};
		}
	}

	private static class AdBannerHolder {
		@NonNull
		private final ViewGroup mContainer;
		@NonNull
		private final PublisherAdView mAdView;

		AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView view) {
			mAdView = view;
			final LayoutInflater inflater = LayoutInflater.from(context);
			mContainer = (ViewGroup) inflater.inflate(R.layout.google_dfp_banner_container, null);
			layoutAdView();
		}

		private void layoutAdView() {
			mAdView.setLayoutParams(new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT
					)
			);
			mContainer.addView(mAdView);
		}

		ViewGroup getContainer() {
			return mContainer;
		}

		PublisherAdView getAdView() {
			return mAdView;
		}
	}

	private class BottomBannerAdListener implements ReadEmailAdAdapter.BannerListener {

		private final int bottomPadding = getResources().getDimensionPixelSize(R.dimen.bottom_banner_vertical_padding);

		BottomBannerAdListener() {
		}

		@Override
		public Acceptor<BannersAdapter.BaseBannerHolder, BannerAction> getBannerCallback() {
			return new Acceptor<BannersAdapter.BaseBannerHolder, BannerAction>() {
				@Override
				public void accept(BannersAdapter.BaseBannerHolder param1, BannerAction param2) {
					onBottomBannerClick((BannersAdapter.BannerHolder) param1, AdLocation.Type.MESSAGEBELOW);
				}
			};
		}

		@Override
		public boolean isFragmentAdded() {
			return isAdded();
		}

		@Override
		public void onAdHolderReady(AdHolder holder) {
			scrollRegistry.register(ScrollRegistry.Position.BOTTOM_AD_BLOCK, new BottomAdPlacement(getContext(), AdLocation.Type.MESSAGEBELOW, holder));
		}

		@Override
		public void onBannerBound(ReadEmailAdAdapter.BannerType bannerType, BannersAdapter.BannerHolder holder) {
			if (bannerType == ReadEmailAdAdapter.BannerType.DEFAULT_BANNER) {
				MailsBannerView bannerView = (MailsBannerView) holder.itemRoot.findViewById(R.id.item_view_base_internal);
				bannerView.setDividerAlignment(AbstractMailsItemView.DividerAlignment.TOP);
			} else if (bannerType == ReadEmailAdAdapter.BannerType.BIG_GOOGLE_BANNER || bannerType == ReadEmailAdAdapter.BannerType.BIG_FACEBOOK_BANNER
					|| bannerType == ReadEmailAdAdapter.BannerType.BIG_RB_BANNER) {
				holder.itemRoot.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
			}
		}

		@Override
		public void onBannerLoaded(BannersAdapter.BannerHolder holder) {
			footerSections.addFooter(holder.itemRoot, FooterSections.BOTTOM_AD_BAR);
			footerSections.setBottomPadding(getFooterBottomPadding());
		}

		@Override
		public void onBannerFailed() {
			footerSections.removeFooter(FooterSections.BOTTOM_AD_BAR);
		}
	}

	private class TopBannerAdListener implements ReadEmailAdAdapter.BannerListener {
		@Override
		public Acceptor<BannersAdapter.BaseBannerHolder, BannerAction> getBannerCallback() {
			return new Acceptor<BannersAdapter.BaseBannerHolder, BannerAction>() {
				@Override
				public void accept(BannersAdapter.BaseBannerHolder param1, BannerAction param2) {
					onTopBannerClick((BannersAdapter.BannerHolder) param1);
				}
			};
		}

		@Override
		public boolean isFragmentAdded() {
			return isAdded();
		}

		@Override
		public void onAdHolderReady(AdHolder holder) {
			scrollRegistry.register(ScrollRegistry.Position.TOP_AD_BLOCK, new BannerRectProvider(getContext(), AdLocation.Type.MSG_BODY, holder));
		}

		@Override
		public void onBannerBound(ReadEmailAdAdapter.BannerType bannerType, BannersAdapter.BannerHolder holder) {
		}

		@Override
		public void onBannerLoaded(BannersAdapter.BannerHolder holder) {
			adBlockContainer.removeAllViews();
			holder.itemRoot.setLayoutParams(createLayoutParams());
			adBlockContainer.addView(holder.itemRoot);
			adBlockContainer.setVisibility(View.VISIBLE);
		}

		private ViewGroup.LayoutParams createLayoutParams() {
			return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onBannerFailed() {
			adBlockContainer.removeAllViews();
		}
	}

	private class BottomAdPlacement extends BannerVisibilityTracker {
		BottomAdPlacement(Context context, AdLocation.Type locationType, AdHolder holder) {
			super(context, locationType, holder);
		}

		@Override
		void onBannerVisible(BannersAdapter.BaseBannerHolder holder, RectF outRect) {
			footerSections.computeStickyRect(holder.itemView, outRect);
		}
	}

	private class BannerRectProvider extends BannerVisibilityTracker {
		BannerRectProvider(Context context, AdLocation.Type locationType, AdHolder holder) {
			super(context, locationType, holder);
		}

		@Override
		void onBannerVisible(BannersAdapter.BaseBannerHolder holder, RectF outRect) {
			int parentHeight = messageContainer.getHeight();
			outRect.set(contentRoot.getLeft(),
					Math.max(0, Math.min(contentRoot.getBottom() - holder.itemView.getHeight(), parentHeight)),
					contentRoot.getRight(),
					Math.max(0, Math.min(contentRoot.getBottom(), parentHeight)));
		}
	}

	private static class AdScrollListener implements ScrollRegistry.OnScrollListener {
		@NonNull
		private AdvertisingView.ActionListener listener;

		AdScrollListener(@NonNull AdvertisingView.ActionListener actionListener) {
			listener = actionListener;
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int newX, int newY) {
			listener.onAction();
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private static class PrepareAMPContentEvent extends FragmentAccessEvent<MailViewFragment, MailContentApi.ListCallback> {

		private static final long serialVersionUID = 6166348488755681452L;

		private final String mAmpBody;

		PrepareAMPContentEvent(@NonNull MailViewFragment mailViewFragment, String ampBody) {
			super(mailViewFragment);
			mAmpBody = ampBody;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			List<String> list = new ArrayList<>();
			list.add("iframe.html");
			getDataManagerOrThrow().prepareAmpResources(list, this);
		}

		@NonNull
		@Override
		protected MailContentApi.ListCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new MailContentApi.ListCallback() {
				@Override
				public void onResult(List<String> list) {
					if (list == null || list.isEmpty()) {
						return;
					}

					if (fragment.getConfiguration().getWebViewLoggingConfig().isEnabled()) {
						fragment.webView.addJavascriptInterface(new WebViewLoggingInterface(getAppContext(), fragment.getConfiguration().getWebViewLoggingConfig(), fragment), "MailRuWebviewInterface");
					}
					MailMessageContent messageContent = fragment.getMessageContent();
					fragment.webView.addJavascriptInterface(
							new AmpBridge(fragment.getConfiguration().getAmpConfig(), mAmpBody,
									messageContent != null ? messageContent.getFrom() : fragment.accountName,
									messageContent != null ? messageContent.getTo() : "", fragment
							),
							"AmpBridge"
					);
					fragment.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
					fragment.loadMessageContent(list.get(0));
				}
			};
		}
	}

	private static class ClearWebViewCookiesEvent extends FragmentAccessEvent<MailViewFragment, MailContentApi.CompletedCallback> {

		private static final long serialVersionUID = 3718046069649231590L;

		private final String mAmpBody;

		ClearWebViewCookiesEvent(@NonNull MailViewFragment mailViewFragment, String ampBody) {
			super(mailViewFragment);
			mAmpBody = ampBody;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().clearWebViewCookies(this);
		}

		@NonNull
		@Override
		protected MailContentApi.CompletedCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new MailContentApi.CompletedCallback() {
				@Override
				public void onCompleted() {
					fragment.getAccessProvider().handle(new PrepareAMPContentEvent(fragment, mAmpBody));
				}
			};
		}
	}

	private static class AppendScriptToMessageEvent extends FragmentAccessEvent<MailViewFragment, MailContentApi.TextCallback> {
		private static final long serialVersionUID = 7599802600838621304L;

		private final String mHtml;

		private AppendScriptToMessageEvent(@NonNull final MailViewFragment fragment, @NonNull final String html) {
			super(fragment);
			mHtml = html;
		}

		@Override
		public void access(final AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().appendScriptToMessage(mHtml, this);
		}

		@NonNull
		@Override
		protected MailContentApi.TextCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new MailContentApi.TextCallback() {
				@Override
				public void onResult(String html) {
					fragment.loadMessageContent(html);
				}
			};
		}
	}

	private class MailScrollListener implements ScrollRegistry.OnScrollListener {

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int newX, int newY) {
			if (analyticsListener != null) {
				int postVerticalPosition = messageContainer.getScrollContainerY() + newY;
				int totalVerticalPosition = container.getMaxScrollContainerY();
				sendScrollEvents(postVerticalPosition, totalVerticalPosition);
			}
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	static class BannerAnalyticsProvider implements ru.pelraro.analytics.EventFormatter<String> {
		private final boolean hidden;

		BannerAnalyticsProvider(Boolean showBanner) {
			hidden = !showBanner;
		}

		public boolean isHidden() {
			return hidden;
		}

		@Override
		public String format(String param) {
			return "banner";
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
			ContextWrapper context;
			if (isAdded()) {
				context = getActivity();
			} else {
				context = new ru.pelraro.analytics.EmptyContext();
			}
			LinkedHashMap<String, String> map = new LinkedHashMap<>();
			if (!(context instanceof ru.pelraro.analytics.EmptyContext)) {
				ru.pelraro.analytics.AnalyticsProvider.getLogger(context).logEvent("Message_OptionMenu_View", map);
			}
		}
	}

	private class SaveAttachDirectoryListener implements DirectoryPickedListener {
		private final AttachInformation attachInformation;

		SaveAttachDirectoryListener(AttachInformation attachInformation) {
			this.attachInformation = attachInformation;
		}

		@Override
		public void onDirectoryPicked(String dir) {
			getAccessProvider().handle(new SaveAttachEvent(MailViewFragment.this, attachInformation, messageContent.getId(),
					accountName, dir));
		}
	}

	private class BodyImageDirectoryListener implements DirectoryPickedListener {
		private final String imageUrl;

		public BodyImageDirectoryListener(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void onDirectoryPicked(String dir) {
			getAccessProvider().handle(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, dir + "/attach.png"));
		}
	}

	private class ContactClickListener implements View.OnClickListener {
		private final ContactInfo contact;

		private ContactClickListener(ContactInfo contact) {
			this.contact = contact;
		}

		@Override
		@Analytics
		public void onClick(View v) {
			openContactInfo(contact);
			ContextWrapper context;
			if (isAdded()) {
				context = getActivity();
			} else {
				context = new ru.pelraro.analytics.EmptyContext();
			}
			Map<String, String> map = new LinkedHashMap<>();
			map.put("Action", String.valueOf("contactTap"));
			if (!(context instanceof ru.pelraro.analytics.EmptyContext)) {
				ru.pelraro.analytics.AnalyticsProvider.getLogger(context).logEvent("Message_Action", map);
			}
		}
	}

	private class ContactLongClickListener implements View.OnLongClickListener {
		private final ContactInfo contact;

		private ContactLongClickListener(ContactInfo contact) {
			this.contact = contact;
		}

		@Override
		@Analytics
		public boolean onLongClick(View v) {
			showBubblePopup(v, contact);
			ContextWrapper context;
			if (isAdded()) {
				context = getActivity();
			} else {
				context = new ru.pelraro.analytics.EmptyContext();
			}
			Map<String, String> map = new LinkedHashMap<>();
			map.put("Action", String.valueOf("contactLongTap"));
			if (!(context instanceof ru.pelraro.analytics.EmptyContext)) {
				ru.pelraro.analytics.AnalyticsProvider.getLogger(context).logEvent("Message_Action", map);
			}
			return true;
		}
	}

	public static class ScrollPositionListener implements ScrollRegistry.OnScrollListener {
		private final SlideController.ScrollTracker scrollHandler;

		public ScrollPositionListener(Context context, SlideController.ConditionHost controller) {
			scrollHandler = new SlideController.ScrollTracker(context, controller);
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int newX, int newY) {
			scrollHandler.onScrollDelta(newY);
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}
}
