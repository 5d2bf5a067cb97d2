/*
 * Lets the user change the avatar and the first and last name of each mailbox profile listed on
 * one settings screen. An avatar change runs as a chain: a source dialog, a chosen action, a file,
 * gallery or shared-intent result, a crop screen, and then an upload with a cancellable progress
 * dialog. A name edit is written to the account's stored user data at once, sent to the server,
 * and rolled back to the previous values if the server reports an error. The steps that touch the
 * data manager run as access events through getAccessProvider, and their callbacks reach the
 * fragment through getCallHandler. Analytics events are logged only while the fragment is attached
 * to an activity.
 */
package ru.pelraro.ui.fragments.settings;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.my.mail.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.util.AuthUtils;
import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ChangeAvatarError;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.logic.share.impl.ShareParametersParser;
import ru.pelraro.mailbox.cmd.Cancellable;
import ru.pelraro.registration.validator.NameValidator;
import ru.pelraro.registration.validator.SurnameValidator;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.CropAvatarActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.NameInputDialog;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.DefaultAppReporter;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.resize.FileInputStreamWrapper;
import ru.pelraro.utils.resize.InputStreamWrapper;
import ru.pelraro.utils.resize.UriInputStreamWrapper;
import ru.pelraro.utils.safeutils.PackageSafeUtils;
import ru.pelraro.widget.ProgressDialogView;

/**
 * Fragment helps to associate with account a first and last name.<br>
 */
@LogConfig(logLevel = Level.D, logTag = "AccountAvatarAndNameFragment")
public class AccountAvatarAndNameFragment extends MailboxBaseFragment implements FolderLoginListener, AvatarSelectionListener {
	private static final Log log = Log.getLog(AccountAvatarAndNameFragment.class);

	/**
	 * The one progress dialog shown for an avatar upload, or null. showProgress replaces it, and
	 * dismissProgress nulls it so that repeated dismissals do nothing.
	 */
	protected LoadingDialog progressDialog;
	/**
	 * Profile whose avatar is being changed. It is set when an avatar source is chosen, and
	 * sendAvatar and the avatar error handlers read its login and domain, so it is kept in the
	 * saved state.
	 */
	private MailboxProfile profile;
	/**
	 * Camera output path handed in through setPhotoFilePath. The TAKE_PHOTO result is handled
	 * without reading the intent, so this value is saved and restored across recreation.
	 */
	private String photoFilePath;

	protected CommonDataManager dataManager;
	private AccountManagerWrapper accountStore;
	/**
	 * Adapter over the data manager's profiles. notifyAccountsChanged redraws it.
	 */
	private AccountListAdapter accountsAdapter;

	/**
	 * Created in onCreateView, so showSnackbar needs the view to exist before it is called.
	 */
	private SnackbarUpdater snackbarUpdater;

	/**
	 * Stores the path that the TAKE_PHOTO branch of onRequestResult later sends to the crop
	 * screen.
	 */
	@Override
	public void setPhotoFilePath(String photoFilePath) {
		this.photoFilePath = photoFilePath;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataManager = CommonDataManager.getInstance(getContext());
		accountStore = Authenticator.getInstance(getActivity().getApplicationContext());
		// User data is refreshed on each creation, before saved state is read. The refresh reads
		// profiles from the data manager, not from this fragment's fields.
		refreshUserData();
		// Restores the pending avatar target and camera path. Without saved state both stay null.
		if (savedInstanceState != null) {
			profile = (MailboxProfile) savedInstanceState.getSerializable("state_profile");
			photoFilePath = savedInstanceState.getString("photo_file_path");
		}
	}

	@Analytics
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.account_avatar_name_fragment, container, false);
		ViewGroup coordinatorLayout = (ViewGroup) view.findViewById(R.id.coordinator_layout);
		snackbarUpdater = new SnackbarUpdater(coordinatorLayout, inflater, getContext());
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.name_and_avatar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		setupAccountsList((ListView) view.findViewById(R.id.accounts_list),
				ChooseAccountActivity.createFooterView(getActivity(), getString(R.string.change_avatar_label), 0));
		// When not attached, a placeholder AnalyticsContext stands in, and the check below skips
		// the view event.
		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context)
					.logEvent("Settings_NameAvatar_View", params);
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("state_profile", profile);
		outState.putString("photo_file_path", photoFilePath);
	}

	/**
	 * Builds the adapter over the data manager's profile list. Avatar taps go to the source
	 * dialog; name taps open NameInputDialog with a first-name or surname validator and the
	 * matching request code.
	 */
	private void setupAccountsList(ListView listView, View footer) {
		accountsAdapter = new AccountListAdapter(getActivity(), dataManager.getProfileList());
		accountsAdapter.setListener(new AccountListAdapter.Listener() {
			@Override
			public void onAvatarClick(MailboxProfile profile) {
				showAvatarSourceDialog(profile);
			}

			@Override
			public void onFirstNameClick(MailboxProfile profile, String name) {
				showChangeNameDialog(R.string.first_name_title, profile, name, RequestCode.INPUT_FIRST_NAME, new NameValidator(getActivity()));
			}

			@Override
			public void onLastNameClick(MailboxProfile profile, String name) {
				showChangeNameDialog(R.string.last_name_title, profile, name, RequestCode.INPUT_LAST_NAME, new SurnameValidator(getActivity()));
			}
		});
		// The footer is added before setAdapter, which older Android ListView versions require.
		listView.addFooterView(footer);
		listView.setAdapter(accountsAdapter);
	}

	/**
	 * Returns true to report the message as handled. It relies on snackbarUpdater from
	 * onCreateView.
	 */
	@Override
	public boolean showSnackbar(SnackbarMessage message) {
		snackbarUpdater.showMessage(message);
		return true;
	}

	/**
	 * A null current name is shown as an empty field. The dialog answers through onRequestResult
	 * under the given request code, and handleNameInput reads the login, new name and previous
	 * name extras from that result.
	 */
	private void showChangeNameDialog(int title, MailboxProfile profile, String name, RequestCode requestCode, UserDataValidator validator) {
		final NameInputDialog dialog = NameInputDialog.newInstance(title, profile.getLogin(), name == null ? "" : name, validator);
		dialog.setTarget(this, requestCode);
		dialog.show(getFragmentManager(), "tag_change_name_dialog");
	}

	/**
	 * Refreshes only while attached, because event callbacks can arrive after the fragment has
	 * left its activity.
	 */
	private void notifyAccountsChanged() {
		if (isAdded()) {
			accountsAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Camera feature query with false as the default. Together with the front camera query, it
	 * picks the actions that ChoosePhotoDialog offers.
	 */
	public static boolean isCameraAvailable(Context context) {
		return PackageSafeUtils.from(context)
				.hasSystemFeature(PackageManager.FEATURE_CAMERA).orDefault(false).get();
	}

	public static boolean isFrontCameraAvailable(Context context) {
		return PackageSafeUtils.from(context)
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT).orDefault(false).get();
	}

	/**
	 * Opens the source chooser with this fragment as its target, so the chosen action and profile
	 * come back as a SELECT_AVATAR_SOURCE result. Committing with state loss lets this run after
	 * the state was saved, but the dialog may then be lost on recreation.
	 */
	private void showAvatarSourceDialog(MailboxProfile profile) {
		log.d("changeAvatar" + profile);
		ChoosePhotoDialog dlg = ChoosePhotoDialog.newInstance(R.string.mapp_choose_photo, profile,
				ChoosePhotoActions.getActions(isCameraAvailable(getActivity()), isFrontCameraAvailable(getActivity())));
		dlg.setTargetFragment(this, RequestCode.SELECT_AVATAR_SOURCE.id());
		getFragmentManager().beginTransaction().add(dlg, "TAG_SELECT_AVATAR_COURCE").commitAllowingStateLoss();
	}

	/**
	 * Results that are not RESULT_OK are dropped before dispatch, so backing out of a chooser, the
	 * camera, the crop screen or a name dialog changes nothing.
	 */
	@Override
	public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
		log.d("onActivityResult" + " requestCode=" + requestCode + " resultCode= " + resultCode);
		super.onRequestResult(requestCode, resultCode, data);

		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case SELECT_AVATAR_SOURCE:
				onAvatarSourceSelected((ChoosePhotoActions) data.getSerializableExtra("extra_item_click_action"),
						(MailboxProfile) data.getSerializableExtra("EXTRA_PROFILE"));
				break;
			case TAKE_PHOTO:
				// Uses the stored camera path; the intent is not read on this branch.
				onFileSelected(photoFilePath);
				break;
			case FILE_FROM_GALLERY_BROWSER:
				// Only the first file of the returned set is used; see onFilesSelected.
				onFilesSelected((HashSet<String>) data.getSerializableExtra("EXT_FILE_SET"));
				break;
			case FILE_FROM_ANOTHER_APP:
				// This fragment receives one file or URI callback per usable shared attachment.
				handleShareAttachments(data, getActivity(), this);
				break;
			case CROP_AVATAR:
				handleCroppedAvatar(data.getStringExtra("extra_file_path"));
				break;
			case INPUT_FIRST_NAME:
			case INPUT_LAST_NAME:
				// Both name codes share one handler, which switches on the code again.
				handleNameInput(requestCode, data);
				break;
			default:
				break;
		}
	}

	/**
	 * Only one file is used: the first one the HashSet iterator yields. With several files, that
	 * is not necessarily the first one picked. A null or empty set does nothing.
	 */
	private void onFilesSelected(HashSet<String> data) {
		if (data != null && data.size() > 0) {
			onFileSelected(data.iterator().next());
		}
	}

	/**
	 * An empty path from the crop screen counts as a failure and is reported instead of uploaded.
	 */
	private void handleCroppedAvatar(String resultPath) {
		if (!TextUtils.isEmpty(resultPath)) {
			sendAvatar(resultPath);
		} else {
			AppReporter.from(getContext())
					.createBuilder().setMessage(R.string.avatar_operation_fail).attachTo(this).show3();
		}
	}

	/**
	 * The network is checked first, so nothing is stored when the request cannot be sent. The new
	 * name is written to the account store before the server call, and the other name is reloaded
	 * from the store so the request carries both. Example: first name Anna changed to Ann with
	 * stored last name Lee sends Ann/Lee, with previous values Anna/Lee kept for rollback.
	 */
	private void handleNameInput(RequestCode requestCode, Intent data) {
		String login = data.getStringExtra("arg_login");
		String newName = data.getStringExtra("arg_name");
		String prevName = data.getStringExtra("arg_prev_name");
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			AppReporter.from(getContext())
					.createBuilder().setMessage(R.string.changing_name_operation_fail).attachTo(this).show3();
			return;
		}
		switch (requestCode) {
			case INPUT_FIRST_NAME:
				saveAccountKey(login, "account_key_first_name", newName);
				updateLastName(login, newName, prevName);
				break;
			case INPUT_LAST_NAME:
				saveAccountKey(login, "account_key_last_name", newName);
				updateFirstName(login, newName, prevName);
				break;
			default:
				break;
		}
		// Redraws the list after the stored name was written, before the server replies.
		notifyAccountsChanged();
	}

	/**
	 * Every attachment starts its own crop. The path of a file is preferred over a URI (a content
	 * uri's entry holds the uri as its path too), and entries with neither are skipped. Null parse
	 * results give an empty list.
	 */
	public static void handleShareAttachments(Intent data, Context context, AvatarSelectionListener handler) {
		ShareParametersParser parser = ShareParametersParser.getInstance(context);
		NewMailParameters params = parser.parse(data);
		List<MailAttacheEntry> attacheEntries = params == null ? new ArrayList<MailAttacheEntry>() : params.getAttachments();
		for (MailAttacheEntry entry : attacheEntries) {
			// A path that is set but names no existing regular file falls through to the URI
			// branch.
			if (!TextUtils.isEmpty(entry.getFilePath()) && new File(entry.getFilePath()).isFile()) {
				handler.onFileSelected(entry.getFilePath());
			} else if (!TextUtils.isEmpty(entry.getUri())) {
				handler.onUriSelected(entry.getUri(), entry.getFileSizeInBytes());
			}
		}
	}

	/**
	 * Wraps a local path for the crop screen. Camera and gallery results reach cropping through
	 * here as well.
	 */
	@Override
	public void onFileSelected(String filePath) {
		FileInputStreamWrapper streamWrapper = new FileInputStreamWrapper(filePath);
		startCrop(streamWrapper);
	}

	/**
	 * The size from the share entry travels with the URI inside the wrapper.
	 */
	@Override
	public void onUriSelected(String uri, long size) {
		UriInputStreamWrapper streamWrapper = new UriInputStreamWrapper(uri, size);
		startCrop(streamWrapper);
	}


	/**
	 * Cropping runs as an access event, so CropAvatarEvent's permission check happens before the
	 * crop screen opens.
	 */
	private void startCrop(InputStreamWrapper streamWrapper) {
		getAccessProvider().execute(new CropAvatarEvent(this, streamWrapper));
	}

	/**
	 * Without network, a message is shown and nothing is sent. The login comes from profile, which
	 * was set when the avatar source was chosen.
	 */
	void sendAvatar(String filePath) {
		log.d("sendAvatar");
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			AppReporter.from(getContext())
					.createBuilder().setMessage(R.string.send_avatar_restore_inet).attachTo(this).show3();
			return;
		}
		getAccessProvider().execute(new ChangeAvatarEvent(this, profile.getLogin(), filePath));
	}

	/**
	 * Submits a first-name change. The stored last name is loaded and sent unchanged, with the
	 * same value as its previous one.
	 */
	private void updateLastName(String login, String firstName, String prevFirstName) {
		String lastName = loadAccountKey(login, "account_key_last_name");
		submitNameChange(login, firstName, prevFirstName, lastName, lastName);
	}

	/**
	 * Submits a last-name change. The stored first name is loaded and sent unchanged, with the
	 * same value as its previous one.
	 */
	private void updateFirstName(String login, String lastName, String prevLastName) {
		String firstName = loadAccountKey(login, "account_key_first_name");
		submitNameChange(login, firstName, firstName, lastName, prevLastName);
	}

	/**
	 * Packs current and previous values. Only the current first and last names go to the server;
	 * the previous ones serve rollback and analytics.
	 */
	private void submitNameChange(String login, String firstName, String prevFirstName, String lastName, String prevLastName) {
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setLogin(login);
		accountInfo.setFirstName(firstName);
		accountInfo.setLastName(lastName);
		accountInfo.setPrevFirstName(prevFirstName);
		accountInfo.setPrevLastName(prevLastName);

		getAccessProvider().execute(new ChangeNameEvent(this, accountInfo));
	}

	/**
	 * Called on server success. format must run before isUnchanged is read, because format sets
	 * that flag. An edit that left both names equal to their previous values logs nothing.
	 */
	@Analytics
	private void trackNameChange(AccountInfo info) {
		notifyAccountsChanged();
		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		NameChangeAnalytics nameChangeTracker = new NameChangeAnalytics();
		params.put("Action", String.valueOf(nameChangeTracker.format(info)));
		if (!(context instanceof AnalyticsContext) && !nameChangeTracker.isUnchanged()) {
			AnalyticsLoggers.getLogger(context)
					.logEvent("Settings_NameAvatar_Action", params);
		}
	}

	/**
	 * Rolls back the early write. Each name whose new value is non-null is restored to its
	 * previous value. The side that was not edited gets back the same value it already had.
	 */
	@Analytics
	private void onNameChangeError(AccountInfo info, String errorString, String domain) {
		if (info.getFirstName() != null) {
			saveAccountKey(info.getLogin(), "account_key_first_name", info.getPrevFirstName());
		}
		if (info.getLastName() != null) {
			saveAccountKey(info.getLogin(), "account_key_last_name", info.getPrevLastName());
		}
		if (isAdded()) {
			DefaultAppReporter.from(getContext())
					.createBuilder().setMessage(R.string.network_error).showLong().attachTo(this).show3();
		}

		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		// String.valueOf turns a null error or domain into the text "null" rather than failing.
		params.put("Error", String.valueOf(errorString));
		params.put("Domain", String.valueOf(domain));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context)
					.logEvent("Settings_NameAvatar_Error", params);
		}
	}

	/**
	 * Checks the first name before the last, so if both changed only FirstNameChanged is reported.
	 * Example: Anna to Ann gives FirstNameChanged; Lee to Leigh with the first name kept gives
	 * LastNameChanged; no change gives an empty string and sets unchanged. Instances hold state,
	 * so trackNameChange builds a new one per call.
	 */
	static class NameChangeAnalytics implements Formatter<AccountInfo> {
		private boolean unchanged;
		@Override
		public String format(AccountInfo input) {
			unchanged = false;
			if (input.getFirstName() != null && !input.getFirstName().equals(input.getPrevFirstName())) {
				return "FirstNameChanged";
			} else if (input.getLastName() != null && !input.getLastName().equals(input.getPrevLastName())) {
				return "LastNameChanged";
			}
			unchanged = true;
			return "";
		}

		public boolean isUnchanged() {
			return unchanged;
		}
	}

	/**
	 * Writes one user-data entry on the account built from the login and the fixed account type;
	 * loadAccountKey reads through the same pair.
	 */
	private void saveAccountKey(String login, String key, String value) {
		accountStore.setUserData(new Account(login, "com.my.mail"), key, value);
	}

	private String loadAccountKey(String login, String key) {
		return accountStore.getUserData(new Account(login, "com.my.mail"), key);
	}

	/**
	 * Stores the profile first, so the later upload knows whose avatar to change. It then runs the
	 * chosen action inside an access event.
	 */
	private void onAvatarSourceSelected(ChoosePhotoActions action, MailboxProfile profile) {
		this.profile = profile;
		getAccessProvider().execute(new AvatarSourceSelectedEvent(this, action));
	}

	/**
	 * Domain of the profile being edited, used in avatar error analytics. It needs profile to be
	 * set.
	 */
	@Keep
	private String getDomain() {
		return AuthUtils.getDomain(profile.getLogin());
	}

	/**
	 * Domain of the login in a name request, independent of profile.
	 */
	private String getDomainOf(AccountInfo info) {
		return AuthUtils.getDomain(info.getLogin());
	}

	private void refreshUserData() {
		getAccessProvider().execute(new RefreshUserDataEvent(this));
	}

	/**
	 * Runs the selected action with this fragment as both arguments, then completes the event. It
	 * expects no server callback, so its handler is an empty holder.
	 */
	private static class AvatarSourceSelectedEvent extends WriteExternalStoragePermissionCheckEvent<AccountAvatarAndNameFragment, EmptyHolder> {
		private ChoosePhotoActions mAction;

		protected AvatarSourceSelectedEvent(AccountAvatarAndNameFragment fragment, ChoosePhotoActions action) {
			super(fragment);
			mAction = action;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			mAction.takePhoto(getOwnerOrThrow(), getOwnerOrThrow());
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyHolder getCallHandler(@NonNull AccountAvatarAndNameFragment fragment) {
			return new EmptyHolder();
		}
	}

	/**
	 * Runs the data manager's permission check, then opens CropAvatarActivity with the stream
	 * wrapper as an extra. The crop screen's answer returns as a CROP_AVATAR result.
	 */
	private static class CropAvatarEvent extends FragmentAccessEvent<AccountAvatarAndNameFragment, EmptyHolder> {
		private static final long serialVersionUID = 726511433465721411L;
		InputStreamWrapper streamWrapper;

		protected CropAvatarEvent(AccountAvatarAndNameFragment fragment, InputStreamWrapper streamWrapper) {
			super(fragment);
			this.streamWrapper = streamWrapper;
		}


		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().checkPermissions();
			openCropActivity(streamWrapper, getOwnerOrThrow());
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyHolder getCallHandler(@NonNull AccountAvatarAndNameFragment fragment) {
			return new EmptyHolder();
		}

		private void openCropActivity(InputStreamWrapper streamWrapper,
									  AccountAvatarAndNameFragment thisFragment) {
			Intent intent = new Intent(thisFragment.getActivity(), CropAvatarActivity.class);
			intent.putExtra("extra_input_stream_wrapper", streamWrapper);
			thisFragment.startActivityForRequest(intent, RequestCode.CROP_AVATAR);
		}
	}

	/**
	 * Loads user data only for profiles that pass the HTTP_ACCOUNT feature rule. Each completed
	 * load redraws the list through notifyAccountsChanged, which ignores a detached fragment.
	 */
	private static class RefreshUserDataEvent extends FragmentAccessEvent<AccountAvatarAndNameFragment, MailContentApi.CompletedCallback> {
		private static final long serialVersionUID = -3389445571407097832L;

		protected RefreshUserDataEvent(AccountAvatarAndNameFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			CommonDataManager dataManager = getDataManagerOrThrow();
			List<MailboxProfile> profiles = dataManager.getProfileList();
			for (MailboxProfile mailboxProfile : profiles) {
				BaseMailboxContext mailboxContext = new BaseMailboxContext(mailboxProfile);
				if (mailboxContext.check(FeatureRule.HTTP_ACCOUNT)) {
					dataManager.loadUserData(mailboxContext, this);
				}
			}
		}

		@NonNull
		@Override
		protected MailContentApi.CompletedCallback getCallHandler(@NonNull final AccountAvatarAndNameFragment fragment) {
			return new MailContentApi.CompletedCallback() {
				@Override
				public void onCompleted() {
					fragment.notifyAccountsChanged();
				}
			};
		}
	}

	/**
	 * Starts the upload, then shows a progress dialog whose button cancels the returned command.
	 * On success, onAvatarChanged closes the dialog itself; each failure callback closes it before
	 * reporting.
	 */
	private static class ChangeAvatarEvent extends FragmentAccessEvent<AccountAvatarAndNameFragment, MailContentApi.AvatarCallback> {
		private static final long serialVersionUID = 4584502788038919899L;

		/**
		 * Follows the event's attach and detach, so progress updates go to the fragment that is
		 * currently attached.
		 */
		private final AvatarProgressHandler mProgressHandler;

		private final String mLogin;
		private final String mFilePath;

		protected ChangeAvatarEvent(AccountAvatarAndNameFragment fragment, String login, String filePath) {
			super(fragment);
			mProgressHandler = new AvatarProgressHandler(fragment);
			mLogin = login;
			mFilePath = filePath;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			Cancellable cancellable = getDataManagerOrThrow().changeAvatar(mLogin, accessCallBackHolder, mFilePath, mProgressHandler, this);
			AccountAvatarAndNameFragment fragment = getOwnerOrThrow();
			fragment.showProgress(fragment.getResources().getText(R.string.mailbox_sending_avatar), cancellable);
		}

		@NonNull
		@Override
		protected MailContentApi.AvatarCallback getCallHandler(@NonNull final AccountAvatarAndNameFragment fragment) {
			return new MailContentApi.AvatarCallback() {
				@Override
				public void onAvatarDone() {
					fragment.onAvatarChanged();
				}

				@Override
				public void onAvatarFailed(ChangeAvatarError error) {
					fragment.dismissProgress();
					fragment.onAvatarError(error);
				}

				@Override
				public void onAvatarTimedOut(String cspToken) {
					fragment.dismissProgress();
					fragment.onAvatarTimeout(cspToken);
				}

				@Override
				public void onAvatarSendError(String cspToken) {
					fragment.dismissProgress();
					fragment.onAvatarSendFailed(cspToken);
				}
			};
		}

		@Override
		public void onAttach(AccountAvatarAndNameFragment fragment) {
			super.onAttach(fragment);
			mProgressHandler.onAttach(fragment);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			mProgressHandler.onDetach();
		}
	}

	/**
	 * Forwards each upload progress step to updateProgress on its target fragment as done and
	 * total.
	 */
	protected static class AvatarProgressHandler extends ProgressDetachable<AccountAvatarAndNameFragment, ChangeAvatarCommand.Progress> {
		private static final long serialVersionUID = -5891099423199282629L;

		public AvatarProgressHandler(AccountAvatarAndNameFragment fragment) {
			super(fragment);
		}

		@Override
		protected void onProgressUpdate(ChangeAvatarCommand.Progress progress) {
			getProgressTarget().updateProgress(progress.getProgress(), progress.getTotal());
		}
	}

	/**
	 * Sends the new first and last names for the login. Success goes to trackNameChange, and
	 * errors go to onNameChangeError with the domain of that login.
	 */
	private static class ChangeNameEvent extends FragmentAccessEvent<AccountAvatarAndNameFragment, MailContentApi.ProfileEditCallback> {
		private static final long serialVersionUID = 158913435985876474L;

		private final AccountInfo mAccountInfo;

		protected ChangeNameEvent(AccountAvatarAndNameFragment fragment, AccountInfo accountInfo) {
			super(fragment);
			mAccountInfo = accountInfo;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().editProfile(mAccountInfo.getLogin(), accessCallBackHolder,
					mAccountInfo.getFirstName(), mAccountInfo.getLastName(), this);
		}

		@NonNull
		@Override
		protected MailContentApi.ProfileEditCallback getCallHandler(@NonNull final AccountAvatarAndNameFragment fragment) {
			return new MailContentApi.ProfileEditCallback() {
				@Override
				public void onSuccess() {
					fragment.trackNameChange(mAccountInfo);
				}

				@Override
				public void onError(String errorString) {
					fragment.onNameChangeError(mAccountInfo, errorString, fragment.getDomainOf(mAccountInfo));
				}
			};
		}
	}

	/**
	 * Carries one name request: the values to send and the values to restore on failure.
	 */
	private static class AccountInfo implements Serializable {
		private static final long serialVersionUID = 4395207482865150840L;
		private String mLogin;
		private String mFirstName;
		private String mLastName;
		private String mPrevFirstName;
		private String mPrevLastName;

		public void setLogin(String login) {
			mLogin = login;
		}

		public void setFirstName(String firstName) {
			mFirstName = firstName;
		}

		public void setLastName(String lastName) {
			mLastName = lastName;
		}

		public String getLogin() {
			return mLogin;
		}

		public String getFirstName() {
			return mFirstName;
		}

		public String getLastName() {
			return mLastName;
		}

		public String getPrevFirstName() {
			return mPrevFirstName;
		}

		public void setPrevFirstName(String prevFirstName) {
			mPrevFirstName = prevFirstName;
		}

		public String getPrevLastName() {
			return mPrevLastName;
		}

		public void setPrevLastName(String prevLastName) {
			mPrevLastName = prevLastName;
		}
	}

	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Any earlier dialog is closed first, so at most one progress dialog is open; the dialog's
	 * button cancels cmd.
	 */
	private void showProgress(CharSequence text, final Cancellable cmd) {
		if (progressDialog != null) {
			dismissProgress();
		}

		progressDialog = new ProgressDialogView(getActivity(), text.toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cmd.cancel();
			}
		});
		progressDialog.show();
	}

	/**
	 * Sets the maximum before the progress, so the value is measured against the new total. For
	 * example, 512 of 2048 fills a quarter of the bar. With no dialog open, updates are ignored.
	 */
	private void updateProgress(long minValue, long maxValue) {
		if (progressDialog != null) {
			progressDialog.setMax((int) maxValue);
			progressDialog.setProgress((int) minValue);
		}
	}

	/**
	 * Upload success: closes the progress dialog, redraws the list, and logs AvatarChanged while
	 * attached.
	 */
	@Analytics
	private void onAvatarChanged() {
		dismissProgress();
		notifyAccountsChanged();
		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("AvatarChanged"));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context)
					.logEvent("Settings_NameAvatar_Action", params);
		}
	}

	/**
	 * Shows the error's own message resource and logs its enum name with the profile's domain.
	 */
	@Analytics
	private void onAvatarError(ChangeAvatarError error) {
		DefaultAppReporter.from(getContext())
				.createBuilder().setMessage(error.getResId()).attachTo(this).show3();

		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Domain", String.valueOf(getDomain()));
		params.put("Error", String.valueOf(error.name()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context)
					.logEvent("Settings_NameAvatar_Error", params);
		}
	}

	/**
	 * A send failure shows the general avatar failure message and logs the token as the error
	 * value with the profile's domain.
	 */
	@Analytics
	private void onAvatarSendFailed(String token) {
		AppReporter.from(getContext())
				.createBuilder().setMessage(R.string.avatar_operation_fail).attachTo(this).show3();

		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Domain", String.valueOf(getDomain()));
		params.put("Error", String.valueOf(token));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context)
					.logEvent("Settings_NameAvatar_Error", params);
		}
	}

	/**
	 * A timeout shows its own message and logs the token as the error value with the profile's
	 * domain.
	 */
	@Analytics
	private void onAvatarTimeout(String token) {
		AppReporter.from(getContext())
				.createBuilder().setMessage(R.string.avatar_operation_timeout).attachTo(this).show3();

		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Domain", String.valueOf(getDomain()));
		params.put("Error", String.valueOf(token));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context)
					.logEvent("Settings_NameAvatar_Error", params);
		}
	}
}
