/*
 * Shows a single mail message on screen, including its header, attachments, ads and footer, and
 * handles the actions a reader can take on it. The message body is drawn by a MailWebView inside a
 * MailMessageContainer; the header views sit above the body and a FooterContainer sits below it.
 * Loading is done by access events that run through getAccessProvider(), and their results come
 * back as fragment callbacks. Those callbacks go through applyPendingState, which defers a State
 * until the fragment is resumed. State.LOADED_CONTENT_OK binds the content and starts one of two
 * body paths: the AMP path (ClearWebViewCookiesEvent, then PrepareAMPContentEvent) or the plain
 * path (AppendScriptToMessageEvent). Both paths end in loadMessageContent and loadHtmlBody. Most
 * methods share the fields headerInfo, messageContent, currentState, pendingState, ampMode and
 * isRefreshing.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.print.PrintDocumentAdapter;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.StateSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.auth.AuthManager;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.category.CategoryViewModelFactory;
import ru.pelraro.logic.chrometabs.ChromeTabsLauncher;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdvertisingBannerInfo;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachMoneyItem;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.BannerAction;
import ru.pelraro.logic.content.ContentHandler;
import ru.pelraro.logic.content.DataManagerAccess;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.Refreshable;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FooterContact;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.NoOpCompletionListener;
import ru.pelraro.logic.content.FooterAddress;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.TransitionAccessEvent;
import ru.pelraro.logic.content.ValueHandler;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentActionBuilder;
import ru.pelraro.logic.content.impl.CurrentThreadModeAnalytics;
import ru.pelraro.logic.content.impl.DurationFormatter;
import ru.pelraro.logic.content.impl.EditOperationFactory;
import ru.pelraro.logic.content.impl.MarkNoSpamOperation;
import ru.pelraro.logic.content.impl.MoveFromTrashDialogCommand;
import ru.pelraro.logic.content.impl.MoveToTrashDialogCommand;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.logic.money.MoneyItems;
import ru.pelraro.logic.plates.MuteNotificationPlate;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.ui.ActionBarHost;
import ru.pelraro.ui.CancelMoneyTransactionDialog;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.MailViewProvider;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.attachmentsgallery.FileIntentBuilder;
import ru.pelraro.ui.contact_info.ContactActivity;
import ru.pelraro.ui.controller.ScreenController;
import ru.pelraro.ui.dialogs.ActionResultDialog;
import ru.pelraro.ui.dialogs.BaseDialogFragment;
import ru.pelraro.ui.dialogs.BaseListDialog;
import ru.pelraro.ui.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ui.dialogs.ConfirmDialog;
import ru.pelraro.ui.dialogs.DialogItems;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.MoveCompleteDialog;
import ru.pelraro.ui.dialogs.SaveToCloudBaseProgress;
import ru.pelraro.ui.dialogs.SaveToCloudProgressFactory;
import ru.pelraro.ui.dialogs.UndoListenerFabric;
import ru.pelraro.ui.dialogs.UndoListenerMailViewFabric;
import ru.pelraro.ui.dialogs.UnsubscribeCompleteDialog;
import ru.pelraro.ui.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.ui.dialogs.WebViewMenu;
import ru.pelraro.ui.dkim.DkimDelegate;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.ui.fragments.OperationConfirmDialog;
import ru.pelraro.ui.fragments.adapter.Acceptor;
import ru.pelraro.ui.fragments.adapter.AdvertisingView;
import ru.pelraro.ui.fragments.adapter.AttachItemDecoration;
import ru.pelraro.ui.fragments.adapter.AttachListItem;
import ru.pelraro.ui.fragments.adapter.AttachMoneyStateUpdater;
import ru.pelraro.ui.fragments.adapter.AttachViewBinder;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.ui.fragments.adapter.MultiProviderBannerBinder;
import ru.pelraro.ui.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.adapter.SpacingItemDecoration;
import ru.pelraro.ui.fragments.adapter.metathreads.DrawableTinter;
import ru.pelraro.ui.fragments.mailbox.action.MarkReadAction;
import ru.pelraro.ui.fragments.mailbox.action.PlaybackControls;
import ru.pelraro.ui.fragments.mailbox.action.PlaybackPosition;
import ru.pelraro.ui.fragments.mailbox.action.SortAction;
import ru.pelraro.ui.fragments.mailbox.action.ToggleFlagAction;
import ru.pelraro.ui.fragments.mailbox.action.ToggleSelectionAction;
import ru.pelraro.ui.fragments.mailbox.action.ToggleSpamAction;
import ru.pelraro.ui.fragments.mailbox.action.ViewModeAction;
import ru.pelraro.ui.fragments.mailbox.category.CategoryActionAnalytics;
import ru.pelraro.ui.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.ui.fragments.mailbox.category.SelectCategoryDialog;
import ru.pelraro.ui.fragments.mailbox.menu.MailMenuResolver;
import ru.pelraro.ui.fragments.mailbox.menu.MenuApplier;
import ru.pelraro.ui.fragments.mailbox.menu.Resolution;
import ru.pelraro.ui.fragments.mailbox.menu.actions.UnsubscribeAction;
import ru.pelraro.ui.fragments.mailbox.mutations.MutationExecutor;
import ru.pelraro.ui.fragments.mailbox.newmail.BubbleView;
import ru.pelraro.ui.fragments.mailbox.newmail.FragmentPermissionRequester;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewDelegate;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.utils.ExpandCollapseAnimator;
import ru.pelraro.ui.fragments.view.AbstractMailsItemView;
import ru.pelraro.ui.fragments.view.AddressViewModel;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.MailsBannerView;
import ru.pelraro.ui.fragments.view.SmartReplyView;
import ru.pelraro.ui.helper.UiHelper;
import ru.pelraro.ui.readmail.ReadMailView;
import ru.pelraro.ui.reminder.LetterReminderFragmentView;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.dialog.AlertDialogBuilder;
import ru.pelraro.uikit.dialog.CustomTimeDialog;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.uikit.view.Fonts;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.NetworkUtils;
import ru.pelraro.util.base.BaseController;
import ru.pelraro.ui.fragments.adapter.ViewStateHelper;
import ru.pelraro.util.loading.SubjectLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.print.MessagePrinter;
import ru.pelraro.util.print.MessageSaver;
import ru.pelraro.util.print.PrintHelper;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.DefaultAppReporter;
import ru.pelraro.util.support.SupportController;
import ru.pelraro.utils.ActivityLocator;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.StorageUtils;
import ru.pelraro.utils.safeutils.PackageSafeUtils;
import ru.pelraro.view.letterview.LetterView;

/**
 * Besides drawing the message, the fragment implements many callback interfaces. Several generic
 * members of these interfaces are backed by this class's own helpers. isPaused and release drive
 * the category plate. isStopped/stop, isMuted/mute, isFullscreen/enterFullscreen and
 * isReady/prepare forward to the receipt, abandoned-cart, fines and mobile-payment delegates.
 * isPlaying/pause drive the mute-notification promo.
 */
@SuppressLint(value = {"ValidFragment"})
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
		MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, ClickableAttachAdapter.PositionListener,
		SmartReplyAdapter.SuggestionClickListener, AmpBridge.ContentLoadedListener,
		LoadSmartReplyEvent.SmartReplyListener, MailFooterState.FooterActions, PlaybackControls, MailboxActionCallbacks,
		MessageContentView, FooterContainer.Callback, CounterListener, PromoteMenuController.PromoteMenuView, MainThreadCallback,
		BubblePopupWindow.PopupListener, WebViewLoggingInterface.ErrorListener, CustomTimeDialog.DialogListener {

	// Opens the category selection dialog with the PLATE view type. bindCategoryPlate sets a new
	// instance of this listener on the plate itself and on its right-hand switch icon, so tapping
	// either one opens the dialog.
	private class PlateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
		}
	}

	// Keys for the sections held in footerSections. Each key carries the decorator that the footer
	// container uses when laying that section out. SMART_REPLY, CARD, DFP_AD_BAR and BOTTOM_AD_BAR
	// get a BaseFooterDecorator through the no-argument constructor; BLANK_FRAME gets a
	// BlankFooterDecorator.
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

		@NonNull
		@Override
		public FooterDecorator getDelegate() {
			return mDelegate;
		}
	}

	// Wraps a publisher ad view in the container layout inflated here. createAdView builds a new
	// holder each time the view is created. bindAdBanner adds the container to the footer as
	// DFP_AD_BAR, and onPause/onResume pause and resume the ad view.
	private static class AdBannerHolder {
		@NonNull
		private final PublisherAdView adView;
		@NonNull
		private final ViewGroup container;

		AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
			this.adView = adView;
			// The container is inflated without a parent, so its own layout params are left unset.
			// The holder only adds the ad view into it.
			container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
			layoutAdView();
		}

		private void layoutAdView() {
			// The ad fills the container's width and takes the height of its own content.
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

	// Registered on the action bar at most once per options menu, in onCreateOptionsMenu, and
	// removed in onDestroyOptionsMenu. Every visibility change is forwarded to actionDispatcher.
	// Only an opening is also logged.
	private class MenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {
		@Override
		public void onMenuVisibilityChanged(boolean isVisible) {
			if (isVisible) {
				trackMenuOpened();
			}
			actionDispatcher.setMenuVisible(isVisible);
		}

		/**
		 * Same analytics pattern as the rest of the class. While the fragment is added, the
		 * activity is used as the logging context. Otherwise an AnalyticsContext is created, and
		 * the instanceof check then skips logging, so nothing is sent from a detached fragment.
		 * This event has no parameters.
		 */
		@Analytics
		private void trackMenuOpened() {
			ContextWrapper analyticsContext;
			if (isAdded()) {
				analyticsContext = getActivity();
			} else {
				analyticsContext = new AnalyticsContext();
			}
			LinkedHashMap<String, String> event = new LinkedHashMap<>();
			if (!(analyticsContext instanceof AnalyticsContext)) {
				AnalyticsLoggers.getLogger(analyticsContext).logEvent("Message_OptionMenu_View", event);
			}
		}
	}

	// bindAdBanner registers this listener at ScrollRegistry.Position.ITALIA_AD. Every scroll of
	// the message container, whatever its delta, fires the ad binder's action listener. The
	// listener returns LISTENING, so it stays registered.
	private static class AdScrollListener implements ScrollRegistry.OnScrollListener {
		@NonNull
		private AdvertisingView.ActionListener listener;

		AdScrollListener(@NonNull AdvertisingView.ActionListener listener) {
			this.listener = listener;
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer mailMessageContainer, int scrollX, int scrollY) {
			listener.onAction();
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	// A save target that downloads an image from the message body into the folder chosen in the
	// file browser. The file name is fixed: a chosen path of "/storage/Download" becomes
	// "/storage/Download/attach.png". saveImageAs installs this target, and onRequestResult fires
	// it for SAVE_ATTACHMENT.
	private class LoadBodyImageCallback implements SaveTarget {
		private final String imageUrl;

		public LoadBodyImageCallback(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void handle(String path) {
			getAccessProvider().execute(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, path + "/attach.png"));
		}
	}

	// Receives the folder path that the file browser returns. AttachActionDispatcher holds the
	// target until the result arrives.
	private interface SaveTarget {
		void handle(String str);
	}

	// format always returns "banner", whatever the input. hidden is the inverse of the flag given
	// to the constructor. Both callers build it from isBannerVisible() and skip the
	// ads_readmsg_View event when hidden is true.
	static class BannerAnalyticsProvider implements Formatter<String> {

		private final boolean hidden;

		BannerAnalyticsProvider(Boolean bannerDisplayed) {
			hidden = !bannerDisplayed;
		}

		public boolean isHidden() {
			return this.hidden;
		}

		@Override
		public String format(String data) {
			return "banner";
		}
	}

	// Holds the action behind the retry button of the cloud-upload snackbar. By default it retries
	// saving all attachments. saveAttachToCloud switches it to retry one attach, and
	// saveAttachesToCloud resets it to the default before it opens its progress dialog.
	private class AttachClickHolder {
		private final View.OnClickListener defaultClickListener = new ActionClickListener();
		private View.OnClickListener clickListener = defaultClickListener;

		View.OnClickListener getClickListener() {
			return clickListener;
		}

		void resetClickListener() {
			clickListener = defaultClickListener;
		}

		void setAttachClickListener(Attach attach) {
			clickListener = new AttachClickListener(attach);
		}
	}

	// Feeds each vertical scroll delta of the message container into the toolbar's ScrollTracker.
	// setupScrollListeners registers it at ScrollRegistry.Position.TOOLBAR on every resume.
	public static class ScrollPositionListener implements ScrollRegistry.OnScrollListener {
		private final SlideController.ScrollTracker scrollHandler;

		public ScrollPositionListener(Context context, SlideController.ConditionHost host) {
			scrollHandler = new SlideController.ScrollTracker(context, host);
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int dx, int dy) {
			scrollHandler.onScrollDelta(dy);
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	// Added to the activity's main scroll callbacks in onAttach and removed in onDetach. For a
	// background fragment it is always satisfied. For the current fragment it is satisfied only
	// away from both ends. Example with a toolbar height of 56 and a maximum scroll of 1000: a
	// scroll of 30 is above the toolbar (false), 500 is satisfied (true), and 960 is past 1000 -
	// 56 = 944, so it counts as at the bottom (false).
	private class ScrollStateChecker implements SlideController.Condition {
		@Override
		public boolean isSatisfied() {
			return !isCurrentFragment() || !isAboveToolbar() && !isAtBottom();
		}

		public boolean isAboveToolbar() {
			return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
		}

		private int getToolbarMinHeight(Context context) {
			return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
		}

		public boolean isAtBottom() {
			int maxScroll = messageContainer.getMaxScrollContainerY();
			int toolbarHeight = getToolbarMinHeight(messageContainer.getContext());
			return maxScroll - toolbarHeight < messageContainer.getScrollContainerY();
		}
	}

    // The save-as-PDF path for platform versions before P (see onOptionsItemSelected). The base
    // class's access runs first. If it throws, the message is not saved and the event is not
    // completed here.
    private static class SaveAsPdfEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, EmptyHolder> {

        protected SaveAsPdfEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            super.access(holder);
            getOwnerOrThrow().saveMessageToDirectory();
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyHolder getCallHandler(@NonNull MailViewFragment owner) {
            return new EmptyHolder();
        }
    }

	// The position passed on is the container's current scroll plus this delta: at 400 with a
	// delta of 20, the value is 420. It is compared against the container's maximum scroll.
	// Nothing is computed when no analytics listener is set.
	private class MailScrollListener implements ScrollRegistry.OnScrollListener {

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int x, int y) {
			if (analyticsListener != null) {
				int scroll = messageContainer.getScrollContainerY() + y;
				int maxScroll = view.getMaxScrollContainerY();
				sendScrollEvents(scroll, maxScroll);
			}
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	// Retry action for one attach whose cloud save failed. A null attach does nothing.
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

	// Click on the read checkbox. It is ignored once the fragment has no activity, because
	// onReadClick starts events and analytics that need one.
	private final class ActivityClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(getActivity() != null) {
				onReadClick();
			}
		}
	}

	// Remembers what to do with the folder the file browser returns: save a body image or save an
	// attachment. Only the last target set is kept. dispatchSave does nothing until a target has
	// been set.
	private class AttachActionDispatcher {
		private SaveTarget target;

		void setBodyImageTarget(String body) {
			target = new LoadBodyImageCallback(body);
		}

		void setAttachTarget(AttachInformation information) {
			target = new SaveAttachListener(information);
		}

		void dispatchSave(String s) {
			if (target != null) {
				target.handle(s);
			}
		}
	}

	// Saves one attachment into the chosen folder. messageContent must still be loaded, because
	// its id is read when the result arrives. accountName is the value that setupAttachments
	// copied from the sender.
	private class SaveAttachListener implements SaveTarget {
		private final AttachInformation attachInfo;

		SaveAttachListener(AttachInformation attachInfo) {
			this.attachInfo = attachInfo;
		}

		@Override
		public void handle(String s) {
			MailViewFragment.this.getAccessProvider().execute(
					new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountName, s));
		}
	}

	private final class FlagToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(MailViewFragment.this.getActivity() != null) {
				MailViewFragment.this.onFlagClick();
			}
		}
	}

	// Shows the contact popup under the bubble and logs contactLongTap. It returns true to consume
	// the long press, so no ordinary click is delivered after it.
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

    // A MessageContentView that ignores every call. GetMessageEvent falls back to it when its
    // owner does not implement the interface, so its pending actions can always call a view
    // without null checks.
    private static class EmptyContentListener implements MessageContentView {

        @Override
        public void showContent(MailMessageContent content, @Nullable BannersContent firstBanner,
                                @Nullable BannersContent secondBanner) {
        }

        @Override
        public void onAccessDenied() {
        }

        @Override
        public void setLoading(boolean refresh) {
        }

        @Override
        public void onLoadingStarted() {
        }
    }

    // Scroll listener for the bottom banner. When the banner is visible it lets footerSections
    // compute the sticky rectangle from the banner's item view.
    private class BottomAdPlacement extends BannerScrollListener {

        BottomAdPlacement(Context context, AdLocation.Type type,
                          MultiProviderBannerBinder multiProviderAdBinder) {
            super(context, type, multiProviderAdBinder);
        }

        @Override
        void onBannerVisible(BannersAdapter.BannerHolder holder, RectF pos) {
            footerSections.computeStickyRect(holder.itemView, pos);
        }
    }

    // The constructor takes the pair from getAuthPair, which is (wasRecreated, loading-policy
    // text). format returns the text and sets flagged when the boolean is true. onSave reads
    // isFlagged after formatting and skips its event when it is set. So for a fragment restored
    // from saved state, the event is not logged.
    static class MessageFlagFormatter implements Formatter<String> {

        private Pair<Boolean, String> flagAndLabel;
        private boolean flagged;

        public MessageFlagFormatter(Pair<Boolean, String> flagAndLabel) {
            this.flagAndLabel = flagAndLabel;
        }

        @Override
        public String format(String arg) {
            if (flagAndLabel.first) {
                flagged = true;
            }
            return flagAndLabel.second;
        }

        public boolean isFlagged() {
            return flagged;
        }
    }

    // Opens the contact screen for the bubble's address, then logs a contactTap action while the
    // fragment is added.
    private class ContactClickListener implements View.OnClickListener {

        private final AddressViewModel contact;

        private ContactClickListener(AddressViewModel contact) {
            this.contact = contact;
        }

        @Override
        @Analytics
        public void onClick(View v) {
            openContactInfo(contact);
            ContextWrapper activity;
            if (isAdded()) {
                activity = getActivity();
            } else {
                activity = new AnalyticsContext();
            }
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", String.valueOf("contactTap"));
            if (!(activity instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(activity).logEvent("Message_Action", params);
            }
        }
    }

    // Computes the rectangle of the top banner, clamped to the visible container. Example with
    // container height 1500 and banner height 200: a header bottom of 800 gives top 600 and bottom
    // 800. A header bottom of 2000 clamps both to 1500, giving a zero-height rectangle.
    private class BannerRectProvider extends BannerScrollListener {

        BannerRectProvider(Context context, AdLocation.Type adLocationType, MultiProviderBannerBinder adapter) {
            super(context, adLocationType, adapter);
        }

        @Override
        void onBannerVisible(BannersAdapter.BannerHolder holder, RectF boundRect) {
            int containerHeight = messageContainer.getHeight();
            final int top = Math.max(0, Math.min(contentRoot.getBottom() - holder.itemView.getHeight(), containerHeight));
            final int right = contentRoot.getRight();
            final int left = contentRoot.getLeft();
            final int bottom = Math.max(0, Math.min(contentRoot.getBottom(), containerHeight));
            boundRect.set(left, top, right, bottom);
        }
    }

    // Rebinds the header with full recipient text through showDetails.
    private class DetailsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDetails();
        }
    }

	// Maps a recipient block to the LetterView field behind it, so bindLetterView and
	// bindAddressList can work on any block. Each view is null until setupFromBlock, setupToBlock
	// or setupCcBlock has looked it up in contentRoot.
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

	// Mutes or unmutes one address through the data manager. When that completes, it shows a toast
	// and rebinds the header, so the address bubbles redraw their mute icons.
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
					AppReporter.from(getAppContext()).newMessage()
							.text(mNeedMute ? R.string.user_muted : R.string.user_unmuted).show();
					fragment.rebindHeader();
				}
			};
		}
	}

	// Turns a raw address string into address models, one async load per recipient block. The
	// result is bound as bubbles. For the From block it also feeds the sender's mute state into
	// the menu.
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
				public void onItems(List<AddressViewModel> allAccounts) {
					fragment.bindAddressList(mLetterViewType, allAccounts);
					fragment.updateFromAddress(mLetterViewType, allAccounts);
				}
			};
		}
	}

	// ChangeAddressMuteStateEvent has no serialVersionUID, but this event does; many other events
	// here declare one too.
	private static class UpdateAttachMoneyEvent extends FragmentAccessEvent<MailViewFragment, MailContentApi.AttachMoneyCallback> {

		private static final long serialVersionUID = -6897607395798989237L;

		private final Integer mId;

		/**
		 * Reloads the money items of a message when moneyAttachObserver reports a change. Only the
		 * first returned item is shown, wrapped as a one-element list. A null or empty result and
		 * any error leave the current items as they are.
		 */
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

	private class BottomBannerAdListener implements ReadEmailAdAdapter.BannerListener {

		private final int bottomPadding = getResources().getDimensionPixelSize(R.dimen.bottom_banner_vertical_padding);

		BottomBannerAdListener() {
		}

		@Override
		public Acceptor<BannersAdapter.BannerHolder, BannerAction> getBannerCallback() {
			return new Acceptor<BannersAdapter.BannerHolder, BannerAction>() {
				@Override
				public void accept(BannersAdapter.BannerHolder param1, BannerAction param2) {
					showBannerAd(param1, AdLocation.Type.MESSAGEBELOW);
				}
			};
		}

		@Override
		public boolean isFragmentAdded() {
			return isAdded();
		}

		@Override
		public void onAdHolderReady(MultiProviderBannerBinder holder) {
			scrollRegistry.register(ScrollRegistry.Position.BOTTOM_AD_BLOCK, new BottomAdPlacement(getContext(), AdLocation.Type.MESSAGEBELOW, holder));
		}

		@Override
		public void onBannerBound(ReadEmailAdAdapter.BannerType bannerType, BannersAdapter.BannerHolder holder) {
			if (bannerType == ReadEmailAdAdapter.BannerType.DEFAULT_BANNER) {
				MailsBannerView bannerView = (MailsBannerView) holder.itemView.findViewById(R.id.item_view_base_internal);
				bannerView.setDividerAlignment(AbstractMailsItemView.DividerAlignment.TOP);
			} else if (bannerType == ReadEmailAdAdapter.BannerType.BIG_GOOGLE_BANNER || bannerType == ReadEmailAdAdapter.BannerType.BIG_FACEBOOK_BANNER
					|| bannerType == ReadEmailAdAdapter.BannerType.BIG_RB_BANNER) {
				holder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
			}
		}

		@Override
		public void onBannerLoaded(BannersAdapter.BannerHolder holder) {
			footerSections.addFooter(holder.itemView, FooterSections.BOTTOM_AD_BAR);
			footerSections.setBottomPadding(getFooterHeight());
		}

		@Override
		public void onBannerFailed() {
			footerSections.removeFooter(FooterSections.BOTTOM_AD_BAR);
		}
	}

	private class TopBannerAdListener implements ReadEmailAdAdapter.BannerListener {
		@Override
		public Acceptor<BannersAdapter.BannerHolder, BannerAction> getBannerCallback() {
			return new Acceptor<BannersAdapter.BannerHolder, BannerAction>() {
				@Override
				public void accept(BannersAdapter.BannerHolder param1, BannerAction param2) {
					onBannerClick(param1);
				}
			};
		}

		@Override
		public boolean isFragmentAdded() {
			return isAdded();
		}

		@Override
		public void onAdHolderReady(MultiProviderBannerBinder holder) {
			scrollRegistry.register(ScrollRegistry.Position.TOP_AD_BLOCK, new BannerRectProvider(getContext(), AdLocation.Type.MSG_BODY, holder));
		}

		@Override
		public void onBannerBound(ReadEmailAdAdapter.BannerType bannerType, BannersAdapter.BannerHolder holder) {
		}

		@Override
		public void onBannerLoaded(BannersAdapter.BannerHolder holder) {
			adBlockContainer.removeAllViews();
			holder.itemView.setLayoutParams(createLayoutParams());
			adBlockContainer.addView(holder.itemView);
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

	// Second step of the AMP path, run after ClearWebViewCookiesEvent. It asks the data manager to
	// prepare the "iframe.html" resource. A null or empty result stops here and nothing is loaded.
	// Otherwise the JavaScript bridges are installed before the first returned string is loaded
	// into the web view.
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

					if (fragment.getConfiguration().getWebViewEventsConfig().isLoggingEnabled()) {
						// The logging interface is added only when WebView event logging is
						// enabled in the configuration. The fragment itself is passed as its error
						// listener.
						fragment.webView.addJavascriptInterface(new WebViewLoggingInterface(getAppContext(), fragment.getConfiguration().getWebViewEventsConfig(), fragment), "MailRuWebviewInterface");
					}
					MailMessageContent messageContent = fragment.getMessageContent();
					// The AmpBridge receives the AMP body together with sender and recipients. If
					// the content is gone by now, it falls back to accountName and an empty
					// recipient string.
					fragment.webView.addJavascriptInterface(
							new AmpBridge(fragment.getConfiguration().getAmpConfig(), mAmpBody,
									messageContent != null ? messageContent.getFrom() : fragment.accountName,
									messageContent != null ? messageContent.getTo() : "", fragment
							),
							"AmpBridge"
					);
					// AMP content may mix secure and insecure sources. onAmpLoadingError sets the
					// mode back to computeViewMode().
					fragment.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
					fragment.loadMessageContent(list.get(0));
				}
			};
		}
	}

	// First step of the AMP path. It clears the web view's cookies and, only once that completes,
	// runs PrepareAMPContentEvent with the same AMP body.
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
					fragment.getAccessProvider().execute(new PrepareAMPContentEvent(fragment, mAmpBody));
				}
			};
		}
	}

	// The non-AMP body path. The data manager appends its script to the formatted HTML, and the
	// processed HTML goes to loadMessageContent.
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

	// Screen states of the fragment. applyState records the state in currentState and then calls
	// apply. The lifecycle hooks below are defaults that individual states may override.
	// INITIALIZATION_STARTED changes to INITIALIZATION_FINISHED in onCreateContentView. Loading
	// then moves through LOADING_CONTENT to LOADED_CONTENT_OK, which immediately becomes RENDERED,
	// or ends in LOAD_ERROR or ACCESS_DENIED.
	public enum State {
		INITIALIZATION_STARTED {
			@Override
			void apply(MailViewFragment fragment) {
				// do nothing
			}
		},
		INITIALIZATION_FINISHED {
			@Override
			void apply(MailViewFragment fragment) {
				fragment.hideProtectedFolderView();
			}

			// The default hook (super) may already have queued LOADED_CONTENT_OK for surviving
			// content. A load starts only when nothing is pending and no content exists, so a
			// recreated view does not fetch the message twice.
			@Override
			public void onViewCreated(MailViewFragment fragment) {
				super.onViewCreated(fragment);
				if (fragment.pendingState == null && fragment.messageContent == null) {
					fragment.loadMessage(false);
					fragment.setButtonsEnabled(fragment.headerInfo.isComparableWithMailMessage());
				}
			}
		},
		/**
		 * onAmpFallback enters this state directly. Its overrides only log, so the webview is not
		 * paused or resumed, header events are not subscribed, and no load starts.
		 */
		INITIALIZATION_ERROR {
			@Override
			public void onViewCreated(MailViewFragment fragment) {
				LOG.d("INITIALIZATION_ERROR, onViewCreated");
			}

			@Override
			public void onPause(MailViewFragment fragment) {
				LOG.d("INITIALIZATION_ERROR, onPause");
			}

			@Override
			public void onResume(MailViewFragment fragment) {
				LOG.d("INITIALIZATION_ERROR, onResume");
			}

			// Callbacks that arrive later from GetMessageEvent all go through applyPendingState.
			// Here they are only logged, so the fragment stays in this state.
			@Override
			public void applyPendingState(MailViewFragment fragment, State state) {
				LOG.d("INITIALIZATION_ERROR, applyPendingState");
			}

			@Override
			void apply(MailViewFragment fragment) {
				// do nothing
			}
		},
		LOADING_CONTENT {
			@Override
			void apply(MailViewFragment fragment) {
				fragment.hideProtectedFolderView();
				fragment.showLoadingState();
			}
		},
		/**
		 * Runs once the content has arrived. The loading layout is shown first, then content that
		 * belongs to a different message is dropped. Next the header, DKIM warning, attachments
		 * and body load are bound, the sender is checked against contacts, and queued mutations
		 * run. Finally the state switches to RENDERED, so after apply returns currentState is
		 * RENDERED, never LOADED_CONTENT_OK.
		 */
		LOADED_CONTENT_OK {
			@Override
			void apply(MailViewFragment fragment) {
				fragment.showLoadingState();
				// drop content that belongs to another message than the current header
				if (fragment.messageContent != null && !fragment.messageContent.getId().equals(fragment.headerInfo.getMailMessageId())) {
					fragment.messageContent = null;
				}
				fragment.updateDkimView();
				fragment.hideProtectedFolderView();
				fragment.bindMessageContent();
				fragment.updateHeaderActions();
				CheckEmailInSystemContactsEvent event = new CheckEmailInSystemContactsEvent(fragment);
				// The contact check runs detached. Its result only updates addContactPending and
				// the menu and footer.
				fragment.getAccessProvider().executeWithDetach(event);
				fragment.messageStore.showError(fragment.headerInfo.getMailMessageId());
				fragment.toggleButton.setEnabled(true);
				fragment.onMessageContentShown();
				// Candidate actions with priorities: view mode, selection, flag and spam at 1000,
				// sort at 999, mark-read at 998. MutationExecutor decides which of them run.
				MutationExecutor.executeHighestPriority(constructMutations(fragment));
				fragment.applyState(RENDERED);
			}

			// A fresh list is built for every apply, each action bound to this fragment.
			List<PlaybackPosition> constructMutations(MailViewFragment fragment) {
				return Arrays.asList(
						new ViewModeAction(1000, fragment),
						new ToggleSelectionAction(1000, fragment),
						new ToggleFlagAction(1000, fragment),
						new ToggleSpamAction(1000, fragment),
						new SortAction(999, fragment),
						new MarkReadAction(998, fragment));
			}
		},
		RENDERED {
			@Override
			void apply(MailViewFragment fragment) {
			}
		},
		/**
		 * isDirty holds the retry flag from setLoading. It controls whether showLetter reveals the
		 * retry button.
		 */
		LOAD_ERROR {
			@Override
			void apply(MailViewFragment fragment) {
				fragment.showLetter(fragment.isDirty);
			}
		},
		ACCESS_DENIED {
			@Override
			void apply(MailViewFragment fragment) {
				fragment.showProtectedFolderView();
			}
		};

		/**
		 * Default hook for a newly created view. It subscribes to header updates and registers the
		 * money-attachment observer, which onDestroyView unregisters. If the fragment kept its
		 * content across a view rebuild, LOADED_CONTENT_OK is queued so the new views get bound.
		 */
		public void onViewCreated(MailViewFragment fragment) {
			fragment.subscribeToHeaderEvents();
			fragment.dataManager.registerObserverSafely(fragment.moneyAttachObserver);
			if (fragment.messageContent != null) {
				fragment.applyPendingState(LOADED_CONTENT_OK);
			}
			fragment.clearNotificationIfNeeded();
		}

		public void onPause(MailViewFragment fragment) {
			fragment.webView.onPause();
		}

		/**
		 * On every resume the folder password is checked again, the scroll listeners are
		 * re-registered, and the message store scrolls to the top. The webview is resumed only
		 * when there is content to show.
		 */
		public void onResume(MailViewFragment fragment) {
			fragment.sendFolderPasswordCheck();
			fragment.setupScrollListeners();
			if (fragment.messageContent != null) {
				fragment.webView.onResume();
			}
			fragment.messageStore.scrollToTop();
		}

		/**
		 * While the fragment is resumed, a state is applied at once. Otherwise it is stored and
		 * onResume applies it. Only the last stored state survives: showContent followed by
		 * setLoading while paused leaves LOAD_ERROR pending.
		 */
		public void applyPendingState(MailViewFragment fragment, State state) {
			if (fragment.isResumed()) {
				fragment.applyState(state);
			} else {
				fragment.pendingState = state;
			}
		}

		abstract void apply(MailViewFragment fragment);
	}

	// Asks whether the sender's address is in the system contacts. Without content it completes at
	// once and does nothing else. The menu and footer are rebuilt only when the boolean actually
	// changes, since that flag feeds isReadyToShow.
	private static class CheckEmailInSystemContactsEvent extends FragmentAccessEvent<MailViewFragment, MailContentApi.BooleanCallback> {

		private static final long serialVersionUID = 7225124376663981031L;

		protected CheckEmailInSystemContactsEvent(MailViewFragment owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			MailViewFragment mailViewFragment = getOwnerOrThrow();
			if (mailViewFragment.getMessageContent() != null) {
				MailContentApi dataManager = getDataManagerOrThrow();
				dataManager.checkEmailInContacts(mailViewFragment.getMessageContent().getFrom(), this);
			} else {
				onEventComplete();
			}
		}

		@NonNull
		@Override
		protected MailContentApi.BooleanCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new MailContentApi.BooleanCallback() {
				@Override
				public void onResult(boolean result) {
					if (fragment.addContactPending != result) {
						fragment.addContactPending = result;
						fragment.updateHeaderActions();
					}
				}
			};
		}
	}

	// Shows a list dialog of actions for one attachment. The name and action arrays are
	// index-aligned: save, save to, share, open in, and optionally save to cloud. The action array
	// always has five entries, but the fifth can only be picked when its name was added. So the
	// cast to Attach in that action is covered by the instanceof check in buildActionNames.
	private static class ShowAttachDialogEvent extends FragmentAccessEvent<MailViewFragment, EmptyHolder> {

		private static final long serialVersionUID = -3284947406300668210L;

		private final AttachInformation mAttachInformation;

		ShowAttachDialogEvent(MailViewFragment owner, AttachInformation attachInformation) {
			super(owner);
			mAttachInformation = attachInformation;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			final String[] actionNames = buildActionNames(getOwnerOrThrow(), getDataManagerOrThrow());
			final Runnable[] actions = buildActions(getOwnerOrThrow());

			AlertDialogBuilder builder = new AlertDialogBuilder(getOwnerOrThrow().getActivity());
			builder.setTitle(mAttachInformation.getFullName());
			builder.setItems(actionNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					actions[which].run();
				}
			});

			builder.show();

			onEventComplete();
		}

		private String[] buildActionNames(final MailViewFragment owner, MailContentApi dataManager) {
			List<String> actionNames = new ArrayList<String>(Arrays.asList(
					owner.getString(R.string.save),
					owner.getString(R.string.save_to),
					owner.getString(R.string.share_title),
					owner.getString(R.string.open_in_title)));
			// The cloud option needs three things: a network, the CONTEXT_CLOUD_ATTACH feature,
			// and an attachment that is an Attach. Links and cloud files are excluded.
			if (NetworkUtils.isNetworkAvailable()
					&& dataManager.isFeatureEnabled(FeatureRule.CONTEXT_CLOUD_ATTACH, owner.getContext())
					&& mAttachInformation instanceof Attach) {
				actionNames.add(owner.getResources().getQuantityString(R.plurals.save_attachments_to_cloud, 1));
			}
			return actionNames.toArray(new String[actionNames.size()]);
		}

		private Runnable[] buildActions(final MailViewFragment owner) {
			return new Runnable[] {
					new Runnable() {
						@Override
						public void run() {
							// Saves straight into the app's file store directory, with no folder
							// choice.
							String path = AppFileStore.from(owner.getContext()).getDirectory().getAbsolutePath();
							owner.getAccessProvider().execute(
									new SaveAttachEvent(owner, mAttachInformation, owner.messageContent.getId(), owner.accountName, path));
						}
					},
					new Runnable() {
						@Override
						public void run() {
							// The save happens later. onRequestResult receives SAVE_ATTACHMENT
							// with the chosen folder and passes it to this target.
							owner.fileSaver.setAttachTarget(mAttachInformation);
							owner.openFileBrowser();
						}
					},
					new Runnable() {
						@Override
						public void run() {
							// Share and open use no result file. The chosen ActionOnAttach makes
							// onSuccessComplete build a send or view intent for the downloaded
							// file.
							SaveAttachEvent event = new SaveAttachEvent(owner, mAttachInformation,
									owner.messageContent.getId(), owner.messageContent.getFrom(), null);
							event.setAction(ActionOnAttach.SHARE);
							owner.getAccessProvider().execute(event);
						}
					},
					new Runnable() {
						@Override
						public void run() {
							SaveAttachEvent event = new SaveAttachEvent(owner, mAttachInformation,
									owner.messageContent.getId(), owner.messageContent.getFrom(), null);
							event.setAction(ActionOnAttach.OPEN);
							owner.getAccessProvider().execute(event);
						}
					},
					new Runnable() {
						@Override
						public void run() {
							owner.saveAttachToCloud((Attach) mAttachInformation);
						}
					}
			};
		}


		@NonNull
		@Override
		protected EmptyHolder getCallHandler(@NonNull MailViewFragment owner) {
			return new EmptyHolder();
		}
	}

	// Opens the app's file browser in folder-only mode. The chosen folder comes back under
	// RequestCode.SAVE_ATTACHMENT. If the base access throws, the browser is not opened.
	private static class OpenFileBrowserEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, EmptyHolder> {

		private static final long serialVersionUID = -7373053558497504154L;

		OpenFileBrowserEvent(MailViewFragment owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			super.access(holder);

			MailViewFragment ownerOrThrow = getOwnerOrThrow();
			Intent intent = new Intent(ownerOrThrow.getActivity(), MailFileBrowserActivity.class);
			intent.putExtra("extra_only_folder", true);
			ownerOrThrow.startActivityForRequest(intent, RequestCode.SAVE_ATTACHMENT);
			ownerOrThrow.getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);

			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyHolder getCallHandler(@NonNull MailViewFragment fragment) {
			return new EmptyHolder();
		}
	}

	// Downloads an image URL from the message body into the given file, using the account name
	// from the header. With the default NONE action, perform returns null and startIntentSafely
	// does nothing, so the file is only saved.
	private static class LoadBodyImageEvent extends LoadImageEvent<MailViewFragment> {

		private static final long serialVersionUID = 858991321681457914L;

		private ActionOnAttach mAction = ActionOnAttach.NONE;

		LoadBodyImageEvent(MailViewFragment owner, String url, String resultFile) {
			super(owner, owner.getHeaderInfo().getAccountName(), url, resultFile);
		}

		void setAction(ActionOnAttach action) {
			mAction = action;
		}

		@Override
		void onSuccess(MailViewFragment owner, String headerInfo, File result) {
			FileIntentBuilder intentBuilder = new FileIntentBuilder(owner.getActivity(), "image/*");
			owner.startIntentSafely(
					mAction.perform(intentBuilder, result));
		}
	}

	// Single-attachment form of SaveAllAttachesEvent. The attachment's content type is kept so the
	// send or view intent carries the right MIME type.
	private static class SaveAttachEvent extends SaveAllAttachesEvent<MailViewFragment> {

		private static final long serialVersionUID = -1956297044501022950L;

		private ActionOnAttach mAction = ActionOnAttach.NONE;
		private String mMimeType;

		public SaveAttachEvent(MailViewFragment owner, AttachInformation attachInformation, String messageId, String folder, String resultFile) {
			super(owner, Collections.singletonList(attachInformation), messageId, folder, resultFile);
			mMimeType = attachInformation.getContentType();
		}

		public void setAction(ActionOnAttach action) {
			mAction = action;
		}

		@Override
		public void onSuccessComplete(@NonNull MailViewFragment owner, String attachInfo, Map<String, File> testFile) {
			File result = extractFile(testFile);
			FileIntentBuilder intentBuilder = new FileIntentBuilder(owner.getActivity(), mMimeType);
			owner.startIntentSafely(
					mAction.perform(intentBuilder, result));
		}

		/**
		 * The event is built from a one-element list, so the first map value is the saved file. An
		 * empty map would make next() throw NoSuchElementException.
		 */
		private File extractFile(Map<String, File> testFile) {
			return testFile.values().iterator().next();
		}
	}

	// Checks only the folder's password: the PIN and authorization checks are switched off. On
	// success the event just completes. A DataManagerNotReadyException is rethrown rather than
	// treated as denial. Any other AccessibilityException queues ACCESS_DENIED and completes the
	// event.
	private static class FolderPasswordCheck extends FragmentAccessEvent<MailViewFragment, EmptyHolder> {

		private final long mFolderId;

		protected FolderPasswordCheck(MailViewFragment owner, long folderId) {
			super(owner);
			mFolderId = folderId;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			try {
				new ContentActionBuilder<>(getOwnerOrThrow().getActivity(), getDataManagerOrThrow())
						.withoutPinAccessCheck().withoutAuthorizedAccessCheck()
						.withFolderAccessCheck(mFolderId)
						.performChecks();
				onEventComplete();
			} catch (DataManagerAccess.DataManagerNotReadyException e) {
				throw e;
			} catch (AccessibilityException e) {
				getOwnerOrThrow().applyPendingState(State.ACCESS_DENIED);
				onEventComplete();
			}
		}

		@NonNull
		@Override
		protected EmptyHolder getCallHandler(@NonNull MailViewFragment fragment) {
			return new EmptyHolder();
		}
	}

	// Requests ads for the MESSAGE location, with the sender as participants, and listens for the
	// result itself. The event completes right after the request starts, not when ads arrive. A
	// result is used only while the fragment is still added. Errors are ignored.
	static class LoadGoogleAdsEvent extends FragmentAccessEvent<MailViewFragment, EmptyHolder> implements AdsManager.AdsCallback {

		private static final long serialVersionUID = -3633705376646411478L;

		private final String mParticipants;

		LoadGoogleAdsEvent(MailViewFragment owner, String participants) {
			super(owner);
			mParticipants = participants;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			BannersAdvertisingContentInfo info = new BannersAdvertisingContentInfo(AdLocation.withType(AdLocation.Type.MESSAGE))
					.withParticipants(mParticipants);
			AdsManager manager = getDataManagerOrThrow().getAdsManager();
			manager.createRequest(info).withListener(this)
					.withoutPinAccessCheck().withoutDataManagerCheck()
					.withoutAuthorizedAccessCheck().withoutAllFoldersAccessCheck()
					.execute();
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyHolder getCallHandler(@NonNull MailViewFragment fragment) {
			return new EmptyHolder();
		}

		@Override
		public void onSuccess(AdvertisingContent<?> content) {
			MailViewFragment fragment = getOwner();
			if (fragment != null && fragment.isAdded()) {
				fragment.loadBanner((BannersContent) content);
			}
		}

		@Override
		public void onError() {

		}

	}

	// Loads the ad parameters and binds the banner with them, but only if the fragment is still
	// added when they arrive.
	private static class LoadAdsParametersEvent extends FragmentAccessEvent<MailViewFragment, MailContentApi.ParametersCallback> {

		private final AdvertisingBanner mContent;

		LoadAdsParametersEvent(MailViewFragment owner, AdvertisingBanner content) {
			super(owner);
			mContent = content;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			getDataManagerOrThrow().loadAdsParameters(this);
		}

		@NonNull
		@Override
		protected MailContentApi.ParametersCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new MailContentApi.ParametersCallback() {
				@Override
				public void onParametersLoaded(AdvertisingParameters parameters) {
					if (fragment.isAdded()) {
						fragment.bindAdBanner(parameters, mContent);
					}
				}
			};
		}

	}

	// What to do with a downloaded file. NONE returns no intent, so the file is only saved. SHARE
	// builds a send intent and OPEN builds a view intent through FileIntentBuilder.
	private enum ActionOnAttach {
		NONE {
			@Override
			Intent perform(FileIntentBuilder builder, File result) {
				return null;
			}
		},
		SHARE {
			@Override
			Intent perform(FileIntentBuilder builder, File result) {
				return builder.createSendIntent(result);
			}
		},
		OPEN {
			@Override
			Intent perform(FileIntentBuilder builder, File result) {
				return builder.createViewIntent(result);
			}
		};

		abstract Intent perform(FileIntentBuilder builder, File result);
	}

    // Default retry action for the cloud-upload snackbar: it saves all attachments to the cloud
    // again.
    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            saveAttachesToCloud();
        }
    }

    // Scroll analytics. Both callers pass the current scroll as dx and the maximum scroll as dy.
    enum ScrollAnalyticEvent {

        /**
         * Fires when the current scroll is at least the maximum, that is, the reader reached the
         * bottom. Example: maximum 944 and current 944 fires; current 900 does not.
         */
        MESSAGE_VIEW_SCROLL {
            @Override
            public void sendEventIfNeeded(int dx, int dy, MailViewFragment fragment) {
                if (fragment.analyticsListener != null && fragment.isAtLeast(dx, dy)) {
                    fragment.analyticsListener.onAnalyticsEvent(AnalyticEventId.MESSAGE_VIEW_SCROLL,
                            new MessageViewScrollTracker(), fragment.headerInfo.getMailMessageId());
                }
            }

        },
        MESSAGE_VIEW_SMART_REPLY_SHOWN {

            @Override
            public void sendEventIfNeeded(int dx, int dy, MailViewFragment fragment) {
                // Needs an analytics listener, a smart-reply footer and a scroll far enough down.
                boolean needShowSmartReply = fragment.analyticsListener != null && fragment.isSmartReplyAvailable()
                        && isSmartReplyScrolledIntoView(dx, dy, fragment);
                if (needShowSmartReply) {
                    fragment.analyticsListener.onAnalyticsEvent(AnalyticEventId.MESSAGE_VIEW_SMART_REPLY_SHOWN,
                            new ProgressRegistry(fragment.isSmartReplyVisible()), fragment.headerInfo.getMailMessageId());
                }
            }

            // Example: maximum scroll 2000, footer height 600, smart-reply footer top 100 and
            // height 200. The offset is 100 + 200 / 2 = 200, so the threshold is 2000 - (600 -
            // 200) = 1600, and the event fires once the scroll reaches 1600.
            private boolean isSmartReplyScrolledIntoView(int dx, int dy, MailViewFragment fragment) {
                return fragment.isAtLeast(dx, computeReplyOffset(dy, fragment));
            }

            // Excludes the footer part that lies below the smart reply block
            private int computeReplyOffset(int dy, MailViewFragment fragment) {
                return dy - (fragment.footerSections.getContainer().getHeight() - fragment.getSmartReplyOffset());
            }
        };

        public abstract void sendEventIfNeeded(int dx, int dy, MailViewFragment fragment);
    }

    // Applies one mark operation (read, unread, flag or unflag) through an editor built from the
    // given factory. Completion is ignored.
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
                    .withHandler(this).withAccessCallBack(accessCallBack)
                    .mark(mMarkMethod);
        }

        @NonNull
        @Override
        protected MailContentApi.CompletedCallback getCallHandler(@NonNull MailboxBaseFragment fragment) {
            return new NoOpCompletionListener();
        }

        @Override
        public boolean onCancelled() {
            return false;
        }
    }

    // Loads a message's content as both formatted HTML and AMP, marked as a manual request. Each
    // outcome is posted as a serializable action that runs on the owner's MessageContentView:
    // started, success, error or access denied. The content and error callbacks act only when
    // isLogicallyComplete() returns true.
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
            // Posted after the load request starts. It reaches the fragment's onLoadingStarted,
            // which queues LOADING_CONTENT.
            handleAction(new OnGetMessageStartedPending());
        }

        @Override
        public MessageContentView getFragmentAsInterface(Fragment fragment) {
            return (fragment instanceof MessageContentView) ? (MessageContentView) fragment : new EmptyContentListener();
        }

        /**
         * loadMessage(true), from the enter-password button, passes the denial to the base class.
         * Without the password flag the denial is posted as an action and the event is marked
         * logically complete.
         */
        @Override
        public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
            if (mShowPasswordDialog) {
                super.onFolderAccessDenied(accessCallBack, folder);
            } else {
                handleAction(new OnFolderAccessDeniedPending());
                setLogicallyComplete(true);
            }
        }

        @Override
        public void handle(MailContentApi.ValueConsumer<MailContentApi.ContentBannersCallback> handler) {
            handler.call(createCallHandler());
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
                    if (GetMessageEvent.this.isLogicallyComplete()) {
                        GetMessageEvent.this.handleAction(new OnGetMessageSuccessPending(topBannersContent, bottomBannersContent, content));
                    }
                }

                @Override
                public void onLoadError(boolean retry) {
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
            return true;
        }

        /**
         * Passes the retry flag to setLoading, which records it in isDirty and queues LOAD_ERROR.
         * Then the event completes.
         */
        private class OnGetMessageErrorPending implements TransitionAccessEvent.SerializableRunnable {

            private static final long serialVersionUID = -4970961458129144187L;

            private boolean mIsRetryPossible;

            OnGetMessageErrorPending(boolean retryPossible) {
                mIsRetryPossible = retryPossible;
            }

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).setLoading(mIsRetryPossible);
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
                getFragmentAsInterface(getOwner()).onLoadingStarted();
            }
        }

        /**
         * Hands the loaded content and banners to the view, then completes the event.
         */
        private class OnGetMessageSuccessPending implements TransitionAccessEvent.SerializableRunnable {

            private static final long serialVersionUID = -4970961458129144187L;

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
                        mailsManager != null && configurationProvider.getConfiguration().isBannerEnabled()
                                && BaseSettingsActivity.areBannersAllowed(getAppContext()) ? mTopBannersContent : null;
                // The bottom banner is checked only against the user setting. Unlike the top
                // banner, it needs neither a data manager nor the configuration flag.
                BannersContent bottomBannersContent = BaseSettingsActivity.areBannersAllowed(getAppContext())
                        ? mBottomBannersContent : null;
                fragment.showContent(mMailMessageContent, topBannersContent, bottomBannersContent);
                onEventComplete();
            }
        }
    }

    // Builds fragments with their arguments. The header goes under extra_mail_header_info and the
    // primary flag under extra_is_primary_fragment. readArguments reads both back, and the primary
    // flag becomes isRefreshing.
    private static final class MailViewFactory {

        private static MailViewFragment newInstance(HeaderInfo headerInfo) {
            return newInstance(headerInfo, false);
        }

        private static MailViewFragment newInstance(HeaderInfo headerInfo, boolean isPrimary) {
            Bundle args = new Bundle();
            args.putParcelable("extra_mail_header_info", headerInfo);
            args.putBoolean("extra_is_primary_fragment", isPrimary);
            MailViewFragment fragment = createFragmentForInfo(headerInfo);
            fragment.setArguments(args);
            return fragment;
        }

        // Messages of folder 500000 get their own fragment type
        private static MailViewFragment createFragmentForInfo(HeaderInfo headerInfo) {
            return (headerInfo != null && headerInfo.getFolderId() == 500000L) ?
                    new ToMailViewFragment() : new MailViewFragment();
        }
    }

    // Web view client for the pre-P save-as-PDF path, handed to MessageSaver in
    // saveMessageToDirectory. When a page finishes it passes the view's print adapter to
    // startPrint. It holds the fragment only weakly, and onDetach clears that reference, so a
    // finished page after detach is ignored.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class PdfPrintWebViewClient extends WebViewClient {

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
            fragment.startPrint(view.createPrintDocumentAdapter());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The print page's logo is served from the app assets. If the asset cannot be opened,
            // null is returned after the stack trace is printed.
            if (url.endsWith("print_logo.png")) {
                WebResourceResponse logoResponse = null;
                try {
                    InputStream logo = getContextFromFragment().getAssets().open("print_logo.png");
                    logoResponse = new WebResourceResponse("image/*", "UTF-8", logo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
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

    // Loads the file links of the current content's attachment-link group. The result replaces
    // attachLinks and refreshes the adapter. Failures are ignored.
    private static class LoadAttachLinksEvent extends FragmentAccessEvent<MailViewFragment, MailContentApi.AttachLinksCallback> {

        protected LoadAttachLinksEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            getDataManagerOrThrow().loadAttachLinks(accessCallBack, getOwnerOrThrow().getMessageContent(), this);
        }

        @NonNull
        @Override
        protected MailContentApi.AttachLinksCallback getCallHandler(@NonNull MailViewFragment fragment) {
            return new MailContentApi.AttachLinksCallback() {

                @Override
                public void onLinksLoaded(List<AttachLink> attachLinks) {
                    fragment.setAttachLinks(attachLinks);
                    fragment.updateAttachments();
                }

                @Override
                public void onLoadFailed() {
                }
            };
        }
    }

	private static final Log LOG = Log.getLog(MailViewFragment.class);
	private boolean isFirstLoad;
	// The PDF web view client. It is created in onAttach and its fragment reference is cleared in
	// onDetach.
	private PdfPrintWebViewClient directoryCallback;
	private CheckableImageView flagCheckBox;
	private CheckableImageView actionCheckbox;
	// Retry flag from the last setLoading call. State.LOAD_ERROR passes it to showLetter.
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
	// The activity's ReadMailView, located in onAttach. It stores opened messages and answers
	// hasMessage.
	private ReadMailView messageStore;
	private View headerView;
	private ViewGroup adBlockContainer;
	// Image loading presenter created in onCreate. Its state is saved and restored under
	// extra_image_loader_state.
	private RestorableView imageLoader;
	private CommonDataManager dataManager;
	// Receives each menu Resolution (onDataReady, onSynced, onMenuReady, onResumed) and every menu
	// click.
	private PromoteMenuController actionDispatcher;
	@Nullable
	private AnalyticsEventListener analyticsListener;
	private LinearLayout adContainer;
	private RelativeLayout contentLayout;
	private MailApplication application;
	private ExpandCollapseAnimator utilsHelper;
	private SlideController adLoader;
	private SlideController.Condition scrollChecker;
	private SupportController supportController;
	private ContentHandler contentHandler;
	// True when onCreate received saved state. getAuthPair reports it, and onSave then skips its
	// analytics.
	private boolean wasRecreated;
	private boolean contentShown;
	private CategoryViewModel categoryModel;
	private MenuVisibilityListener contentHolder;
	private LetterReminderFragmentView reminderHelper;
	private DkimDelegate actionHelper;
	// True when AMP is enabled and the content has an AMP body (set in showContent). It picks the
	// AMP or plain body path and is cleared by onAmpLoadingError.
	private boolean ampMode;
	private ReceiptViewDelegate receiptPlate;
	private AbandonedCartViewDelegate abandonedCartPlate;
	private FinesViewDelegate finesPlate;
	private MobilesPaymentViewDelegate mobilesPaymentPlate;
	private MuteNotificationPlate plateManager;
	private HeaderInfo headerInfo;
	private TextView subjectView;
	private TextView titleView;
	private MailMessageContainer messageContainer;
	private MailWebView webView;
	private LoadingDialog dialog;
	@Nullable
	private MailMessageContent messageContent;
	@Nullable
	private BannersContent topBanner;
	@Nullable
	private BannersContent bottomBanner;
	// The content's attachment count, copied in setupAttachments. hasAttachments and
	// logAttachments read it.
	private int displayMode;
	private Collection<Attach> attaches;
	private Collection<AttachLink> attachLinks;
	private Collection<AttachCloud> cloudAttaches;
	private Collection<AttachCloudStock> cloudStockAttaches;
	private View emptyStateView;
	private RecyclerView attachRecycler;

    private ClickableAttachAdapter attachAdapter;
	private ViewGroup contentRoot;
	private ContentBinder contentBinder;
	private AdBannerHolder adBannerHolder;
	private AdvertisingView adAdapter;
	private FooterContainer<FooterSections> footerSections;
	private String accountName;
	private AttachClickHolder clickListenerHolder = new AttachClickHolder();
	private Collection<AttachMoney> attachMoneyItems = new ArrayList<>();
	private FragmentPermissionRequester newMailController = new FragmentPermissionRequester(this);
	private AttachInformation selectedAttach = null;
	// currentState is what applyState last applied. pendingState is a state waiting for onResume
	// and is null when nothing waits.
	private State currentState = State.INITIALIZATION_STARTED;
	private State pendingState = null;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// Set as the message container's scroll listener. Toolbar, analytics and ad listeners are
	// registered in it by position.
	private ScrollRegistry scrollRegistry = new ScrollRegistry();
	// Read-time tracker. onCounterIncreased marks the message as opened, resetViewTimer restarts
	// it, and reportViewTime and onDestroy send the duration once reading stops.
	private ReadDurabilityDelegate undoFabric = new ReadDurabilityDelegate();
	private ContentEvents contentEvents = new ContentEvents();
	private final AttachMoneyStateUpdater adapterCache = new AttachMoneyStateUpdater();
	// Invalidates the web view. onDetach removes it from mainHandler, so a pending post cannot run
	// afterwards.
	private Runnable invalidateRunnable = new Runnable() {
		@Override
		public void run() {
			getWebView().invalidate();
		}
	};
	// Result of the sender-in-contacts check. isReadyToShow requires it, and onContactAddSuccess
	// clears it.
	private boolean addContactPending = false;
	// Gate for loadBodyEvent. It is set from the primary-fragment argument, or on the first
	// onContentMeasured call.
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
	// Tap on the show-images bar: clears the image presenter and logs the current loading policy.
	private View.OnClickListener showImagesListener = new View.OnClickListener() {
		@Override
		@Analytics
		public void onClick(View view) {
			imageLoader.clear();
			ContextWrapper analyticsContext;
			if (isAdded()) {
				analyticsContext = getActivity();
			} else {
				analyticsContext = new AnalyticsContext();
			}
			Map<String, String> event = new LinkedHashMap<>();
			event.put("preference_state", String.valueOf(getLoadingPolicyFactory()));
			if (!(analyticsContext instanceof AnalyticsContext)) {
				AnalyticsLoggers.getLogger(analyticsContext).logEvent("Show_Images_Btn_Pressed_Event", event);
			}
		}
	};
	// Watches the money-attachments content type. It is registered in State.onViewCreated and
	// unregistered in onDestroyView. A change reloads the money items only while content is
	// loaded.
	private final ResourceObserver moneyAttachObserver = new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mails_money_attachments") {
		@Override
		public void onChanged() {
			if (messageContent != null) {
				getAccessProvider()
						.execute(new UpdateAttachMoneyEvent(MailViewFragment.this, messageContent.getGeneratedId()));
			}
		}
	};
	// An item action in the attachments strip opens the cancel-transaction dialog for that money
	// item.
	private ClickableAttachAdapter.OnItemActionListener attachClickListener = new ClickableAttachAdapter.OnItemActionListener() {
		@Override
		public void onItemAction(int position) {
			AttachMoneyItem item = ActivityLocator.locate(attachAdapter.getItem(position), AttachMoneyItem.class);
			showCancelTransactionDialog(item);
		}
	};
	private InnerState innerState = new InnerState();

    private PrintHelper analyticsLogger;
    private AnalyticsEventQueue footerHelper = new AnalyticsEventQueue();
	private View contentContainer;
	private View attachCounterView;

	// Retry button: reloads without asking for the folder password.
	private View.OnClickListener hideClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadMessage(false);
		}
	};

	// Enter-password button: reloads with the password flag, so GetMessageEvent lets the base
	// class handle a denied folder.
	private View.OnClickListener enterPasswordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadMessage(true);
		}
	};
	private BaseController baseController;
	private FooterContact contactInfo;
    private View attachmentsView;
    private ReadEmailAdManager letterLoader = new ReadEmailAdManager();

	// Pending target for the folder that the file browser returns.
	private AttachActionDispatcher fileSaver = new AttachActionDispatcher();
    private boolean contentReady;
    private int scrollPosition;

    private ContentHoldWatcher folderContentWatcher;
    // Sender's mute state as last seen in updateFromAddress. It is passed to MailMenuResolver to
    // choose mute or unmute.
    private boolean hasPendingState;
    private ToggleButton flagToggle;
    private ViewStateHelper viewStateHelper;
    private MailFooterView footerBanner;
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

    /**
     * Shows or hides the list of the letter's attachments.
     */
    private void toggleAttachments(boolean expanded) {
        attachRecycler.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the letter's header (sender, recipients, date).
     */
    private void setHeaderVisible(boolean visible) {
        headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
	private ToggleButton flagButton;
	private UiHelper uiHelper;

	private ScreenController screenController;

	private boolean active;

	private MailViewController viewController;

	// Fields that the methods use and that no piece declared.
	private View ccDivider;
	private View toDivider;
	// Makes sure notifyAttachMoneyShown is sent at most once per fragment instance.
	private boolean attachMoneyNotified;

	// Result of loader 7, which restartMailLoader starts from startPrint. The string is shown by
	// onBodyLoaded.
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onBodyLoaded(loader, (String) data);
	}

	// The "SENT" argument is passed to the dialog unchanged. The dialog's result returns under
	// CANCEL_TRANSACTION, where onRequestResult cancels the money item in the adapter.
	private void showCancelTransactionDialog(AttachMoneyViewModel viewModel) {
		ConfirmDialog dialog = CancelMoneyTransactionDialog.newInstance(viewModel.getId(), "SENT");
		dialog.setTarget(this, RequestCode.CANCEL_TRANSACTION);
		getFragmentManager().beginTransaction().add(dialog, "cancel_money").commitAllowingStateLoss();
	}

	// The read and flag checkboxes are enabled together.
	private void setButtonsEnabled(boolean enabled) {
		actionCheckbox.setEnabled(enabled);
		flagCheckBox.setEnabled(enabled);
	}

	public State getState() {
		return currentState;
	}

	// Error layout. The argument is the retry flag from State.LOAD_ERROR, and the retry button
	// appears only when it is true. The web view is hidden and the message is opened in the
	// message store by id.
	private void showLetter(boolean isFirstLoad) {
		contentHandler = null;
		showMessageContent();
		dismissPopup();
		contentView2.setVisibility(View.VISIBLE);
		footerView.setVisibility(View.VISIBLE);
		if (isFirstLoad) {
			noContentView.setVisibility(View.VISIBLE);
		}
		messageStore.openMessage(headerInfo.getMailMessageId());
		webView.setVisibility(View.GONE);
	}

	private void hideProtectedFolderView() {
		accessDeniedBlock.setVisibility(View.GONE);
	}

	// Layout for a password-protected folder. Content, footer, header addresses and the
	// empty-state bar are hidden, both checkboxes are disabled, the message is removed from the
	// message store, and the subject falls back to the empty-subject text.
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
		messageStore.removeMessage(headerInfo.getMailMessageId());
		emptyStateView.setVisibility(View.GONE);
		setSubject(null);
	}

	// Adds the DKIM warning header to contentRoot only when content exists and the delegate says
	// its DKIM value needs a warning.
	private void updateDkimView() {
		if (messageContent != null && actionHelper.isWarningRequired(messageContent.getDkim())) {
			actionHelper.addWarningHeader(LayoutInflater.from(getContext()), contentRoot);
		}
	}

	// Inserts after the DKIM warning when one exists, so the warning stays first: index 1 with the
	// warning, 0 without.
	public void addFooterView(View view) {
		contentRoot.addView(view, actionHelper.hasWarningHeader(contentRoot) ? 1 : 0);
	}

	public ViewGroup getFooterContainer() {
		return contentRoot;
	}

	// Uses the folder's name when the data manager can resolve it. Otherwise it uses the generic
	// protected-folder text.
	protected String getProtectedFolderMessage() {
		String folderName = null;
		long folderId = getHeaderInfo().getFolderId();
		MailBoxFolder folder = dataManager.getFolder(new AccessCallBackHolder(getAuthenticator(), null), folderId);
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

	// The plate delegates are created here, before onCreate restores their state. The scroll
	// condition added here is the same instance that onDetach removes.
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		messageStore = ActivityLocator.locate(activity, ReadMailView.class);
		directoryCallback = new PdfPrintWebViewClient(this);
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
		mainHandler.removeCallbacks(invalidateRunnable);
		getMainScrollCallbacks(getActivity()).removeCondition(getScrollStateChecker());
		directoryCallback.clearFragmentRef();
		LOG.d("onDetach");
	}

	// Restores the selected attachment, menu visibility, image presenter state and plate states
	// from saved state. Then it reads the arguments, which set headerInfo.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wasRecreated = savedInstanceState != null;
		imageLoader = createImagePresenter(new ImageLoaderModeManagerImpl(PreferenceManager.getDefaultSharedPreferences(getContext()), getContext()), this);
		if (savedInstanceState != null) {
			selectedAttach = (Attach) savedInstanceState.getSerializable("selected_attach");
			setMenuVisibility(savedInstanceState.getBoolean("menu_visibility"));
			MailViewImagePresenterImpl.State loaded = (MailViewImagePresenterImpl.State) savedInstanceState.getParcelable("extra_image_loader_state");
			if (loaded != null) {
				imageLoader.restoreState(loaded);
			}
			receiptPlate.restoreState(savedInstanceState);
			abandonedCartPlate.restoreState(savedInstanceState);
			finesPlate.restoreState(savedInstanceState);
			mobilesPaymentPlate.restoreState(savedInstanceState);
		}
		// The activity's application context is cast to MailApplication. getAppContext returns
		// this object.
		application = (MailApplication) getActivity().getApplicationContext();
		actionDispatcher = new PromoteMenuController(this);
		dataManager = CommonDataManager.getInstance(getActivity());
		plateManager = new MuteNotificationPlate(getAppContext());
		readArguments();
		setHasOptionsMenu(true);
		reminderHelper = new LetterReminderFragmentView(this);
		actionHelper = new DkimDelegate(getContext(), getConfiguration());
	}

	// Subscribes this fragment to header updates for its message. They arrive in
	// onHeaderInfoLoaded.
	public void subscribeToHeaderEvents() {
		Locator.from(getContext()).locate(EventFactory.class).createLoadHeaderInfoEvent(this, headerInfo);
	}

	// The first call sets isRefreshing and starts the body load. A fragment that was not created
	// as primary therefore loads its body only after it has been measured. Each call also
	// refreshes the scroll analytics with the content height.
	public void onContentMeasured() {
		if (!isRefreshing) {
			isRefreshing = true;
			loadBodyEvent();
		}
		if (messageContainer != null) {
			updateScrollHeight(messageContainer.getContentHeight());
		}
	}

	private RestorableView createImagePresenter(LoadingModeManager loadingModeManager, MailboxActionCallbacks callbacks) {
		return new MailViewImagePresenterImpl(loadingModeManager, callbacks);
	}

	@NonNull
	@Override
	public DetachableSource createAccessStateFactory() {
		return new DetachableSource.IntentDetachableSource<>(getContext());
	}

	// Builds the menu only for a visible fragment, so hidden pages of a pager don't replace it.
	// The visibility listener is added once per menu. The current resolution is sent to
	// actionDispatcher.
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (isVisible()) {
			menu.clear();
			inflater.inflate(R.menu.mailview_actions, menu);
			inflater.inflate(R.menu.mailview_additional_actions, menu);
			super.onCreateOptionsMenu(menu, inflater);
			// A null action bar or an existing listener skips registration.
			ActionBar bar = getActionBarOrNull();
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

	// For the visible fragment, applies the stored resolution, adds the promo badge and enables
	// items according to whether content is loaded.
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (isVisible()) {
			messageStore.reloadContent();
			LOG.d("onPrepareOptionsMenu, " + headerInfo.getSubject());
			new MenuApplier(getAppContext()).applyResolution(menu, menuState);
			new PromoteBadgeAdder(getAppContext()).addPromoBadge(menu);
			updateMenuItemsEnabled(menu);
		}
	}

	// Category plates need the ACCOUNT_FOLDER feature for this message's folder.
	private boolean hasPlateCategory() {
		return dataManager.isFeatureEnabled(FeatureRule.ACCOUNT_FOLDER,
				new FeatureRule.AccountContext[]{new FeatureRule.AccountContext(getContext(), getHeaderInfo().getFolderId())});
	}

	private boolean canShowPlates() {
		return dataManager.isFeatureEnabled(FeatureRule.CONTEXT_PLAIN, new Context[]{getContext()});
	}

	// Whether the category plate is shown. TRANSACTION and METATHREAD messages use the plate view
	// types, NO_CATEGORY uses the dots view types, and any other type or a folder without the
	// feature returns false. release() applies the same rule.
	@Override
	public boolean isPaused() {
		Configuration.CategoryChangeBehavior behavior =
				ConfigurationRepository.from(getAppContext()).getConfiguration().getCategoryChangeBehavior();
		if (hasPlateCategory()) {
			switch (getCategoryModel().getType()) {
				case TRANSACTION:
				case METATHREAD:
					return behavior.getPlateViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE);
				case NO_CATEGORY:
					return behavior.getDotsViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE);
				default:
					return false;
			}
		}
		return false;
	}

	// isStopped/stop, isMuted/mute, isFullscreen/enterFullscreen and isReady/prepare each forward
	// to one plate delegate: receipt, abandoned cart, fines and mobile payment. The checks return
	// false while the delegate is null.
	@Override
	public boolean isStopped() {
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
		mobilesPaymentPlate.refreshPresenter();
	}

	// Returns an empty string, not null, before a header exists.
	@NonNull
	public String getMailMessageId() {
		return headerInfo == null ? "" : headerInfo.getMailMessageId();
	}

	public String getThreadId() {
		return headerInfo == null ? "" : headerInfo.getThreadId();
	}

	public boolean isNewsletter() {
		return headerInfo != null && headerInfo.isNewsletter();
	}

	// Empty array without a header, otherwise the single folder id. createEditorFactory passes it
	// to the thread editor context.
	public long[] getFolderIds() {
		return headerInfo == null ? new long[0] : new long[]{headerInfo.getFolderId()};
	}

	@Keep
	@NonNull
	public String getAccount() {
		return headerInfo == null ? "" : headerInfo.getAccountName();
	}

	// Returns ampMode.
	public boolean isPlateMenuShown() {
		return ampMode;
	}

	private SlideController.ConditionHost getMainScrollCallbacks(Activity activity) {
		return ActivityLocator.locate(activity, ActionBarHost.class).getMenuHolder();
	}

    // Actions that need the loaded message stay disabled until its content is available
    private void updateMenuItemsEnabled(Menu menu) {
        boolean enabled = getMessageContent() != null;
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_move, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_spam, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unspam, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_archive, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_delete, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_print, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_change_cat, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_redirect, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_to_cloud, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_as_pdf, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unsubscribe, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_all_attachments, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_share_all_attachments, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_redirect, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_mute, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unmute, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_remind, enabled);
    }

    // An item the current menu does not contain is skipped.
    private void setMenuItemEnabled(Menu menu, int itemId, boolean enabled) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    // actionDispatcher sees every click, including items this switch does not handle, before they
    // are dispatched.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        actionDispatcher.onMenuItemClicked(item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation reports a cancelled result and closes the screen through back
                // handling.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().onBackPressed();
                return true;
            case R.id.toolbar_mailview_action_delete:
                LOG.d("mMailHeader.getMailMessageId() " + headerInfo.getMailMessageId());
                removeMessage();
                return true;

            case R.id.toolbar_mailview_action_spam:
                showMarkSpamDialog();
                return true;

            case R.id.toolbar_mailview_action_unspam:
                showNotSpamDialog();
                return true;

            case R.id.toolbar_mailview_action_archive:
                showArchiveDialog();
                return true;

            case R.id.toolbar_mailview_action_move:
                moveToFolder();
                return true;

            case R.id.toolbar_mailview_action_print:
                printMessage();
                return true;

            case R.id.toolbar_mailview_action_change_cat:
                showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.DOTS);
                return true;

            case R.id.toolbar_mailview_action_unsubscribe:
                showUnsubscribeDialog();
                return true;

            case R.id.toolbar_mailview_action_redirect:
                redirectMail();
                return true;

            case R.id.toolbar_mailview_action_remind:
                reminderHelper.confirm();
                return true;

            case R.id.toolbar_mailview_action_save_to_cloud:
                saveAttachesToCloud();
                return true;

            case R.id.toolbar_mailview_action_save_as_pdf:
                // From P on, save-as-PDF uses the print flow. Older versions save through the PDF
                // web view client.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    printMessage();
                } else {
                    getAccessProvider().execute(new SaveAsPdfEvent(this));
                }
                return true;

            case R.id.toolbar_mailview_action_save_all_attachments:
                saveAllAttachments();
                return true;

            case R.id.toolbar_mailview_action_share_all_attachments:
                shareAllAttachments();
                return true;

            case R.id.toolbar_mailview_action_mute:
                // accountName is the sender copied in setupAttachments. Before content arrives it
                // is null, and setAddressMutedFromOverflow then only logs.
                setAddressMutedFromOverflow(accountName, true);
                return true;

            case R.id.toolbar_mailview_action_unmute:
                setAddressMutedFromOverflow(accountName, false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Shows the category dialog, whose result comes back under CHANGE_CATEGORY. Analytics are
    // skipped when the thread-mode profile is missing or the category formatter reports isSent.
    @Analytics
    private void showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType viewType) {
        final ContextWrapper activity = isAdded() ? getActivity() : new AnalyticsContext();
        SelectCategoryDialog dialog = SelectCategoryDialog.newInstance(getHeaderInfo(), getAppContext(), viewType);
        dialog.setTargetFragment(this, RequestCode.CHANGE_CATEGORY);
        dialog.show(getFragmentManager(), "CHANGE_CATEGORY_DLG");
        Map<String, String> props = new LinkedHashMap<>();
        props.put("action", String.valueOf("click"));
        CurrentThreadModeAnalytics currentCategory = new CurrentThreadModeAnalytics(getContext());
        props.put("metathreads", String.valueOf(currentCategory.format("")));
        boolean invalid = currentCategory.isProfileMissing();

        CategoryActionAnalytics categoryActionAnalytics = new CategoryActionAnalytics(getCategoryModel());
        props.put("type", String.valueOf(categoryActionAnalytics.format("")));

        invalid = invalid || categoryActionAnalytics.isSent();
        props.put("view_type", String.valueOf(viewType));

        if (!(activity instanceof AnalyticsContext) && !invalid) {
            AnalyticsLoggers.getLogger(activity).track("AddCategoryAlert_Action", props);
        }
    }

    // The category "dialog" is the tagged plate view in attachmentsLayout, not a dialog fragment.
    private boolean isCategoryDialogVisible() {
        View v = attachmentsLayout.findViewWithTag("CHANGE_CATEGORY_DLG");
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    // Shows, updates or removes the category plate according to the message's category type and
    // configuration. An unknown type throws IllegalArgumentException. The view event is logged
    // only when a plate is shown and the category differs from the stored categoryModel. The model
    // is then stored.
    @Override
    public void release() {
        Configuration configuration = ConfigurationRepository.from(getAppContext()).getConfiguration();
        Configuration.CategoryChangeBehavior categoryConfig = configuration.getCategoryChangeBehavior();
        if (hasPlateCategory()) {
            boolean sentAnalytics = true;
            CategoryViewModel model = getCategoryModel();
            switch (model.getType()) {
                case METATHREAD:
                case TRANSACTION:
                    if (categoryConfig.getPlateViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE)) {
                        // Category plates get a regular-weight title with the down-arrow switch
                        // icon.
                        bindCategoryPlate(getCategoryDialogView(), model.getIcon(), model.getIconTintColor(), model.getName(), false, false, Color.BLACK, R.drawable.ic_arrow_down,
                                getResources().getColor(R.color.select_category_plate_icon));
                    } else {
                        attachmentsLayout.removeAllViews();
                        sentAnalytics = false;
                    }
                    break;
                case NO_CATEGORY:
                    if (categoryConfig.getDotsViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE)) {
                        // Uncategorized messages get a bold, all-caps add-category title. A right
                        // icon of -1 hides the switch.
                        bindCategoryPlate(getCategoryDialogView(), R.drawable.ic_all_apps, getResources().getColor(R.color.select_category_plate_icon),
                                R.string.add_mail_category, true, true, getResources().getColor(R.color.contrast_primary),
                                -1, -1);
                    } else {
                        attachmentsLayout.removeAllViews();
                        sentAnalytics = false;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("wrong cat");
            }
            if (sentAnalytics && !model.equals(categoryModel)) {
                trackCategoryAlertView();
            }
            categoryModel = model;
        }
    }

    public CategoryViewModel getCategoryModel() {
        return CategoryViewModelFactory.create(getHeaderInfo(), getAppContext());
    }

    @Analytics
    private void trackCategoryAlertView() {
        ContextWrapper activity = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> props = new LinkedHashMap<>();
        CurrentThreadModeAnalytics currentCategory = new CurrentThreadModeAnalytics(getContext());
        props.put("metathreads", String.valueOf(currentCategory.format("")));
        boolean invalid = currentCategory.isProfileMissing();

        CategoryActionAnalytics categoryActionAnalytics = new CategoryActionAnalytics(getCategoryModel());
        props.put("type", String.valueOf(categoryActionAnalytics.format("")));
        invalid = invalid || categoryActionAnalytics.isSent();
        if (!(activity instanceof AnalyticsContext) && !invalid) {
            AnalyticsLoggers.getLogger(activity).track("AddCategoryAlert_View", props);
        }
    }

    // Reuses the tagged plate when it exists. Otherwise it inflates one and puts it first in
    // attachmentsLayout.
    private View getCategoryDialogView() {
        View view;
        if ((view = attachmentsLayout.findViewWithTag("CHANGE_CATEGORY_DLG")) == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.change_category_notice, attachmentsLayout, false);
            view.setTag("CHANGE_CATEGORY_DLG");
            attachmentsLayout.addView(view, 0);
        }
        return view;
    }

    // Binds icon, title and optional switch icon of the category plate. Drawables are mutated
    // before tinting, so the tint does not spread to other users of the same drawable. A rightIcon
    // of -1 hides the switch.
    private void bindCategoryPlate(@NonNull View catDialogView, @DrawableRes int iconResId, @ColorInt int iconTintColor,
                                   @StringRes int titleResId, boolean titleIsBold, boolean allCaps,
                                   @ColorInt int textColor, @DrawableRes int rightIcon, @ColorInt int rightIconTintColor) {
        ImageView icon = (ImageView) catDialogView.findViewById(R.id.category_icon);
        Drawable iconOriginal = VectorDrawableCompat.create(getResources(), iconResId, null);
        Drawable iconTinted = iconOriginal.mutate();
        DrawableTinter.applyTint(iconTinted, iconTintColor);
        icon.setImageDrawable(iconTinted);
        FontTextView title = (FontTextView) catDialogView.findViewById(R.id.category_name);
        title.setText(titleResId);
        if (titleIsBold) {
            title.setFont(FontTextView.getTypeface(Fonts.FONT_ROBOTO_MEDIUM));
        } else {
            title.setFont(FontTextView.getTypeface(Fonts.ROBOTO_REGULAR_TTF));
        }
        title.setAllCaps(allCaps);
        title.setTextColor(textColor);
        ImageView switcher = (ImageView) catDialogView.findViewById(R.id.category_switch);
        if (rightIcon != -1) {
            switcher.setVisibility(View.VISIBLE);
            Drawable iconSwithercat = VectorDrawableCompat.create(getResources(), rightIcon, null);
            Drawable iconSwithercatTinted = iconSwithercat.mutate();
            DrawableTinter.applyTint(iconSwithercatTinted, rightIconTintColor);
            switcher.setImageDrawable(iconSwithercatTinted);
            switcher.setClickable(true);
            switcher.setOnClickListener(new PlateClickListener());
        } else {
            switcher.setVisibility(View.GONE);
        }
        catDialogView.setOnClickListener(new PlateClickListener());
    }

    // Shares every attachment kind of the message. Nothing happens until content is loaded.
    private void shareAllAttachments() {
        if (messageContent != null) {
            String accountName = this.accountName;
            getAccessProvider().execute(new ShareAllAttachesEvent(this, collectAttachInformation(),
                    getHeaderInfo().getMailMessageId(), accountName));
        }
    }

    // Saves every attachment kind into the download directory.
    private void saveAllAttachments() {
        if (messageContent != null) {
            String accountName = this.accountName;
            String destDir = AppFileStore.from(getContext()).getDownloadDirectory().getAbsolutePath();
            getAccessProvider().execute(new SaveAllAttachesEvent(this, collectAttachInformation(),
                    getHeaderInfo().getMailMessageId(), accountName, destDir));
        }
    }

    // Order: regular attachments, links, cloud files, cloud-stock files. All four collections must
    // already be set by setupAttachments, since addAll of null throws.
    private Collection<AttachInformation> collectAttachInformation() {
        Collection<AttachInformation> list = new ArrayList<>();
        list.addAll(attaches);
        list.addAll(attachLinks);
        list.addAll(cloudAttaches);
        list.addAll(cloudStockAttaches);
        return list;
    }

    // Needs loaded content. Only ATTACHMENT-disposition files can go to the cloud. If there are
    // none, an error naming the attachment count is shown instead. A progress dialog is added only
    // when none with the same tag exists, so repeated taps start one upload. The action is logged
    // in every case.
    @Analytics
    private void saveAttachesToCloud() {
            List<Attach> supportedAttachments = messageContent.getAttachList(Attach.Disposition.ATTACHMENT);
            if (supportedAttachments.isEmpty()) {
                String message = getResources().getQuantityString(R.plurals.save_to_cloud_unsupported_attachments,
                        messageContent.getAttachCount());
                DefaultAppReporter.from(getActivity()).createBuilder().setMessage(message).markAsError().show();
            } else {
                final SaveToCloudBaseProgress saveToCloudProgress = (SaveToCloudBaseProgress) getFragmentManager()
                        .findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
                if (saveToCloudProgress == null) {
                    clickListenerHolder.resetClickListener();
                    SaveToCloudBaseProgress dialog = SaveToCloudProgressFactory.create(getResources(), messageContent);
                    dialog.setTargetFragmentWithCode(this, RequestCode.SAVE_ATTACHMENTS_TO_CLOUD.id());
                    getFragmentManager()
                            .beginTransaction()
                            .add(dialog, "SAVE_ATTACH_TO_CLOUD")
                            .commitAllowingStateLoss();
                }
            }
        final ContextWrapper activity = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("SaveToCloud"));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(activity).track("Message_Attach_Action", params);
        }
    }

    // Single-attachment cloud save. The retry action is set to this attach before the progress
    // dialog opens, so a failed upload retries the same file.
    private void saveAttachToCloud(Attach attach) {
        final SaveToCloudBaseProgress saveToCloudProgress = (SaveToCloudBaseProgress) getFragmentManager()
                .findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
                if (saveToCloudProgress == null) {
                    clickListenerHolder.setAttachClickListener(attach);
                    SaveToCloudBaseProgress dialog = SaveToCloudProgressFactory.create(getResources(), attach);
                    dialog.setTargetFragmentWithCode(this, RequestCode.SAVE_TO_CLOUD.id());
                    getFragmentManager()
                            .beginTransaction()
                            .add(dialog, "SAVE_ATTACH_TO_CLOUD")
                            .commitAllowingStateLoss();
                }
    }

	// Builds the view tree. contentRoot holds the header and is set as the container's header. The
	// web view starts invisible and is revealed by showMessageContent. The state moves to
	// INITIALIZATION_FINISHED only from INITIALIZATION_STARTED, so a recreated view keeps a later
	// state. footerSections is created after the header has been bound.
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.d(System.currentTimeMillis() + " onCreateView start");
		View view = inflater.inflate(getContainerLayout(), container, false);
		// The view is tagged with the hash code of the message id, boxed as a Long.
		view.setTag(R.id.tag_item_id, Long.valueOf(headerInfo.getMailMessageId().hashCode()));
		contentRoot = (ViewGroup)inflater.inflate(R.layout.mailview_header, null);
		attachmentsLayout = (LinearLayout) contentRoot.findViewById(R.id.notice_container);
		contentContainer = inflater.inflate(R.layout.mailview_toggle_view, null);
		messageContainer = (MailMessageContainer) view.findViewById(R.id.mailbox_mailmessage_content_view);
		messageContainer.setScrollListener(scrollRegistry);
		messageContainer.setNeedDrawBody(true);
		emptyStateView = contentRoot.findViewById(R.id.show_images_layout);
		emptyStateView.setVisibility(View.GONE);
		emptyStateView.setOnClickListener(showImagesListener);
		webView = messageContainer.getWebView();
		webView.addJavascriptInterface(new MessageRenderJsBridge(this), "MessageRenderJsBridge");
	    webView.addJavascriptInterface(new SubmitHandlerJsBridge(this, getAppContext()), "SubmitHandlerJsBridge");
		// Both the fragment and, when it implements the interface, the activity receive
		// text-selection mode events.
		webView.addActionModeListener(this);
		MailWebView.ActionModeListener listener = getActivity() instanceof MailWebView.ActionModeListener
                ? (MailWebView.ActionModeListener) getActivity()
                : null;
		if (listener != null) {
		    webView.addActionModeListener(listener);
        }
		webView.setVisibility(View.INVISIBLE);
		setupWebView();
		messageContainer.setHeader(contentRoot);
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
		inflater.inflate(getHeaderLayout(), adContainer, true);
		contentLayout = (RelativeLayout) adContainer.findViewById(R.id.from_addr_block_container);
		adBlockContainer = (ViewGroup) contentRoot.findViewById(R.id.read_msg_ad_block);
		bindHeaderInfo(headerInfo, false);
		attachRecycler = (RecyclerView) contentRoot.findViewById(R.id.attachments_gallery);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		attachRecycler.setLayoutManager(layoutManager);

		// Reconnects to loader 7 if a print job started it before the view was recreated.
		if (isLoaderActive()) {
			initMailLoader();
		}
        LOG.d(System.currentTimeMillis() + " onCreateView finish");
		if (currentState == State.INITIALIZATION_STARTED) {
            applyState(State.INITIALIZATION_FINISHED);
        }
        footerSections = new FooterContainer<>(getActivity(), this);
		scrollRegistry.register(ScrollRegistry.Position.MESSAGE_SHOWED, new MailScrollListener());
		createAdView();

		return view;
	}

	// StateListDrawable picks the first matching state set, so the order matters: checked and
	// enabled, checked, enabled, then any. Example: a checked but disabled box matches the second
	// entry and uses the disabled contrast tint.
	public static Drawable getUnreadIcon(final Context context) {
		StateListDrawable drawable = new StateListDrawable();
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

	// Same four-state layout as getUnreadIcon, with flag drawables and flag tints.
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

	// The top padding comes from the message store and depends on whether the ad banner is
	// counted. Text-selection mode passes true, and its end passes false. It does nothing before
	// both the header and the message store exist.
	public void updateHeaderPadding(boolean showAdBanner) {
		if (contentRoot == null || messageStore == null) {
			return;
		}
		int height = messageStore.computeIndex(showAdBanner);
		contentRoot.setPadding(contentRoot.getPaddingLeft(), height, contentRoot.getPaddingRight(), contentRoot.getPaddingBottom());
		webView.requestLayout();
	}

	// Created lazily and then reused, so onDetach removes the exact instance that onAttach added.
	SlideController.Condition getScrollStateChecker() {
		if(scrollChecker == null) {
			scrollChecker = new ScrollStateChecker();
		}
		return scrollChecker;
	}

	// The minimum width fits the wider of the upper-cased hide and show labels, plus the button's
	// horizontal padding, so switching labels does not move the layout.
	private void updateToggleWidth() {
		int width = (int) (toggleButton.getPaddingLeft() + toggleButton.getPaddingRight()
				+ Math.max(
					toggleButton.getPaint().measureText(getString(R.string.mailbox_hide).toUpperCase()),
					toggleButton.getPaint().measureText(getString(R.string.mailbox_show).toUpperCase())));
		contentContainer.setMinimumWidth(width);
	}

	// Wide viewport and overview mode, starting at scale 1 with zoom allowed and the zoom buttons
	// hidden. JavaScript is enabled and caching is off.
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	public void configureWebView(final WebView webView) {
		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		webView.setLongClickable(true);
		webView.setInitialScale(1);

		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setDisplayZoomControls(false);

		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
	}

	// The current state's hook runs before super, which may start the load or queue
	// LOADED_CONTENT_OK.
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		currentState.onViewCreated(this);
		super.onViewCreated(view, savedInstanceState);
	}

	public void finishActionMode() {
		if (webView != null) {
			webView.finishActionMode();
		}
	}

	// Clears the push notification only when the message store already holds this message.
	protected void clearNotificationIfNeeded() {
		String id = headerInfo == null ? null : headerInfo.getMailMessageId();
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

	// Without arguments it logs and keeps the current values. A missing header keeps the old one.
	// The primary flag can only turn isRefreshing on.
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
		if (!isRefreshing) {
			isRefreshing = getArguments().getBoolean("extra_is_primary_fragment");
		}
	}

	// Restarts read-time measurement.
	public void resetViewTimer() {
        undoFabric.onResume();
    }

    // Sends read-time analytics only if this call stopped the timer.
    public void reportViewTime() {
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
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> eventDetails = new LinkedHashMap<>();
        String action = String.valueOf("leave");
        eventDetails.put("Action", action);
        params.put("Action", action);
        eventDetails.put("message_id", String.valueOf(getMailMessageId()));
        eventDetails.put("account", String.valueOf(getAccount()));
        eventDetails.put("view_time", String.valueOf(viewTimeInSec));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
            logger.logEvent("Message_Action", params);
            logger.logEventDetails("Message_Action", eventDetails);
        }
    }

    // Uses the given context directly. A duration the formatter marks as too short is not logged.
    @Analytics
    private void sendReadAnalytics(long viewTimeInSec, Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        DurationFormatter formatter = new DurationFormatter();
        String viewTimeString = String.valueOf(formatter.format(viewTimeInSec));
        boolean tooShort = formatter.getTooShort();
        params.put("length", viewTimeString);

		if (!(context instanceof AnalyticsContext) && !tooShort) {
            AnalyticsLoggers.getLogger(context).logEvent("Message_View_Read_Action", params);
        }
    }

    // The exit transition is set on every pause. The ad view is paused only when an ad holder
    // exists.
    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        super.onPause();
        currentState.onPause(this);
        getActivity().overridePendingTransition(0, R.anim.fade_out);
        if (adBannerHolder != null) {
			releaseAdLocation();
			adBannerHolder.getAdView().pause();
		}
    }

	private void releaseAdLocation() {
		((MailApplication) getAppContext()).getDataManager().getAdsManager().getAdsForLocation(AdLocation.Type.MESSAGE).withoutPinCheck();
	}

    // The current state's resume hook runs before super. A state queued while paused is applied
    // afterwards and then cleared.
    @SuppressLint("NewApi")
	@Override
	public void onResume() {
        currentState.onResume(this);
		super.onResume();
		if (pendingState != null) {
			applyState(pendingState);
			pendingState = null;
		}
		imageLoader.prepare();
		if (adBannerHolder != null) {
			adBannerHolder.getAdView().resume();
		}
		letterLoader.prepare();
	}

	// Runs on every resume, so leaving and reopening a protected folder's message repeats the
	// password check.
	protected void sendFolderPasswordCheck() {
		FolderPasswordCheck folderPasswordCheck = new FolderPasswordCheck(this, headerInfo.getFolderId());
		getAccessProvider().execute(folderPasswordCheck);
	}

	// Needs an activity that is an ActionBarHost. A tap on the message container sets the toolbar
	// controller's state with both flags true.
	public void setupScrollListeners() {
		if (getActivity() != null && messageContainer != null) {
			adLoader = ((ActionBarHost) getActivity()).getToolbarController();
			SlideController.ConditionHost loaderCondition = getMainScrollCallbacks(getActivity());
			scrollRegistry.register(ScrollRegistry.Position.TOOLBAR,
									new ScrollPositionListener(getActivity(), loaderCondition));
			messageContainer.setClickListener(new MailMessageContainer.ClickListener() {
				@Override
				public void onClicked() {
					adLoader.setState(true, true);
				}
			});
			messageContainer.setToolbarAnimator(adLoader);
		}
	}

	// Dismisses the loading dialog once and drops the reference.
	public void dismissPopup() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	// If reading was not stopped earlier, the remaining read time is logged.
	@Override
	public void onDestroy() {
		super.onDestroy();
		LOG.d("onDestroy");
		imageLoader.refresh();
		if (adAdapter != null) {
			adAdapter.release();
		}
		if (undoFabric.stopReading()) {
			sendReadAnalytics(undoFabric.getReadDuration(), getContext());
		}
	}

	// The web view is detached from its parent, destroyed and nulled. Later callers check webView
	// for null (finishActionMode, isWebViewMissing) before using it.
	@Override
	public void onDestroyView() {
		LOG.d("onDestroyView");
		dismissPopup();
		dataManager.unregisterObserverSafely(moneyAttachObserver);
		if (webView != null) {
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

	// Does nothing without content, or before the views exist (subjectView is set in
	// onCreateContentView). Otherwise it rebuilds the header from the content, fills the
	// attachments, starts the body load, hands a new menu to actionDispatcher and reports the
	// message as shown.
	private void bindMessageContent() {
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
		actionDispatcher.onDataReady(createOptionsMenu());
		notifyMessageShown();
	}

	// Only the fragment the activity reports as current stores its content in the data manager.
	public void notifyMessageShown() {
		if (isCurrentFragment() && messageContent != null) {
			dataManager.putMessageContent(messageContent);
		}
	}

	// Records the visit to the read screen, fires the ad action listener and logs a view while the
	// top banner is visible.
	@Analytics
	public void sendAdReadAnalytics() {
        resetAdsScreen();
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

	// Runs only once isRefreshing is set and content exists. AMP content clears cookies first.
	// Plain content gets the script appended.
	private void loadBodyEvent() {
        if (isRefreshing && messageContent != null) {
            FragmentAccessEvent event = ampMode
                    ? new ClearWebViewCookiesEvent(this, messageContent.getAmpBody())
                    : new AppendScriptToMessageEvent(this, messageContent.getFormattedBodyHtml());
            getAccessProvider().execute(event);
        }
    }

    @SuppressLint("NewApi")
	private void loadHtmlBody(String body) {
		// The plain base host applies to AMP content, and to any content when the main profile is
		// IMAP basic or AuthManager is enabled. All other cases use the standard base host. The
		// content-load trace stops and the render trace starts.
		boolean shouldUseNullWebViewBaseUrl = !ampMode && (CommonDataManager.getInstance(getContext()).getMainProfile()
				.check(FeatureRule.IMAP_BASIC, new Void[0])
				|| AuthManager.getInstance().isEnabled());
		int baseId = shouldUseNullWebViewBaseUrl ? R.string.null_webview_base_host
				: R.string.webview_base_host;
		String baseUrl = "https://" + getString(baseId);
		webView.loadDataWithBaseURL(baseUrl, body, "text/html", "utf-8", null);
		PerformanceMonitor performanceMonitor = PerformanceMonitor.from(getContext());
		performanceMonitor.getOpenMailLoadContentTrace().stop();
		performanceMonitor.getOpenMailRenderHtmlTrace().start();
    }

    // The reported DOM height sets the container's content height, and the message counts as
    // opened for read timing.
    @Override
    public void onCounterIncreased(int contentHeight) {
        if (messageContainer != null) {
            PerformanceMonitor.from(getAppContext()).getOpenMailDomLoadedTrace().stop();
            messageContainer.setContentHeight(contentHeight);
        }
        undoFabric.onMessageOpened();
    }

    // Once rendering settles, scroll analytics and scroll listeners are refreshed and the
    // performance traces stop. A body containing the signature marker is logged separately. The
    // HTML-thumbnail flag is logged each time.
    @Override
    @Analytics
    public void onCounterDecreased(int remaining) {
        if (messageContainer != null) {
            updateScrollHeight(messageContainer.getContentHeight());
            scrollRegistry.invalidate(messageContainer);

            PerformanceMonitor monitor = PerformanceMonitor.from(getAppContext());
            monitor.getNewMessageTrace().stop();
            monitor.getOpenMailByPushTrace().stop();
            monitor.getOpenMailRenderHtmlTrace().stop();

            if (hasSignatureBlock()) {
                sendFinesUrlEvent();
            }
        }

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("html_thumbnail_shown", String.valueOf(hasHtmlThumbnail()));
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
        // The marker text is looked for in the formatted HTML.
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

    /**
     * A form in the letter tried to submit while forms are off; the reader is told so.
     */
    private void onSubmit() {
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.letter_form_submit_prevented, Toast.LENGTH_SHORT).show();
        }
    }

    // Scroll analytics measure the whole scrollable page. Example: web content 3000, header 400,
    // attachment counter 100, footer 300 gives 3800. With a container of 1800 the maximum scroll
    // is 2000, and it never drops below 0.
    private void updateScrollHeight(int height) {
        if (analyticsListener != null && height > 0) {
            // An attachment counter that was not yet measured is measured against its parent's
            // width, so its height counts.
            if (attachAdapter != null && attachAdapter.getItemCount() > 0 && attachCounterView.getMeasuredHeight() == 0) {
                View container = (View) attachCounterView.getParent();
                int measuredWidth = container.getWidth();
                int widthSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.AT_MOST);
                // 1073741823 is the largest size a MeasureSpec can hold
                attachCounterView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST));
            }
            int counterHeight = attachCounterView.getMeasuredHeight();
            int totalHeight = height + contentRoot.getHeight() + counterHeight + footerSections.getContainer().getHeight();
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

    // Middle of the smart-reply footer: its top plus half its height, e.g. 100 + 200 / 2 = 200.
    private int getSmartReplyOffset() {
        return footerSections.getFooterTop(FooterSections.SMART_REPLY) + footerSections.getFooterHeight(FooterSections.SMART_REPLY) / 2;
    }

    // Both events see the same current and maximum scroll.
    private void sendScrollEvents(int currentScroll, int totalScroll) {
        ScrollAnalyticEvent.MESSAGE_VIEW_SCROLL.sendEventIfNeeded(currentScroll, totalScroll, this);
        ScrollAnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN.sendEventIfNeeded(currentScroll, totalScroll, this);
    }


    // Mixed-content mode comes from configuration, the user agent from the new-mail API host
    // settings, and console messages go to the debug log. Registering for the context menu routes
    // long presses to onCreateContextMenu.
    private void setupWebView() {
        configureWebView(webView);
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
        // Only content with images or inline attachments reaches the image presenter.
        if (messageContent != null && (messageContent.hasImages() || messageContent.hasInlineAttaches())) {
            imageLoader.hasPendingState();
        }
    }

    private HeaderInfo buildHeaderInfo(MailMessageContent messageContent) {
        return HeaderInfoFactory.create(messageContent, headerInfo);
    }

    // Drives the flag checkbox. setFlagChecked, despite its name, drives the read checkbox.
    void applyFlagChecked(boolean checked) {
        flagCheckBox.setChecked(checked);
        flagCheckBox.setEnabled(true);
    }

    // Subject, button state, flag and read checkboxes, date, and the From block. The date and
    // subject can be copied with a long press. The To and CC blocks are bound only once the hidden
    // block exists.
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

    // Builds the header from loaded content when there is some, otherwise from headerInfo.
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
        // An empty or null subject shows the empty-subject text, and that text is also what gets
        // copied.
        if (TextUtils.isEmpty(subject)) {
            subject = getString(R.string.mailbox_mailmessage_empty_subject);
        }
        subjectView.setText(subject);
        subjectView.setOnLongClickListener(new CopyToClipboardListener(R.string.clipboard_label_subject, subject));
    }

    // The From block uses the read-toggle container as its header view. Subclasses can override
    // this to show more.
    protected void showRecipientsHeader(HeaderInfo headerInfo, boolean showFullText) {
        setupFromBlock();
        bindLetterView(LetterViewType.FROM, headerInfo.getFrom(), R.string.mailbox_from, contentContainer, null);
    }

    protected void setupFromBlock() {
        letterView = (LetterView) contentRoot.findViewById(R.id.from_addr_block);
    }

    protected void setupToBlock() {
        letterView2 = (LetterView) contentRoot.findViewById(R.id.to_addr_block);
    }

    protected void setupCcBlock() {
        letterViewTertiary = (LetterView) contentRoot.findViewById(R.id.cc_addr_block);
    }

    protected void setupCcDivider() {
        ccDivider = contentRoot.findViewById(R.id.cc_addr_block_top_divider);
    }

    protected void setupToDivider() {
        toDivider = contentRoot.findViewById(R.id.to_addr_block_top_divider);
    }

    // An empty address string clears the block and shows the given view, or hides the block when
    // there is none. A non-empty string starts an async load, and the bubbles are filled in later
    // by bindAddressList.
    protected void bindLetterView(LetterViewType type, String addresses, int labelId) {
        bindLetterView(type, addresses, labelId, null, null);
    }

    protected void bindLetterView(LetterViewType type, String addresses, int labelId, View header, View letter) {
        LetterView letterView = type.getView(this);

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
        TextView label = (TextView) headerView.findViewById(R.id.label);
        label.setText(labelId);

        letterView.setHeader(headerView, header == null ? new View(getActivity()) : header);
        letterView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(addresses)) {
            letterView.clear();
            if (letter != null) {
                letterView.addView(letter, createLayoutParams());
            } else {
                letterView.setVisibility(View.GONE);
            }
        } else {
            ru.pelraro.access.AccessorComponent handler = getAccessProvider();
            handler.execute(new LoadAddressesEvent(this, type, addresses));
        }
    }

    // Only the From block matters here, and its first model gives the sender's mute state. A
    // change rebuilds the menu; an unchanged state resends the existing resolution.
    protected void updateFromAddress(LetterViewType type, List<AddressViewModel> addressModels) {
        if (type == LetterViewType.FROM) {
            boolean isMuted = addressModels.get(0).isMuted();
            if (hasPendingState != isMuted) {
                hasPendingState = isMuted;
                actionDispatcher.onSynced(createOptionsMenu());
            } else {
                actionDispatcher.onSynced(menuState);
            }
        }
    }

    // Replaces the block's views with one bubble per address, in list order.
    protected void bindAddressList(LetterViewType type, List<AddressViewModel> addressModels) {
        LetterView letterView = type.getView(this);

        letterView.clear();
        for (AddressViewModel addressModel : addressModels) {
            letterView.addView(createBubbleView(addressModel), createLayoutParams());
        }
    }

    private static LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    // The hidden recipients block is inflated on the first toggle. If the expand or collapse
    // animation cannot run, the toggle is set back. When it runs, the toggle is resized to fit its
    // new label.
    private void setupReadToggle() {
        if (contentContainer != null) {
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (bottomBarView == null) {
                        LayoutInflater.from(getContext()).inflate(getHiddenBlockLayout(), adContainer, true);

                        bottomBarView = adContainer.findViewById(R.id.hidden_block);
                        setupAddressBlocks();

                        utilsHelper = new ExpandCollapseAnimator(bottomBarView);
                    }

                    boolean success = applyExpandedState(isChecked);
                    if (success) {
                        ViewGroup.LayoutParams params = buttonView.getLayoutParams();
                        int paddingWidth = toggleButton.getPaddingLeft() + toggleButton.getPaddingRight();
                        String text = isChecked ? toggleButton.getTextOn().toString() : toggleButton.getTextOff().toString();
                        float textWidth = toggleButton.getPaint().measureText(text.toUpperCase());
                        params.width = (int) (paddingWidth + textWidth);
                        buttonView.setLayoutParams(params);
                    } else {
                        buttonView.setChecked(!isChecked);
                    }
                }
            });
        }
    }

    // The To and CC blocks and their dividers need loaded content. A divider is hidden when its
    // address string is empty.
    protected void setupAddressBlocks() {
        if (messageContent != null) {
            setupToBlock();
            bindLetterView(LetterViewType.TO, messageContent.getTo(), R.string.mailbox_to);
            setupCcBlock();
            bindLetterView(LetterViewType.CC, messageContent.getCC(), R.string.mailbox_cc);
            setupCcDivider();
            ccDivider.setVisibility(TextUtils.isEmpty(messageContent.getCC()) ? View.GONE : View.VISIBLE);
            setupToDivider();
            toDivider.setVisibility(TextUtils.isEmpty(messageContent.getTo()) ? View.GONE : View.VISIBLE);
        }
    }

    // Runs the animation only when the visible state differs from the request. Example: already
    // expanded with true requested returns false, and the caller resets the toggle.
    protected boolean applyExpandedState(boolean shouldBeExpanded) {
        webView.invalidate();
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

        if (hasAttachments()) {
            attachRecycler.setVisibility(View.VISIBLE);
            attachRecycler.setItemAnimator(new ContentProgress());
            attachRecycler.addItemDecoration(new AttachItemDecoration(getActivity()));

            List listAttaches = new ArrayList<>();
            listAttaches.addAll(attaches);

            // If the first link has no file id, the links are fetched, and LoadAttachLinksEvent
            // refreshes the adapter.
            if (!attachLinks.isEmpty()) {
                listAttaches.addAll(attachLinks);
                if (!hasFileLink()) {
                    loadAttachLinks();
                }
            }

            if (shouldSendCloudEvent()) {
                sendCloudAttachEvent();
            }

            listAttaches.addAll(cloudAttaches);
            listAttaches.addAll(cloudStockAttaches);

            List wrappersAttach = new ArrayList<>();
            wrappersAttach.addAll(listAttaches);
            wrappersAttach.addAll(MoneyItems.from(attachMoneyItems));
            String account = getDataManager().getMailboxContext().getProfile().getLogin();
            attachAdapter = new ClickableAttachAdapter(getActivity(),
                    wrappersAttach, account, this,
                    attachClickListener);
            attachRecycler.setAdapter(attachAdapter);

            attachCounterView.setVisibility(View.VISIBLE);
            // The label counts files and links plus money items.
            attachCountLabel.setText(AttachmentHelper.getAttachmentsLabel(getContext(), listAttaches.size() + attachMoneyItems.size(), listAttaches));
        } else {
            attachRecycler.setVisibility(View.GONE);
        }
    }

    // Reports shown money items to the data manager, at most once per fragment.
    private boolean shouldSendCloudEvent() {
        return !attachMoneyItems.isEmpty() && !attachMoneyNotified;
    }

    private void sendCloudAttachEvent() {
        attachMoneyNotified = true;
        dataManager.notifyAttachMoneyShown(messageContent.getId(), messageContent.getFrom());
    }

    // True when the content reports attachments or has money items.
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

    // The loop returns on its first pass, so only the first link decides. An empty collection
    // gives false.
    private boolean hasFileLink() {
        for (AttachLink attachLink : attachLinks) {
            return attachLink.getFileId() != null;
        }
        return false;
    }

    // The links can only be loaded when the content has a link group id.
    private void loadAttachLinks() {
        if (messageContent.getAttachLinkGroupId() != null) {
            ru.pelraro.access.AccessorComponent handler = getAccessProvider();
            handler.execute(new LoadAttachLinksEvent(this));
        }
    }

    // CALLBACKS
    @Override
    public void onLoadingStarted() {
        // GetMessageEvent callbacks: each queues a state through applyPendingState.
        applyPendingState(State.LOADING_CONTENT);
    }

    @Override
    public void showContent(MailMessageContent content, @Nullable BannersContent topBanner, @Nullable BannersContent bottomBanner) {
        this.messageContent = content;
        this.topBanner = topBanner;
        this.bottomBanner = bottomBanner;
        // AMP mode needs the configuration switch and a non-empty AMP body.
        ampMode = getConfiguration().getAmpConfig().isEnabled() && messageContent != null
                && !TextUtils.isEmpty(messageContent.getAmpBody());
        applyPendingState(State.LOADED_CONTENT_OK);
    }

    @Override
    public void setLoading(boolean loading) {
        // The retry flag must be stored before LOAD_ERROR can run.
        isDirty = loading;
        applyPendingState(State.LOAD_ERROR);
    }

    @Override
    public void onAccessDenied() {
        applyPendingState(State.ACCESS_DENIED);
    }

    // Replaces the header, rebinds the recipients and syncs the checkboxes once they exist. A
    // visible category plate is refreshed and the reminder time is passed on. The menu is rebuilt
    // every time.
    @Override
    public void onHeaderInfoLoaded(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
        rebindHeader();
        if (actionCheckbox != null && flagCheckBox != null) {
            setButtonsEnabled(headerInfo.isComparableWithMailMessage());
            setFlagChecked(headerInfo.isNew());
            applyFlagChecked(headerInfo.isFlagged());
        }
        if (isCategoryDialogVisible()) {
            release();
        }
        // A reminder time of -1 is skipped.
        if (canShowPlates() && (headerInfo.getReminderTime() != -1)) {
            reminderHelper.changeReminderTime(headerInfo.getReminderTime());
        }
        actionDispatcher.onMenuReady(createOptionsMenu());
    }

    // Image loading is blocked and the show-images bar appears. Analytics are skipped when the
    // fragment was restored from saved state (see MessageFlagFormatter).
    @Override
    @Analytics
    public void onSave() {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            webView.getSettings().setLoadsImagesAutomatically(false);
            webView.getSettings().setBlockNetworkImage(true);
        }
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> params = new LinkedHashMap<>();
        MessageFlagFormatter bannerListener = new MessageFlagFormatter(getAuthPair());
        params.put("preference_state", String.valueOf(bannerListener.format("")));
        boolean isBannersListening = bannerListener.isFlagged();
        if (!(context instanceof AnalyticsContext) && !isBannersListening) {
            AnalyticsLoggers.getLogger(context).logEvent("Show_Images_Btn_Visible_Event", params);
        }
    }

    // Hides the bar and lets the web view load images again.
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

    // Reloads the body only after content was loaded. AMP bodies load directly; plain bodies get
    // the script appended first.
    @Override
    public void onClose() {
        if (currentState == State.LOADED_CONTENT_OK || currentState == State.RENDERED) {
            if (ampMode) {
                loadHtmlBody(messageContent.getAmpBody());
            } else {
                String body = messageContent.getFormattedBodyHtml();

                dataManager.appendScriptToMessage(body, new MailContentApi.CallbackHandler<MailContentApi.TextCallback>() {
                    @Override
                    public void handle(MailContentApi.ValueConsumer<MailContentApi.TextCallback> result) {
                        result.call(new MailContentApi.TextCallback() {
                            @Override
                            public void onResult(String processed) {
                                loadHtmlBody(processed);
                            }
                        });
                    }
                });
            }
        }
    }

    // The add-contact footer needs AMP enabled or forced, addContactPending set, parsed contact
    // data, and an app that can insert contacts.
    public boolean isReadyToShow() {
        return isAmpEnabled() && addContactPending && getContactInfo() != null && canInsertContact();
    }

    private boolean isAmpEnabled() {
        if (BaseSettingsActivity.isAmpForced(getActivity())) {
            return true;
        }
        return getConfiguration().getAmpConfig().isEnabled();
    }

    private Configuration getConfiguration() {
        return Locator.from(getContext()).locate(ConfigurationProvider.class).getConfiguration();
    }

	// Clears the pending flag, rebuilds the footer and logs the success.
	@Analytics
	private void onContactAddSuccess() {
		this.addContactPending = false;
		this.refreshFooter();
		Context context = this.isAdded() ? this.getActivity() : new AnalyticsContext();
		LinkedHashMap fields = new LinkedHashMap();
		String eventName = String.valueOf("AddSuccess");
		fields.put("Action", eventName);
		if(!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context).logEvent("AddContact_Dialogue_Action", fields);
		}
	}

	// Whatever the request code, adding the contact is tried again. addContactFromMail checks the
	// permission itself.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		this.addContactFromMail();
	}

	// True when some activity handles the insert-or-edit contact intent.
	private boolean canInsertContact() {
		Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
		intent.setType("vnd.android.cursor.item/contact");
		ResolveInfo resolveInfo = PackageSafeUtils.from(this.getActivity())
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).withDefault(null).execute();
		return resolveInfo != null;
	}

	// With contact permission the contact is added at once. Otherwise permission is requested and
	// onRequestPermissionsResult retries.
	@Analytics
	public void onAddContactClick() {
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

	// Prefills email, and name and phone when present. The result returns under ADD_CONTACT.
	private void addContactFromMail() {
		FooterContact contactInfo = this.getContactInfo();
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

			addContact.putExtra("finishActivityOnSaveCompleted", true);

			this.startActivityForResult(addContact, RequestCode.ADD_CONTACT.id());
		}
	}

	// Parses the contact metadata once and caches it. An empty value leaves the cache null, so
	// parsing is tried again on the next call.
	@Nullable
	private FooterContact getContactInfo() {
		MailMessageContent messageContent = this.getMessageContent();
		if(this.contactInfo == null && messageContent != null) {
			String str = messageContent.getContactMeta();
			if(!TextUtils.isEmpty(str)) {
				this.contactInfo = FooterContact.parse(str);
			}
		}

		return this.contactInfo;
	}

	// Sticky behaviour follows isContentLoaded.
	@Override
	public boolean isStickyEnabled() {
		return this.isContentLoaded();
	}

	@Override
	@Nullable
	public PromoteMenuHelper.PromoHost getPromoteBadge() {
		return (PromoteMenuHelper.PromoHost) this.getActivity();
	}

	// The menu counts as ready once the message store holds this message.
	@Override
	public boolean isMenuReady() {
		return this.messageStore.hasMessage(this.headerInfo.getMailMessageId());
	}

	@Analytics
	private void onBannerClick(BannersAdapter.BannerHolder ad) {
		this.showBannerAd(ad, AdLocation.Type.MSG_BODY);
		Context context = this.isAdded() ? this.getActivity() : new AnalyticsContext();
		LinkedHashMap<String, String> fields = new LinkedHashMap<>();
		if(!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context).logEvent("ads_readmsg_Action", fields);
		}
	}

	// Reports the clicked banner's current provider to the ads manager for the given location.
	private void showBannerAd(BannersAdapter.BannerHolder ad, AdLocation.Type type) {
		this.dataManager.getAdsManager().getAdsForLocation(type)
				.withBanners(new AdvertisingBannerInfo[] { ad.getAdvertisingBanner().getCurrentProvider() }).withDefaultProfile().withoutPinCheck();
	}

	// The menu is rebuilt on a later main-thread turn.
	@Override
	public void onPromoBadgePressed() {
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
	 * then money items. Positions from onItemClick index into this list. All five
	 * collections must be non-null here.
	 */
	private void updateAttachments() {
		ArrayList items = new ArrayList();
		items.addAll(this.attaches);
		items.addAll(this.attachLinks);
		items.addAll(this.cloudAttaches);
		items.addAll(this.cloudStockAttaches);
		items.addAll(MoneyItems.from(this.attachMoneyItems));
		this.attachAdapter.setItems(items);
	}

	private void showLoadingState() {
		// Only the loading body stays visible; content, footer, counter, empty and access-denied
		// blocks are hidden.
		this.attachCounterView.setVisibility(View.GONE);
		this.bodyView.setVisibility(View.VISIBLE);
		this.contentView2.setVisibility(View.GONE);
		this.noContentView.setVisibility(View.GONE);
		this.accessDeniedBlock.setVisibility(View.GONE);
		this.footerView.setVisibility(View.GONE);
	}

	// Hides the progress view, shows the attachment counter only when there are attachments, and
	// reveals the web view. It does nothing after the web view is destroyed.
	void showMessageContent() {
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

	// force makes a denied folder go to the base class; see GetMessageEvent.onFolderAccessDenied.
	protected void loadMessage(boolean force) {
		this.getAccessProvider().execute(new GetMessageEvent(this, this.headerInfo, force));
	}

	/**
	 * Loads the letter again, as when its page of the reading pager settles.
	 */
	public void reloadContent() {
		loadMessage(false);
	}

	/**
	 * Loads the letter only when its content is not shown yet.
	 */
	public void reloadContentIfNeeded() {
		if (!isContentLoaded()) {
			loadMessage(false);
		}
	}

	/**
	 * The menu and the footer depend on the loaded content and on whether the sender can be
	 * added to the contacts; both are rebuilt.
	 */
	private void updateHeaderActions() {
		createOptionsMenu();
		refreshFooter();
	}

	/**
	 * The shown content is handed to the data manager as the current message.
	 */
	private void onMessageContentShown() {
		notifyMessageShown();
	}

	/**
	 * Shows the header with all recipients written out.
	 */
	private void showDetails() {
		bindHeaderInfo(headerInfo, true);
	}

	// A click opens the item in the gallery while the fragment is added.
	@Override
	public void onItemClick(int position) {
		if(this.isAdded()) {
			this.openAttachment((AttachInformation) this.attachAdapter.getItem(position), position);
		}
	}

	// Opens the gallery only when the attachments directory can hold the file. Otherwise it warns
	// that storage is not ready.
	public void openAttachment(AttachInformation attach, int position) {
		if(isAttachSpaceEnough(this.headerInfo.getAccountName(), attach, this.getAppContext())) {
			this.openGallery(attach, position);
		} else {
			this.showSdCardNotReady();
		}
	}

	// A long press opens the attachment actions dialog.
	@Override
	public void onItemLongClick(int position) {
		if(this.isAdded()) {
			AttachInformation attach = (AttachInformation) this.attachAdapter.getItem(position);
			this.getAccessProvider().execute(new ShowAttachDialogEvent(this, attach));
		}
	}

	// Finds the first Attach in the adapter with this part id. Links, cloud and money items are
	// skipped. Null when none match or the adapter has no items.
	@Nullable
	public Attach findAttachByPartId(String partId) {
		List attaches = this.attachAdapter.getItems();
		if(attaches != null) {
			LOG.d("Receipt view attachments size: " + attaches.size());
			for(int i = 0; i < attaches.size(); ++i) {
				AttachListItem item = (AttachListItem) attaches.get(i);
				if(item instanceof Attach) {
					Attach attach;
					if((attach = (Attach) item).getPartId().equals(partId)) {
						return attach;
					}
				}
			}
		}

		return null;
	}

	// Passes the gallery the tapped item, its position, the visible range of the strip and the
	// message's identity. Animations are switched off before the launch, and the result returns as
	// ATTACHMENTS_ACTIVITY.
	private void openGallery(AttachInformation attach, int position) {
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
		attachIntent.putExtra("attachments_count", this.messageContent.getAttachCount());
		attachIntent.putExtra("first_visible_position", firstVisPos);
		attachIntent.putExtra("last_visible_position", lastVisPos);
		attachIntent.setFlags(67174400);
		this.getActivity().overridePendingTransition(0, 0);

		this.startActivityForResult(attachIntent, RequestCode.ATTACHMENTS_ACTIVITY.id());
	}

	private AttachPagerAdapter.AttachHolder buildHolder(int position, AttachInformation attach) {
		AttachmentGalleryActivity.PreviewInfo info = this.getPreviewInfo(attach, position);
		return new AttachPagerAdapter.AttachHolder(attach, info, true);
	}

	// Preview geometry is passed on only when the item's view is bound and its preview is loaded.
	// Otherwise the gallery gets null.
	private AttachmentGalleryActivity.PreviewInfo getPreviewInfo(AttachInformation attach, int position) {
		AttachmentGalleryActivity.PreviewInfo previewInfo = null;
		RecyclerView.ViewHolder holder = this.attachRecycler.findViewHolderForPosition(position);
		View itemView = holder == null ? null : holder.itemView;
		if(itemView != null && AttachViewBinder.isPreviewLoaded(itemView, attach)) {
			previewInfo = this.buildPreviewInfo(itemView);
		}

		return previewInfo;
	}

	// The thumbnail's position is in window coordinates. Its clipped part is given as a local
	// visible rectangle.
	private AttachmentGalleryActivity.PreviewInfo buildPreviewInfo(View itemView) {
		AttachmentGalleryActivity.PreviewInfo previewInfo = new AttachmentGalleryActivity.PreviewInfo();
		ImageView preview = (ImageView) itemView.findViewById(R.id.attachment_thumbnail);
		int[] startPosition = new int[2];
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

	// A missing directory that cannot be created fails the check. The file must be strictly
	// smaller than the free space: 100 bytes free allows 99 but not 100.
	public static boolean isAttachSpaceEnough(String accountName, AttachInformation attach, Context context) {
		AppFileStore fileStore = AppFileStore.from(context);
		File attachmentsDir;
		if((attachmentsDir = fileStore.getAttachmentsDir(accountName)) != null) {
			if(attachmentsDir.exists() || attachmentsDir.mkdirs()) {
				long availableSpace = StorageUtils.getAvailableSpace(attachmentsDir);
				long attachSize = attach.getFileSizeInBytes();
				if(attachSize < availableSpace) {
					return true;
				}
			}
		}

		return false;
	}

	// Marks a new message as read when it opens and updates the read checkbox right away.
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

	// The choice uses headerInfo, which onHeaderInfoLoaded replaces after the mark completes.
	public void onFlagClick() {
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

	// Marks the message unread. Both the event and its details carry Action and Thread. Only the
	// details add message_id and account.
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
		eventName = String.valueOf(this.isThreadEnabled());
		detailed.put("Thread", eventName);
		fields.put("Thread", eventName);
		eventName = String.valueOf(this.getMailMessageId());
		detailed.put("message_id", eventName);
		eventName = String.valueOf(this.getAccount());
		detailed.put("account", eventName);
		if(!(context instanceof AnalyticsContext)) {
			AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
			logger.logEvent("Message_Action", fields);
			logger.logEventDetails("Message_Action", detailed);
		}
	}

	// Same as markUnread with the read operation and MarkRead.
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
		eventName = String.valueOf(this.getMailMessageId());
		detailed.put("message_id", eventName);
		eventName = String.valueOf(this.getAccount());
		detailed.put("account", eventName);
		if(!(context instanceof AnalyticsContext)) {
			AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
			logger.logEvent("Message_Action", fields);
			logger.logEventDetails("Message_Action", detailed);
		}
	}

	// Same logging layout with the unflag operation and MarkUnflag.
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
		eventName = String.valueOf(this.getMailMessageId());
		detailed.put("message_id", eventName);
		eventName = String.valueOf(this.getAccount());
		detailed.put("account", eventName);
		if(!(context instanceof AnalyticsContext)) {
			AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
			logger.logEvent("Message_Action", fields);
			logger.logEventDetails("Message_Action", detailed);
		}
	}

	// Same logging layout with the flag operation and MarkFlag.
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
		eventName = String.valueOf(this.getMailMessageId());
		detailed.put("message_id", eventName);
		eventName = String.valueOf(this.getAccount());
		detailed.put("account", eventName);
		if(!(context instanceof AnalyticsContext)) {
			AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
			logger.logEvent("Message_Action", fields);
			logger.logEventDetails("Message_Action", detailed);
		}
	}

	// Builds one address bubble with tap and long-press handlers, its formatted name, a mute icon
	// that shows only when muted, and an avatar loaded for the address.
	private View createBubbleView(AddressViewModel contact) {
		BubbleView bubble = (BubbleView) this.getActivity().getLayoutInflater()
				.inflate(R.layout.bubble_item, null);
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
				.display(leftIcon, contact.getName(), this.getActivity());
		return bubble;
	}

	// Opens the contact screen. Its result returns as CONTACT_INFO, and onRequestResult rebinds
	// the header.
	private void openContactInfo(AddressViewModel contact) {
		ContactInfoFragment.ContactInfo information = new ContactInfoFragment.ContactInfo(contact.getName(), contact.getEmail()
				, contact.getRfc822Token(), contact.isMuted());
		Intent intent = new Intent(this.getActivity(), ContactActivity.class);
		intent.putExtra("contactInfo", information);
		this.startActivityForResult(intent, RequestCode.CONTACT_INFO.id());
	}

	private void showBubblePopup(View anchor, AddressViewModel contact) {
		(new BubblePopupWindow(this.getActivity(), contact, this)).showAsDropDown(anchor, 0, 0);
	}

	// Drives the read checkbox (actionCheckbox) and enables it.
	private void setFlagChecked(boolean flagged) {
		this.actionCheckbox.setChecked(flagged);
		this.actionCheckbox.setEnabled(true);
	}

	// Text selection moves the header padding to its ad-banner value; finishing restores it.
	@Override
	public void onActionModeStarted() {
		this.updateHeaderPadding(true);
	}

    @Override
    public void onActionModeFinished() {
        updateHeaderPadding(false);
    }

    // Creates the loader that restartMailLoader starts for printing. It needs loaded content. An
    // empty subject becomes the empty-subject text.
    @Override
    public Loader<String> onCreateLoader(int i, Bundle bundle) {
        String subject = getMessageContent().getSubject();
        if (TextUtils.isEmpty(subject)) {
            subject = getString(R.string.mailbox_mailmessage_empty_subject);
        }
        return new SubjectLoader(getAppContext(), analyticsLogger, subject);
    }

    // The loader is destroyed first so its result is not delivered again. The result is then shown
    // as a long message.
    public void onBodyLoaded(Loader<String> objectLoader, String subject) {
        getLoaderManager().destroyLoader(objectLoader.getId());
        DefaultAppReporter.from(getContext())
                .createBuilder()
                .setMessage(subject)
                .showLong()
                .show();
    }

    // Writes the same keys that onCreate reads back.
    @SuppressLint("RestrictedApi")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        letterLoader.resumeAdapters();
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected_attach", selectedAttach);
        outState.putBoolean("menu_visibility", isMenuVisible());
        outState.putParcelable("extra_image_loader_state", imageLoader.saveState());
        receiptPlate.saveState(outState);
        abandonedCartPlate.saveState(outState);
        finesPlate.saveState(outState);
        mobilesPaymentPlate.saveState(outState);
    }

    public HeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    @Nullable
    public MailMessageContent getMessageContent() {
        return messageContent;
    }

    // True with content, unless the fragment is in INITIALIZATION_ERROR.
    public boolean isContentLoaded() {
        return messageContent != null && currentState != State.INITIALIZATION_ERROR;
    }

    protected View getContentContainer() {
        return contentContainer;
    }

    protected LetterView getToLetterView() {
        return letterView2;
    }

    protected LetterView getFromLetterView() {
        return letterView;
    }

    protected LetterView getCcLetterView() {
        return letterViewTertiary;
    }

    protected WebView getWebView() {
        return webView;
    }

    protected View getFooterPanel() {
        return contentView;
    }

    protected View getHeaderPanel() {
        return attachmentsView;
    }

    // Only the web view gets a menu. An email address wins over a link, and a link over an image
    // link. Any other hit shows no menu.
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == webView.getId()) {
            WebViewMenu.Builder menuDialog = new WebViewMenu.Builder();
            String extra = getHitTestExtra();
            int type = getHitTestType();
            if (hasEmailAddress(extra, type)) {
                addEmailMenuItems(menuDialog, extra, type);
            } else if (isLinkTarget(extra, type)) {
                addLinkMenuItems(menuDialog, extra, type);
            } else if (isImageLinkTarget(extra, type)) {
                addImageMenuItems(menuDialog, extra, extra, type);
            } else {
                return;
            }

            showContextMenu(menuDialog);
        }
    }

    @Nullable
    private String getHitTestExtra() {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        return hitTestResult != null ? hitTestResult.getExtra() : null;
    }

    // Returns UNKNOWN_TYPE when there is no hit test result.
    @Nullable
    private int getHitTestType() {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        return hitTestResult != null ? hitTestResult.getType() : WebView.HitTestResult.UNKNOWN_TYPE;
    }

    // The chosen item returns as CONTEXT_MENU and goes to onContextMenuItem.
    private void showContextMenu(WebViewMenu.Builder menu) {
        DialogItems menuDialog = menu.build();
        menuDialog.setTarget(this, RequestCode.CONTEXT_MENU);
        getFragmentManager().beginTransaction().add(menuDialog, "CONTEXT_MENU_FRAGMENT").commitAllowingStateLoss();
    }

    private void addEmailMenuItems(WebViewMenu.Builder menuDialog, String extra, int type) {
        menuDialog.addItem(R.id.action_email_copy, R.string.action_email_copy, extra, type);
        menuDialog.addItem(R.id.action_email_send, R.string.action_email_send, extra, type);
        menuDialog.addItem(R.id.action_email_find, R.string.action_email_find, extra, type);
    }

    private void addLinkMenuItems(WebViewMenu.Builder menuDialog, String extra, int type) {
        menuDialog.addItem(R.id.action_link_open, R.string.action_link_open, extra, type);
        menuDialog.addItem(R.id.action_link_copy, R.string.action_link_copy, extra, type);
        menuDialog.addItem(R.id.action_link_share, R.string.action_link_share, extra, type);
    }

    // Image menus contain the link items first, then the image items, and use the URL as title.
    private void addImageMenuItems(WebViewMenu.Builder menuDialog, String extra, String url, int type) {
        addLinkMenuItems(menuDialog, url, type);

        menuDialog.setTitle(extra);
        menuDialog.addItem(R.id.action_image_save, R.string.action_image_save, url, type);
        menuDialog.addItem(R.id.action_image_save_as, R.string.action_image_save_as, url, type);
        menuDialog.addItem(R.id.action_image_share, R.string.action_image_share, url, type);
        menuDialog.addItem(R.id.action_image_open, R.string.action_image_open, url, type);
    }

    private static boolean hasEmailAddress(String extra, int type) {
        return extractEmailAddress(extra, type) != null;
    }

    // A link needs an anchor hit whose text matches the web URL pattern.
    private static boolean isLinkTarget(String extra, int type) {
        return extra != null && type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                && Patterns.WEB_URL.matcher(extra).matches();
    }

    private static boolean isImageLinkTarget(String extra, int type) {
        return extra != null && isHiddenState(type) && Patterns.WEB_URL.matcher(extra).matches();
    }

    @Nullable
    private static String extractEmailAddress(String extra, int type) {
        boolean emailMenu = extra != null && type == WebView.HitTestResult.EMAIL_TYPE;
        if (emailMenu) {
            return extra;
        } else if (isLinkTarget(extra, type)) {
            String mailtoAddress = MailWebViewClient.extractMailtoAddress(extra);
            if (mailtoAddress != null) {
                return mailtoAddress.substring("mailto:".length());
            }
        }
        return null;
    }

    // Runs a context menu item. Email items get the address extracted again from the stored hit.
    public boolean onContextMenuItem(WebViewMenu.Item item) {
        switch (item.getId()) {
            case R.id.action_email_copy:
                copyEmail(extractEmailAddress(item.getExtra(), item.getType()));
                return true;
            case R.id.action_email_find:
                searchByEmail(extractEmailAddress(item.getExtra(), item.getType()));
                return true;
            case R.id.action_email_send:
                sendEmail(extractEmailAddress(item.getExtra(), item.getType()));
                return true;
            case R.id.action_link_copy:
                copyLink(item.getExtra());
                return true;
            case R.id.action_link_open:
                openLink(item.getExtra());
                return true;
            case R.id.action_link_share:
                shareLink(item.getExtra());
                return true;
            case R.id.action_image_save_as:
                saveImageAs(item.getExtra());
                return true;
            case R.id.action_image_save:
                // Saves into the temp directory as attach.png with the default action, so no app
                // is opened.
                File directory = new File(AppFileStore.from(getAppContext()).getTempDirectory(), "attach.png");
                getAccessProvider().execute(new LoadBodyImageEvent(this, item.getExtra(), directory.getAbsolutePath()));
                return true;
            case R.id.action_image_share:
                shareImage(item.getExtra());
                return true;
            case R.id.action_image_open:
                openImage(item.getExtra());
                return true;
            default:
                return false;
        }
    }

    // The folder is chosen first; the download starts when SAVE_ATTACHMENT returns.
    private void saveImageAs(String url) {
        fileSaver.setBodyImageTarget(url);
        openFileBrowser();
    }

    private void openFileBrowser() {
        getAccessProvider().execute(new OpenFileBrowserEvent(this));
    }

    // A null intent does nothing. If no app can handle the intent, or the launch is refused, a
    // message is shown instead of a crash.
    private void startIntentSafely(Intent intent) {
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException ex) {
                AppReporter.from(getContext())
                        .createBuilder()
                        .setMessage(R.string.application_unavailable_to_open_this_file)
                        .show();
            }
        }
    }

    // Downloads to the temp attach.png and opens it with a view intent.
    private void openImage(String url) {
        File directory = new File(AppFileStore.from(getAppContext()).getTempDirectory(), "attach.png");
        LoadBodyImageEvent event = new LoadBodyImageEvent(this, url, directory.getAbsolutePath());
        event.setAction(ActionOnAttach.OPEN);
        getAccessProvider().execute(event);
    }

    // Downloads to the temp attach.png and shares it with a send intent.
    private void shareImage(String url) {
        File directory = new File(AppFileStore.from(getAppContext()).getTempDirectory(), "attach.png");
        LoadBodyImageEvent event = new LoadBodyImageEvent(this, url, directory.getAbsolutePath());
        event.setAction(ActionOnAttach.SHARE);
        getAccessProvider().execute(event);
    }

    private void copyLink(String extra) {
        new CopyToClipboardListener(R.string.clipboard_label_url, extra,
                R.string.copied_to_clipboard_toast_url).onCopy(getActivity());
    }

    private void openLink(String extra) {
        ChromeTabsLauncher.forUrl(extra).launch(getActivity());
    }

    private void shareLink(String extra) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("android.intent.extra.TEXT", extra);
        intent.setType("text/plain");
        startActivity(intent);
    }

    public void copyEmail(String extra) {
        new CopyToClipboardListener(R.string.clipboard_label_email, extra,
                R.string.copied_to_clipboard_toast_email).onCopy(getActivity());
    }

    // Starts the sharing screen inside this app's package with the address as the recipient.
    public void sendEmail(String extra) {
        startActivity(WriteActivity.createIntentForAction(Intent.ACTION_SEND)
                        .setClass(getActivity(), SharingActivity.class)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setType("text/plain")
                        .setPackage(getActivity().getPackageName())
                        .putExtra(Intent.EXTRA_EMAIL, new String[]{extra})
        );
    }

    // Searches for mail from this address.
    public void searchByEmail(String extra) {
        startActivity(new Intent(getActivity(), SearchActivity.class)
                .putExtra("extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom(extra))
                .putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString())
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    // Mutes or unmutes an address. This path logs "menu" as the place; the overflow menu variant
    // logs "dots".
    @Analytics
    public void setAddressMuted(String address, boolean state) {
        getAccessProvider().execute(
                new ChangeAddressMuteStateEvent(this, address, state));

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("place", String.valueOf("menu"));
        eventParams.put("mute", String.valueOf(state));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
            logger.logEvent("ContactNotification_Action", eventParams);
        }
    }

    // An empty address skips the change, but the action is still logged.
    @Analytics
    private void setAddressMutedFromOverflow(@Nullable String address, boolean state) {
        if (!TextUtils.isEmpty(address)) {
            getAccessProvider().execute(
                    new ChangeAddressMuteStateEvent(this, address, state));
        }

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("place", String.valueOf("dots"));
        eventParams.put("mute", String.valueOf(state));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
            logger.logEvent("ContactNotification_Action", eventParams);
        }
    }

    // Opens folder selection for the message or thread with undo support. Both ids are passed to
    // the dialog unchanged.
    @Analytics
    public void moveToFolder() {
        BaseListDialog moveDialog = BaseListDialog.newInstance(R.string.action_move_to_folder, createEditorFactory(),
                createUndoListener(), new MailsUndoStringProvider(1), new WaitForActionDialogComplereFactory(),
                headerInfo.getFolderId(), 500014L);
        moveDialog.setRequestCode(RequestCode.MOVE_DIALOG);
        getFragmentManager().beginTransaction().add(moveDialog,
                "FOLDER_SELECTION_DIALOG").commitAllowingStateLoss();

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> logParams = new LinkedHashMap<>();
        Map<String, String> registryParams = new LinkedHashMap<>();
        String actionName = String.valueOf("Move");
        registryParams.put("Action", actionName);
        logParams.put("Action", actionName);
        String isThread = String.valueOf(isThreadEnabled());
        registryParams.put("Thread", isThread);
        logParams.put("Thread", isThread);
        registryParams.put("message_id", String.valueOf(getMailMessageId()));
        registryParams.put("account", String.valueOf(getAccount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
            logger.logEvent("Message_Action", logParams);
            logger.logEventDetails("Message_Action", registryParams);
        }
    }

    // Removes every action dialog this fragment may have added.
    public void dismissDialogs() {
        removeDialogByTag("MoveTrash");
        removeDialogByTag("MoveFromTrash");
        removeDialogByTag("MarkSpam");
        removeDialogByTag("MarkNoSpam");
        removeDialogByTag("MoveCompleteDialog");
        removeDialogByTag("FOLDER_SELECTION_DIALOG");
        removeDialogByTag("MarkSpamComplete");
        removeDialogByTag("tag_selsec_emails_spinner");
        removeDialogByTag("save_all_attaches_dialog");
    }

    // Pending transactions run immediately, so the dialog is gone when this returns. Nothing
    // happens while detached.
    private void removeDialogByTag(String tag) {
        Fragment dialog = isAdded() ? getFragmentManager().findFragmentByTag(tag) : null;
        if (dialog != null) {
            getFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
    }

    // Messages already in folder 500002 are deleted permanently. Others are moved with an undo
    // listener for that same folder.
    private void removeMessage() {
        if (headerInfo.getFolderId() != 500002L) {
            moveToBin();
        } else {
            deletePermanently();
        }
    }

    // Permanent delete with undo text for one message.
    @Analytics
    private void deletePermanently() {
        MailsUndoStringProvider undoProvider = new MailsUndoStringProvider(1);
        WaitForActionDialogComplereFactory factory = new WaitForActionDialogComplereFactory();
        new MoveFromTrashDialogCommand.MoveFromTrashFactory()
                .setEditorFactory(createEditorFactory())
                .setUndoProvider(undoProvider)
                .setUndoListener(createUndoListener().getForFolder(-1L))
                .setRequestCode(RequestCode.REMOVE_FROM_TRASH_DIALOG)
                .setMoveDialogFactory(factory)
                .setResultReceiver(getResultReceiver())
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .build().refresh();

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> logParams = new LinkedHashMap<>();
        Map<String, String> registryParams = new LinkedHashMap<>();
        String actionName = String.valueOf("Delete");
        registryParams.put("Action", actionName);
        logParams.put("Action", actionName);
        String isThread = String.valueOf(isThreadEnabled());
        registryParams.put("Thread", isThread);
        logParams.put("Thread", isThread);
        registryParams.put("message_id", String.valueOf(getMailMessageId()));
        registryParams.put("account", String.valueOf(getAccount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
            logger.logEvent("Message_Action", logParams);
            logger.logEventDetails("Message_Action", registryParams);
        }
    }

    // Move to folder 500002 with undo support.
    @Analytics
    private void moveToBin() {
        MailsUndoStringProvider undoProvider = new MailsUndoStringProvider(1);
        WaitForActionDialogComplereFactory factory = new WaitForActionDialogComplereFactory();
        new MoveToTrashDialogCommand.MoveToTrashFactory()
                .setUndoProvider(undoProvider)
                .setUndoListener(createUndoListener().getForFolder(500002L))
                .setEditorFactory(createEditorFactory())
                .setResultReceiver(getResultReceiver())
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .setRequestCode(RequestCode.REMOVE_DIALOG)
                .setMoveDialogFactory(factory)
                .build()
                .refresh();

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> logParams = new LinkedHashMap<>();
        Map<String, String> registryParams = new LinkedHashMap<>();
        String actionName = String.valueOf("MoveToBin");
        registryParams.put("Action", actionName);
        logParams.put("Action", actionName);
        String isThread = String.valueOf(isThreadEnabled());
        registryParams.put("Thread", isThread);
        logParams.put("Thread", isThread);
        registryParams.put("message_id", String.valueOf(getMailMessageId()));
        registryParams.put("account", String.valueOf(getAccount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
            logger.logEvent("Message_Action", logParams);
            logger.logEventDetails("Message_Action", registryParams);
        }
    }

    // Shows the spam confirmation. Unsubscribe is offered when configuration allows it, and the
    // undo listener is built for folder 950.
    @Analytics
    private void showMarkSpamDialog() {
        CheckSenderInAddressBookCompleteDialog dialog = CheckSenderInAddressBookCompleteDialog.newInstanceWithRemoveFlag(createEditorFactory(), isUnsubscribeAllowed(), new MailsUndoStringProvider(1), createUndoListener().getForFolder(950L));
        dialog.setRequestCode(RequestCode.SPAM_DIALOG);

        getFragmentManager()
                .beginTransaction().add(dialog, "MarkSpam")
                .commitAllowingStateLoss();
        // Analytics are only sent while the fragment is attached to an activity
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("MarkSpam");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    // Runs the not-spam operation with undo support.
    @Analytics
    private void showNotSpamDialog() {
        MailsUndoStringProvider undoStringProvider = new MailsUndoStringProvider(1);
        Refreshable operation = new MarkNoSpamOperation.MarkNoSpamFactory()
                .setResultReceiver(getResultReceiver())
                .setEditorFactory(createEditorFactory())
                .setUndoProvider(undoStringProvider)
                .setUndoListener(createUndoListener().getNotSpamListener())
                .setRequestCode(RequestCode.NO_SPAM_DIALOG)
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .build();
        operation.refresh();
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("MarkNotSpam");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    // Shows the archive result dialog for folder 500009.
    @Analytics
    private void showArchiveDialog() {
        ActionResultDialog completeDlg = MoveCompleteDialog.newInstance(500009L, createEditorFactory(),
                new MailsUndoStringProvider(1), createUndoListener().getForFolder(500009L));
        completeDlg.setActionCode(EntityAction.ARCHIVE.getCode(EntityAction.Entity.MAIL).id());
        getFragmentManager()
                .beginTransaction().add(completeDlg, "MoveCompleteDialog")
                .commitAllowingStateLoss();
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("Archive");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    private Context getAppContext() {
        return application;
    }

    // Fetches the message content afresh and prints it through MessagePrinter.
    @Analytics
    private void printMessage() {
        dataManager.requestMessageContent(getMailMessageId(), new ValueHandler() {
            @Override
            protected MailContentApi.ContentResultCallback provideValue() {
                return new MailContentApi.ContentResultCallback() {
                    @Override
                    public void onResult(MailMessageContent content) {
                        new MessagePrinter(application, content).print(getActivity());
                    }
                };
            }
        });
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("Print");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    // Shows the unsubscribe confirmation and logs the action.
    @Analytics
    public void showUnsubscribeDialog() {
        BaseDialogFragment dlg = createUnsubscribeDialog(createEditorFactory());
        dlg.setRequestCode(EntityAction.UNSUBSCRIBE.getCode(EntityAction.Entity.MAIL));
        getFragmentManager()
                .beginTransaction().add(dlg, "UnsubscribeCompleteDialog")
                .commitAllowingStateLoss();
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("Unsubscribe");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    // The newsletter unsubscribe operation is used only when configuration allows unsubscribing
    // and the feature accepts the editor's newsletter flag. Otherwise the plain unsubscribe dialog
    // is used.
    private BaseDialogFragment createUnsubscribeDialog(EditorFactory editorFactory) {
        if (isUnsubscribeAllowed() && canUseNewsletterUnsubscribe(editorFactory)) {
            return OperationConfirmDialog.newInstance(new EditOperationFactory(editorFactory).createUnsubscribeOperation(), getConfiguration().isRemoveAfterSpamNewslettersOnly(), getConfiguration().isRemoveAfterSpamGrantedByDefault());
        } else {
            return UnsubscribeCompleteDialog.newInstance(editorFactory);
        }
    }

    private boolean isUnsubscribeAllowed() {
        return ConfigurationProvider.getProvider(getContext()).getConfiguration().isUnsubscribeEnabled();
    }

    private boolean canUseNewsletterUnsubscribe(EditorFactory editorFactory) {
        return dataManager.isFeatureEnabled(FeatureRule.CONTEXT_AND_FLAG,
                new FeatureRule.ContextAndFlag[]{new FeatureRule.ContextAndFlag(getContext(), editorFactory.hasNewsletters())});
    }

    // Thread views edit the whole thread by thread id and folder; others edit this message by id.
    private EditorFactory createEditorFactory() {
        if (isThreadView()) {
            EditOperationContextImpl opContext = new EditOperationContextImpl(getFolderIds(), isNewsletter());
            return new EditorFactory.ThreadEditorFactory(new String[]{getThreadId()}, opContext);
        } else {
            EditOperationContextImpl opContext = new EditOperationContextImpl(isNewsletter());
            return new EditorFactory.MailsEditorFactory(getMailMessageId(), opContext);
        }
    }

    // True when the header does not stand for a single message and does not hold several messages.
    private boolean isThreadView() {
        boolean threadMode = headerInfo != null && !headerInfo.isComparableWithMailMessage();
        return threadMode && !headerInfo.hasMultipleMessages();
    }

    private boolean isValidDirectory(File directory) {
        return directory.exists() && directory.isDirectory();
    }

    // Creates the app directory when missing. If it exists afterwards, the content is fetched and
    // saved as a page for the PDF client. If not, the missing path is reported.
    private void saveMessageToDirectory() {
        AppFileStore fileStore = AppFileStore.from(getAppContext());
        File directory = fileStore.getDirectory();
        if (!isValidDirectory(directory) && !directory.mkdir()) {
            LOG.w("Cant create directory " + directory);
        }

        if (isValidDirectory(directory)) {
            dataManager.requestMessageContent(getMailMessageId(), new ValueHandler() {
                @Override
                protected MailContentApi.ContentResultCallback provideValue() {
                    return new MailContentApi.ContentResultCallback() {
                        @Override
                        public void onResult(MailMessageContent content) {
                            new MessageSaver(application, content).save(directoryCallback);
                        }
                    };
                }
            });
        } else {
            String path = directory.getAbsolutePath();
            LOG.e(path + " - directory not exist");
            String message = getAppContext().getString(com.my.mail.R.string.directory_not_exist, path);
            DefaultAppReporter.from(getContext()).createBuilder().setMessage(message).withDetails().send();
        }
    }

    private UndoListenerFabric createUndoListener() {
        return new UndoListenerMailViewFabric();
    }

    // Loader id 7 is shared by initMailLoader, restartMailLoader and isLoaderActive.
    private void initMailLoader() {
        getLoaderManager().initLoader(7, null, this);
    }

    private void restartMailLoader() {
        getLoaderManager().restartLoader(7, null, this);
    }

    private boolean isLoaderActive() {
        Loader loader = getLoaderManager().getLoader(7);
        return loader != null;
    }

    // Stores the print helper that onCreateLoader passes to the loader, then restarts the loader.
    public void startPrint(PrintDocumentAdapter adapter) {
        analyticsLogger = new PrintHelper(getActivity(), adapter);
        restartMailLoader();
    }

    // True when content exists and has more than one recipient.
    public boolean hasMultipleRecipients() {
        return getMessageContent() != null && getMessageContent().getRecipientsCount() > 1;
    }

    @Keep
    private boolean isThreadEnabled() {
        return SettingsActivity.isThreadEnabled(getActivity());
    }

    // Smart reply counts as available once its footer section exists.
    private boolean isSmartReplyAvailable() {
        return footerSections.containsFooter(FooterSections.SMART_REPLY);
    }

    private boolean isSmartReplyVisible() {
        return isSmartReplyAvailable()
                && messageContent != null
                && messageContent.isSmartReplyStage();
    }

    // True when the analytics listener has already seen the smart-reply event for this message.
    private boolean wasSmartReplyShown() {
        return isSmartReplyAvailable() && (analyticsListener != null) && analyticsListener
                .isEventHappened(AnalyticEventId.MESSAGE_VIEW_SMART_REPLY_SHOWN, headerInfo.getMailMessageId());
    }

    // Logs whether smart reply was seen, then opens a reply to the sender.
    @Analytics
    public void replyToSender() {
        trackReplyWithoutSmartReply(wasSmartReplyShown());
        Intent intent = WriteActivity.createIntentForAction(getString(com.my.mail.R.string.action_reply));
        intent.putExtra("reply_all", false);
        intent.putExtra("extra_smart_reply_params", (Parcelable) buildSmartReplyParams(false));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("Reply");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    // Same as replyToSender, but replies to all and passes the current folder.
    @Analytics
    public void replyToAll() {
        trackReplyWithoutSmartReply(wasSmartReplyShown());
        Intent intent = WriteActivity.createIntentForAction(getString(com.my.mail.R.string.action_reply));
        intent.putExtra("reply_all", true);
        intent.putExtra("previous_folder", getFolderId());
        intent.putExtra("extra_smart_reply_params", (Parcelable) buildSmartReplyParams(false));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("replyAll");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    @Analytics
    private void trackReplyWithoutSmartReply(boolean wasSmartReplyShown) {
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("stage", String.valueOf(isSmartReplyVisible()));
        params.put("beenViewed", String.valueOf(wasSmartReplyShown));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(activity).logEvent("ReplyWithoutSmartReply_Action", params);
        }
    }

    // Opens a forward with this message's parameters.
    @Analytics
    public void forwardMail() {
        Intent intent = WriteActivity.createIntentForAction(getString(com.my.mail.R.string.action_forward));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("Forward");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    // Opens a redirect with this message's parameters.
    @Analytics
    public void redirectMail() {
        Intent intent = WriteActivity.createIntentForAction(getString(com.my.mail.R.string.action_redirect));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("Redirect");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    private NewMailParameters createNewMailParameters() {
        return new NewMailParameters.Builder().setHeaderInfo(getHeaderInfo()).build();
    }

    // Describes smart-reply availability, visibility and whether the reply started from a
    // suggestion.
    private SmartReplyFragmentParams buildSmartReplyParams(boolean launchFromSmartReply) {
        return new SmartReplyFragmentParams.Builder()
                .setHasSmartReply(isSmartReplyAvailable())
                .setBeenViewedSmartReply(wasSmartReplyShown())
                .setLaunchFromSmartReply(launchFromSmartReply)
                .setHasStageSmartReply(isSmartReplyVisible())
                .build();
    }

    // Handles cancelled results first and successful results second. The base class and the
    // result-intent hook then run for every result.
    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case ATTACHMENTS_ACTIVITY:
                    // The gallery reports a deleted message with a flag; this screen then reports
                    // it and closes.
                    boolean isMailDeleted = data != null && data.getBooleanExtra("mail_deleted", false);
                    if (isMailDeleted) {
                        DefaultAppReporter.from(getContext()).createBuilder()
                                .setMessage(R.string.unable_to_load_message).build().send();
                        getActivity().onBackPressed();
                    }
                    break;
                case SAVE_ATTACHMENTS_TO_CLOUD:
                case SAVE_TO_CLOUD:
                    boolean shouldRetry = data != null && data.getBooleanExtra("retry", false);
                    if (shouldRetry) {
                        showCloudUploadRetrySnackbar();
                    }
                    break;
                case ADD_CONTACT:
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
                    // Successful results that read extras need a non-null intent.
                    String path = data.getStringExtra("EXT_FOLDER_FOR_SAVE");
                    fileSaver.dispatchSave(path);
                    break;
                case UNSUBSCRIBE_MAIL:
                    refreshFooter();
                    break;
                case CONTEXT_MENU:
                    onContextMenuItem(WebViewMenu.extractItem(data));
                    break;
                case CANCEL_TRANSACTION:
                    String transactionId = data.getStringExtra("extra_tr_id");
                    adapterCache.cancelMoneyAttach(attachAdapter, transactionId);
                    break;
                case LETTER_REMINDER:
                    reminderHelper.handleIntent(data);
                    break;
            }
        }
        super.onRequestResult(requestCode, resultCode, data);
        handleResultIntent(data);
    }

    /**
     * Attaches the detachables that a result Intent carries, the same way the launching Intent's
     * are attached when access state is loaded.
     */
    private void handleResultIntent(@Nullable Intent data) {
        if (data != null) {
            getAccessProvider().handleIntent(data, createAccessStateFactory());
        }
    }

    // A null category resets the message's category; any other value sets it. notifyUser is true
    // only for a successful result.
    private void handleCategoryResult(Intent data, boolean notifyUser) {
        MailItemTransactionCategory category = (MailItemTransactionCategory) data.getSerializableExtra(
                "transaction_cat");
        if (category == null) {
            CommonDataManager.getInstance(getContext()).resetCategory(getHeaderInfo().getMailMessageId(), notifyUser);
        } else {
            CommonDataManager.getInstance(getContext()).changeTransactionCategory(category,
                    getHeaderInfo().getMailMessageId(), notifyUser);
        }
    }

    @Override
    public void onDateSelected(Date oldDate, Date newDate, String tag) {
        reminderHelper.saveReminder(newDate.getTime());
    }

    // The retry button runs whatever clickListenerHolder currently holds. An activity that is a
    // FolderLoginListener shows the snackbar itself.
    private void showCloudUploadRetrySnackbar() {
        final String template = getResources().getQuantityString(R.plurals.save_to_cloud_unable_to_upload,
                getMessageContent().getAttachCount());
        SnackbarMessage message = new SnackbarMessage().setText(template)
                .setAction(getString(R.string.retry), clickListenerHolder.getClickListener()).setDuration(1500);
        if (getActivity() instanceof FolderLoginListener) {
            FolderLoginListener listener = (FolderLoginListener) getActivity();
            listener.showSnackbar(message);
        } else {
            SnackbarPresenter.from(this).show(message);
        }
    }

    // Footer content is rebuilt only for the current fragment with content. Padding and the
    // container are updated every time.
    private void refreshFooter() {
        if (isCurrentFragment() && getMessageContent() != null) {
            getFooterState().apply(getContext(), headerInfo.getFrom(), getContactInfo(), this, footerSections);
        }
        footerSections.setBottomPadding(getFooterHeight());
        messageContainer.setFooter(footerSections.getContainer());
    }

    // One footer card is created lazily and rebound on each call.
    @Override
    public MailFooterView createFooterCard(FooterAddress contact, View.OnClickListener addClickListener) {
        if (footerBanner == null) {
            footerBanner = new MailFooterView(getContext());
        }
        footerBanner.bind(contact, addClickListener);

        return footerBanner;
    }

    // Smart replies are requested only when canShowSmartReply allows it.
    private void loadSmartReplies() {
        MailMessageContent messageContent = getMessageContent();
        if (messageContent != null && canShowSmartReply()) {
            getAccessProvider().execute(new LoadSmartReplyEvent(this, messageContent.getId()));
        }
    }

    // The mute promo is shown when the activity, the From block and content all exist and the
    // plate manager allows it for this message.
    @Override
    public boolean isPlaying() {
        return getActivity() != null && letterView != null && messageContent != null
                && plateManager.shouldShowPlate(messageContent.getId(),
                        messageContent.isNewsletter());
    }

    // Inflates the promo into the sender block. The close button hides it, dismisses the plate and
    // logs the action. The impression is recorded and a view event is logged.
    @Override
    public void pause() {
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

    // Needs content marked for smart reply and the sending feature.
    private boolean canShowSmartReply() {
        return messageContent != null
                && dataManager.isFeatureEnabled(FeatureRule.CONTEXT_SENDING_ANY_TRANSPORT, getAppContext())
                && messageContent.isSmartReply();
    }

    // Adds the suggestions as the SMART_REPLY footer and reattaches the footer.
    @Override
    public void onSmartRepliesLoaded(List<String> smartReplies) {
        View smartReplyView = createSmartReplyView(smartReplies);

        footerSections.addFooter(smartReplyView, FooterSections.SMART_REPLY);
        footerSections.setBottomPadding(getFooterHeight());
        messageContainer.setFooter(footerSections.getContainer());
    }

    // The suggestions flow across lines with fixed spacing between items.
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

    // A tapped suggestion opens a reply-all with the suggestion as the body.
    @Analytics
    @Override
    public void onSuggestionClick(String suggestion) {
        NewMailParameters params = new NewMailParameters.Builder()
                .setHeaderInfo(getHeaderInfo())
                .setBody(suggestion)
                .build();

        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_reply));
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

    // Posted to the main thread. AMP content shows the web view here, since loadMessageContent
    // skips that step in AMP mode.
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
        adBannerHolder = new AdBannerHolder(getActivity(), new PublisherAdView(getActivity()));
    }

    // Only a banner from the GOOGLE_DFP provider type leads to a parameters load.
    private void loadBanner(BannersContent bannerLoader) {
        AdvertisingBanner message = findMessageBanner(bannerLoader);
        if (message != null) {
            LoadAdsParametersEvent loadAdsParametersEvent = new LoadAdsParametersEvent(this, message);
            getAccessProvider().execute(loadAdsParametersEvent);
        }
    }

    // Looks only at MESSAGE-location content. For each banner, moveToNext walks its providers, and
    // the first banner whose provider has the GOOGLE_DFP type is returned. Null when none match.
    private AdvertisingBanner findMessageBanner(BannersContent bannerLoader) {
        if (bannerLoader.getLocation().getType() == AdLocation.Type.MESSAGE) {
            for (AdvertisingBanner banner : bannerLoader.getBanners()) {
                while (banner.moveToNext()) {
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

    // Binds the ad only once: after the first call the existing binder is kept. The container is
    // added as DFP_AD_BAR, the scroll listener is registered and the footer padding updated.
    private void bindAdBanner(AdvertisingParameters parameters, AdvertisingBanner nextProvider) {
        if (!hasAdBinder()) {
            footerSections.addFooter(adBannerHolder.getContainer(), FooterSections.DFP_AD_BAR);
            adAdapter = nextProvider.getCurrentProvider().getType().getBinderFactory()
                    .createReadEmailBannerBinder(getContext(), nextProvider);
            adAdapter.setParameters(parameters);
            adAdapter.bind(addAdHeaders(
                    AdvertisingView.AdvertisingViewBuilder.create(adBannerHolder.getAdView())
                            .setAreaListener(footerSections)));
            scrollRegistry.register(ScrollRegistry.Position.ITALIA_AD, new AdScrollListener(adAdapter.getActionListener()));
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

    // Unsubscribe takes priority over add-contact; otherwise the footer is disabled.
    private MailFooterState getFooterState() {
        Context context = getContext();
        boolean unsubscribeable = context != null && new UnsubscribeAction(context).isUnsubscribable(headerInfo, messageContent);
        if (unsubscribeable) {
            return MailFooterState.UNSUBSCRIBE;
        } else if (isReadyToShow()) {
            return MailFooterState.ADD_CONTACT;
        } else {
            return MailFooterState.DISABLED;
        }
    }

    private boolean isCurrentFragment() {
        return getCurrentFragment() == this;
    }

    // Null while detached. Otherwise the fragment the activity reports as current.
    private MailViewFragment getCurrentFragment() {
        return isAdded() ? ((MailViewProvider) getActivity()).getMailViewFragment() : null;
    }

    public long getFolderId() {
        return getHeaderInfo().getFolderId();
    }

    // currentState is set before apply, so code inside apply already sees the new state.
    protected void applyState(State state) {
        LOG.d("Apply state " + state + " this = " + this);
        currentState = state;
        state.apply(this);
    }

    // The current state decides; INITIALIZATION_ERROR discards the request.
    private void applyPendingState(State state) {
        currentState.applyPendingState(this, state);
    }

    // Shows the top banner when the ads manager allows it, otherwise hides its block. The view is
    // logged only when the banner is visible.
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
        BannerAnalyticsProvider provider = new BannerAnalyticsProvider(isBannerVisible());
        map.put("type", String.valueOf(provider.format("banner")));
        int hidden = provider.isHidden() ? 1 : 0;
        if (!(activity instanceof AnalyticsContext) && hidden == 0) {
            AnalyticsLoggers.from(activity).logEvent("ads_readmsg_View", map);
        }
    }

    // Shows the bottom banner when the ads manager allows it.
    private void showInterstitialAd() {
        if (bottomBanner != null && hasBannerContent(bottomBanner)) {
            showBannerAd(bottomBanner, new BottomBannerAdListener());
        }
    }

    // Bottom padding: the reply button size, its margin on both sides, and the in-letter ad
    // padding.
    private int getFooterHeight() {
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

    private void showBannerAd(BannersContent bannerLoader, ReadEmailAdAdapter.BannerListener listener) {
        // Only the first banner of the content is shown; the rest are ignored.
        Iterator<AdvertisingBanner> bannerIterator = bannerLoader.getBanners().iterator();
        if (bannerIterator.hasNext()) {
            AdvertisingBanner banner = bannerIterator.next();
            new ReadEmailAdAdapter(getActivity(), banner, listener,
                    bannerLoader.getLocation().getType()).showAd();
        }
    }

    // Replaces the money items and rebuilds the adapter list.
    private void showAttachMoney(Collection<AttachMoney> attachMoney) {
        setAttachMoneyItems(attachMoney);
        updateAttachments();
    }

    // Visible means current fragment and a shown top ad block.
    private Boolean isBannerVisible() {
        return isCurrentFragment() && adBlockContainer.getVisibility() == View.VISIBLE;
    }

    // Used by onSave: (restored-from-state flag, loading policy text).
    Pair<Boolean, String> getAuthPair() {
        return new Pair<>(wasRecreated, getLoadingPolicyFactory().toString());
    }

    ImageLoaderModeManagerImpl.LoadingPolicyFactory getLoadingPolicyFactory() {
        return ImageLoaderModeManagerImpl.LoadingPolicyFactory.from(
                PreferenceManager.getDefaultSharedPreferences(getAppContext()));
    }

    // Without an activity it returns null and keeps the old resolution. Otherwise the menu is
    // resolved, stored and invalidated.
    @Nullable
    private Resolution createOptionsMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            menuState = new MailMenuResolver(activity).resolve(headerInfo, messageContent, hasPendingState, reminderHelper.isReminderSet());
            activity.invalidateOptionsMenu();
            return menuState;
        }
        return null;
    }

    // Skipped when the fragment is detached or the web view is destroyed. The cache and history
    // are cleared and the view is tagged with the message id. The client's fallback reports AMP
    // failures on the main thread. Images, smart replies, the body, the footer and the ads follow
    // in that order.
    private void loadMessageContent(String body) {
        if (isWebViewMissing()) {
            return;
        }
        LOG.d("Setting message content to the WebView");
        webView.clearCache(true);
        webView.clearHistory();
        webView.setTag(headerInfo.getMailMessageId());
        initWebViewClient(webView, messageContent, new InlineAttachSource(messageContent), new MailWebViewClient.FallbackListener() {
            @Override
            public void onFallback() {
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
        loadSmartReplies();
        loadHtmlBody(body);
        webView.refreshDrawableState();
        if (!ampMode) {
            showMessageContent();
        }
        refreshFooter();
        resetAdsScreen();
        showReadAds();
        showInterstitialAd();
        MailViewTracker.track(this);
    }

    // Stops the AMP page, restores the configured mixed-content mode, blanks the view and reloads
    // through the plain body path.
    @Analytics
    private void onAmpLoadingError() {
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

	// Returns 1 when configuration disables mixed sources, otherwise 0, for setMixedContentMode.
	private int computeViewMode() {
		return !getConfiguration().isWebviewMixedSourcesEnabled() ? 1 : 0;
	}

	// Stores the headers for the ad view and requests ads with the sender as participants, or an
	// empty string when no content is loaded.
	void onHeadersLoaded(@NonNull Map<String, List<String>> headers) {
		this.headers = headers;
		MailMessageContent content = getMessageContent();
		String from = content != null ? content.getFrom() : "";
		getAccessProvider().execute(new LoadGoogleAdsEvent(this, from));
	}

	// True when the first value is at least the second.
	private boolean isAtLeast(int viewMode, int code) {
		return viewMode >= code;
	}

	// True for hit test types 5 and 8.
	private static boolean isHiddenState(int state) {
		return state == 5 || state == 8;
	}

	// Layout hooks that subclasses can override.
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

	public void onUrlClicked(String title) {
	}

	public void onUrlLongClicked(String title) {
	}

	/**
	 * Joins two hooks of the same name: in AMP mode a failed load falls back to the plain body;
	 * otherwise the error state is applied.
	 */
	@Override
	public void onAmpFallback() {
		if (ampMode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onAmpLoadingError();
            }
        });
			return;
		}
		// The error state is applied directly rather than queued, and a queued state is dropped so
		// onResume cannot replace it.
		pendingState = null;
		applyState(State.INITIALIZATION_ERROR);
	}
}
