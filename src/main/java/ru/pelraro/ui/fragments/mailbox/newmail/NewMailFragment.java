package ru.pelraro.ui.fragments.mailbox.newmail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;

import github.ankushsachdeva.emojicon.EmojiEditText;
import github.ankushsachdeva.emojicon.TabType;
import github.ankushsachdeva.emojicon.StickerPattern;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.auth.BaseToolbarActivity;
import ru.pelraro.config.translation.TextViewUtils;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.addressbook.EmailTarget;
import ru.pelraro.logic.cmd.CalcImageAttachSizes;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachMoneyItem;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryLocalFile;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MessageContentImpl;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.logic.content.SendMessageData;
import ru.pelraro.logic.content.SimpleAccessor;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.UploadType;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentActionBuilder;
import ru.pelraro.logic.money.MoneyItems;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.logic.share.impl.AttachEntryFactory;
import ru.pelraro.logic.share.impl.ShareParametersParser;
import ru.pelraro.mailbox.cmd.Cancellable;
import ru.pelraro.mailbox.cmd.CommandCompleteListener;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.AddressBookActivity;
import ru.pelraro.ui.BackPressedListener;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.CancelMoneyTransactionDialog;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ConfirmDialog;
import ru.pelraro.ui.dialogs.DialogItems;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.ui.dialogs.ImageCompressionDialog;
import ru.pelraro.ui.dialogs.CancellableProgressDialog2;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.ui.fragments.PlateCounterFactory;
import ru.pelraro.ui.fragments.PlateShowCounter;
import ru.pelraro.ui.fragments.adapter.AccountSpinnerAdapter;
import ru.pelraro.ui.fragments.adapter.AddressbookSuggestAdapter;
import ru.pelraro.ui.fragments.adapter.AttachItemDecoration;
import ru.pelraro.ui.fragments.adapter.AttachListItem;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;
import ru.pelraro.ui.fragments.adapter.BaseAttachAdapter;
import ru.pelraro.ui.fragments.adapter.StableAttachAdapter;
import ru.pelraro.ui.fragments.mailbox.AttachItemAnimator;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.AnimatedViewSwitcher;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.FilePickerFragment;
import ru.pelraro.ui.fragments.settings.AccountAvatarAndNameFragment;
import ru.pelraro.ui.fragments.settings.AvatarSelectionListener;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.GetPhotoFromCamera;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.uikit.dialog.CustomTimeDialog;
import ru.pelraro.uikit.view.ErrorTextView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.DefaultAppReporter;
import ru.pelraro.utils.ActivityLocator;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;
import ru.pelraro.view.letterview.EditableLetterView;

/**
 * Fields created in onCreateContentView (rootView, the letter views, bodyField, subjectField,
 * attachmentsEditor, adapters) are only usable between that call and onDestroyView; the created
 * flag marks that window for onResume and onDestroyView, which skip their view work outside it.
 */
@LogConfig(logLevel = Level.D, logTag = "NewMailFragment")
public class NewMailFragment extends AbstractWebViewHandlerFragment implements FolderLoginListener,
		CompoundLetterView.OnScrollRequestListener, AvatarSelectionListener, BackPressedListener,
		CustomTimeDialog.DialogListener {

	private static final Log log = Log.getLog(NewMailFragment.class);
	private boolean firstLaunch = true;
	/**
	 * Upper bound on uploadable attachments checked in proceedSend and shown in the too-many
	 * dialog text; with 101 counted attachments the dialog appears, and its positive button still
	 * continues to the scaling step and then to sending.
	 */
	private static final int MAX_ITEM_COUNT = 100;

	private View.OnFocusChangeListener focusListener;

	private ImageButton toggleButton;

	/**
	 * Built with the fragment rather than the view, attached to the compose panel in
	 * setupEmojiKeyboard and detached in onDestroyView, so a recreated view attaches the same
	 * instance again.
	 */
	private final github.ankushsachdeva.emojicon.EmojiKeyboard emojiKeyboard = new github.ankushsachdeva.emojicon.EmojiKeyboard();

	private AnimatedViewSwitcher emojiSwitcher;

	/**
	 * Suggestion adapters currently set on the recipient fields; an address picked in the address
	 * book is passed to every one of them. refreshRecipientAdapter swaps old entries for new ones,
	 * and onDestroyView empties the list.
	 */
	private List<EmailTarget> addressBookListeners = new ArrayList<>();
	private boolean created = false;
	/**
	 * Set after the send request is handed to the data manager and cleared when the callback
	 * reports the message prepared or an attachment missing; trySend ignores the send button while
	 * it is true.
	 */
	private boolean sending = false;
	@Nullable
	private Date sendDate;
	/**
	 * Cached result of isScheduleAvailable, computed in onCreate and recomputed by
	 * refreshScheduleState after attachment changes or a money result.
	 */
	private boolean scheduleEnabled;
	private LinearLayout scheduleLayout;
	private View scheduleButton;
	private TextView scheduleTimeLabel;
	/**
	 * Time the date picker was opened with, either the current send date or now plus the
	 * configured default delay; trackScheduleOk passes it as the third delay value so
	 * DelayRangeFormatter can report "default" when the user kept that minute.
	 */
	private long selectedTime;

	@Nullable
	private String stickerPackName;
	/**
	 * Signature text last placed at the end of the body; refreshSignature swaps it on an account
	 * switch and sets it to null once the body no longer ends with it, after which the body is
	 * never touched on later switches.
	 */
	private String defaultSignature;
	/**
	 * Rebuilt on each resume after the view exists and handed to every new suggestion adapter
	 * created by createRecipientEntry.
	 */
	private PlateShowCounter contactsHelper;

	/**
	 * Moves focus to the view named by the field's next-focus-down id; the request is posted to
	 * the target's queue so it runs after the current event is handled, and nothing happens when
	 * no id is set or the view is not found.
	 */
	private EditableLetterView.OnNextFocusListener nextFocusListener = new EditableLetterView.OnNextFocusListener() {
		@Override
		public void onNextFocus(View v) {
			int nextId = v.getNextFocusDownId();
			if (nextId != View.NO_ID) {
				final View next = getView().findViewById(nextId);
				if (next != null) {
					next.post(new Runnable() {
						@Override
						public void run() {
							next.requestFocus();
						}
					});
				}
			}
		}
	};

	/**
	 * Each of the four listeners opens the address book with its own request code, so
	 * addAddressFromIntent can route the picked contact to the matching field.
	 */
	CompoundLetterView.OnAddressBookClickListener toClickListener = new CompoundLetterView.OnAddressBookClickListener() {
		@Override
		public void onAddressBookClick() {
			openAddressBook(RequestCode.SELECT_ADDRESS_FOR_TO_FIELD);
		}
	};

	CompoundLetterView.OnAddressBookClickListener copyClickListener = new CompoundLetterView.OnAddressBookClickListener() {
		@Override
		public void onAddressBookClick() {
			openAddressBook(RequestCode.SELECT_ADDRESS_FOR_CC_FIELD);
		}
	};

	CompoundLetterView.OnAddressBookClickListener blindCopyClickListener = new CompoundLetterView.OnAddressBookClickListener() {
		@Override
		public void onAddressBookClick() {
			openAddressBook(RequestCode.SELECT_ADDRESS_FOR_BCC_FIELD);
		}
	};

	CompoundLetterView.OnAddressBookClickListener copyBlindCopyClickListener = new CompoundLetterView.OnAddressBookClickListener() {
		@Override
		public void onAddressBookClick() {
			openAddressBook(RequestCode.SELECT_ADDRESS_FOR_CC_BCC_FIELD);
		}
	};

	protected CompoundLetterView toField;
	protected CompoundLetterView copyField;
	protected CompoundLetterView blindCopyField;
	/**
	 * Set up without the focus gesture in onCreateContentView; addresses picked for it go into
	 * copyField, its own addresses are saved and restored, and fillSendParams and buildRecipients
	 * read only the To, Cc and Bcc fields.
	 */
	protected CompoundLetterView copyBlindCopyField;

	/**
	 * Only the too-many-attachments dialog is kept here, so showTooLargeDialog can dismiss an
	 * earlier one and onDestroyView can close it with the view.
	 */
	protected AlertDialog errorDialog;

	/**
	 * Remove action of the gallery adapter; the position indexes the list built in
	 * refreshAttachments, where file entries come first and money items follow. File entries leave
	 * the editor, whose listener then rebuilds the gallery; money items go through
	 * handleMoneyCancel, which may ask for confirmation first.
	 */
	BaseAttachAdapter.OnItemActionListener attachRemoveListener = new BaseAttachAdapter.OnItemActionListener() {
		@Override
		@Analytics
		public void onItemAction(int position) {
			AttachListItem item = attachmentsAdapter.getItem(position);
			if (item instanceof MailAttacheEntry) {
				attachmentsEditor.removeAttachment((MailAttacheEntry) item);
			} else if (item instanceof AttachMoneyItem) {
				handleMoneyCancel((AttachMoneyItem) item);
			}
			// When the fragment is detached, an AnalyticsContext placeholder is chosen and the
			// instanceof test below then skips logging, so an event is only logged through the
			// hosting activity; the same pattern recurs in every tracking method.
			ContextWrapper contextWrapper;
			if (isAdded()) contextWrapper = getActivity();
			else contextWrapper = new AnalyticsContext();
			Map map = new LinkedHashMap();
			map.put("Action", String.valueOf("RemoveAttach"));
			if (!(contextWrapper instanceof AnalyticsContext))
				AnalyticsLoggers.getLogger(contextWrapper).logEvent("EditMessage_Action", map);
		}
	};

	protected SimpleAccessor mailboxContent;
	private ErrorTextView attachCountLabel;
	private BaseAttachAdapter attachmentsAdapter;

	/**
	 * The request code's numeric id is what the activity result arrives with, and onRequestResult
	 * switches on it to decide which recipient field gets the contact.
	 */
	private void openAddressBook(RequestCode requestCode) {
		startActivityForResult(new Intent(getActivity(), AddressBookActivity.class), requestCode.id());
	}

	/**
	 * Every change reported by the editor rebuilds the gallery, labels, upload types and schedule
	 * state; the listener has to be set again whenever attachmentsEditor is replaced, which
	 * restoreEditorState does.
	 */
	private final AttachmentsEditor.Listener attachmentsListener = new AttachmentsEditor.Listener() {
		@Override
		public void onChanged() {
			refreshAttachments();
		}
	};
	protected EmojiEditText bodyField;
	protected EditText subjectField;
	private boolean hasAnyAttachments() {
		return hasAttachments() || !getMoneyAttachments().isEmpty();
	}
	/**
	 * The count passed to the label adds money items to file entries, e.g. two files and one money
	 * item give a label for 3 with the two files passed for detail. Gallery, label and divider
	 * share one visibility, and refreshMoneyWarning runs last because it may override the divider
	 * just set.
	 */
	private void refreshAttachmentsView() {
		int visibility;
		visibility = hasAnyAttachments() ? View.VISIBLE : View.GONE;
		final List<MailAttacheEntry> attachments = new ArrayList<MailAttacheEntry>(
				attachmentsEditor.getAttachments());
		if (hasAnyAttachments()) {
			attachCountLabel.setText(AttachmentHelper.getAttachmentsLabel(getActivity(),
					attachments.size() + getMoneyAttachments().size(), attachments));
		}
		attachmentsGallery.setVisibility(visibility);
		View attachmentsLabel = rootView.findViewById(R.id.attachments_label);
		attachmentsLabel.setVisibility(visibility);
		rootView.findViewById(R.id.gray_line_divider3).setVisibility(visibility);
		refreshMoneyWarning();
	}

	/**
	 * With money attached, the warning is shown and divider 3 becomes INVISIBLE so it keeps its
	 * space, overriding the visibility refreshAttachmentsView just gave it; without money only the
	 * warning is hidden and both dividers keep their earlier state.
	 */
	private void refreshMoneyWarning() {
		boolean hasMoneyWarning = attachmentsEditor.hasMoney();
		int visibility;
		visibility = hasMoneyWarning ? View.VISIBLE : View.GONE;
		rootView.findViewById(R.id.money_warning).setVisibility(visibility);
		if (hasMoneyWarning) {
			rootView.findViewById(R.id.gray_line_divider3).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.notice_warning_divider).setVisibility(View.GONE);
			TextViewUtils.setTextFromResource((TextView)rootView.findViewById(R.id.warning_message), R.string.transaction_notice_text);
		}
	}

	private View rootView;

	protected CommonDataManager dataManager;

	private String login;

	private SnackbarUpdater snackbarUpdater;

	private AccountSpinnerAdapter accountAdapter;
	private RecyclerView attachmentsGallery;

	private AttachmentsEditor attachmentsEditor;

	private String newPhotoPath;

	private MailMessageContainer messageContainer;
	private TextWatcher bodyWatcher = new CursorScrollWatcher();

	/**
	 * dataManager must be assigned first because getDefaultLogin and isScheduleAvailable both use
	 * it. The login comes from saved state on recreation, otherwise from the current profile.
	 * scheduleEnabled is computed before attachmentsEditor exists, so getMoneyAttachments is empty
	 * here and only the feature check decides.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.dataManager = CommonDataManager.getInstance(getActivity());

		if (savedInstanceState != null) {
			setLogin(savedInstanceState.getString("current_login"));
		} else {
			setLogin(getDefaultLogin());
		}

		setHasOptionsMenu(true);
		requestContactsAccess();

		scheduleEnabled = isScheduleAvailable();
	}

	/**
	 * Scheduling needs the send-config feature for the current login and no money attachments;
	 * attaching money therefore turns it off, and refreshScheduleState then drops any chosen send
	 * date.
	 */
	protected boolean isScheduleAvailable() {
		return dataManager.checkFeature(login, FeatureRule.CONTEXT_SEND_CONFIG, getContext())
				&& getMoneyAttachments().isEmpty();
	}

	protected boolean isCloudAttachEnabled() {
		return dataManager.checkFeature(login, FeatureRule.CONTEXT_CLOUD_ATTACH, getContext());
	}

	@Nullable
	protected String getDefaultLogin() {
		// Null when the mailbox context has no profile; updateTitle then leaves the action bar
		// untouched because it only acts on a non-null login.
		MailboxProfile profile = dataManager.getMailboxContext().getProfile();
		return profile == null ? null : profile.getLogin();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation a scale progress dialog may still sit in the fragment manager; finding
		// it by tag keeps isScaleDialogShown true so calcAttachSizes does not start a second
		// calculation.
		scaleProgressDialog = (CancellableProgressDialog2) getActivity().getSupportFragmentManager().findFragmentByTag("scale_progress_dialog");
	}

	private void requestContactsAccess() {
		// Called at creation and again when the contacts permission result arrives, so suggestions
		// can get contact data once access exists.
		dataManager.requestSync("com.my.mailbox.contacts");
	}

	/**
	 * With a live view the account list is re-checked, the recents label follows the subject, a
	 * fresh counter is built and every recipient field gets a new suggestion adapter; the
	 * accessibility check then runs on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (created) {
			checkAccountChanged();
			updateTaskDescription(subjectField.getText());
			contactsHelper = PlateCounterFactory.createAutocompleteCounter(getActivity());
			refreshRecipientViews();
		}
		getAccessProvider().execute(new CheckAccessEvent(this));
	}

	/**
	 * Runs the data manager's accessibility check through the access provider and completes right
	 * after it passes; if checkAccessibility throws AccessibilityException, onEventComplete is not
	 * reached here.
	 */
	private static final class CheckAccessEvent extends FragmentAccessEvent<NewMailFragment, EmptyHolder> {

		protected CheckAccessEvent(NewMailFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			final CommonDataManager dataManager = getDataManagerOrThrow();
			dataManager.checkAccessibility();
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyHolder getCallHandler(@NonNull NewMailFragment fragment) {
			return new EmptyHolder();
		}
	}

	/**
	 * Two layouts are inflated: the header from getLayoutId, which subclasses may override, placed
	 * as header of the message container whose web view is hidden, and the compose root.
	 * setupAttachments and setupSchedule must run before restoreState, which fills the gallery and
	 * schedule views; created is set only after everything is wired.
	 */
	@Override
	public View onCreateContentView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		setSoftInputAdjustResize();
		View layout = inflater.inflate(getLayoutId(), container, false);

		rootView = inflater.inflate(R.layout.new_mail_fragment, container, false);
		messageContainer = (MailMessageContainer) rootView.findViewById(R.id.mailbox_mailmessage_content_view);
		messageContainer.setHeader(layout);
		messageContainer.getWebView().setVisibility(View.GONE);
		setupHeader();
		refreshTitle();
		ViewGroup composeViewPanel = (ViewGroup) rootView.findViewById(R.id.coordinator_layout);
		snackbarUpdater = new SnackbarUpdater(composeViewPanel, inflater, getContext());

		toField = (CompoundLetterView) rootView.findViewById(R.id.to);
		setupLetterView(toField, toClickListener, true);
		copyField = (CompoundLetterView) rootView.findViewById(R.id.copy);
		setupLetterView(copyField, copyClickListener, true);
		blindCopyField = (CompoundLetterView) rootView.findViewById(R.id.blind_copy);
		setupLetterView(blindCopyField, blindCopyClickListener, true);
		copyBlindCopyField = (CompoundLetterView) rootView.findViewById(R.id.copy_blind_copy);
		setupLetterView(copyBlindCopyField, copyBlindCopyClickListener, false);

		setupAttachments();
		setupSchedule();

		subjectField = (EditText) rootView.findViewById(R.id.subject);
		rootView.findViewById(R.id.subject_label).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subjectField.requestFocus();
			}
		});
		// The subject mirrors into the toolbar title only with one account, because with several
		// accounts the title area holds the account spinner instead.
		if (!hasMultipleAccounts()) {
			SubjectWatcher subjectWatcher = new SubjectWatcher();
			subjectField.addTextChangedListener(subjectWatcher);
			subjectField.setOnFocusChangeListener(subjectWatcher);
		}

		bodyField = (EmojiEditText) rootView.findViewById(R.id.mailbox_create_new_body);
		bodyField.setImageLoader(new EmojiconImageLoader(getContext()));
		bodyField.addTextChangedListener(bodyWatcher);
		bodyField.setFilters(new InputFilter[]{new EmojiInputFilter()});

		// The signature is remembered so refreshSignature can later find it at the end of the body
		// and replace it after an account switch.
		defaultSignature = getDefaultSignature();
		bodyField.setText(defaultSignature);

		AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (manager != null && manager.isEnabled()) {
			// Keeps the cursor position when the accessibility service moves the selection on focus
			bodyField.setAccessibilityDelegate(new View.AccessibilityDelegate() {
				// selectionLocked starts true; a focus event unlocks it and saves the caret, the
				// next selection change while unlocked restores that caret once and locks again,
				// and a text change locks it so typing moves the caret normally.
				private boolean selectionLocked = true;
				private int savedSelection = 0;

				@Override
				public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
					if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
						selectionLocked = false;
						savedSelection = bodyField.getSelectionStart();
					} else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
						selectionLocked = true;
					} else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {
						if (!selectionLocked) {
							selectionLocked = true;
							bodyField.setSelection(savedSelection);
						}
					}
					super.onPopulateAccessibilityEvent(host, event);
				}
			});
		}

		if (rootView.findViewById(R.id.scrollview) != null) {
			// Returning false leaves every touch event to the scroll view's own handling.
			rootView.findViewById(R.id.scrollview).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					return false;
				}
			});
		}

		rootView.findViewById(R.id.add_attach_btn).setOnClickListener(new AddAttachClickListener());
		restoreState(savedInstanceState);

		// A money attachment restored from state locks the account spinner on the current login,
		// the same lock an ATTACH_MONEY result applies.
		if (hasMoneyAttachments()) {
			selectAccountTab();
		}
		created = true;
		// Focus goes to the To field only on a fresh start; after recreation no focus is forced
		// here.
		if (savedInstanceState == null) {
			toField.requestFocus();
		}
		return rootView;
	}

	/**
	 * The adapter is cleared at setup and real suggestion adapters arrive in
	 * refreshRecipientAdapter on resume. With attachGesture true, setupFocusListener first resets
	 * the field to inactive and then ties its active state to focus, so the setActive(true) just
	 * before is overridden at once; without it the field stays inactive and has no focus listener.
	 */
	private void setupLetterView(@NonNull CompoundLetterView letterView, @NonNull CompoundLetterView.OnAddressBookClickListener listener, boolean attachGesture) {
		letterView.setAdapter((ListAdapter) null);
		letterView.setAddressBookClickListener(listener);
		letterView.setOnNextFocusListener(nextFocusListener);
		letterView.setScrollRequestListener(this);
		letterView.setActive(attachGesture);
		if(attachGesture) {
			setupFocusListener(letterView);
		}
	}

	/**
	 * The emoji panel is set up here, after onCreateContentView has created bodyField, inside the
	 * container that ActivityLocator finds from the new view.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewGroup container = ActivityLocator.locate(view, ViewGroup.class);
		setupEmojiKeyboard(container);
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		updateEmojiButton();
	}

	/**
	 * The header focus listener is stored and set on bodyField so each focus change shows or hides
	 * the toggle switcher. The switcher starts at index 1 when the panel is already shown,
	 * otherwise 0, without animation. All listeners are set before attach, and focusBody runs
	 * before updateEmojiButton so a pending sticker leaves the button visible.
	 */
	private void setupEmojiKeyboard(ViewGroup composeViewPanel) {

		setFocusChangeListener(new HeaderFocusListener());
		bodyField.setOnFocusChangeListener(getFocusListener());
		toggleButton = (ImageButton) composeViewPanel.findViewById(R.id.toggle_btn);
		toggleButton.setImageDrawable(createSmileIcon());
		toggleButton.setOnClickListener(new EmojiToggleClickListener());
		emojiSwitcher = (AnimatedViewSwitcher) composeViewPanel.findViewById(R.id.toggleEmoji);
		emojiSwitcher.setCurrentIndex(emojiKeyboard.isShown() ? 1 : 0);
		emojiSwitcher.setAnimated(false);
		emojiKeyboard.setOnStickerInsertedListener(new StickerInsertListener());
		emojiKeyboard.setOnSoftKeyboardOpenCloseListener(new PanelListener());
		emojiKeyboard.setOnKeyboardHeightChangedListener(new KeyboardPaddingListener());
		emojiKeyboard.setOnVisibilityChangedListener(new PanelVisibilityListener());
		emojiKeyboard.setEditText(bodyField);
		emojiKeyboard.setOnTabChangedListener(new EmojiPanelListener((ViewGroup) composeViewPanel.findViewById(R.id.emoji_panel)));
		emojiKeyboard.setImageLoader(new EmojiconImageLoader(getContext()));
		emojiKeyboard.setStickerPackSource(new EmojiconDataSource(getContext()));
		emojiKeyboard.attach(composeViewPanel);
		focusBody();
		updateEmojiButton();
	}

	protected void setFocusChangeListener(View.OnFocusChangeListener listener) {
		focusListener = listener;
	}

	protected View.OnFocusChangeListener getFocusListener() {
		return focusListener;
	}

	/**
	 * The background layer is drawn first and the smile on top of it.
	 */
	private Drawable createSmileIcon() {
		Drawable smile = getContext().getDrawable(R.drawable.ic_keyboard_smile);
		Drawable background = getContext().getDrawable(R.drawable.ic_keyboard_smile_bg);
		return new LayerDrawable(new Drawable[]{background, smile});
	}

	@Override
	public void onScrollRequest(@NonNull CompoundLetterView view) {
		// Scrolls the container so the field's input row reaches the top, using the view's y plus
		// the input's top offset, then sizes the suggestion dropdown for the space left.
		messageContainer.scrollTo(0, (int) view.getY() + view.getInputTop());
		updateLetterPosition(view);
	}

	/**
	 * The space below the field is the fragment height minus the distance on screen from the
	 * fragment top to the field bottom. Example: height 1000, fragment top 100, field bottom 700
	 * gives 1000 − 600 = 400; with list_height 300 the dropdown wraps its content, with
	 * list_height 500 it is fixed at 500.
	 */
	private void updateLetterPosition(@NonNull CompoundLetterView letterView) {
		int[] loc = new int[2];

		if(getView() != null) {
			getView().getLocationOnScreen(loc);
			int composeViewTopCoord = loc[1];
			letterView.getLocationOnScreen(loc);
			int letterViewBottomCoord = loc[1] + letterView.getHeight();

			int viewport = getResources().getDimensionPixelOffset(R.dimen.list_height);
			int position = getView().getHeight() - (letterViewBottomCoord - composeViewTopCoord) > viewport ? ViewGroup.LayoutParams.WRAP_CONTENT : viewport;

			letterView.setDropDownHeight(position);
		}
	}

	/**
	 * The switcher is visible only while the body has focus; losing focus also hides the emoji
	 * panel so it never stays open under another field.
	 */
	private void updateEmojiButton() {
		if (bodyField.hasFocus()) {
			emojiSwitcher.setVisibility(View.VISIBLE);
		} else {
			emojiSwitcher.setVisibility(View.GONE);
			emojiKeyboard.hide();
		}
	}

	private boolean isInMultiWindow() {
		// The API level is tested first so isInMultiWindowMode is never called below Android N.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity() != null && getActivity()
				.isInMultiWindowMode();
	}

	private void hideKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The field starts inactive and is active only while its input has focus.
	 */
	public void setupFocusListener(CompoundLetterView letterView) {
		letterView.setActive(false);
		letterView.setOnFieldFocusChangeListener(new LetterFocusListener(letterView));
	}

	private static class LetterFocusListener implements View.OnFocusChangeListener {

		private CompoundLetterView view;

		public LetterFocusListener(CompoundLetterView view) {
			this.view = view;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			view.setActive(hasFocus);
		}
	}

	private class HeaderFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			updateEmojiButton();
		}
	}

	/**
	 * While the subject has focus the title shows the subject text; leaving it restores the
	 * account title or spinner through updateTitle.
	 */
	private void updateToolbarTitle(boolean hasFocus) {
		if (hasFocus) {
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(subjectField.getText().toString());
		} else {
			updateTitle();
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.newmail, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Send goes through trySend, which guards against double sends, and Home asks to save a draft
	 * unless the letter is empty.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.toolbar_action_send:
			trySend();
			return true;
		case android.R.id.home:
			handleHomeAction();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.toolbar_action_send).setIcon(
				isScheduled() ? R.drawable.ic_action_send_later : R.drawable.ic_action_send);
	}

	private void setupHeader() {
		NewMailHeaderView header = (NewMailHeaderView) rootView.findViewById(R.id.header);
		configureHeader(header);
	}

	/**
	 * The header receives the ids of its rows, with the combined cc/bcc field passed as the
	 * subject letter id and divider 4 as the extra row, and bindViews runs after all ids are set;
	 * subclasses may override this to bind other rows.
	 */
	protected void configureHeader(NewMailHeaderView header) {
		header.setToLetterId(R.id.to);
		header.setCcLetterId(R.id.copy);
		header.setBccLetterId(R.id.blind_copy);
		header.setSubjectLetterId(R.id.copy_blind_copy);
		header.setExtraRowId(R.id.gray_line_divider_4);
		header.bindViews();
	}

	/**
	 * The login is reset to the default when there is none or when the profile count differs from
	 * the spinner's count, e.g. two profiles but an adapter built for three after an account was
	 * removed while the screen was paused.
	 */
	private void checkAccountChanged() {
		if (getLogin() == null || dataManager.getProfiles().size() != accountAdapter.getCount()) {
			setLogin(getDefaultLogin());
			refreshTitle();
		}
	}

	private void refreshTitle() {
		updateTitle();
	}

	/**
	 * The account adapter is rebuilt on every call; several accounts replace the title with the
	 * spinner, a single account shows its login as plain title, and a null login changes nothing.
	 */
	private void updateTitle() {
		String title = getLogin();
		if (title != null) {
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			accountAdapter = new AccountSpinnerAdapter(getActivity());
			if (hasMultipleAccounts()) {
				actionBar.setDisplayShowTitleEnabled(false);
				setupAccountSpinner(actionBar);
			} else {
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setTitle(title);
			}
		}
	}

	@SuppressLint("NewApi")
	private void setupAccountSpinner(ActionBar actionBar) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View customNav = inflater.inflate(R.layout.toolbar_accounts_spinner_view, null);
		Spinner spinner = (Spinner) customNav.findViewById(R.id.spinner);
		spinner.setAdapter(accountAdapter);
		String prevAccount = getLogin();
		spinner.setSelection(accountAdapter.positionOf(prevAccount));
		spinner.setOnItemSelectedListener(new AccountSwitchListener(prevAccount));
		actionBar.setCustomView(customNav, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
	}

	private boolean hasMultipleAccounts() {
		return dataManager.getProfiles().size() > 1;
	}

	/**
	 * On a pick, an address equal to the previous login is replaced in Bcc with the new login (the
	 * self copy added by addDefaultRecipient), the login and selection are updated and the
	 * signature is swapped. Example: switching from a to b turns a Bcc entry a into b.
	 */
	class AccountSwitchListener implements ActionBar.OnNavigationListener, AdapterView.OnItemSelectedListener {
		private String previousAccount;

		public AccountSwitchListener(String prevAccount) {
			previousAccount = prevAccount;
		}

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			String toAccountName = accountAdapter.getItem(itemPosition).getLogin();
			blindCopyField.replaceAddress(previousAccount, toAccountName);
			previousAccount = toAccountName;
			setLogin(toAccountName);
			accountAdapter.setSelectedPosition(itemPosition);
			refreshSignature();
			return true;
		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int postion, long arg3) {
			this.onNavigationItemSelected(postion, arg3);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * The row starts hidden and the icon follows scheduleEnabled; refreshSchedule decides later.
	 * The label is not focusable in touch mode so a single tap fires its click listener instead of
	 * only taking focus.
	 */
	private void setupSchedule() {
		scheduleLayout = (LinearLayout) rootView.findViewById(R.id.schedule_layout);
		scheduleLayout.setVisibility(View.GONE);
		scheduleButton = rootView.findViewById(R.id.schedule_btn);
		scheduleButton.setVisibility(scheduleEnabled ? View.VISIBLE : View.GONE);
		scheduleButton.setOnClickListener(new ScheduleIconClickListener());
		scheduleTimeLabel = (TextView) scheduleLayout.findViewById(R.id.schedule_time_label);
		scheduleTimeLabel.setFocusableInTouchMode(false);
		scheduleTimeLabel.setOnClickListener(new ScheduleChangeClickListener());
		ImageButton cancelView = (ImageButton) scheduleLayout.findViewById(R.id.cancel_schedule_btn);
		cancelView.setOnClickListener(new ScheduleDeleteClickListener());
	}

	/**
	 * When scheduling is off, row and icon are both hidden. Otherwise a scheduled date is shown as
	 * "dd MMMM" or, in another year, "dd MMM yyyy", plus "HH:mm" or "h:mm a" by the device's
	 * 24-hour setting, with every dot removed from the date part. The menu is invalidated in all
	 * cases so the send icon follows.
	 */
	private void refreshSchedule() {
		if (!scheduleEnabled) {
			scheduleLayout.setVisibility(View.GONE);
			scheduleButton.setVisibility(View.GONE);
		} else {
			boolean isScheduled = isScheduled();
			if (isScheduled) {
				// The year is only shown when the send date is not in the current year
				boolean isOtherYear = sendDate.getYear() != new Date().getYear();
				boolean is24 = DateFormat.is24HourFormat(getContext());
				SimpleDateFormat formatterWithYear = new SimpleDateFormat(isOtherYear ? "dd MMM yyyy"
						: "dd MMMM", Locale.getDefault());
				SimpleDateFormat formatterTime = new SimpleDateFormat(is24 ? "HH:mm" : "h:mm a",
						Locale.getDefault());
				String scheduleDate = formatterWithYear.format(sendDate).replace(".", "");
				String scheduleTime = formatterTime.format(sendDate);

				String text = scheduleDate + " " + scheduleTime;

				scheduleTimeLabel.setText(text);
			}
			scheduleLayout.setVisibility(isScheduled ? View.VISIBLE : View.GONE);
			scheduleButton.setVisibility(isScheduled ? View.GONE : View.VISIBLE);
		}
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Opens the date picker only while added and logs the icon tap either way through the shared
	 * analytics pattern.
	 */
	private class ScheduleIconClickListener implements View.OnClickListener {

		@Override
		@Analytics
		public void onClick(View view) {
			if(isAdded()) showDatePicker();
			ContextWrapper contextWrapper;
			if (isAdded()) contextWrapper = getActivity();
			else
				contextWrapper = new AnalyticsContext();
			Map map = new LinkedHashMap();
			map.put("Action", String.valueOf("Icon"));
			if (!(contextWrapper instanceof AnalyticsContext))
				AnalyticsLoggers.getLogger(contextWrapper).logEvent("ScheduleSend_Action", map);
		}
	}

	/**
	 * Tapping the shown date reopens the picker, which starts at the current send date, and logs a
	 * change.
	 */
	private class ScheduleChangeClickListener implements View.OnClickListener {

		@Override
		@Analytics
		public void onClick(View view) {
			if(isAdded())
			showDatePicker();
			ContextWrapper contextWrapper;
			if (isAdded()) contextWrapper = getActivity();
			else
				contextWrapper = new AnalyticsContext();
			Map map = new LinkedHashMap();
			map.put("Action", String.valueOf("Change"));
			if (!(contextWrapper instanceof AnalyticsContext))
				AnalyticsLoggers.getLogger(contextWrapper).logEvent("ScheduleSend_Action", map);
		}
	}

	/**
	 * Clearing the date returns to sending at once; refreshSchedule then hides the row and shows
	 * the icon again.
	 */
	private class ScheduleDeleteClickListener implements View.OnClickListener {

		@Override
		@Analytics
		public void onClick(View view) {
			if(isAdded()) {
				sendDate = null;
				refreshSchedule();
			}
			ContextWrapper contextWrapper;
			if (isAdded()) contextWrapper = getActivity();
			else
				contextWrapper = new AnalyticsContext();
			Map map = new LinkedHashMap();
			map.put("Action", String.valueOf("Delete"));
			if (!(contextWrapper instanceof AnalyticsContext))
				AnalyticsLoggers.getLogger(contextWrapper).logEvent("ScheduleSend_Action", map);
		}
	}

	/**
	 * Opens the file picker only while the fragment is added.
	 */
	private class AddAttachClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (isAdded())
			pickFromGallery();
		}

	}

	/**
	 * A fresh editor is created here; restoreEditorState may replace it later. The listener is set
	 * before refreshAttachmentsView, which already reads the editor, and the gallery scrolls
	 * horizontally.
	 */
	private void setupAttachments() {
		attachmentsGallery = (RecyclerView) rootView.findViewById(R.id.attachments_gallery);
		attachmentsEditor = new AttachmentsEditor();
		attachCountLabel = (ErrorTextView) rootView.findViewById(R.id.mailbox_attach_count_label);
		attachmentsAdapter = createAttachmentsAdapter();
		attachmentsEditor.setListener(attachmentsListener);
		refreshAttachmentsView();

		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		attachmentsGallery.setItemAnimator(new AttachItemAnimator());
		attachmentsGallery.addItemDecoration(new AttachItemDecoration(getActivity()));
		attachmentsGallery.setLayoutManager(layoutManager);
		attachmentsGallery.setAdapter(attachmentsAdapter);
	}

	/**
	 * Starts with an empty list that refreshAttachments and restoreEditorState fill; the login
	 * passed is the one current at creation.
	 */
	protected BaseAttachAdapter createAttachmentsAdapter() {
		return new StableAttachAdapter(getActivity(),
				new ArrayList<AttachListItem>(), getLogin(), attachRemoveListener);
	}

	/**
	 * Keys read here must match those written in onSaveInstanceState. A saved state brings back
	 * header expansion, all four recipient fields, the photo path, the editor and the send date; a
	 * fresh start adds the self Bcc and reacts to the photo or sticker launch action.
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			boolean ccBccVisible = savedInstanceState.getBoolean("cc_bcc_visible");
			NewMailHeaderView header = (NewMailHeaderView) rootView.findViewById(R.id.header);
			header.setExpanded(ccBccVisible);

			restoreRecipients(savedInstanceState, "to", toField);
			restoreRecipients(savedInstanceState, "cc", copyField);
			restoreRecipients(savedInstanceState, "bcc", blindCopyField);
			restoreRecipients(savedInstanceState, "cc_bcc", copyBlindCopyField);

			restoreNewPhotoPath(savedInstanceState);
			restoreAttachmentsState(savedInstanceState);
			restoreSendDate(savedInstanceState);
		} else {
			addDefaultRecipient();
			checkPhotoAction();
			checkStickerAction();
		}
	}

	/**
	 * Each saved string is parsed back into address tokens and added; a missing key leaves the
	 * field empty.
	 */
	private void restoreRecipients(Bundle state, String key, CompoundLetterView letter) {
		final List<String> recipients = state.getStringArrayList(key);
		if (recipients != null) {
			for (final String recipient : recipients) {
				addRecipients(AddressParser.parse(recipient), letter);
			}
		}
	}

	private void restoreNewPhotoPath(Bundle savedInstanceState) {
		newPhotoPath = savedInstanceState.getString("new_photo_file_path");
	}

	private void restoreAttachmentsState(Bundle savedInstanceState) {
		final AttachmentsEditor.State state = (AttachmentsEditor.State) savedInstanceState
				.getSerializable("attachments_editor_state");
		if (state != null) {
			restoreEditorState(state);
		}
	}

	/**
	 * Launching with the photo action opens the camera at once, before the user touches anything.
	 */
	private void checkPhotoAction() {
		if (TextUtils.equals(getActivity().getIntent().getAction(),
				getString(R.string.action_new_mail_photo))) {
			takePhoto();
		}
	}

	private void checkStickerAction() {
		Intent intent = getActivity().getIntent();
		if (TextUtils.equals(intent.getAction(),
				getString(R.string.action_new_mail_with_sticker))) {
			stickerPackName = intent.getStringExtra("sticker-pack-name");
		}
	}

	/**
	 * refreshSchedule runs even without a saved date so row and icon match scheduleEnabled.
	 */
	private void restoreSendDate(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("send_date")) {
			sendDate = new Date(savedInstanceState.getLong("send_date"));
		}
		refreshSchedule();
	}

	/**
	 * A new editor is built from the state and the listener set again, since the old editor's
	 * listener does not carry over. Upload types are recomputed, the adapter gets new attachments
	 * plus money, then refreshAttachments rebuilds it from all attachments and
	 * refreshScheduleState drops the date if money disabled scheduling.
	 */
	protected void restoreEditorState(final AttachmentsEditor.State state) {
		attachmentsEditor = new AttachmentsEditor(state);
		attachmentsEditor.setListener(attachmentsListener);
		updateUploadTypes();
		final ArrayList<MailAttacheEntry> attachmentEntries = attachmentsEditor.getNewAttachments();
		ArrayList entries = new ArrayList();
		entries.addAll(attachmentEntries);
		entries.addAll(getMoneyAttachments());
		attachmentsAdapter.setItems(entries);
		refreshAttachments();
		refreshScheduleState();
	}

	/**
	 * Empty before the editor exists, which is the case during onCreate.
	 */
	protected Collection<AttachMoneyItem> getMoneyAttachments() {
		return attachmentsEditor != null ? MoneyItems.from(attachmentsEditor.getMoney())
				: Collections.<AttachMoneyItem> emptyList();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Applies the activity's leaving transition when the screen pauses.
		getActivity().overridePendingTransition(R.anim.activity_open_out, R.anim.activity_exit_out);
	}

	/**
	 * If the body still ends with the old signature it is replaced; otherwise tracking stops.
	 * Example: body "Hi\n\n--\nA", old "\n\n--\nA", new "\n\n--\nB" gives "Hi\n\n--\nB". With an
	 * empty old signature, lastIndexOf finds the end of the text, so the new signature is
	 * appended.
	 */
	private void refreshSignature() {
		if (defaultSignature != null) {
			String newSignature = getDefaultSignature();
			String body = getBodyText();
			String newBody = replaceSignature(body, defaultSignature, newSignature);
			if (newBody == null) {
				defaultSignature = null;
			} else {
				defaultSignature = newSignature;
				bodyField.setText(newBody);
			}
		}
		refreshAttachments();
	}

	/**
	 * The send date is dropped only when availability actually changes, e.g. attaching money turns
	 * scheduling off and clears a chosen date; an unchanged state keeps it.
	 */
	private void refreshScheduleState() {
		boolean prevScheduleEnabled = scheduleEnabled;
		scheduleEnabled = isScheduleAvailable();
		if (prevScheduleEnabled != scheduleEnabled) {
			sendDate = null;
			refreshSchedule();
		}
	}

	protected String replaceSignature(String body, String oldSignature, String newSignature) {
		log.d(oldSignature + " > " + newSignature);
		return replaceSuffix(body, oldSignature, newSignature);
	}

	/**
	 * Replaces the suffix only when its last occurrence ends the text, otherwise returns null.
	 * Example: "abcXY" with suffix "XY" has index 3, which equals 5 − 2, so the result is "abc"
	 * plus the new suffix; "XYabc" gives null.
	 */
	private static String replaceSuffix(String text, String suffix, String newSuffix) {
		int index = text.lastIndexOf(suffix);
		if (index > -1 && index == text.length() - suffix.length()) {
			return text.substring(0, index) + newSuffix;
		}
		return null;
	}

	/**
	 * Only the first occurrence is checked: it must start the body or follow a newline, and it
	 * must end the body or be followed by a space or newline, else null. Example: body "Hi\nSig x"
	 * with old "Sig" is found at 3 after '\n' and followed by ' ', so it is replaced.
	 */
	protected static String replaceFirstLine(String body, String oldLine, String newLine) {
		int index = body.indexOf(oldLine);
		if (index != -1) {
			if (index > 0 && body.charAt(index - 1) != '\n') {
				return null;
			}
			int tailIndex = index + oldLine.length() - 1;
			if (tailIndex != body.length() - 1) {
				if (tailIndex >= body.length()
						|| (body.charAt(tailIndex + 1) != ' ' && body.charAt(tailIndex + 1) != '\n')) {
					return null;
				}
			}
			return body.replaceFirst(Pattern.quote(oldLine), newLine);
		}
		return null;
	}

	/**
	 * A null token array is ignored, tokens without an email are skipped, and each email is
	 * trimmed while its display name is kept.
	 */
	protected void addRecipients(AddressToken[] tokens, final CompoundLetterView field) {
		if (tokens == null) {
			return;
		}
		for (AddressToken v : tokens) {
			if (v.getEmail() != null) {
				field.addItem(new NewMailSenderItem(v.getEmail().trim(), v.getName()));
			}
		}
	}

	/**
	 * With the bcc-self setting on, the profile login goes into both the Bcc field and the
	 * combined cc/bcc field on a fresh start.
	 */
	private void addDefaultRecipient() {
		final MailboxProfile profile = dataManager.getMailboxContext().getProfile();
		if (profile != null && BaseSettingsActivity.isBccSelfEnabled(getActivity())) {
			blindCopyField.addItem(new NewMailSenderItem(profile.getLogin()));
			copyBlindCopyField.addItem(new NewMailSenderItem(profile.getLogin()));
		}
	}

	/**
	 * Upload types are updated first, then the adapter list is rebuilt with file entries before
	 * money items, which is the order attachRemoveListener relies on. The count label turns red
	 * when size validation fails, and schedule availability is re-checked last.
	 */
	protected void refreshAttachments() {
		updateUploadTypes();
		final ArrayList attachments = new ArrayList();
		attachments.addAll(attachmentsEditor.getAttachments());
		attachments.addAll(getMoneyAttachments());
		attachmentsAdapter.setItems(attachments);
		refreshAttachmentsView();
		boolean error = validateAttachments().isError();
		attachCountLabel.setError(error);
		refreshScheduleState();
	}

	private boolean hasAttachments() {
		return getAttachmentsCount() > 0;
	}

	/**
	 * The positive button, labelled as send, runs the given continuation; the negative one only
	 * cancels the dialog.
	 */
	private AlertDialog createTooManyAttachmentsDialog(DialogInterface.OnClickListener doAfterWarning) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle(R.string.error)
				.setMessage(getString(R.string.new_letter_too_many_attachments, String.valueOf(MAX_ITEM_COUNT)))
				.setCancelable(true)
				.setPositiveButton(R.string.new_letter_send, doAfterWarning)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		return builder.create();
	}

	private void dismissErrorDialog() {
		if (errorDialog != null) {
			errorDialog.dismiss();
			errorDialog = null;
		}
	}

	/**
	 * With cloud attachments enabled the size check always passes because oversized files go to
	 * the cloud; otherwise new and forwarded attachment sizes are summed and validated together.
	 */
	private UserDataValidator.Result validateAttachments() {
		if (isCloudAttachEnabled()) {
			return new UserDataValidator.OkResult();
		} else {
			long total = attachmentsEditor.calcSize(attachmentsEditor.getNewAttachments());
			total += attachmentsEditor.calcSize(attachmentsEditor.getForwardedAttachments());
			AttachmentsSizeValidator validator = new AttachmentsSizeValidator();
			return validator.getValidationResult(Long.valueOf(total));
		}
	}

	/**
	 * findFirstError reports the first failure in this order: attachment size, then recipients,
	 * then address syntax.
	 */
	protected List<UserDataValidator.Result> getSendValidationResults() {
		List<UserDataValidator.Result> results = new ArrayList<>();
		results.add(validateAttachments());
		results.add(validateRecipients());
		results.add(validateEmailAddresses());
		return results;
	}

	/**
	 * Drafts skip the recipient requirement and check address syntax before attachment size.
	 */
	protected List<UserDataValidator.Result> getDraftValidationResults() {
		List<UserDataValidator.Result> results = new ArrayList<>();
		results.add(validateEmailAddresses());
		results.add(validateAttachments());
		return results;
	}

	private UserDataValidator.Result validateEmailAddresses() {
		return new EmailAddressesValidator().getValidationResult(buildRecipients());
	}

	/**
	 * Only To, Cc and Bcc are included; the combined field is not validated.
	 */
	private Recipients buildRecipients() {
		List<AddressToken> to = toField.getAddresses();
		List<AddressToken> cc = copyField.getAddresses();
		List<AddressToken> bcc = blindCopyField.getAddresses();
		return new Recipients(to, cc, bcc);
	}

	protected UserDataValidator.Result validateRecipients() {
		return new RecipientsValidator().getValidationResult(buildRecipients());
	}

	private UserDataValidator.Result validateSendDate() {
		// A missing date is passed as 0 ms for the validator to judge.
		long sendDateMillis = sendDate == null ? 0L : sendDate.getTime();
		return new SendDateValidator(getContext()).getValidationResult(Long.valueOf(sendDateMillis));
	}


	/**
	 * The event is chosen by isScheduled, then analytics add counts and bucketed body and
	 * signature lengths. hasNoLimit returns false in both formatters here, so the event is logged
	 * whenever the fragment is added.
	 */
	@Analytics
	protected void sendMessage() {
		if (isScheduled()) {
			getAccessProvider().execute(new SendLaterEvent(this));
		} else {
			getAccessProvider().execute(new SendMessageEvent(this));
		}
		ContextWrapper contextWrapper;
		if (isAdded()) contextWrapper = getActivity();
		else
			contextWrapper = new AnalyticsContext();
		Map map = new LinkedHashMap();
		map.put("Action", String.valueOf("Send"));
		map.put("AttachCount", String.valueOf(getAttachmentsCount()));
		map.put("StickersCount",String.valueOf(getStickersCount()));
		map.put("MoneyCount", String.valueOf(getMoneyCount()));
		map.put("Mail", String.valueOf(getSendMessageType()));
		CountRangeFormatter formatter = new CountRangeFormatter();
		map.put("BodyLength", String.valueOf(formatter.format(getBodyLength())));
		boolean hasLimit = formatter.hasNoLimit();
		CountRangeFormatter formatter1 = new CountRangeFormatter();
		map.put("SignatureLength", String.valueOf(formatter1.format(getSubscriptLength())));
		hasLimit = (hasLimit || (formatter1.hasNoLimit()))? true: false;
		if (!(contextWrapper instanceof AnalyticsContext) && !(hasLimit))
			AnalyticsLoggers.getLogger(contextWrapper).logEvent("EditMessage_Action", map);
	}

	@Keep
	private int getMoneyCount() {
		return attachmentsEditor.getMoney().size();
	}

	@Keep
	private int getStickersCount() {
		// Counts sticker-pattern matches in the body and caps the result at 99.
		Matcher matcher = (StickerPattern.getPattern().matcher(bodyField.getText()));
		int count=0;
		while(matcher.find()) count++;
		return Math.min(count, 99);
	}

	/**
	 * Buckets a count for analytics: below 100 gives "0-99", then 100-499 and 500-999, thousands
	 * up to 9999 (4321 gives "4000-4999"), five-thousand steps below 30000 (12345 gives 2×5 = 10,
	 * "10000-14999"; 29999 gives "25000-29999"), else "30000+". Negative values fall in "0-99".
	 */
	public static class CountRangeFormatter implements Formatter<Integer>{

		@Override
		public String format(Integer value){
			if(value < 100){
				return "0-99";
			} else if(value < 500){
				return "100-499";
			} else if(value < 1000){
				return "500-999";
			} else if (value <10000){
				return String.format("%1$s000-%1$s999",value/1000);
			} else if (value <30000){
				int top = value/5000;
				top*=5;
				return String.format("%s000-%s999",top,top+4);
			} else {
				return "30000+";
			}
		}
		public boolean hasNoLimit(){
			return false;
		}
	}

	/**
	 * Expects {target, reference, default} in ms, all cut to minutes. Equal target and default
	 * minutes give "default"; otherwise the whole hours from reference to target are bucketed:
	 * negative gives "error", 0-23 as is, 24-29 as "24", 30-99 in tens (45 gives "40"), 100 or
	 * more as "100". Division truncates toward zero, so 59 minutes early still gives "0".
	 */
	public static class DelayRangeFormatter implements Formatter<Long[]>{
		@Override
		public String format(Long[] delay){
			long curTime = (delay[0])/(1000L*60L);
			long sendTime = (delay[1])/(1000L*60L);
			long refreshTime = (delay[2])/(1000L*60L);
			if(curTime == refreshTime){
				return "default";
			} else {
				long delayTime = (curTime-sendTime)/60L;
				if(delayTime < 0) return "error";
				if(delayTime < 24){
					return Long.toString(delayTime);
				} else if(delayTime < 30){
					return "24";
				} else if (delayTime < 100){
					return Long.toString((delayTime / 10L)*10L);
				} else {
					return "100";
				}
			}

		}
		public boolean hasNoLimit(){
			return false;
		}
	}

	@Keep
	private Integer getBodyLength() {
		// Body length with sticker codes removed, minus a freshly built signature's length; it can
		// go negative if the signature was edited away, which CountRangeFormatter puts in "0-99".
		return (StickerPattern.getPattern().matcher(bodyField.getText()).replaceAll("")).length() - getSubscriptLength();
	}

	@Keep
	private Integer getSubscriptLength() {
		// Length of the rebuilt signature, including the "\n\n--\n" prefix when one exists.
		return getDefaultSignature().length();
	}

	@Keep
	private int getAttachmentsCount() {
		return attachmentsEditor.getAttachments().size();
	}


	protected void showValidationError(UserDataValidator.Result result) {
		reportError(result.getErrorMessage(getActivity()));
	}

	/**
	 * Shows the message as a long snackbar hosted by this fragment, which routes it through
	 * showSnackbar, and logs the text as an edit error.
	 */
	@Analytics
	private void reportError(String message) {
		AppReporter.from(getContext()).snackbar().host(this).message(message)
				.showLong().show();
		ContextWrapper contextWrapper;
		if (isAdded()) contextWrapper = getActivity();
		else
			contextWrapper = new AnalyticsContext();
		Map map = new LinkedHashMap();
		map.put("Error", String.valueOf(message));
		if (!(contextWrapper instanceof AnalyticsContext))
			AnalyticsLoggers.getLogger(contextWrapper).logEvent("EditMessage_Error", map);
	}

	@Nullable
	protected static UserDataValidator.Result findFirstError(final List<UserDataValidator.Result> results) {
		for (UserDataValidator.Result result : results) {
			if (result.isError()) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Runs through the access provider with the fragment as owner. access first builds checks,
	 * adding a storage permission check when local files are attached; performChecks throws
	 * AccessibilityException on failure, which stops the rest. Then input is validated, parameters
	 * are filled and sent with this event as callback handler.
	 */
	@LogConfig(logLevel = Level.D, logTag = "SendMessageEvent")
	static class SendMessageEvent extends
			FragmentAccessEvent<NewMailFragment, MailContentApi.SendResultCallback> {

		private static final long serialVersionUID = 3099879979562998522L;
		private final static transient Log log = Log.getLog(SendMessageEvent.class);

		protected SendMessageEvent(NewMailFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			final NewMailFragment writeMailFragment = getOwnerOrThrow();
			final CommonDataManager dataManager = getDataManagerOrThrow();

			ContentActionBuilder contentActionBuilder = createChecks(writeMailFragment, dataManager);
			contentActionBuilder.performChecks();

			UserDataValidator.Result validationError = findFirstError(validateInput(writeMailFragment));
			if (validationError == null) {
				// A second builder without the permission check runs before sending, so only the
				// base checks repeat at this point.
				ContentActionBuilder contentActionBuilder1 = new ContentActionBuilder<>(writeMailFragment.getActivity(), dataManager);
				contentActionBuilder1.performChecks();
				SendMessagePersistParamsImpl sendParams = SendMessagePersistParamsImpl
						.createInstance();
				writeMailFragment.fillSendParams(sendParams);
				sendParams.setSendMessageReason(getSendMessageReason());
				writeMailFragment.sendWithCallback(sendParams, this);
				writeMailFragment.setSending(true);
			} else {
				// On a validation failure the error is shown, any progress dialog closed and the
				// event completed, so nothing is sent.
				onValidateInputFailed(writeMailFragment, validationError);
				writeMailFragment.dismissProgressDialog();
				onEventComplete();
			}
		}

		/**
		 * Access granted after the storage permission was asked for: the letter is sent now.
		 */
		@Override
		protected void onAccess(@NonNull NewMailFragment owner) {
			// Executing this same event again makes access run from the top now that permission
			// exists.
			super.onAccess(owner);
			owner.getAccessProvider().execute(this);
		}

		@Override
		public void onPermissionDenied(AccessCallBack owner, List<Permission> permissions_denied) {
			super.onPermissionDenied(owner, permissions_denied);
			final Fragment fragment = getOwner();
			if (fragment != null && fragment.isAdded()) {
				if (Permission.WRITE_EXTERNAL_STORAGE.cannotBeRequested(fragment.getActivity())) {
					final String appName = fragment.getString(R.string.app_label_mail);
					String string = fragment.getString(Permission.WRITE_EXTERNAL_STORAGE
							.getDescription());
					String message = String.format(string, appName);
					DefaultAppReporter.from(fragment.getContext().getApplicationContext()).snackbar()
							.message(message).showLong().show();
				}
			}
		}

		private ContentActionBuilder createChecks(NewMailFragment writeMailFragment, CommonDataManager dataManager) throws AccessibilityException {
			ContentActionBuilder contentActionBuilder = new ContentActionBuilder<>(writeMailFragment.getActivity(), dataManager);
			if (hasLocalAttachments(writeMailFragment)) {
				contentActionBuilder.withPermissionCheck(Permission.WRITE_EXTERNAL_STORAGE);
			}
			return contentActionBuilder;
		}

		/**
		 * True as soon as one attachment is a local file, which is what needs the storage
		 * permission.
		 */
		private boolean hasLocalAttachments(NewMailFragment fragment) {
			for (MailAttacheEntry entry : fragment.attachmentsEditor.getAttachments()) {
				if (entry instanceof MailAttacheEntryLocalFile) {
					return true;
				}
			}
			return false;
		}

		protected void onValidateInputFailed(NewMailFragment fragment, UserDataValidator.Result validationError) {
			fragment.showValidationError(validationError);
		}

		protected List<UserDataValidator.Result> validateInput(NewMailFragment fragment) {
			return fragment.getSendValidationResults();
		}

		@NonNull
		@Override
		protected MailContentApi.SendResultCallback getCallHandler(final @NonNull NewMailFragment fragment) {
			return new MailContentApi.SendResultCallback() {
				@Override
				public void onMessagePrepared(SendMessagePersistParamsImpl sendParams) {
					fragment.setSending(false);
					fragment.onMessageEnqueued((SendMessageData) sendParams);
					SendMailService.start(fragment.getContext(), sendParams);
				}

				@Override
				public void onAttachNotFound() {
					fragment.setSending(false);
					fragment.reportError(fragment.getString(R.string.error_attach_not_found));
				}
			};
		}

		@Override
		public boolean onCancelled() {
			NewMailFragment owner = getOwner();
			if (owner != null) {
				owner.onSendCancelled();
			}
			return true;
		}

		@Override
		public void onAttach(NewMailFragment writeMailFragment) {
			super.onAttach(writeMailFragment);
		}

		@Override
		public void onDetach() {
			super.onDetach();
		}

		protected SendMessageReason getSendMessageReason() {
			return SendMessageReason.NEW_MAIL;
		}
	}

	/**
	 * Saves a draft through the same flow with draft validation and the DRAFT reason, and reports
	 * validation errors through reportError directly.
	 */
	private static class SendDraftEvent extends SendMessageEvent {

		private static final long serialVersionUID = 289206609022394406L;

		protected SendDraftEvent(NewMailFragment fragment) {
			super(fragment);
		}

		@Override
		protected List<UserDataValidator.Result> validateInput(NewMailFragment fragment) {
			return fragment.getDraftValidationResults();
		}

		@Override
		protected void onValidateInputFailed(NewMailFragment fragment, UserDataValidator.Result validationError) {
			fragment.reportError(validationError.getErrorMessage(fragment.getActivity()));
		}

		@Override
		protected SendMessageReason getSendMessageReason() {
			return SendMessageReason.DRAFT;
		}
	}

	/**
	 * Adds send-date validation after the base results so base errors are still reported first.
	 * Analytics only run when the base results had no error: an OK date logs success with the
	 * delay bucket, a bad date logs a schedule error.
	 */
	private static class SendLaterEvent extends SendMessageEvent {
		private static final long serialVersionUID = 7181391030531402554L;

		protected SendLaterEvent(NewMailFragment fragment) {
			super(fragment);
		}

		@Override
		protected List<UserDataValidator.Result> validateInput(NewMailFragment fragment) {
			List<UserDataValidator.Result> list = super.validateInput(fragment);
			boolean errorOccurred = NewMailFragment.findFirstError(list) != null;
			UserDataValidator.Result validationErrorResult = fragment.validateSendDate();
			list.add(validationErrorResult);
			if(!errorOccurred) {
				if(validationErrorResult instanceof UserDataValidator.OkResult){
					// Delays are {send date, now, 0}; a missing date becomes 0 ms, whose minute
					// equals the 0 default slot, so the bucket reads "default".
					trackScheduleSuccess(new Long[]{(
							fragment.getSendDate()==null?0L:fragment.getSendDate().getTime()),
							(new Date().getTime()),
							(0L)
					});
				} else {
					trackScheduleError();
				}
			}
			return list;
		}

		@Analytics
		private void trackScheduleError() {
			Context contextWrapper= getAppContext();
			Map map = new LinkedHashMap ();
			if (!(contextWrapper instanceof AnalyticsContext))
				AnalyticsLoggers.getLogger(contextWrapper).logEvent("ScheduleSend_Error", map);
		}

		@Analytics
		private void trackScheduleSuccess(Long[] delays) {
			Context contextWrapper = getAppContext();
			Map map = new LinkedHashMap();
			map.put("Action", String.valueOf("Success"));
			DelayRangeFormatter formatter = new DelayRangeFormatter();
			map.put("delay", String.valueOf(formatter.format(delays)));
			boolean hasLimit = formatter.hasNoLimit();

			if (!(contextWrapper instanceof AnalyticsContext) && !(hasLimit))
				AnalyticsLoggers.getLogger(contextWrapper).logEvent("ScheduleSend_Action", map);
		}

		@Override
		protected SendMessageReason getSendMessageReason() {
			return SendMessageReason.SCHEDULE;
		}
	}

	protected Iterable<EmailTarget> getAddressBookListeners() {
		return addressBookListeners;
	}

	/**
	 * Three independent passes run: OK results by code, then a -2 result for money, then a non-OK
	 * SAVE_DRAFT meaning "no" which discards and closes. Finally any result carrying scaled
	 * attachments continues to send or draft, whatever the result code.
	 */
	@Override
	public void onRequestResult(final RequestCode requestCode, final int resultCode,
			final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			final RequestCode code = requestCode;
			switch (code) {
			case SELECT_ADDRESS_FOR_TO_FIELD:
			case SELECT_ADDRESS_FOR_CC_FIELD:
			case SELECT_ADDRESS_FOR_BCC_FIELD:
			case SELECT_ADDRESS_FOR_CC_BCC_FIELD:
				addAddressFromIntent(code, data);
				break;
			case GET_ATTACH_FROM_FILE_BROWSER:
				// The file browser returns a path list under "EXT_FILE_SET", while the gallery
				// picker returns a HashSet under the same key.
				addAttachments(AttachEntryFactory.fromPathList(data.getStringArrayListExtra("EXT_FILE_SET")));
				scrollToLastAttachment();
				break;
			case GET_ATTACH_FROM_ANOTHER_APP:
				handleShareIntent(data);
				break;
			case GET_ATTACH_FROM_GALLERY_BROWSER:
				final HashSet collection = (HashSet) data
						.getSerializableExtra("EXT_FILE_SET");
				addAttachments(AttachEntryFactory.fromFileSet(collection));
				scrollToLastAttachment();
				break;
			case SAVE_DRAFT:
				onSaveDraftRequested();
				break;
			case TAKE_PHOTO:
				// After the camera returns, TakePhotoEvent checks storage access before the file
				// at newPhotoPath is attached.
				getAccessProvider().execute(new TakePhotoEvent(this));
				break;
			case GET_ATTACH_FROM_CLOUD:
				attachFromCloud(data);
				break;
			case ATTACH_MONEY:
				// Money disables scheduling, so availability is recomputed and the account spinner
				// is locked to the current login.
				attachMoney((AttachMoney) data.getSerializableExtra("money_result"));
				refreshScheduleState();
				selectAccountTab();
				break;
			case CANCEL_TRANSACTION:
				cancelTransaction();
				break;
			default:
				break;
			}
		}
		// A -2 result from the money screen shows a network error snackbar, hosted by the activity
		// only when it implements FolderLoginListener.
		if(resultCode == -2) {
			if (requestCode == RequestCode.ATTACH_MONEY) {
				final FragmentActivity activity = getActivity();
				DefaultAppReporter.from(getContext())
						.snackbar()
						.host(activity instanceof FolderLoginListener ? (FolderLoginListener) activity : null)
						.message(R.string.network_error)
						.showLong()
						.show();
			}

		}
		if (resultCode != Activity.RESULT_OK) {
			switch (requestCode) {
			case SAVE_DRAFT:
				discardAndClose();
				break;
			default:
				break;
			}
		}

		// The scale dialog returns the chosen scaled attachments; they replace the originals in
		// the editor and the interrupted send or draft continues.
		if (data != null && data.hasExtra("extra_scaled_attachments")) {
			switch (requestCode) {
			case SELECT_SCALE:
				List scaledAttachments = (List) data.getSerializableExtra("extra_scaled_attachments");
				attachmentsEditor.replaceWithScaled(scaledAttachments);
				sendMessage();
				break;
			case SELECT_DRAFT_SCALE:
				List scaledForDraft = (List) data.getSerializableExtra("extra_scaled_attachments");
				attachmentsEditor.replaceWithScaled(scaledForDraft);
				saveDraft();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * An email is required; an empty display name falls back to the email. The email is first
	 * offered to every suggestion adapter, then added to the field matching the request; the
	 * combined-field code adds it to Cc while focusing the combined field.
	 */
	private void addAddressFromIntent(RequestCode requestCode, Intent data) {
		final String email = data.getStringExtra("contact_email");
		final String displayName = data.getStringExtra("contact_display_name");
		if (email != null && !TextUtils.isEmpty(email)) {
			for (EmailTarget target : getAddressBookListeners()) {
				target.addEmail(email);
			}
			final NewMailSenderItem item = new NewMailSenderItem(email,
					TextUtils.isEmpty(displayName) ? email : displayName);
			switch (requestCode) {
			case SELECT_ADDRESS_FOR_TO_FIELD:
				toField.addItem(item);
				toField.requestFocus();
				break;
			case SELECT_ADDRESS_FOR_CC_FIELD:
				copyField.addItem(item);
				copyField.requestFocus();
				break;
			case SELECT_ADDRESS_FOR_BCC_FIELD:
				blindCopyField.addItem(item);
				blindCopyField.requestFocus();
				break;
			case SELECT_ADDRESS_FOR_CC_BCC_FIELD:
				copyBlindCopyField.requestFocus();
				copyField.addItem(item);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Once contacts no longer need requesting, a sync starts, suggestion adapters are rebuilt
		// and dropdowns reopen for focused fields that already hold text.
		if (!Permission.READ_CONTACTS.shouldBeRequested(getActivity())) {
			requestContactsAccess();
			refreshRecipientViews();
			showRecipientDropdowns();
		}
	}

	/**
	 * A null parse result adds nothing; the gallery scrolls to the end only when the editor was
	 * empty before the share.
	 */
	private void handleShareIntent(Intent data) {
		NewMailParameters parameters = ShareParametersParser.from(getActivity()).parse(data);
		ArrayList<MailAttacheEntry> attachments;
		if (parameters == null)
			attachments = new ArrayList<MailAttacheEntry>();
		else
			attachments = parameters.getAttachments();
		if (attachments.size() > 0) {
			final boolean wasEmpty = attachmentsEditor.isEmpty();
			addAttachments(attachments);
			if (wasEmpty) {
				scrollToLastAttachment();
			}
		}
	}

	private void scrollToLastAttachment() {
		// Scrolls to the last adapter position, which is the newest file entry unless money items
		// follow it.
		attachmentsGallery.scrollToPosition(attachmentsAdapter.getItemCount() - 1);
	}

	/**
	 * The base class checks the storage permission in super.access, then data manager permissions
	 * are required before the photo at newPhotoPath is attached and the event completes.
	 */
	private static class TakePhotoEvent extends WriteExternalStoragePermissionCheckEvent<NewMailFragment, EmptyHolder> {

		private static final long serialVersionUID = 34645734698522L;

		TakePhotoEvent(NewMailFragment owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			super.access(holder);

			CommonDataManager dataManager = getDataManagerOrThrow();
			dataManager.requirePermissions();
			getOwnerOrThrow().takePhotoAndAttach();

			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyHolder getCallHandler(@NonNull NewMailFragment fragment) {
			return new EmptyHolder();
		}
	}

	private void takePhotoAndAttach() {
		attachFiles(newPhotoPath);
	}

	@Override
	public void setPhotoFilePath(String takenFileName) {
		newPhotoPath = takenFileName;
	}

	@Analytics
	private void addAttachments(List<MailAttacheEntry> entries) {
		attachmentsEditor.addAttachments(entries);
		ContextWrapper contextWrapper;
		if (isAdded()) contextWrapper = getActivity();
		else contextWrapper = new AnalyticsContext();
		Map map = new LinkedHashMap();
		map.put("Action", String.valueOf("AddAttach"));
		map.put("Count", String.valueOf(entries.size()));
		if (!(contextWrapper instanceof AnalyticsContext))
			AnalyticsLoggers.getLogger(contextWrapper).logEvent("EditMessage_Action", map);
	}

	private void attachFiles(String... paths) {
		// The factory receives the current new attachments together with the paths.
		ArrayList<MailAttacheEntry> existingEntries = attachmentsEditor.getNewAttachments();
		addAttachments(AttachEntryFactory.fromPaths(Arrays.asList(paths), existingEntries));
		scrollToLastAttachment();
	}

	private void attachFromCloud(Intent data) {
		addAttachments(AttachEntryFactory.fromCloud(getContext(), data));
		scrollToLastAttachment();
	}

	private void attachMoney(AttachMoney money) {
		attachmentsEditor.addMoney(money);
	}

	private void cancelTransaction() {
		attachmentsEditor.removeMoney();
	}

	/**
	 * An empty letter closes at once; otherwise the save-draft question appears, as it does on
	 * back press.
	 */
	private void handleHomeAction() {
		if (isMessageEmpty()) {
			discardAndClose();
		} else {
			showSaveDraftDialog();
		}
	}

	public boolean isSending() {
		return sending;
	}

	public void setSending(boolean isSending) {
		sending = isSending;
	}

	public boolean isScheduled() {
		return scheduleEnabled && sendDate != null;
	}

	@Nullable
	protected Date getSendDate() {
		return sendDate;
	}

	protected void setSendDate(@Nullable Date date) {
		sendDate = date;
		refreshSchedule();
	}

	/**
	 * Ignored while a send is in flight or the activity is finishing; otherwise it proceeds with
	 * image scaling forced.
	 */
	protected void trySend() {
		if (!isSending() && !getActivity().isFinishing()) {
			proceedSend(true);
		}
	}

	/**
	 * Inactive money is handled first with a dialog that removes the money and restarts through
	 * trySend; too many uploadable attachments show the limit dialog; otherwise image sizes are
	 * checked before sending, or sending starts directly. The performance trace starts only in
	 * this last branch.
	 */
	protected void proceedSend(boolean forceScaleImages) {
		if (hasInvalidMoney()) {
			showInvalidMoneyDialog(new SendNowContinuation());
		} else if (countUploadableAttachments() > MAX_ITEM_COUNT) {
			showTooLargeDialog();
		} else {
			if (forceScaleImages) {
				calcAttachSizes(RequestCode.SELECT_SCALE);
			} else {
				sendMessage();
			}
			PerformanceMonitor
					.from(getContext())
					.getSendMessageTrace()
					.start();
		}
	}

	/**
	 * True when any money attachment is inactive.
	 */
	private boolean hasInvalidMoney() {
		Collection<AttachMoneyItem> moneyAttaches = MoneyItems
				.from(attachmentsEditor.getMoney());
		return !CollectionUtils.select(moneyAttaches, new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				return ((AttachMoneyViewModel) object).isInactive();
			}
		}).isEmpty();
	}

	/**
	 * Confirming drops all money attachments and then runs the continuation, which resumes either
	 * the send or the draft save.
	 */
	private void showInvalidMoneyDialog(final Continuation continuation) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle(R.string.error)
				.setMessage(getString(R.string.send_mail_with_invalid_transaction)).setCancelable(true)
				.setPositiveButton(R.string.send_mail_without_money, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						attachmentsEditor.removeMoney();
						continuation.proceed();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * With cloud attachments, only entries still marked DEFAULT by updateUploadTypes count, e.g.
	 * 120 attachments of which 30 went to the cloud count as 90 and pass the limit; otherwise
	 * every attachment counts.
	 */
	protected int countUploadableAttachments() {
		if (isCloudAttachEnabled()) {
			return CollectionUtils.select(attachmentsEditor.getAttachments(),
					new Predicate() {
						@Override
						public boolean evaluate(Object object) {
							return ((MailAttacheEntry) object).getUploadType() == UploadType.DEFAULT;
						}
					}).size();
		} else {
			return getAttachmentsCount();
		}
	}

	/**
	 * Any earlier dialog is closed first; the positive button still goes on to the scaling check
	 * and sending, and any upload progress dialog is dismissed.
	 */
	protected void showTooLargeDialog() {
		dismissErrorDialog();
		errorDialog = createTooManyAttachmentsDialog(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int id) {
				calcAttachSizes(RequestCode.SELECT_SCALE);
			}
		});
		errorDialog.show();
		dismissProgressDialog();
	}

	/**
	 * The soft keyboard is hidden before the picker opens; the picker gets the login, money and
	 * schedule flags and the message type, and returns under GET_ATTACH_FROM_GALLERY_BROWSER.
	 */
	@Analytics
	protected void pickFromGallery() {
		BaseToolbarActivity.hideKeyboard(getActivity());
		FilePickerFragment picker = FilePickerFragment.newInstance(getLogin(), attachmentsEditor.hasMoney(), isScheduled(), getSendMessageType().toString());
		picker.setTarget(this, RequestCode.GET_ATTACH_FROM_GALLERY_BROWSER);
		picker.show(getFragmentManager(), "PICKER_DIALOG");
		ContextWrapper contextWrapper;
		if (isAdded()) contextWrapper = getActivity();
		else
			contextWrapper = new AnalyticsContext();
		LinkedHashMap map = new LinkedHashMap();
		if (!(contextWrapper instanceof AnalyticsContext))
			AnalyticsLoggers.getLogger(contextWrapper).logEvent("EditMessage_Attach_View", map);
	}

	/**
	 * Dates before now are blocked. The initial time is the current send date or now plus the
	 * configured default delay, e.g. 60 minutes gives now + 3,600,000 ms. The dialog is not shown
	 * twice because its tag is checked first.
	 */
	protected void showDatePicker() {
		CustomTimeDialog datePickerDialog = new CustomTimeDialog();
		datePickerDialog.setMinDate(new Date());
		Configuration.ScheduleSettings settings = Locator.from(getContext()).locate(ConfigurationRepository.class)
				.getConfiguration().getScheduleSettings();
		selectedTime = isScheduled() ? sendDate.getTime() : new Date().getTime()
				+ settings.getDefaultDelayMinutes() * TimeUnit.SECONDS.toMillis(60L);
		Bundle datePickerDialogArgs = new Bundle();
		datePickerDialogArgs.putInt("startDayOfWeek", Calendar.getInstance().getFirstDayOfWeek());
		datePickerDialogArgs.putInt("themeResource", R.style.CaldroidMailApp);
		datePickerDialogArgs.putBoolean("squareTextViewCell", false);
		datePickerDialogArgs.putString("default_tab_name", settings.getDefaultTabName());
		datePickerDialogArgs.putLong("selected_time", selectedTime);
		datePickerDialog.setArguments(datePickerDialogArgs);
		if (getFragmentManager().findFragmentByTag("DATE_TIME_PICKER_DIALOG") == null) {
			datePickerDialog.show(getFragmentManager(), "DATE_TIME_PICKER_DIALOG");
		}
	}

	@Override
	public void onDateSelected(Date now, Date selected, String dateTab) {
		trackScheduleOk(
				new Long[]{
						selected.getTime(),
						now.getTime(),
						selectedTime
				}, dateTab);
		sendDate = new Date(selected.getTime());
		refreshSchedule();
	}

	protected void openDateSettings() {
		// Opens the system date settings in a new task.
		Intent dateSettingsIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
		dateSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dateSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
		startActivity(dateSettingsIntent);
	}

	@Override
	@Analytics
	public void onDialogCancelled(String dateTab) {
		ContextWrapper contextWrapper;
		if (isAdded()) contextWrapper = getActivity();
		else
			contextWrapper = new AnalyticsContext();
		Map map = new LinkedHashMap();
		map.put("Action", String.valueOf("Cancel"));
		map.put("Tab",String.valueOf(dateTab));
		if (!(contextWrapper instanceof AnalyticsContext))
			AnalyticsLoggers.getLogger(contextWrapper).logEvent("ScheduleSend_Action", map);
	}

	@Override
	@Analytics
	public void onActionSelected(String action) {
		ContextWrapper contextWrapper;
		if (isAdded()) contextWrapper = getActivity();
		else
			contextWrapper = new AnalyticsContext();
		Map map = new LinkedHashMap();
		map.put("Action", String.valueOf(action));
		if (!(contextWrapper instanceof AnalyticsContext))
			AnalyticsLoggers.getLogger(contextWrapper).logEvent("ScheduleSend_Action", map);
	}

	@Analytics
	private void trackScheduleOk(Long[] delays, String dateTab) {
		ContextWrapper contextWrapper;
		if (isAdded()) contextWrapper = getActivity();
		else
			contextWrapper = new AnalyticsContext();
		Map map = new LinkedHashMap();
		map.put("Action", String.valueOf("Ok"));
		DelayRangeFormatter formatter = new DelayRangeFormatter();
		map.put("delay", String.valueOf(formatter.format(delays)));
		boolean hasLimit = formatter.hasNoLimit();
		map.put("tab", String.valueOf(dateTab));
		if (!(contextWrapper instanceof AnalyticsContext) && !(hasLimit))
			AnalyticsLoggers.getLogger(contextWrapper).logEvent("ScheduleSend_Action", map);
	}

	/**
	 * The recents label is the subject, or the compose string when it is empty, shown with the
	 * action bar color.
	 */
	private void updateTaskDescription(Editable text) {
		Resources resources = getActivity().getResources();
		String label = TextUtils.isEmpty(text) ? resources.getString(R.string.compose)
				: text.toString();
		int color = ContextCompat.getColor(getActivity(), R.color.action_bar_bg);
		ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(label, null, color);
		getActivity().setTaskDescription(taskDescription);
	}

	/**
	 * Listeners are cleared before the keyboard is detached, and the body watcher is removed, so
	 * no callback reaches views that are gone; skipped when no view was created.
	 */
	@Override
	public void onDestroyView() {
		if (created) {
			addressBookListeners.clear();
			emojiKeyboard.setOnKeyboardHeightChangedListener(null);
			emojiKeyboard.setOnVisibilityChangedListener(null);
			bodyField.setOnFocusChangeListener(null);
			emojiKeyboard.detach();
			toggleButton = null;
			dismissErrorDialog();
			bodyField.removeTextChangedListener(bodyWatcher);
		}
		super.onDestroyView();
	}

	/**
	 * Looks up the progress dialog by tag and dismisses it allowing state loss, so it works after
	 * state has been saved.
	 */
	private void dismissProgressDialog() {
		ProgressDialogFragment progressDialog = findProgressDialog();
		if (progressDialog != null && progressDialog.isAdded()) {
			progressDialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * Called from the send callback once the message is prepared: it logs the enqueue and closes
	 * the screen.
	 */
	protected void onMessageEnqueued(SendMessageData sendParams) {
		trackEnqueue(new HashMap<String, String>(), sendParams);
		closeScreen();
	}

	/**
	 * An activity implementing ExitListener decides how to close; any other activity is finished.
	 */
	private void closeScreen() {
		Activity activity = getActivity();
		if (activity instanceof ExitListener) {
			((ExitListener) activity).onExit();
		} else {
			activity.finish();
		}
	}

	public interface ExitListener {
		void onExit();
	}

	/**
	 * Subclasses add their own details and must call super, which adds recipient kind and message
	 * type and logs them.
	 */
	@CallSuper
	@Analytics
	protected void trackEnqueue(Map<String, String> details, SendMessageData sendParams) {
		details.put("recipients_type", recipientsType(sendParams));
		details.put("type", getSendMessageType().getAnalyticsName());
		ContextWrapper contextWrapper;
		if (isAdded()) contextWrapper = getActivity();
		else contextWrapper = new AnalyticsContext();
		Map analyticsMap = new LinkedHashMap();
		analyticsMap.putAll(details);
		if (!(contextWrapper instanceof AnalyticsContext))
			AnalyticsLoggers.getLogger(contextWrapper).logEvent("Message_Send_Enqueue_Event", analyticsMap);
	}

	/**
	 * Only To addresses are scanned; an email containing the login as substring counts as the
	 * current account. Example: To "me@x, you@y" with login "me@x" gives current_and_others; no
	 * emails at all give others_only.
	 */
	private String recipientsType(SendMessageData sendParams) {
		boolean others = false;
		boolean current = false;
		final AddressToken[] to = AddressParser.parse(sendParams.getTo());
		for (AddressToken token : to) {
			if (!TextUtils.isEmpty(token.getEmail())) {
				if (token.getEmail().contains(sendParams.getLogin())) {
					current = true;
				} else {
					others = true;
				}
			}
		}
		return others && current ? "current_and_others" : current ? "current_only" : "others_only";
	}

	/**
	 * A new, unconfirmed money transaction is cancelled before the activity finishes.
	 */
	@Analytics
	private void discardAndClose() {
		cancelPendingTransaction();
		getActivity().finish();
		ContextWrapper contextWrapper;
		if (isAdded()) contextWrapper = getActivity();
		else
			contextWrapper = new AnalyticsContext();
		Map map = new LinkedHashMap();
		map.put("Action", String.valueOf("Cancel"));
		if (!(contextWrapper instanceof AnalyticsContext))
			AnalyticsLoggers.getLogger(contextWrapper).logEvent("EditMessage_Action", map);
	}

	/**
	 * Only the first money item is checked, and only a new one is cancelled; no completion
	 * listener is passed.
	 */
	private void cancelPendingTransaction() {
		Collection<AttachMoneyItem> moneyItems = getMoneyAttachments();
		if (!moneyItems.isEmpty()) {
			AttachMoneyItem item = moneyItems.iterator().next();
			if (item.isNew()) {
				CommonDataManager.getInstance(getContext()).cancelAttachMoney(item.getId(), (CommandCompleteListener) null);
			}
		}
	}

	/**
	 * Keys written here are the ones restoreState and onCreate read back; the send date is stored
	 * only when set.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		NewMailHeaderView header = (NewMailHeaderView) rootView.findViewById(R.id.header);
		state.putBoolean("cc_bcc_visible", header.isExpanded());
		state.putStringArrayList("to", toStringList(toField.getAddresses()));
		state.putStringArrayList("cc", toStringList(copyField.getAddresses()));
		state.putStringArrayList("bcc", toStringList(blindCopyField.getAddresses()));
		state.putStringArrayList("cc_bcc", toStringList(copyBlindCopyField.getAddresses()));
		state.putString("new_photo_file_path", newPhotoPath);
		state.putSerializable("attachments_editor_state", attachmentsEditor.getState());
		state.putString("current_login", getLogin());
		if (sendDate != null) {
			state.putLong("send_date", sendDate.getTime());
		}
		super.onSaveInstanceState(state);
	}

	private static ArrayList<String> toStringList(List<AddressToken> addresses) {
		ArrayList<String> strings = new ArrayList<>();
		for (AddressToken address : addresses) {
			strings.add(address.toString());
		}
		return strings;
	}

	/**
	 * An open emoji panel is closed first; an empty letter returns false so the activity handles
	 * back, otherwise the save-draft question appears.
	 */
	@Override
	public boolean onBackPressed() {
		if (isEmojiShown()) {
			closeEmojiPanel();
			return true;
		}
		if (isMessageEmpty()) {
			return false;
		} else {
			showSaveDraftDialog();
			return true;
		}
	}

	private boolean isEmojiShown() {
		return emojiKeyboard.isShown();
	}

	private void closeEmojiPanel() {
		emojiKeyboard.hide();
	}

	/**
	 * The body counts as empty only when it equals exactly the current default signature; the
	 * combined cc/bcc field is not checked.
	 */
	protected boolean isMessageEmpty() {
		return !getAttachmentsEditor().hasContent()
				&& TextUtils.isEmpty(toField.getAddressesString())
				&& TextUtils.isEmpty(copyField.getAddressesString())
				&& TextUtils.isEmpty(blindCopyField.getAddressesString())
				&& bodyField.getText().toString().equals(getDefaultSignature())
				&& subjectField.getText().length() == 0;
	}

	/**
	 * Header layout inflated in onCreateContentView; subclasses may supply another.
	 */
	protected int getLayoutId() {
		return R.layout.mailedit;
	}

	protected HtmlBodyFactory getHtmlBodyFactory() {
		return HtmlBodyFactory.NEW_MAIL_FRAGMENT;
	}

	protected AttachmentsEditor getAttachmentsEditor() {
		return attachmentsEditor;
	}

	/**
	 * Locks the spinner on the current login so the account cannot change while money is attached;
	 * resetAccountTab unlocks with -1.
	 */
	protected void selectAccountTab() {
		final int position = accountAdapter.positionOf(getLogin());
		accountAdapter.setLockedPosition(position);
	}

	protected void resetAccountTab() {
		accountAdapter.setLockedPosition(-1);
	}

	protected boolean hasMoneyAttachments() {
		return attachmentsEditor != null && attachmentsEditor.hasMoney();
	}

	@Nullable
	protected String getSendingModeMessageId() {
		return null;
	}

	public SendMessageType getSendMessageType() {
		return SendMessageType.NEW_MAIL;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void onAccountAccessRequired(String accountId) {
	}

	public void onAccountBlocked(String accountId, long blockingTime) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mailboxContent = ActivityLocator.locate(activity, BaseMailActivity.class).getAccessChecker();
	}

	public void onSendCancelled() {
	}

	/**
	 * Skipped while a scale progress dialog exists, so only one calculation runs at a time.
	 */
	private void calcAttachSizes(RequestCode requestCode) {
		if (!isScaleDialogShown()) {
			getAccessProvider().execute(new CalcImageAttachSizesEvent(this, requestCode));
		}
	}

	private boolean isScaleDialogShown() {
		return scaleProgressDialog != null;
	}

	/**
	 * Calculates sizes of new image attachments; the returned Cancellable drives the progress
	 * dialog. On success the dialog closes, scaled options open the compression dialog, and
	 * otherwise the request code decides between sending and saving the draft. On failure only the
	 * dialog closes.
	 */
	private static class CalcImageAttachSizesEvent extends FragmentAccessEvent<NewMailFragment, MailContentApi.AttachScalesCallback> {

		private final RequestCode mRequestCode;

		protected CalcImageAttachSizesEvent(NewMailFragment owner, RequestCode requestCode) {
			super(owner);
			this.mRequestCode = requestCode;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			NewMailFragment fragment = getOwnerOrThrow();
			ArrayList<MailAttacheEntry> attachmentEntities = fragment.getAttachmentsEditor().getNewAttachments();
			fragment.showScaleProgress(getDataManagerOrThrow().calcImageAttachSizes(attachmentEntities, this));
		}

		@NonNull
		@Override
		protected MailContentApi.AttachScalesCallback getCallHandler(@NonNull final NewMailFragment fragment) {
			return new MailContentApi.AttachScalesCallback() {
				@Override
				public void onScalesCalculated(CalcImageAttachSizes.AttachScalesData attachScalesData) {
					fragment.dismissScaleProgress();
					if (attachScalesData.hasScaledAttachments()) {
						fragment.handleScaledAttachments(attachScalesData, mRequestCode);
					} else if (mRequestCode == RequestCode.SELECT_SCALE) {
						fragment.sendMessage();
					} else if (mRequestCode == RequestCode.SELECT_DRAFT_SCALE) {
						fragment.saveDraft();
					}
				}

				@Override
				public void onFailed() {
					fragment.dismissScaleProgress();
				}
			};
		}
	}

	/**
	 * Non-null while a size calculation runs; set again in onActivityCreated after recreation and
	 * nulled on dismissal.
	 */
	private CancellableProgressDialog2 scaleProgressDialog;

	/**
	 * The dialog can cancel the command it is given, targets this fragment with CANCEL_LOADING,
	 * and is committed allowing state loss.
	 */
	private void showScaleProgress(Cancellable cancellable) {
		scaleProgressDialog = CancellableProgressDialog2.newInstance(getActivity());
		scaleProgressDialog.setCommand(cancellable);
		scaleProgressDialog.setTargetFragment(this, RequestCode.CANCEL_LOADING.id());
		getFragmentManager().beginTransaction().add(scaleProgressDialog, "scale_progress_dialog").commitAllowingStateLoss();
	}

	private void dismissScaleProgress() {
		if(scaleProgressDialog != null) {
			scaleProgressDialog.dismissAllowingStateLoss();
			scaleProgressDialog = null;
		}
	}

	/**
	 * Without any scale choice a "too big" snackbar is shown and the send or draft flow stops
	 * there.
	 */
	private void handleScaledAttachments(CalcImageAttachSizes.AttachScalesData data, RequestCode requestCode) {
		ImageCompressionDialog.ImageCompressionBuilder compressData = new ImageCompressionDialog.ImageCompressionBuilder(data, isCloudAttachEnabled());
		if (compressData.hasScales()) {
			showCompressDialog(compressData, requestCode);
		} else {
			DefaultAppReporter.from(getContext()).snackbar().host(this)
					.message(R.string.attachments_too_big).showLong().show();
		}
	}

	/**
	 * The dialog answers under the given request code, and onRequestResult reads the scaled list
	 * from its result.
	 */
	private void showCompressDialog(ImageCompressionDialog.ImageCompressionBuilder compressData, RequestCode requestCode) {
		DialogItems dialog = compressData.createDialog(R.string.scale_attach_dialog_title);
		dialog.setTarget(this, requestCode);
		getFragmentManager().beginTransaction().add(dialog, "compress_dialog").commitAllowingStateLoss();
	}

	/**
	 * Inactive money is removed at once; active money needs a confirmation whose
	 * CANCEL_TRANSACTION result removes it.
	 */
	private void handleMoneyCancel(AttachMoneyItem item) {
		if (item.isInactive()) {
			cancelTransaction();
		} else {
			ConfirmDialog dialog = CancelMoneyTransactionDialog.newInstance(item.getId(), getSendMessageType().toString());
			dialog.setTarget(this, RequestCode.CANCEL_TRANSACTION);
			getFragmentManager().beginTransaction().add(dialog, "transaction_cancel_dlg")
					.commitAllowingStateLoss();
		}
	}

	@Override
	public boolean showSnackbar(SnackbarMessage message) {
		snackbarUpdater.showMessage(message);
		return true;
	}

	public MailMessageContainer getMessageContainer() {
		return messageContainer;
	}

	/**
	 * Keeps the caret visible after each edit: caret line top and bottom in container coordinates,
	 * widened by a margin, are compared with the visible window. Example: scroll 500, height 800,
	 * caret bottom 1400 is past 1300, so the container scrolls to 600.
	 */
	private class CursorScrollWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable arg0) {
			int additionalScroll = getResources().getDimensionPixelSize(R.dimen.mail_view_header_cursor_additional_scroll);
			final int cursorTop = getCursorTop(bodyField) - additionalScroll;
			final int cursorBot = getCursorBottom(bodyField) + additionalScroll;
			if (cursorTop < messageContainer.getScrollContainerY()) {
				messageContainer.scrollTo(messageContainer.getScrollX(), cursorTop);
			} else if (cursorBot > messageContainer.getScrollContainerY() + messageContainer.getHeight()) {
				messageContainer.scrollTo(messageContainer.getScrollX(), Math.max(0, cursorBot - messageContainer.getHeight()));
			}
			bodyField.requestLayout();
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		/**
		 * Line top is baseline plus ascent (ascent is negative), offset by the field's top; 0
		 * before layout.
		 */
		private int getCursorTop(EditText input) {
			int selectionStart = input.getSelectionStart();
			Layout layout = input.getLayout();
			if (layout != null) {
				int line = layout.getLineForOffset(selectionStart);
				int cursorTop = layout.getLineBaseline(line) + layout.getLineAscent(line);
				return input.getTop() + cursorTop;
			}
			return 0;
		}

		/**
		 * Bottom is the top minus ascent plus descent, i.e. baseline plus descent; 0 before
		 * layout.
		 */
		private int getCursorBottom(EditText input) {
			int selectionStart = input.getSelectionStart();
			Layout layout = input.getLayout();
			if (layout != null) {
				int line = layout.getLineForOffset(selectionStart);
				return getCursorTop(input) - layout.getLineAscent(line)
						+ layout.getLineDescent(line);
			}
			return 0;
		}
	}

	/**
	 * Pads the window's decor view at the bottom by the reported keyboard height so content stays
	 * above it.
	 */
	private class KeyboardPaddingListener implements github.ankushsachdeva.emojicon.SoftKeyboard.OnKeyboardHeightChangedListener {

		@Override
		public void onKeyboardHeightChanged(int height) {
			View root = NewMailFragment.this.getActivity().getWindow().getDecorView();
			root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), height);
		}
	}

	/**
	 * Resize mode lets the window shrink when the soft keyboard opens.
	 */
	private void setSoftInputAdjustResize() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private class EmojiToggleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			hideEmojiPanel();
		}
	}

	/**
	 * Despite the name this toggles the panel and switcher; in multi-window mode the soft keyboard
	 * is hidden first.
	 */
	private void hideEmojiPanel() {
		if (isInMultiWindow()) {
			hideKeyboard(bodyField);
		}
		emojiSwitcher.showNext();
		emojiKeyboard.toggle();
	}

	/**
	 * Keeps the switcher index in step with the panel: 1 while shown, 0 while hidden.
	 */
	private class PanelVisibilityListener implements github.ankushsachdeva.emojicon.EmojiKeyboard.OnVisibilityChangedListener {

		@Override
		public void onShown() {
			emojiSwitcher.setCurrentIndex(1);
		}

		@Override
		public void onHidden() {
			emojiSwitcher.setCurrentIndex(0);
		}
	}

	/**
	 * Opening the soft keyboard hides the emoji panel and then opens a pending sticker pack;
	 * closing it hides the panel.
	 */
	private class PanelListener implements github.ankushsachdeva.emojicon.SoftKeyboard.OnSoftKeyboardOpenCloseListener {

		@Override
		public void onKeyboardOpen(int position) {
			if (emojiKeyboard.isShown()) {
				emojiKeyboard.hide();
			}
			openStickerTab();
		}

		@Override
		public void onKeyboardClose() {
			emojiKeyboard.hide();
		}
	}

	/**
	 * Picks the stickers tab and the named pack, or the first page when the pack is missing, then
	 * clears the name so this happens once and toggles the panel open.
	 */
	private void openStickerTab() {
		if (hasPendingSticker()) {
			emojiKeyboard.selectTab(TabType.STICKERS);
			if (emojiKeyboard.hasStickerPack(stickerPackName)) {
				emojiKeyboard.selectStickerPack(stickerPackName);
			} else {
				emojiKeyboard.selectPage(0);
			}
			stickerPackName = null;
			hideEmojiPanel();
		}
	}

	/**
	 * With a pending sticker the body is focused and the caret put at its start.
	 */
	private void focusBody() {
		if (hasPendingSticker()) {
			bodyField.requestFocus();
			bodyField.setSelection(0);
		}
	}

	/**
	 * A sticker is pending only while a pack name is set and at least one sticker pack exists.
	 */
	private boolean hasPendingSticker() {
		return !TextUtils.isEmpty(stickerPackName) && emojiKeyboard.getStickerPacks().size() > 0;
	}

	@Analytics
	private void takePhoto() {
		createPhotoHelper().getPhoto(this, this);
		ContextWrapper contextWrapper;
		if (isAdded()) contextWrapper = getActivity();
		else
			contextWrapper = new AnalyticsContext();
		Map map = new LinkedHashMap();
		map.put("Action", String.valueOf("Camera"));
		if (!(contextWrapper instanceof AnalyticsContext))
			AnalyticsLoggers.getLogger(contextWrapper).logEvent("EditMessage_Attach_Action", map);
	}

	private GetPhotoFromCamera createPhotoHelper() {
		boolean isFrontCamera = AccountAvatarAndNameFragment.isFrontCameraAvailable((Context) getActivity());
		return new GetPhotoFromCamera(isFrontCamera);
	}

	/**
	 * Tab buttons sit at index 0 for smiles and 1 for stickers; onTabChanged activates only the
	 * matching one, and the close button toggles the panel away.
	 */
	private class EmojiPanelListener implements github.ankushsachdeva.emojicon.OnTabChangedListener {

		private final ImageButton smilesButton;
		private final ImageButton stickersButton;
		private final ImageButton closeButton;

		private final View[] tabButtons = new View[2];

		private EmojiPanelListener(ViewGroup panel) {
			smilesButton = (ImageButton) panel.findViewById(R.id.panel_btn_smiles);
			smilesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emojiKeyboard.selectTab(TabType.SMILES);
				}
			});
			tabButtons[0] = smilesButton;
			stickersButton = (ImageButton) panel.findViewById(R.id.panel_btn_stickers);
			stickersButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emojiKeyboard.selectTab(TabType.STICKERS);
				}
			});
			tabButtons[1] = stickersButton;
			closeButton = (ImageButton) panel.findViewById(R.id.panel_btn_close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emojiSwitcher.showNext();
					emojiKeyboard.toggle();
				}
			});
		}

		@Analytics
		@Override
		public void onTabChanged(TabType type) {
			switch (type) {
				case STICKERS:
					selectTab(1);
					break;
				case SMILES:
					selectTab(0);
					break;
				default:
					// Tab types other than smiles and stickers throw.
					throw new IllegalArgumentException("wrong tab");
			}
			ContextWrapper contextWrapper;
			if (isAdded()) contextWrapper = getActivity();
			else
				contextWrapper = new AnalyticsContext();
			Map map = new LinkedHashMap();
			map.put("type", String.valueOf(type));
			if (!(contextWrapper instanceof AnalyticsContext))
				AnalyticsLoggers.getLogger(contextWrapper).logEvent("EmojiTabSelected_Event", map);
		}

		private void selectTab(int index) {
			for (int i = 0; i < tabButtons.length; i++) {
				tabButtons[i].setActivated(i == index);
			}
		}
	}

	/**
	 * Inserts count as "promo" when the screen was launched with a sticker pack extra and packs
	 * exist, otherwise as "default".
	 */
	private class StickerInsertListener implements github.ankushsachdeva.emojicon.OnStickerInsertedListener {

		@Override
		public void onStickerInserted(github.ankushsachdeva.emojicon.Sticker text) {
			final Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("sticker-pack-name"))
					&& emojiKeyboard.getStickerPacks().size() > 0) {
				trackStickerInsert("promo", text.getPackName());
			} else {
				trackStickerInsert("default", text.getPackName());
			}
		}

		@Analytics
		private void trackStickerInsert(String from, String name) {
			ContextWrapper contextWrapper;
			if (isAdded()) contextWrapper = getActivity();
			else
				contextWrapper = new AnalyticsContext();
			Map map = new LinkedHashMap();
			map.put("from", String.valueOf(from));
			map.put("PackName", String.valueOf(name));
			if (!(contextWrapper instanceof AnalyticsContext))
				AnalyticsLoggers.getLogger(contextWrapper).logEvent("StickerInsert_Event", map);
		}
	}

	/**
	 * With a single account, the title and recents label follow the subject while it has focus,
	 * and focus changes switch between subject and account title.
	 */
	private class SubjectWatcher implements TextWatcher, View.OnFocusChangeListener {

		@Override
		public void afterTextChanged(Editable text) {
			if (subjectField.hasFocus()) {
				((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(text.toString());
				updateTaskDescription(text);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			updateToolbarTitle(hasFocus);
		}
	}

	/**
	 * Rebuilds suggestion adapters for all four recipient fields.
	 */
	private void refreshRecipientViews() {
		refreshRecipientAdapter(toField);
		refreshRecipientAdapter(copyField);
		refreshRecipientAdapter(blindCopyField);
		refreshRecipientAdapter(copyBlindCopyField);
		if (firstLaunch) {
			firstLaunch = false;
		}
	}

	/**
	 * The adapter currently on the field is removed from the listener list, and a new one seeded
	 * with the typed text is set and registered; a fragment-based permission requester is
	 * attached.
	 */
	private void refreshRecipientAdapter(CompoundLetterView letterView) {
		if (letterView != null) {
			AutoCompleteTextView editText = letterView.getInputView();
			if (editText != null) {
				addressBookListeners.remove(editText.getAdapter());
			}
			EmailTarget recipientEntry = createRecipientEntry(letterView);
			addressBookListeners.add(recipientEntry);
			letterView.setAdapter(recipientEntry);
			letterView.setPermissionRequester(new FragmentPermissionRequester(this));
		}
	}

	@NonNull
	private EmailTarget createRecipientEntry(CompoundLetterView letterView) {
		AutoCompleteTextView editText = letterView.getInputView();
		String query = editText != null ? editText.getText().toString() : "";
		return AddressbookSuggestAdapter.create(getActivity(), contactsHelper, query);
	}

	/**
	 * Does nothing without an activity or after detaching; otherwise opens dropdowns for focused
	 * To, Cc and Bcc fields that hold text.
	 */
	private void showRecipientDropdowns() {
		if (getActivity() == null || isDetached()) {
			return;
		}
		AutoCompleteTextView toView = toField.getInputView();
		if (toView.getText().toString().length() != 0 && toView.isFocused()) {
			toView.showDropDown();
		}
		AutoCompleteTextView ccView = copyField.getInputView();
		if (ccView.getText().toString().length() != 0 && ccView.isFocused()) {
			ccView.showDropDown();
		}
		AutoCompleteTextView bccView = blindCopyField.getInputView();
		if (bccView.getText().toString().length() != 0 && bccView.isFocused()) {
			bccView.showDropDown();
		}
	}

	/**
	 * Step resumed after the invalid-money dialog is confirmed.
	 */
	interface Continuation {
		void proceed();
	}

	private class SendNowContinuation implements Continuation {
		@Override
		public void proceed() {
			onResumeSend();
		}
	}

	/**
	 * Goes on with a send that a question about the letter interrupted.
	 */
	public void onResumeSend() {
		trySend();
	}

	private class SaveDraftContinuation implements Continuation {
		@Override
		public void proceed() {
			onSaveDraftRequested();
		}
	}

	/**
	 * Inactive money asks first; otherwise image sizes are checked with the draft code, which ends
	 * in saveDraft.
	 */
	public void onSaveDraftRequested() {
		if (hasInvalidMoney()) {
			showInvalidMoneyDialog(new SaveDraftContinuation());
		} else {
			calcAttachSizes(RequestCode.SELECT_DRAFT_SCALE);
		}
	}

	@Analytics
	private void saveDraft() {
		getAccessProvider().execute(new SendDraftEvent(this));
		ContextWrapper contextWrapper;
		if (isAdded()) contextWrapper = getActivity();
		else
			contextWrapper = new AnalyticsContext();
		Map map = new LinkedHashMap();
		map.put("Action", String.valueOf("SaveInDrafts"));
		if (!(contextWrapper instanceof AnalyticsContext))
			AnalyticsLoggers.getLogger(contextWrapper).logEvent("EditMessage_Action", map);
	}

	/**
	 * A yes answer returns OK for SAVE_DRAFT and saves; a no answer discards and closes.
	 */
	protected void showSaveDraftDialog() {
		ConfirmDialog dialog = ConfirmDialog.newInstance(R.string.mapp_save_draft_progress, R.string.mapp_save_draft,
				R.string.yes, R.string.no);
		dialog.setTarget(this, RequestCode.SAVE_DRAFT);
		getFragmentManager().beginTransaction().add(dialog, "save_draft").commitAllowingStateLoss();
	}

	/**
	 * The send date is stored in whole seconds, e.g. 90,500 ms becomes 90, and 0 means send at
	 * once. The HTML body is built from the plain body, and the attachment state is taken after
	 * upload types are refreshed.
	 */
	protected void fillSendParams(SendMessagePersistParamsImpl sendParams) {
		sendParams.setTo(toField.getAddressesString());
		sendParams.setSubject(subjectField.getText().toString());
		sendParams.setMessageBodyPlain(getBodyText());
		HtmlBodyFactory.PlainBody body = HtmlBodyFactory.PlainBody.of(sendParams.getMessageBodyPlain());
		sendParams.setMessageBodyHtml(buildHtmlBody(body));
		sendParams.setCc(copyField.getAddressesString());
		sendParams.setBcc(blindCopyField.getAddressesString());
		sendParams.setLogin(getLogin());
		sendParams.saveAttachmentsEditorState(getAttachmentsState());
		sendParams.setSendMessageType(getSendMessageType());
		sendParams.setSendingModeMessageId(getSendingModeMessageId());
		sendParams.setSendDate(sendDate == null ? 0L : sendDate.getTime() / 1000L);
		sendParams.setHtmlBodyFactory(getHtmlBodyFactory().name());
		sendParams
				.setTransactionCategory(MailItemTransactionCategory.NO_CATEGORIES);
	}

	/**
	 * Renders the plain body to HTML for the current login and locale with empty message content
	 * and empty attachment metadata.
	 */
	public String buildHtmlBody(HtmlBodyFactory.PlainBody body) {
		return getHtmlBodyFactory().getBodyHtml(getContext(), body, getLogin(), getLocale(),
				MessageContentImpl.empty(), HtmlBodyFactory.emptyAttachMetadata(getContext()), true);
	}

	/**
	 * Upload types are refreshed first so the saved state carries current cloud and default marks.
	 */
	protected AttachmentsEditor.State getAttachmentsState() {
		updateUploadTypes();
		return getAttachmentsEditor().getState();
	}

	/**
	 * Without cloud attachments every new attachment uploads normally. With them, the fixed byte
	 * budget 26214400 minus forwarded sizes is filled in two passes: files under 20 bytes are
	 * always DEFAULT and counted first, then larger files add up in order and become CLOUD once
	 * the running total exceeds the budget or the count exceeds 100. Example: budget 25,000 KB and
	 * files of 10,000, 12,000 and 8,000 KB give totals 10,000, 22,000 and 30,000, so only the
	 * third goes to the cloud.
	 */
	private void updateUploadTypes() {
		final List<MailAttacheEntry> entries = getAttachmentsEditor().getNewAttachments();

		if (isCloudAttachEnabled()) {
			long remainingTotalSize = 26214400L
					- attachmentsEditor.calcSize(attachmentsEditor.getForwardedAttachments());
			long total = 0L;
			long count = 0L;

			// Small files are always uploaded as regular attachments and are counted first
			for (MailAttacheEntry entry : entries) {
				long sizeInBytes = entry.getFileSizeInBytes();
				if (sizeInBytes < 20L) {
					count++;
					total += sizeInBytes;
					entry.setUploadType(UploadType.DEFAULT);
				}
			}
			for (MailAttacheEntry entry : entries) {
				long sizeInBytes = entry.getFileSizeInBytes();
				if (sizeInBytes >= 20L) {
					total += sizeInBytes;
					count++;
					boolean isExtraBigAttach = total > remainingTotalSize;
					boolean isExtraMoreThanCount = count > 100L;

					UploadType uploadType = (isExtraBigAttach || (isExtraMoreThanCount)) ? UploadType.CLOUD : UploadType.DEFAULT;
					entry.setUploadType(uploadType);
				}
			}

		} else {
			for (MailAttacheEntry entry : entries) {
				entry.setUploadType(UploadType.DEFAULT);
			}
		}
	}

	public String getBodyText() {
		return bodyField.getText().toString();
	}

	public Locale getLocale(){
		// Locale of the current resources configuration, used for the HTML body.
		return getResources().getConfiguration().locale;
	}

	protected String getDefaultSignature() {
		return buildSignature(getActivity(), getLogin());
	}

	/**
	 * No login uses the common signature; a login uses its own, with a missing one treated as
	 * empty. A blank result gives "", any other text gets the "\n\n--\n" prefix, e.g. "Regards"
	 * becomes "\n\n--\nRegards".
	 */
	public static String buildSignature(Context context, String login) {
		String signature = "";
		if(TextUtils.isEmpty(login)){
			signature = BaseSettingsActivity.getCommonSignature(context);
		} else {
			if(BaseSettingsActivity.getSignature(context, login) == null){
				signature = "";
			} else {
				signature = BaseSettingsActivity.getSignature(context, login);
			}
		}
		if (TextUtils.isEmpty(signature.trim())) {
			signature = "";
		} else {
			signature = "\n\n--\n" + signature;
		}
		return signature;
	}

	/**
	 * Observes input only: it never changes what is typed, and logs one event per inserted chunk
	 * that contains a character of the pattern. The matcher is reused and reset to an empty string
	 * after each check.
	 */
	private class EmojiInputFilter implements InputFilter {

		private final Pattern pattern;
		private final Matcher matcher;

		private EmojiInputFilter() {
			pattern = Pattern.compile("([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])");
			matcher = pattern.matcher("");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			if (end - start > 0) {
				matcher.reset(source);
				if (matcher.find()) {
					trackSmileInsert();
				}
				matcher.reset("");
			}
			return null;
		}

		@Analytics
		private void trackSmileInsert() {
			ContextWrapper contextWrapper;
			if (NewMailFragment.this.isAdded()) contextWrapper = NewMailFragment.this.getActivity();
			else
				contextWrapper = new AnalyticsContext();
			LinkedHashMap map = new LinkedHashMap();
			if (!(contextWrapper instanceof AnalyticsContext))
				AnalyticsLoggers.getLogger(contextWrapper).logEvent("SmileInsert_Event", map);
		}
	}

	/**
	 * Sending is delegated to the data manager, which reports back through the given callback
	 * handler.
	 */
	protected void sendWithCallback(SendMessagePersistParamsImpl messagePersistParams, MailContentApi.CallbackHandler<MailContentApi.SendResultCallback> callback) {
		dataManager.sendMessage(messagePersistParams, callback);
	}

	/**
	 * The message shows the uploading label plus the file name ellipsized to the message view's
	 * width, or nothing without a name; progress is set on every update, the maximum only when a
	 * total is known.
	 */
	private void onUploadProgress(UploadAttachmentsCommand.ProgressData progress) {
		ProgressDialogFragment progressDialog = findProgressDialog();
		if (progressDialog != null && progressDialog.isAdded()) {
			TextView messageView = progressDialog.getMessageView();
			String fileName = progress.getAttachName();
			if (fileName != null) {
				progressDialog.setMessage((CharSequence) (getString(R.string.uploading_attachment) + "\n"
						+ TextUtils.ellipsize(fileName, messageView.getPaint(), messageView.getWidth(), TextUtils.TruncateAt.END)));
			} else {
				progressDialog.setMessage((CharSequence) "");
			}
			progressDialog.setProgress((int) progress.getProgress());
			if (progress.hasTotal()) {
				progressDialog.setMax((int) progress.getTotal());
			}
		}
	}

	@Nullable
	private ProgressDialogFragment findProgressDialog() {
		if (isAdded()) {
			return (ProgressDialogFragment) getFragmentManager().findFragmentByTag("progress_dialog");
		}
		return null;
	}

	/**
	 * Forwards upload progress to the fragment currently attached as its progress target, which
	 * updates the progress dialog.
	 */
	@LogConfig(logLevel = Level.D, logTag = "ProgressHandler")
	public static class ProgressHandler extends ProgressDetachable<NewMailFragment, UploadAttachmentsCommand.ProgressData> {
		private static final long serialVersionUID = 7454531431192648885L;
		private static final transient Log log = Log.getLog(ProgressHandler.class);

		public ProgressHandler(NewMailFragment fragment) {
			super(fragment);
		}

		@Override
		protected void onProgressUpdate(UploadAttachmentsCommand.ProgressData progress) {
			getProgressTarget().onUploadProgress(progress);
		}
	}
}
