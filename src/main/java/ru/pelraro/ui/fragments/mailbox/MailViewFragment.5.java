package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AdvertisingBannerInfo;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.FooterContact;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.converter.AttachMoneyConverter;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.contact_info.ContactActivity;
import ru.pelraro.ui.dkim.DkimDelegate;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdvertisingView;
import ru.pelraro.ui.fragments.adapter.AttachListItem;
import ru.pelraro.ui.fragments.adapter.AttachViewBinder;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.action.PlaybackControls;
import ru.pelraro.ui.fragments.mailbox.newmail.BubbleView;
import ru.pelraro.ui.fragments.mailbox.newmail.FragmentPermissionRequester;
import ru.pelraro.ui.fragments.utils.ExpandCollapseAnimator;
import ru.pelraro.ui.fragments.view.AddressViewModel;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.readmail.ReadMailView;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.dialog.AlertDialogBuilder;
import ru.pelraro.uikit.dialog.CustomTimeDialog;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.base.BaseController;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.StorageUtils;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener
		, LoadHeaderInfoEvent.HeaderInfoListener, ClickableAttachAdapter.PositionListener, SmartReplyAdapter.SuggestionClickListener
		, AmpBridge.ContentLoadedListener, LoadSmartReplyEvent.SmartReplyListener, MailFooterState.FooterActions
		, PlaybackControls, MailboxActionCallbacks, MessageContentView, FooterContainer.Callback, MessageViewHost
		, PromoteMenuPresenter.PromoteMenuView, MainThreadCallback, BubblePopupWindow.PopupListener, WebViewLoggingInterface.ErrorListener,
		CustomTimeDialog.DialogListener {

	private static final Log LOG = Log.getLog(MailViewFragment.class);
	private CheckableImageView actionCheckbox;
	private View bodyView;
	private View contentView;
	private View accessDeniedBlock;
	private View footerView;
	private View noContentView;
	private ReadMailView messageStore;
	private CommonDataManager dataManager;
	private MailApplication application;
	private ExpandCollapseAnimator utilsHelper;
	private SlideController adLoader;
	private SlideController.ScrollCondition scrollChecker;
	private BaseController baseController;
	private FooterContact contactInfo;
	private DkimDelegate actionHelper;
	private boolean ampMode;
	private HeaderInfo headerInfo;
	private TextView titleView;
	private MailWebView webView;
	private LoadingDialog dialog;
	@Nullable
	private MailMessageContent messageContent;
	private Collection<Attach> attaches;
	private Collection<AttachLink> attachLinks;
	private Collection<AttachCloud> cloudAttaches;
	private Collection<AttachCloudStock> cloudStockAttaches;
	private View attachCounterView;
	private RecyclerView attachRecycler;
	private ClickableAttachAdapter attachAdapter;
	private AdvertisingView adAdapter;
	private FooterContainer<FooterSections> footerSections;
	private String accountName;
	private Collection<AttachMoney> attachMoneyItems = new ArrayList();
	private FragmentPermissionRequester newMailController = new FragmentPermissionRequester(this);
	private State currentState = State.INITIALIZATION_STARTED;
	private State pendingState = null;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean addContactPending = false;

	static class BannerAnalyticsProvider implements Formatter<String> {

		private final boolean hidden;

		BannerAnalyticsProvider(Boolean visible) {
			// Stores the inverse of the argument. A null Boolean throws on unboxing.
			this.hidden = false == visible;
		}

		public boolean isHidden() {
			return this.hidden;
		}

		@Override
		public String format(String value) {
			// The value is ignored; every input formats to the same constant.
			return "banner";
		}
	}

	private static class AdScrollListener implements ScrollRegistry.OnScrollListener {

		@NonNull
		private AdvertisingView.ActionListener listener;

		AdScrollListener(@NonNull AdvertisingView.ActionListener listener) {
			this.listener = listener;
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int scrollDeltaX, int scrollDeltaY) {
			// Any scroll of the message container triggers the ad listener's action. The listener
			// keeps returning LISTENING, so it is never unregistered.
			this.listener.onAction();
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	public static class ScrollPositionListener implements ScrollRegistry.OnScrollListener {

		private final SlideController.ScrollTracker scrollHandler;

		public ScrollPositionListener(Context context, SlideController.ConditionHost host) {
			this.scrollHandler = new SlideController.ScrollTracker(context, host);
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int scrollDeltaX, int scrollDeltaY) {
			// Only the vertical delta is forwarded; horizontal scroll is ignored.
			this.scrollHandler.onScrollDelta(scrollDeltaY);
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	@Analytics
	private void onContactAddSuccess() {
		this.addContactPending = false;
		this.refreshFooter();
		// Outside an attached fragment a placeholder AnalyticsContext is used. The instanceof test
		// below then skips logging, so no event is ever sent through a detached context.
		Context context = this.isAdded() ? this.getActivity() : new AnalyticsContext();
		LinkedHashMap fields = new LinkedHashMap();
		String eventName = String.valueOf("AddSuccess");
		fields.put("Action", eventName);
		if(!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context).logEvent("AddContact_Dialogue_Action", fields);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Called for any permission result, granted or not. addContactFromMail re-checks
		// READ_CONTACTS itself, so a denial makes this a no-op.
		this.addContactFromMail();
	}

	private boolean canInsertContact() {
		Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
		intent.setType("vnd.android.cursor.item/contact");
		// withDefault(null) makes a failed lookup report no handler instead of throwing.
		ResolveInfo resolveInfo = (ResolveInfo) PackageSafeUtils.from(this.getActivity())
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).withDefault(null).execute();
		return resolveInfo != null;
	}

	@Analytics
	public void onAddContactClick() {
		// With READ_CONTACTS already granted the insert starts at once. Otherwise the request runs
		// and onRequestPermissionsResult resumes it.
		if(Permission.READ_CONTACTS.isGranted(this.getActivity())) {
			this.addContactFromMail();
		} else {
			this.newMailController.onPermissionChecked(Permission.READ_CONTACTS);
		}

		Context context = this.isAdded() ? this.getActivity() : new AnalyticsContext();
		LinkedHashMap fields = new LinkedHashMap();
		String eventName = String.valueOf("AddClick");
		fields.put("Action", eventName);
		if(!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context).logEvent("AddContact_Dialogue_Action", fields);
		}
	}

	private void addContactFromMail() {
		FooterContact contactInfo = this.getContactInfo();
		// Both the parsed contact and the permission are required. This guards the direct call
		// from onAddContactClick and the callback after a permission request.
		if(contactInfo != null && Permission.READ_CONTACTS.isGranted(this.getActivity())) {
			Intent addContact = new Intent("android.intent.action.INSERT_OR_EDIT");
			addContact.setType("vnd.android.cursor.item/contact");
			addContact.putExtra("email", contactInfo.getEmail());
			if(!TextUtils.isEmpty(contactInfo.getName())) {
				addContact.putExtra("name", contactInfo.getName());
			}

			if(!TextUtils.isEmpty(contactInfo.getTelephone())) {
				addContact.putExtra("phone", contactInfo.getTelephone());
			}

			// Asks the contacts editor to close itself after saving, so the user returns here. The
			// result then arrives under RequestCode.ADD_CONTACT.
			addContact.putExtra("finishActivityOnSaveCompleted", true);

			this.startActivityForResult(addContact, RequestCode.ADD_CONTACT);
		}
	}

	@Nullable
	private FooterContact getContactInfo() {
		MailMessageContent messageContent = this.getMessageContent();
		// contactInfo is parsed lazily and cached once. It stays null while there is no message
		// content or no contact meta, and parsing is retried on the next call.
		if(this.contactInfo == null && messageContent != null) {
			String str = messageContent.getContactMeta();
			if(!TextUtils.isEmpty(str)) {
				this.contactInfo = FooterContact.parse(str);
			}
		}

		return this.contactInfo;
	}

	@Override
	public boolean isContentVisible() {
		return this.isContentShown();
	}

	@Override
	@Nullable
	public PromoteMenuHelper.PromoHost getPromoteBadge() {
		return (PromoteMenuHelper.PromoHost) this.getActivity();
	}

	@Override
	public boolean isMenuReady() {
		// Assumes headerInfo and messageStore are set; the menu is ready only once the message
		// with this id is in the store.
		return this.messageStore.hasMessage(this.headerInfo.getMailMessageId());
	}

	@Analytics
	private void onBannerClick(BannersAdapter.TextBannerHolder ad) {
		this.showBannerAd(ad, AdLocation.Type.MSG_BODY);
		Context context = this.isAdded() ? this.getActivity() : new AnalyticsContext();
		LinkedHashMap<String, String> fields = new LinkedHashMap<>();
		if(!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context).logEvent("ads_readmsg_Action", fields);
		}
	}

	private void showBannerAd(BannersAdapter.TextBannerHolder ad, AdLocation.Type type) {
		this.dataManager.getAdsManager().withLocation(type)
				.withProviders(new AdvertisingBannerInfo[] { ad.getBanner().getCurrentProvider() }).build().execute();
	}

	@Override
	public void onPromoBadgePressed() {
		// Menu recreation is posted to the main looper rather than run inline. This way it happens
		// after the current callback returns, even when called off the main thread.
		this.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MailViewFragment.this.createOptionsMenu();
			}
		});
	}

	private void setAttachLinks(Collection<AttachLink> links) {
		this.attachLinks = links;
	}

	private void setAttachMoneyItems(Collection<AttachMoney> items) {
		this.attachMoneyItems = items;
	}

	/**
	 * Order of concatenation fixes adapter positions: regular attaches, links, cloud, cloud-stock,
	 * then money items. Positions from onPositionSelected index into this list. All five
	 * collections must be non-null here.
	 */
	private void updateAttachments() {
		ArrayList items = new ArrayList();
		items.addAll(this.attaches);
		items.addAll(this.attachLinks);
		items.addAll(this.cloudAttaches);
		items.addAll(this.cloudStockAttaches);
		items.addAll(AttachMoneyConverter.convert(this.attachMoneyItems));
		this.attachAdapter.setItems(items);
	}

	private void showLoadingState() {
		// Raw visibility ints: 8 is GONE and 0 is VISIBLE. Only the loading body stays visible;
		// content, footer, counter, empty and access-denied blocks are hidden.
		this.attachCounterView.setVisibility(8);
		this.bodyView.setVisibility(0);
		this.contentView.setVisibility(8);
		this.noContentView.setVisibility(8);
		this.accessDeniedBlock.setVisibility(8);
		this.footerView.setVisibility(8);
	}

	void showMessageContent() {
		// Does nothing until the web view exists. The attachment counter is shown only when the
		// message has attachments.
		if(this.webView != null) {
			this.bodyView.setVisibility(View.GONE);
			if(this.hasAttachments()) {
				this.attachCounterView.setVisibility(View.VISIBLE);
			} else {
				this.attachCounterView.setVisibility(View.GONE);
			}

			this.webView.setVisibility(View.VISIBLE);
		}
	}

	protected void loadMessage(boolean force) {
		this.getAccessProvider().execute(new GetMessageEvent(this, this.headerInfo, force));
	}

	@Override
	public void onPositionSelected(int position) {
		// Clicks arriving after the fragment is detached are ignored, because opening the gallery
		// needs the activity.
		if(this.isAdded()) {
			this.openAttachment((AttachInformation) this.attachAdapter.getItem(position), position);
		}
	}

	public void openAttachment(AttachInformation attach, int position) {
		if(isAttachSpaceEnough(this.headerInfo.getAccountName(), attach, this.getAppContext())) {
			this.openGallery(attach, position);
		} else {
			this.showSdCardNotReady();
		}
	}

	@Override
	public void onPositionLongSelected(int position) {
		if(this.isAdded()) {
			AttachInformation attach = (AttachInformation) this.attachAdapter.getItem(position);
			this.getAccessProvider().execute(new ShowAttachDialogEvent(this, attach));
		}
	}

	@Nullable
	public Attach findAttachByPartId(String partId) {
		// Only plain Attach items are matched. Links, cloud and money entries in the same list are
		// skipped even if their ids collide.
		List attaches = this.attachAdapter.getItems();
		if(attaches != null) {
			LOG.d("Receipt view attachments size: " + attaches.size());
			for(int i = 0; i < attaches.size(); ++i) {
				AttachListItem item = (AttachListItem) attaches.get(i);
				if(item instanceof Attach) {
					Attach attach;
					// getPartId() is dereferenced directly, so every Attach in the adapter must
					// carry a non-null part id.
					if((attach = (Attach) item).getPartId().equals(partId)) {
						return attach;
					}
				}
			}
		}

		return null;
	}

	private void openGallery(AttachInformation attach, int position) {
		// The visible range is passed to the gallery together with the thumbnail geometry. The
		// cast assumes the recycler uses a LinearLayoutManager.
		int firstVisPos = ((LinearLayoutManager) this.attachRecycler.getLayoutManager())
				.findFirstVisibleItemPosition();
		int lastVisPos = ((LinearLayoutManager) this.attachRecycler.getLayoutManager())
				.findLastVisibleItemPosition();
		Intent attachIntent = new Intent(this.getActivity(), AttachmentGalleryActivity.class);
		attachIntent.putExtra("visible_attachments", this.buildHolder(position, attach));
		attachIntent.putExtra("current_visible_attach_position", position);
		attachIntent.putExtra("mail_id", this.headerInfo.getMailMessageId());
		attachIntent.putExtra("mail_account", this.headerInfo.getAccountName());
		attachIntent.putExtra("folder_id", this.headerInfo.getFolderId());
		attachIntent.putExtra("from", this.accountName);
		attachIntent.putExtra("start_position", position);
		// messageContent is @Nullable but dereferenced here. Opening the gallery assumes content
		// has already been loaded.
		attachIntent.putExtra("attachments_count", this.messageContent.getAttachCount());
		attachIntent.putExtra("first_visible_position", firstVisPos);
		attachIntent.putExtra("last_visible_position", lastVisPos);
		attachIntent.setFlags(67174400);
		// Zero resources disable the activity transition animation.
		this.getActivity().overridePendingTransition(0, 0);

		this.startActivityForResult(attachIntent, RequestCode.ATTACHMENTS_ACTIVITY);
	}

	private AttachPagerAdapter.AttachHolder buildHolder(int position, AttachInformation attach) {
		AttachmentGalleryActivity.PreviewInfo info = this.getPreviewInfo(attach, position);
		AttachPagerAdapter.AttachHolder holder = new AttachPagerAdapter.AttachHolder(attach, info, true);
		return holder;
	}

	private AttachmentGalleryActivity.PreviewInfo getPreviewInfo(AttachInformation attach, int position) {
		AttachmentGalleryActivity.PreviewInfo previewInfo = null;
		// Preview info is built only when the row is currently laid out and its preview is loaded.
		// Otherwise null is passed and the gallery opens without a start rectangle.
		RecyclerView.ViewHolder holder = this.attachRecycler.findViewHolderForPosition(position);
		View itemView = holder == null ? null : holder.itemView;
		if(itemView != null && AttachViewBinder.isPreviewLoaded(itemView, attach)) {
			previewInfo = this.buildPreviewInfo(itemView);
		}

		return previewInfo;
	}

	private AttachmentGalleryActivity.PreviewInfo buildPreviewInfo(View itemView) {
		AttachmentGalleryActivity.PreviewInfo previewInfo = new AttachmentGalleryActivity.PreviewInfo();
		ImageView preview = (ImageView) itemView.findViewById(R.id.attachment_thumbnail);
		int[] startPosition = new int[2];
		// The window position and size locate the thumbnail on screen. The local visible rect
		// records how much of it is clipped. For example, a half-scrolled-off 100px thumbnail
		// gives top 50, bottom 100.
		preview.getLocationInWindow(startPosition);
		previewInfo.startX = startPosition[0];
		previewInfo.startY = startPosition[1];
		previewInfo.width = preview.getWidth();
		previewInfo.height = preview.getHeight();
		Rect rect = new Rect();
		preview.getLocalVisibleRect(rect);
		previewInfo.left = rect.left;
		previewInfo.top = rect.top;
		previewInfo.right = rect.right;
		previewInfo.bottom = rect.bottom;
		return previewInfo;
	}

	private void showSdCardNotReady() {
		AlertDialogBuilder alert = new AlertDialogBuilder(this.getActivity());
		alert.setMessage(this.getString(R.string.mailbox_mailcontent_attach_sd_card_is_not_ready));
		alert.setTitle(R.string.app_name);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.create().show();
	}

	/**
	 * Returns true only when the attachments dir exists or can be created, and the attachment is
	 * strictly smaller than the free space there. For example, a 5 MB file with exactly 5 MB free
	 * is rejected. A null dir also fails the check.
	 */
	public static boolean isAttachSpaceEnough(String accountName, AttachInformation attach, Context context) {
		AppFileStore fileStore = AppFileStore.from(context);
		File attachmentsDir;
		if((attachmentsDir = fileStore.getAttachmentsDir(accountName)) != null) {
			// mkdirs() returns false if the directory appeared in between, so exists() is tested
			// first. Without it a dir that already exists would count as unusable.
			if(attachmentsDir.exists() || attachmentsDir.mkdirs()) {
				long availableSpace = StorageUtils.getAvailableSpace(attachmentsDir);
				long attachSize = attach.getFileSizeInBytes();
				// Only the UNREAD flag is cleared here, and only when the header still reports the
				// message as new. The flag checkbox is reset to unchecked and re-enabled in the
				// same step.
				if(attachSize < availableSpace) {
					return true;
				}
			}
		}

		return false;
	}

	public void markAsReadOnOpen() {
		if(this.headerInfo.isNew()) {
			this.setFlagChecked(false);
			this.getAccessProvider().execute(new MarkMessageEvent(this
					, MarkOperation.UNREAD_UNSET, this.createEditorFactory()));
		}
	}

	private void dismissMenu() {
		if(this.adAdapter != null) {
			this.adAdapter.getActionListener().onAction();
		}

	}

	public void onFlagClick() {
		// Toggles based on the cached header state, not the checkbox state.
		if(this.headerInfo.isFlagged()) {
			this.unflagMessage();
		} else {
			this.flagMessage();
		}

	}

	public void onReadClick() {
		if(this.headerInfo.isNew()) {
			this.markRead();
		} else {
			this.markUnread();
		}

	}

	@Analytics
	private void markUnread() {
		this.getAccessProvider().execute(new MarkMessageEvent(this
				, MarkOperation.UNREAD_SET, this.createEditorFactory()));
		Context context = this.isAdded() ? this.getActivity() : new AnalyticsContext();
		LinkedHashMap fields = new LinkedHashMap();
		LinkedHashMap detailed = new LinkedHashMap();
		String eventName = String.valueOf("MarkUnread");
		detailed.put("Action", eventName);
		fields.put("Action", eventName);
		// eventName is reused as a scratch value. Thread goes to both maps, while message_id and
		// account go only to the detailed map.
		eventName = String.valueOf(this.isThreadEnabled());
		detailed.put("Thread", eventName);
		fields.put("Thread", eventName);
		eventName = String.valueOf(this.getMessageId());
		detailed.put("message_id", eventName);
		eventName = String.valueOf(this.getAccount());
		detailed.put("account", eventName);
		if(!(context instanceof AnalyticsContext)) {
			AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
			logger.logEvent("Message_Action", fields);
			logger.logEventDetails("Message_Action", detailed);
		}
	}

	@Analytics
	private void markRead() {
		this.getAccessProvider().execute(new MarkMessageEvent(this
				, MarkOperation.UNREAD_UNSET, this.createEditorFactory()));
		Context context = this.isAdded() ? this.getActivity() : new AnalyticsContext();
		LinkedHashMap fields = new LinkedHashMap();
		LinkedHashMap detailed = new LinkedHashMap();
		String eventName = String.valueOf("MarkRead");
		detailed.put("Action", eventName);
		fields.put("Action", eventName);
		eventName = String.valueOf(this.isThreadEnabled());
		detailed.put("Thread", eventName);
		fields.put("Thread", eventName);
		eventName = String.valueOf(this.getMessageId());
		detailed.put("message_id", eventName);
		eventName = String.valueOf(this.getAccount());
		detailed.put("account", eventName);
		if(!(context instanceof AnalyticsContext)) {
			AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
			logger.logEvent("Message_Action", fields);
			logger.logEventDetails("Message_Action", detailed);
		}
	}

	@Analytics
	private void unflagMessage() {
		this.getAccessProvider().execute(new MarkMessageEvent(this
				, MarkOperation.FLAG_UNSET, this.createEditorFactory()));
		Context context = this.isAdded() ? this.getActivity() : new AnalyticsContext();
		LinkedHashMap fields = new LinkedHashMap();
		LinkedHashMap detailed = new LinkedHashMap();
		String eventName = String.valueOf("MarkUnflag");
		detailed.put("Action", eventName);
		fields.put("Action", eventName);
		eventName = String.valueOf(this.isThreadEnabled());
		detailed.put("Thread", eventName);
		fields.put("Thread", eventName);
		eventName = String.valueOf(this.getMessageId());
		detailed.put("message_id", eventName);
		eventName = String.valueOf(this.getAccount());
		detailed.put("account", eventName);
		if(!(context instanceof AnalyticsContext)) {
			AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
			logger.logEvent("Message_Action", fields);
			logger.logEventDetails("Message_Action", detailed);
		}
	}

	@Analytics
	private void flagMessage() {
		this.getAccessProvider().execute(new MarkMessageEvent(this
				, MarkOperation.FLAG_SET, this.createEditorFactory()));
		Context context = this.isAdded() ? this.getActivity() : new AnalyticsContext();
		LinkedHashMap fields = new LinkedHashMap();
		LinkedHashMap detailed = new LinkedHashMap();
		String eventName = String.valueOf("MarkFlag");
		detailed.put("Action", eventName);
		fields.put("Action", eventName);
		eventName = String.valueOf(this.isThreadEnabled());
		detailed.put("Thread", eventName);
		fields.put("Thread", eventName);
		eventName = String.valueOf(this.getMessageId());
		detailed.put("message_id", eventName);
		eventName = String.valueOf(this.getAccount());
		detailed.put("account", eventName);
		if(!(context instanceof AnalyticsContext)) {
			AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
			logger.logEvent("Message_Action", fields);
			logger.logEventDetails("Message_Action", detailed);
		}
	}

	private View createBubbleView(AddressViewModel contact) {
		BubbleView bubble = (BubbleView) this.getActivity().getLayoutInflater()
				.inflate(R.layout.bubble_item, null);
		// Aligns the bubble's baseline to its first child so bubbles line up with surrounding
		// text.
		bubble.setBaselineChildIndex(0);
		bubble.setOnClickListener(new ContactClickListener(contact));
		bubble.setOnLongClickListener(new ContactLongClickListener(contact));
		TextView nameView = (TextView) bubble.findViewById(R.id.text);
		nameView.setText(contact.getFormattedName());
		View stateIcon = bubble.findViewById(R.id.mute_icon);
		stateIcon.setVisibility(contact.isMuted() ? View.VISIBLE : View.GONE);
		ImageView leftIcon = (ImageView) bubble.findViewById(R.id.left_icon);
		Locator.from(this.application)
				.locate(ImageLoaderRepository.class)
				.getAccountLoader(contact.getEmail())
				.load(leftIcon, contact.getName(), this.getActivity());
		return bubble;
	}

	private void openContactInfo(AddressViewModel contact) {
		ContactInfoFragment.ContactInfo information = new ContactInfoFragment.ContactInfo(contact.getName(), contact.getEmail()
				, contact.getRfc822Token(), contact.isMuted());
		Intent intent = new Intent(this.getActivity(), ContactActivity.class);
		intent.putExtra("contactInfo", information);
		this.startActivityForResult(intent, RequestCode.CONTACT_INFO);
	}

	private void showBubblePopup(View anchor, AddressViewModel contact) {
		(new BubblePopupWindow(this.getActivity(), contact, this)).showAsDropDown(anchor, 0, 0);
	}

	private void setFlagChecked(boolean flagged) {
		this.actionCheckbox.setChecked(flagged);
		this.actionCheckbox.setEnabled(true);
	}

	@Override
	public void onActionModeStarted() {
		this.updateHeaderPadding(true);
	}

	private final class FlagToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicks after detachment are dropped, since the flag actions need an activity.
			if(MailViewFragment.this.getActivity() != null) {
				MailViewFragment.this.onFlagClick();
			}
		}
	}

	private final class ActivityClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(MailViewFragment.this.getActivity() != null) {
				MailViewFragment.this.onReadClick();
			}
		}
	}

	private class AttachActionDispatcher {

		/**
		 * Holds only the last chosen target. A later set call replaces an unsaved earlier one.
		 */
		private SaveTarget target;

		void setBodyImageTarget(String url) {
			this.target = new LoadBodyImageCallback(url);
		}

		void setAttachTarget(AttachInformation info) {
			this.target = new SaveAttachListener(info);
		}

		void dispatchSave(String dir) {
			// When nothing was selected, the save request is silently ignored.
			if(this.target != null) {
				this.target.saveTo(dir);
			}

		}
	}

	private interface SaveTarget {

		void saveTo(String dir);
	}

	private class ContactLongClickListener implements View.OnLongClickListener {

		private final AddressViewModel bubble;

		private ContactLongClickListener(AddressViewModel contact) {
			this.bubble = contact;
		}

		@Override
		@Analytics
		public boolean onLongClick(View v) {
			MailViewFragment.this.showBubblePopup(v, this.bubble);
			Context context = MailViewFragment.this.isAdded() ? MailViewFragment.this.getActivity() : new AnalyticsContext();
			LinkedHashMap fields = new LinkedHashMap();
			String eventName = String.valueOf("contactLongTap");
			fields.put("Action", eventName);
			if(!(context instanceof AnalyticsContext)) {
				AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
				logger.logEvent("Message_Action", fields);
			}

			return true;
		}
	}

	private class LoadBodyImageCallback implements SaveTarget {

		private final String imageUrl;

		public LoadBodyImageCallback(String url) {
			this.imageUrl = url;
		}

		@Override
		public void saveTo(String dir) {
			// Every body image is written to the same file name in dir, so successive saves into
			// one dir overwrite each other.
			MailViewFragment.this.getAccessProvider().execute(new LoadBodyImageEvent(MailViewFragment.this, this.imageUrl, dir + "/attach.png"));
		}
	}

	private class SaveAttachListener implements SaveTarget {

		private final AttachInformation attachInfo;

		SaveAttachListener(AttachInformation info) {
			this.attachInfo = info;
		}

		@Override
		public void saveTo(String dir) {
			// Requires messageContent to be loaded when the save is dispatched.
			MailViewFragment.this.getAccessProvider().execute(new SaveAttachEvent(MailViewFragment.this
					, this.attachInfo, MailViewFragment.this.messageContent.getId(), MailViewFragment.this.accountName, dir));
		}
	}

	private class PlateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MailViewFragment.this.showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
		}
	}

}
