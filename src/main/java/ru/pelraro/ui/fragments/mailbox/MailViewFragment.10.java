package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.DataManagerAccess;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContent;
import ru.pelraro.logic.content.impl.ContentActionBuilder;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.FileIntentBuilder;
import ru.pelraro.ui.controller.ScreenController;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdvertisingView;
import ru.pelraro.ui.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.action.MarkReadAction;
import ru.pelraro.ui.fragments.mailbox.mutations.MutationExecutor;
import ru.pelraro.ui.fragments.mailbox.action.PlaybackControls;
import ru.pelraro.ui.fragments.mailbox.action.PlaybackPosition;
import ru.pelraro.ui.fragments.mailbox.action.SortAction;
import ru.pelraro.ui.fragments.mailbox.action.ToggleFlagAction;
import ru.pelraro.ui.fragments.mailbox.action.ToggleSelectionAction;
import ru.pelraro.ui.fragments.mailbox.action.ToggleSpamAction;
import ru.pelraro.ui.fragments.mailbox.action.ViewModeAction;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.BubbleViewModel;
import ru.pelraro.ui.reminder.LetterReminderFragmentView;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.dialog.ActionDialog;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.uikit.dialog.MailAlertDialog;
import ru.pelraro.uikit.util.UiHelper;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.NetworkUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.logging.AnalyticsLogger;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener,
		LoadHeaderInfoEvent.HeaderInfoListener, ClickableAttachAdapter.PositionListener, SmartReplyAdapter.SuggestionClickListener,
		AmpBridge.ContentLoadedListener, LoadSmartReplyEvent.SmartReplyListener, MailFooterState.FooterActions,
		PlaybackControls, MailboxActionCallbacks, MessageContentView, FooterContainer.Callback, CounterListener,
		PromoteMenuController.PromoteMenuView, MainThreadCallback, BubblePopupWindow.ActionListener,
		WebViewLoggingInterface.ErrorListener, ActionDialog.DialogListener {

	/**
	 * Each constant applies its own view changes in apply(). The shared lifecycle hooks below are
	 * overridden where a state must behave differently.
	 */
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

			@Override
			public void onViewCreated(MailViewFragment fragment) {
				super.onViewCreated(fragment);
				// The message is loaded here only when no pending state is queued and no content
				// is already held. Otherwise a state applied later, or the onViewCreated below
				// that replays LOADED_CONTENT_OK, takes care of showing it.
				if (fragment.pendingState == null && fragment.messageContent == null) {
					fragment.loadMessage(false);
					fragment.setButtonsEnabled(fragment.headerInfo.isComparableWithMailMessage());
				}
			}
		},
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

			// In INITIALIZATION_ERROR, every lifecycle hook and later state request is only
			// logged. This keeps the fragment from subscribing, loading or applying other states
			// after initialization failed.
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
				fragment.getAccessProvider().executeWithDetach(event);
				fragment.messageStore.setCurrentMessage(fragment.headerInfo.getMailMessageId());
				fragment.toggleButton.setEnabled(true);
				fragment.onMessageContentShown();
				// Mutations are passed to MutationExecutor with priorities: the four toggle and
				// view actions share 1000, sort gets 999 and mark-read 998. Which ones run is
				// decided there by these numbers, so keep the ordering if actions are added.
				MutationExecutor.executeHighestPriority(constructMutations(fragment));
				// Every successful load moves straight on to RENDERED. This must stay the last
				// step so that the content, header and actions are bound before the state reports
				// the message as shown.
				fragment.applyState(RENDERED);
			}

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

		public void onViewCreated(MailViewFragment fragment) {
			fragment.subscribeToHeaderEvents();
			fragment.dataManager.addObserver(fragment.moneyAttachObserver);
			// If content survived view recreation, it is rebound by re-entering LOADED_CONTENT_OK.
			// It goes through applyPendingState, so if the fragment is not resumed yet it is
			// applied later, not immediately.
			if (fragment.messageContent != null) {
				fragment.applyPendingState(LOADED_CONTENT_OK);
			}
			fragment.clearNotificationIfNeeded();
		}

		public void onPause(MailViewFragment fragment) {
			fragment.webView.onPause();
		}

		public void onResume(MailViewFragment fragment) {
			fragment.sendFolderPasswordCheck();
			fragment.setupScrollListeners();
			// The web view is resumed only when content exists; with no content there is nothing
			// rendered to resume.
			if (fragment.messageContent != null) {
				fragment.webView.onResume();
			}
			fragment.messageStore.refresh();
		}

		/**
		 * While the fragment is not resumed, the state is parked in pendingState instead of being
		 * applied. Only the latest call is kept, so an earlier pending state is overwritten.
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

	private LoadingDialog dialog;

	private ToggleButton toggleButton;

	@Nullable
	private MailMessageContent messageContent;

	private CheckableImageView actionCheckbox;

	private ClickableAttachAdapter attachAdapter;

	private RecyclerView attachRecycler;

	private boolean isDirty;

	private String accountName;

	private LetterReminderFragmentView reminderHelper;

	private TextView titleView;

	private View contentView;

	private AnalyticsLogger analyticsLogger;

	private UiHelper uiHelper;

	private ScreenController screenController;

	private boolean active;

	private MailViewController viewController;

	static class BannerAnalyticsProvider implements Formatter<String> {
		private final boolean hidden;

		BannerAnalyticsProvider(Boolean visible) {
			// The Boolean is unboxed here, so a null argument throws.
			hidden = !visible;
		}

		public boolean isHidden() {
			return hidden;
		}

		@Override
		public String format(String object) {
			return "banner";
		}
	}

	static class MessageFlagFormatter implements Formatter<String> {
		private Pair<Boolean, String> flagAndLabel;
		private boolean flagged;

		public MessageFlagFormatter(Pair<Boolean, String> flagAndLabel) {
			this.flagAndLabel = flagAndLabel;
		}

		@Override
		public String format(String object) {
			if (flagAndLabel.first) {
				// The flag is sticky: once any formatted pair had a true first value, isFlagged
				// stays true for this formatter.
				flagged = true;
			}
			return flagAndLabel.second;
		}

		public boolean isFlagged() {
			return flagged;
		}
	}

	private class PlateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
		}
	}

	private boolean addContactPending = false;

	private static class CheckEmailInSystemContactsEvent extends FragmentAccessEvent<MailViewFragment, MailContent.BooleanCallback> {

		private static final long serialVersionUID = 7225124376663981031L;

		protected CheckEmailInSystemContactsEvent(MailViewFragment owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			MailViewFragment mailViewFragment = getOwnerOrThrow();
			if (mailViewFragment.getMessageContent() != null) {
				MailContent dataManager = getDataManagerOrThrow();
				dataManager.checkEmailInContacts(mailViewFragment.getMessageContent().getFrom(), this);
			} else {
				// With no message content there is no sender to check, so the event completes
				// without calling the data manager.
				onEventComplete();
			}
		}

		@NonNull
		@Override
		protected MailContent.BooleanCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new MailContent.BooleanCallback() {
				@Override
				public void onResult(boolean result) {
					// The header actions are rebuilt only when the contact flag actually changes,
					// which avoids redundant UI updates on repeated callbacks.
					if (fragment.addContactPending != result) {
						fragment.addContactPending = result;
						fragment.updateHeaderActions();
					}
				}
			};
		}
	}

	private class AttachActionDispatcher {
		private SaveTarget target;

		void setBodyImageTarget(String body) {
			target = new LoadBodyImageCallback(body);
		}

		void setAttachTarget(AttachInformation information) {
			target = new SaveAttachListener(information);
		}

		/**
		 * A path arriving with no target set is dropped. Each new set* call replaces the previous
		 * target.
		 */
		void dispatchSave(String s) {
			if (target != null) {
				target.handle(s);
			}
		}
	}

	private AttachActionDispatcher fileSaver = new AttachActionDispatcher();

	private static class ShowAttachDialogEvent extends FragmentAccessEvent<MailViewFragment, EmptyHolder> {

		private static final long serialVersionUID = -3284947406300668210L;

		private final AttachInformation mAttachInformation;

		ShowAttachDialogEvent(MailViewFragment owner, AttachInformation attachInformation) {
			super(owner);
			mAttachInformation = attachInformation;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			// The two arrays are built to stay index-aligned: the dialog's "which" picks
			// actions[which]. The fifth action exists, but its name is shown only when the network
			// is up, SAVE_TO_CLOUD is allowed and the item is an Attach. That same condition keeps
			// the Attach cast in the fifth runnable valid.
			final String[] actionNames = buildActionNames(getOwnerOrThrow(), getDataManagerOrThrow());
			final Runnable[] actions = buildActions(getOwnerOrThrow());

			MailAlertDialog.Builder builder = new MailAlertDialog.Builder(getOwnerOrThrow().getActivity());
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

		private String[] buildActionNames(final MailViewFragment owner, MailContent dataManager) {
			List<String> actionNames = new ArrayList<String>(Arrays.asList(
					owner.getString(R.string.save),
					owner.getString(R.string.save_to),
					owner.getString(R.string.share_title),
					owner.getString(R.string.open_in_title)));
			if (NetworkUtils.isNetworkAvailable()
					&& dataManager.isAllowed(AccessRule.SAVE_TO_CLOUD)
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
							String path = AppFileStore.forContext(owner.getContext()).getDirectory().getAbsolutePath();
							// Save writes to the app file store directory and passes accountName.
							// Share and open below pass the sender instead and a null result file.
							owner.getAccessProvider().execute(
									new SaveAttachEvent(owner, mAttachInformation, owner.messageContent.getId(), owner.accountName, path));
						}
					},
					new Runnable() {
						@Override
						public void run() {
							// The target is remembered because the folder is chosen asynchronously
							// in the file browser. The selected path is later handed to
							// fileSaver.dispatchSave.
							owner.fileSaver.setAttachTarget(mAttachInformation);
							owner.openFileBrowser();
						}
					},
					new Runnable() {
						@Override
						public void run() {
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

	private static class OpenFileBrowserEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, EmptyHolder> {

		private static final long serialVersionUID = -7373053558497504154L;

		OpenFileBrowserEvent(MailViewFragment owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			// The superclass checks the write-storage permission first, and the browser is opened
			// only after it returns.
			super.access(holder);

			MailViewFragment ownerOrThrow = getOwnerOrThrow();
			Intent intent = new Intent(ownerOrThrow.getActivity(), MailFileBrowserActivity.class);
			// The browser is asked to pick a folder only; the chosen directory becomes the save
			// target.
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

	private interface SaveTarget {
		void handle(String s);
	}

	private class LoadBodyImageCallback implements SaveTarget {
		private final String imageUrl;

		public LoadBodyImageCallback(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void handle(String s) {
			// Body images are always written as "attach.png" inside the chosen directory, for
			// example "/sdcard/Download" becomes "/sdcard/Download/attach.png".
			MailViewFragment.this.getAccessProvider().execute(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, s + "/attach.png"));
		}
	}

	private static class LoadBodyImageEvent extends LoadImageEvent<MailViewFragment> {

		private static final long serialVersionUID = 858991321681457914L;

		private ActionOnAttach mAction = ActionOnAttach.NONE;

		LoadBodyImageEvent(MailViewFragment owner, String url, String resultFile) {
			super(owner, owner.getCurrentHeaderInfo().getAccountName(), url, resultFile);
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

	private static class SaveAttachEvent extends SaveAllAttachesEvent<MailViewFragment> {

		private static final long serialVersionUID = -1956297044501022950L;

		private ActionOnAttach mAction = ActionOnAttach.NONE;
		private String mMimeType;

		public SaveAttachEvent(MailViewFragment owner, AttachInformation attachInformation, String messageId, String folder, String resultFile) {
			super(owner, Collections.singletonList(attachInformation), messageId, folder, resultFile);
			// The MIME type is captured now so the intent built after saving uses the attachment's
			// content type.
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

		private File extractFile(Map<String, File> testFile) {
			// A single attachment is saved, since the constructor wraps it in a singleton list, so
			// the first map value is the only file.
			return testFile.values().iterator().next();
		}
	}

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

	private static class SaveAsPdfEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, EmptyHolder> {

		protected SaveAsPdfEvent(MailViewFragment owner) {
			super(owner);
		}

		@NonNull
		@Override
		protected EmptyHolder getCallHandler(@NonNull MailViewFragment fragment) {
			return new EmptyHolder();
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			super.access(holder);

			MailViewFragment fragment = getOwnerOrThrow();
			fragment.saveMessageToDirectory();

			onEventComplete();
		}

	}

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
			// The event completes as soon as the request is issued. The banner arrives later
			// through onSuccess, which checks that the fragment still exists and is added.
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
			// The owner may have been released or detached by the time ads return, so the banner
			// is bound only to a live, added fragment.
			if (fragment != null && fragment.isAdded()) {
				fragment.loadBanner((BannersContent) content);
			}
		}

		@Override
		public void onError() {

		}

	}

	private static class LoadAdsParametersEvent extends FragmentAccessEvent<MailViewFragment, MailContent.ParametersCallback> {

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
		protected MailContent.ParametersCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new MailContent.ParametersCallback() {
				@Override
				public void onParametersLoaded(AdvertisingParameters parameters) {
					// The parameters can arrive after the fragment is detached, so binding is
					// skipped then.
					if (fragment.isAdded()) {
						fragment.bindAdBanner(parameters, mContent);
					}
				}
			};
		}

	}

	private static class AdBannerHolder {

		@NonNull
		private final PublisherAdView adView;

		@NonNull
		private final ViewGroup container;

		AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
			this.adView = adView;
			// The container is inflated without a parent; the caller decides where it is attached.
			container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
			layoutAdView();
		}

		private void layoutAdView() {
			adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			container.addView(adView);
		}

		ViewGroup getContainer() {
			return container;
		}

		PublisherAdView getAdView() {
			return adView;
		}

	}

	private static class AdScrollListener implements ScrollRegistry.OnScrollListener {

		@NonNull
		private AdvertisingView.ActionListener listener;

		AdScrollListener(@NonNull AdvertisingView.ActionListener listener) {
			this.listener = listener;
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer mailMessageContainer, int x, int y) {
			listener.onAction();
			// The listener stays registered, so onAction fires on every scroll event, not just the
			// first.
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private enum ActionOnAttach {
		NONE {
			@Override
			Intent perform(FileIntentBuilder builder, File result) {
				// NONE yields a null intent; a plain save therefore starts no activity after
				// completion.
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

	private class ActionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			handleActionClick();
		}
	}

	private class ContactLongClickListener implements View.OnLongClickListener {
		private final BubbleViewModel bubble;

		private ContactLongClickListener(BubbleViewModel bubble) {
			this.bubble = bubble;
		}

		@Analytics
		@Override
		public boolean onLongClick(View view) {
			showBubblePopup(view, bubble);
			ContextWrapper format;
			// A detached fragment has no activity, so an AnalyticsContext placeholder is used and
			// the event is not logged.
			if (isAdded()) {
				format = getActivity();
			} else {
				format = new AnalyticsContext();
			}
			Map<String, String> data = new LinkedHashMap<>();
			data.put("Action", String.valueOf("contactLongTap"));
			if (!(format instanceof AnalyticsContext)) AnalyticsLoggers.getLogger(format).logEvent("Message_Action", data);
			// Returning true consumes the long press so no click follows it.
			return true;
		}
	}
}
