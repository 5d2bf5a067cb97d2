/*
 * Drives a mail-list screen: it picks and builds an items controller for the current folder and
 * filter, wires its adapter and callbacks, and keeps a mass-operations toolbar, a filter spinner
 * in the action bar, tutorial hints and analytics events in step with what the list shows.
 * Lifecycle callbacks register and release listeners in pairs: preferences and the data-manager
 * bind callback in onViewCreated/onDestroy, push filters in onStart/onStop, and access events in
 * onResume/onPause. A mailbox context change or a login change resets the controller, clears the
 * list and reloads the folder. Toolbar buttons queue access events that act on the whole folder
 * and then request an offline sync.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.my.mail.R;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MetaThreadsBatch;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.CounterFormatter;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.logic.event.CalculateCounterEvent;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.folders.BaseMailItemsController;
import ru.pelraro.logic.folders.FolderMailController;
import ru.pelraro.logic.folders.FolderMailItemsController;
import ru.pelraro.logic.folders.FolderThreadListController;
import ru.pelraro.logic.folders.MailSearchController;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.ui.ActionBarHost;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.MailViewHost;
import ru.pelraro.ui.MassOperationsToolBar;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.TutorialOwner;
import ru.pelraro.ui.fragments.MailList;
import ru.pelraro.ui.fragments.adapter.AbstractMailItemsAdapter;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.adapter.MailListFiltersAdapter;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.FragmentPreferenceListener;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceListener;
import ru.pelraro.ui.fragments.tutorial.MailsListTutorialDelegate;
import ru.pelraro.ui.fragments.view.massoperations.MassOperationsController;
import ru.pelraro.ui.fragments.view.massoperations.MassOperationsSelection;
import ru.pelraro.ui.fragments.view.massoperations.FolderSelection;
import ru.pelraro.ui.fragments.view.massoperations.MassOperationsState;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionAdapter;
import ru.pelraro.ui.presentation.PlatePresenter;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.util.ContextUtils;
import ru.pelraro.util.PermissionDelegate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.utils.ActivityLocator;
import ru.pelraro.utils.Locator;

/**
 * The fragment is itself the counter listener, the push-filter listener and the mass-operations
 * listener, so each of those helpers calls back into the methods below.
 */
@LogConfig(logLevel = Level.V, logTag = "MailsFragment")
public class MailsFragment extends SnackbarProgressFragment implements
		CalculateCounterEvent.CounterListener, PushFilterDelegate.FiltersListener, MassOperationsController.Listener {

    private static final Log log = Log.getLog(MailsFragment.class);

	/**
	 * Created in onCreate; onStart and onStop subscribe and unsubscribe it, and the toolbar mute
	 * and unmute buttons look up the folder's push filter through it.
	 */
	private PushFilterDelegate pushFilterHelper;

	/**
	 * Created in onAttach, before onCreate, because onCreate already restores its state and every
	 * later lifecycle callback forwards to it.
	 */
	private MailsListTutorialDelegate tutorialDelegate;

	/**
	 * One adapter is reused across folders: obtainFiltersAdapter creates it lazily and re-points
	 * it at each folder. It is set to null when the mailbox context changes or the folder has no
	 * filters, and a null value also means "no filter", which supportsEditMode relies on.
	 */
	private MailListFiltersAdapter filtersAdapter;
    /**
     * Both stay null when the layout has no toolbar view, so every toolbar helper checks them
     * before use.
     */
    private MassOperationsToolBar massOperationsToolbar;
    private MassOperationsState toolbarPresenter;
	/**
	 * Last ads flag reported by a controller callback; start and stop of edit mode reuse it to
	 * decide whether the toolbar has anything to act on.
	 */
	private boolean advertisingEnabled;
	/**
	 * Created in onCreateView and used by applyToolbarState to push a built selection state into
	 * the toolbar.
	 */
	private MassOperationsController selectionPresenter;

	/**
	 * Registered with the data manager in onViewCreated and removed in onDestroy.
	 */
	private final MailContentApi.BindCallback dataListener = new MailContentApi.BindCallback() {

        @Override
        public void onContextChanged(final MailboxContext mailboxContext) {
            // The steps run in this order: reset the current controller, leave edit mode and close
            // the toolbar, clear the list, then drop queued access events before anything is
            // reloaded for the new context.
            getItemsController().resetState();
            stopEditMode(null, true);
            createCounterDrawable();
            ((BaseMailActivity) getActivity()).clearAccessEvents();
            getAccessProvider().release();
            // Dropping the adapter makes the next obtainFiltersAdapter build a fresh one, so a
            // filter chosen in the old context is not carried over.
            filtersAdapter = null;
            reloadFolder();
            // The counter event is created again so the unread counter is computed for the new
            // context.
            registerEventListener();
            clearNotifications(mailboxContext);
            cancelEditMode();
		}
	};
	/**
	 * Kept in a field so the single listener instance, and its one-time "non-empty" flag, survives
	 * across layouts.
	 */
	private MailList.OnLayoutListener mailListListener = new ListReadyListener();

	/**
	 * SharedPreferences keeps registered listeners only weakly, so these fields hold the strong
	 * references that keep the listeners alive while the fragment exists.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener loginChangeListener = new LoginChangeListener(this);
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener(this);

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host activity supplies the tutorial owner, and the delegate is attached to it right
		// away.
		TutorialOwner tutorialHost = ActivityLocator.locate(activity, TutorialOwner.class);
		tutorialDelegate = new MailsListTutorialDelegate(this);
		tutorialDelegate.attachHost(tutorialHost);
	}

	@Override
	public void onDetach() {
        log.d("onDetach");
		tutorialDelegate.onDetach();
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        log.d("onCreate " + this);
		super.onCreate(savedInstanceState);
		// onAttach has already created the delegate, so it can restore its state here.
		tutorialDelegate.restoreState(savedInstanceState);

		// A null bundle means first creation, not re-creation, so the cache reset and the "list
		// shown" flag run once per fresh fragment.
		if (savedInstanceState == null) {
			ContextUtils.resetCache(getActivity());
			BaseSettingsActivity.setMailListShown(getActivity(), true);
		}
		// When no folder is selected yet, the folder id is taken from the saved bundle on
		// re-creation, or from the arguments on first creation; Bundle.getLong yields 0 when the
		// key is missing.
		if (getCurrentFolder() == null) {
			if (savedInstanceState != null) {
				long folderId = savedInstanceState.getLong("extra_folder_id");
				getDataManager().setFolderId(folderId);
			} else {
				onAdsError();
			}
		}

		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		pushFilterHelper = new PushFilterDelegate(getContext(), this);
	}

	/**
	 * Picks the folder to show when the view is built: the folder saved with the filter adapter,
	 * else the data manager's incoming folder. onFolderLoaded then sets up the title or filter
	 * spinner, which can create filtersAdapter, and only after that is the saved filter position
	 * applied (default 0).
	 */
	private void restoreState(Bundle savedInstanceState) {
		MailBoxFolder folderToRestore = null;
		if (savedInstanceState != null) {
			folderToRestore = (MailBoxFolder) savedInstanceState.getSerializable("extra_filter_folder");
		}
		if (folderToRestore == null) {
			folderToRestore = CommonDataManager.getInstance(getActivity()).getIncomingFolder(getActivity());
		}
		onFolderLoaded(folderToRestore);
		// The adapter may still be null here when the restored folder does not support filters,
		// and then there is no position to restore.
		if (savedInstanceState != null && filtersAdapter != null) {
            int filterState = savedInstanceState.getInt("extra_current_filter", 0);
			filtersAdapter.setSelectedPosition(filterState);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        log.d("onCreateView " + this);
		// The folder and filter adapter are restored before the superclass builds the content
		// view.
		restoreState(savedInstanceState);

		// Made before super.onCreateView so the toolbar state helpers have a presenter as soon as
		// edit mode can change.
		selectionPresenter = new MassOperationsController(getContext(), this);
		View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView, when a controller exists to compare against the saved
        // configuration.
        checkControllerConfiguration(savedInstanceState);
		setupRefreshListener();
		((MailList) getRecyclerView()).setOnLayoutListener(mailListListener);

		MailsFragmentHelper.prepare(this);
        // The content view can be null, and then initToolbar is skipped and the toolbar fields
        // stay null.
        if (contentView != null) {
            initToolbar(contentView);
        }
        return contentView;
    }

    /**
     * Looks up the optional mass-operations toolbar in the inflated layout and, only when it
     * exists, builds its state holder and hooks its buttons to MassOperationsToolbarListener.
     */
    private void initToolbar(View layout) {
        massOperationsToolbar = (MassOperationsToolBar) layout.findViewById(R.id.meta_threads_toolbar);
        if (massOperationsToolbar != null) {
            toolbarPresenter = new MassOperationsState(massOperationsToolbar);
            massOperationsToolbar.setListener(new MassOperationsToolbarListener());
        }
    }

    /**
     * onSaveInstanceState stores the controller's simple class name. If the controller rebuilt now
     * has a different class, for example because thread mode was toggled while away, queued access
     * events of the old controller are released.
     */
    private void checkControllerConfiguration(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_controller_configuration")
                && !getItemsController().getClass().getSimpleName().equals(savedInstanceState.getString("extra_controller_configuration"))) {
            getAccessProvider().release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionDelegate permissionDelegate = Locator.from(getContext()).locate(PermissionDelegate.class);
        // A fine-location result while still attached re-runs the delegate's activity setup; every
        // result is then forwarded to the delegate as well.
        if (isAdded() && requestCode == RequestCode.FINE_LOCATION.id()) {
            permissionDelegate.onActivityCreated(getActivity());
        }
        permissionDelegate.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tutorialDelegate.onViewCreated(view, savedInstanceState);
		// The result is discarded; the call is made only for its side effect on the controller.
		getItemsController();
		updateActionBarTitle();
		getDataManager().addBindCallback(dataListener);
		cancelEditMode();
		// At view creation nothing has loaded yet, so the toolbar is treated as initial loading:
		// with zero items it is built in a disabled state, and ads are assumed absent.
		updateToolbar(getMailsAdapter().getItemCount() > 0, true, false);

        // Unregistered in onDestroy, not onDestroyView.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sp.registerOnSharedPreferenceChangeListener(loginChangeListener);
		sp.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

		registerEventListener();
	}

	/**
	 * Copies the folder id from the fragment arguments into the data manager and returns true, or
	 * returns false when there are no arguments; onCreate ignores the result.
	 */
	private boolean onAdsError() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			long folderId = arguments.getLong("extra_folder_id");
			getDataManager().setFolderId(folderId);
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		tutorialDelegate.onResume();
		// Clears push notifications for the main profile through the access provider; the host
		// activity must implement MailViewHost, or the cast below throws.
		getAccessProvider().execute(new ResetPushNotificationsEvent(this));
		((MailViewHost) getActivity()).onRetry();
		getSelectionAdapter().onResume();
		// The "toolbar shown" analytics fires on every resume where the current folder's
		// configuration enables the toolbar.
		if (isToolbarEnabledForFolder()) {
			sendAnalyticToolbarShown();
		}
	}

    /**
     * The host must be a SlideStackActivity; the fragment's slide listener is added before the
     * superclass registers its own.
     */
    @Override
    protected void registerSlideListener() {
        SlideStackActivity host = (SlideStackActivity) getActivity();
        host.addSlideListener(getSlideListener());
        super.registerSlideListener();
    }

	/**
	 * Activity results are forwarded to the selection adapter only when it exists.
	 */
	@Override
	public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
		super.onRequestResult(requestCode, resultCode, data);
		if (getSelectionAdapter() != null) {
			getSelectionAdapter().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		tutorialDelegate.saveState(outState);
		super.onSaveInstanceState(outState);
		// The filter position and folder are saved only while a filter adapter exists;
		// restoreState falls back to the incoming folder otherwise.
		if (filtersAdapter != null) {
			outState.putInt("extra_current_filter",
					filtersAdapter.getSelectedPosition());
			outState.putSerializable("extra_filter_folder",
					filtersAdapter.getFolder());
		}
		// The controller class name is always saved so checkControllerConfiguration can detect a
		// change of controller type on re-creation.
		outState.putString("extra_controller_configuration", getItemsController().getClass().getSimpleName());
	}

	/**
	 * Chooses the controller by the first matching case: a virtual folder gives a search
	 * controller for that folder; a filter other than ALL gives a search controller built by the
	 * filter with its own empty text; the common-data feature gives FolderMailItemsController with
	 * the ads-aware callback; thread mode gives a thread list; anything else gives the plain
	 * folder controller. For example, a non-virtual folder with the ALL filter, the feature off
	 * and threads on ends up with FolderThreadListController.
	 */
	@Override
	protected BaseMailItemsController<?, ?, ?> createFolder() {
		MailBoxFolder folder = getCurrentFolderOrDefault();
		// Calling obtainFiltersAdapter here guarantees filtersAdapter is non-null once a
		// controller has been built.
		MailListFiltersAdapter filter = obtainFiltersAdapter(folder);
		BaseMailItemsController controller;
		Filter currentFilter = filter.getCurrentFilter();
		if (MailBoxFolder.isVirtual(folder)) {
            log.d("createController, virtual");
            EmptyStateDecoration emptyphrase = EmptyStateDecoration.createDefaultEmpty();
			MailboxSearch search = MailboxSearch
					.createSearchForVirtualFolder(folder.getId());
			controller = createSearchController(search, emptyphrase);
		} else if (currentFilter != Filter.ALL) {
            log.d("createController, filter");
            MailboxSearch search = currentFilter.getSearchFactory()
                    .createSearch(folder);
            EmptyStateDecoration emptyphrase = EmptyStateDecoration.createEmptyForMessage(currentFilter
                    .getEmptyTextResId());
			controller = createSearchController(search, emptyphrase);
		} else if (canUseCommonData()) {
            controller = new FolderMailItemsController(getActivity(), getRefreshLayout(), new AdvertisingItemsCallback(), this, this, new MailsEditModeController(this), folder, this, getActivity());
        } else if (isThreadModeForFolder(folder.getId())) {
            log.d("createController, threads");
            controller = new FolderThreadListController(this, getRefreshLayout(), this, new MailItemsCallback<>(), new MailsEditModeController(
                    this), folder, this);
		} else {
            log.d("createController, ordinal");
            controller = new FolderMailController(getActivity(), this, getRefreshLayout(), this, new MailItemsCallback<>(), new EditModeMailsRegularController(this),
                    folder, this, getActivity());
		}
		// The adapter must be either an AbstractMailItemsAdapter or a CommonMailListAdapter; any
		// other type fails the cast in the else branch.
		controller.getAdapter().setClickListenerFactory(getClickListenerFactory());
		if (controller.getAdapter() instanceof AbstractMailItemsAdapter) {
			((AbstractMailItemsAdapter) controller.getAdapter()).setListener(this);
		} else {
			((CommonMailListAdapter) controller.getAdapter()).setListener(this);
		}
		// Ad click handling and the banner listener are attached to the selection adapter each
		// time a controller is built.
		getSelectionAdapter().setAdClickListenerFactory((AdClickListenerFactory) this);
		getSelectionAdapter().addAdvertisingEvent(new BannerActionListener());
		return controller;
	}

	/**
	 * Edit mode is allowed only while the ALL filter (or no filter) is shown, matching the cases
	 * where createFolder does not build a search controller for a filter.
	 */
	@Override
	protected boolean supportsEditMode() {
		return filtersAdapter == null || filtersAdapter.getCurrentFilter() == Filter.ALL;
	}

	/**
	 * Both the app-wide thread setting and the folder's own thread support must be on.
	 */
	private boolean isThreadModeForFolder(long folderId) {
		return SettingsActivity.isThreadModeEnabled(getActivity())
                && MailBoxFolder.isThreadEnabled(folderId);
	}

	/**
	 * The feature is checked for the login that is current at call time, so a login change can
	 * switch the controller type on the next rebuild.
	 */
	private boolean canUseCommonData() {
		CommonDataManager manager = getDataManager();
		return manager.checkFeature(manager.getCurrentLogin(), FeatureRule.CONTEXT_BY_SERVICE, getContext());
	}

	/**
	 * When a controller is detached, the host shows its loading state through detachDecoration.
	 */
	@Override
	protected void onFolderDetached(BaseMailItemsController controller) {
		super.onFolderDetached(controller);
		detachDecoration();
	}

	@Override
	public void onDestroyView() {
        log.d("onDestroyView");
		tutorialDelegate.onDestroyView();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
        log.d("onDestroy");
        // Matches the registrations made in onViewCreated.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sp.unregisterOnSharedPreferenceChangeListener(loginChangeListener);
		sp.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

		getDataManager().removeBindCallback(dataListener);
		super.onDestroy();
	}

	/**
	 * Asks the event factory for a counter event bound to this fragment; results arrive in
	 * onCounted, which updates the counter.
	 */
	private void registerEventListener() {
        EventFactory eventFactory = Locator.from(getContext()).locate(EventFactory.class);
        eventFactory.createCalculateCounterEvent(this);
	}

	/**
	 * Besides the superclass work, detaches the controller's event and empties the adapter,
	 * deselecting first so no selection points at removed items.
	 */
	@Override
	protected void createCounterDrawable() {
		super.createCounterDrawable();
		getItemsController().detachEvent();
		getMailsAdapter().unselectAll();
		getMailsAdapter().clearItems();
	}

	/**
	 * Uses the fallback folder, so an ad location is returned even before a folder is chosen.
	 */
	@Override
	protected AdLocation getAdLocation() {
		return AdLocation.forFolder(getCurrentFolderOrDefault().getId());
	}

	/**
	 * Search controllers get an edit-mode controller flagged as search mode; onSpam reads that
	 * flag to decide whether to turn on selection mode.
	 */
	private MailSearchController createSearchController(MailboxSearch search,
			EmptyStateDecoration emptyphase) {
		MailItemsCallback callback = new MailItemsCallback<>();
		EditModeMailsRegularController editMode = new EditModeMailsRegularController(this);
		editMode.setSearchMode(true);
		return new MailSearchController(this, getRefreshLayout(),
				callback, this, emptyphase, search, editMode, this,
				getFolderId());
	}

	/**
	 * The mails menu is inflated only outside edit mode, so the search and new-mail actions
	 * disappear while editing.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (!isEditMode()) {
			inflater.inflate(R.menu.mails, menu);
		}
	}

	/**
	 * When no folder is selected, a placeholder folder is returned whose id is the current profile
	 * id and whose unread count is 0.
	 */
	private MailBoxFolder getCurrentFolderOrDefault() {
		MailBoxFolder folder = getCurrentFolder();
		if (folder == null) {
			folder = new MailBoxFolder();
			folder.setId(getDataManager()
					.getCurrentProfileId());
			folder.setUnreadCount(0);
		}
		return folder;
	}

	/**
	 * The position argument is not used; the count is formatted by the current controller.
	 */
	@Override
	public String formatCounter(int position, int unreadCount) {
		return getItemsController().intToString(unreadCount);
	}

	/**
	 * Folders that support filters get an empty title and a filter spinner in the action bar;
	 * others get a plain title, and filtersAdapter is dropped so no stale filter state is saved or
	 * used.
	 */
	@Override
	protected void onFolderLoaded(MailBoxFolder folder) {
		if (MailBoxFolder.supportFilter(folder)) {
			final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			actionBar.setTitle("");
			attachFilterSpinner(actionBar, obtainFiltersAdapter(folder));
		} else {
			filtersAdapter = null;
			configureTitle(folder.getName(getActivity()));
		}
	}

	/**
	 * An existing custom view that already holds a spinner is reused; otherwise a new custom view
	 * is inflated.
	 */
	private void attachFilterSpinner(ActionBar ab, MailListFiltersAdapter adapter) {
		View customView = ab.getCustomView();
		if (customView != null
				&& customView.findViewById(R.id.spinner) != null) {
			bindFilterSpinner(customView, adapter);
		} else {
			createFilterSpinner(ab, adapter);
		}
	}

	private void bindFilterSpinner(View customView, MailListFiltersAdapter adapter) {
		Spinner spinner = (Spinner) customView.findViewById(R.id.spinner);
		// The adapter is replaced only when the spinner has none or a different one, so rebinding
		// the same adapter is avoided.
		if ((spinner.getAdapter() == null) || (spinner.getAdapter() != adapter)) {
			spinner.setAdapter(adapter);
		}
	}

	/**
	 * The dropdown width comes from the adapter's widest filter, and the spinner starts at the
	 * adapter's selected position.
	 */
	@SuppressLint("NewApi")
	private void createFilterSpinner(ActionBar ab, MailListFiltersAdapter adapter) {
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.toolbar_spinner_custom_view, null);

        Spinner spinner = (Spinner) customView.findViewById(R.id.spinner);
		spinner.setDropDownWidth(adapter.getMaxFilterWidth());
		spinner.setAdapter(adapter);
		spinner.setSelection(adapter.getSelectedPosition());
		spinner.setOnItemSelectedListener(new FilterSelectionListener());
		// -2 is WRAP_CONTENT for both width and height. setDisplayOptions replaces all display
		// options, so only the custom view and the up arrow stay on and the default title is
		// hidden.
		ab.setCustomView(customView, new ActionBar.LayoutParams(-2, -2));
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
	}

	/**
	 * Each quick-action override below runs the superclass action, reports a tutorial action and
	 * logs "MessageList_Quick_Action". The analytics context is the activity while attached, or a
	 * placeholder AnalyticsContext otherwise, and the event is sent only in the first case, so
	 * nothing is logged from a detached fragment.
	 */
	@Analytics
	@Override
	protected void applyFlagAction(String operation) {
		super.applyFlagAction(operation);
		tutorialDelegate.onTutorialAction("Move");
		final ContextWrapper context = isAdded() ? getActivity()
                : new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", "Move");
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		params.put("metathread", String.valueOf(isMetaThreadFolder()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.analytics(context).logEvent("MessageList_Quick_Action", params);
		}
	}

	@Analytics
	@Override
	protected void applyDeleteAction(String action) {
		super.applyDeleteAction(action);
		tutorialDelegate.onTutorialAction("MoveToBin");
		final ContextWrapper context = isAdded() ? getActivity()
				: new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", "MoveToBin");
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		params.put("metathread", String.valueOf(isMetaThreadFolder()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.analytics(context).logEvent("MessageList_Quick_Action", params);
		}
	}

	@Analytics
	@Override
	protected void applyArchiveAction(String actionType) {
		super.applyArchiveAction(actionType);
		tutorialDelegate.onTutorialAction("Delete");
		final ContextWrapper context = isAdded() ? getActivity()
				: new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", "Delete");
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		params.put("metathread", String.valueOf(isMetaThreadFolder()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.analytics(context).logEvent("MessageList_Quick_Action", params);
		}
	}

	@Analytics
	@Override
	protected void applyReadAction(String actionType) {
		super.applyReadAction(actionType);
		tutorialDelegate.onTutorialAction("MarkNoSpam");
		final ContextWrapper context = isAdded() ? getActivity()
				: new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", "MarkNoSpam");
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		params.put("metathread", String.valueOf(isMetaThreadFolder()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.analytics(context).logEvent("MessageList_Quick_Action", params);
		}
	}

	@Analytics
	@Override
	protected void applySpamAction(String actionType) {
		super.applySpamAction(actionType);
		tutorialDelegate.onTutorialAction("MarkSpam");
		final ContextWrapper context = isAdded() ? getActivity()
				: new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", "MarkSpam");
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		params.put("metathread", String.valueOf(isMetaThreadFolder()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.analytics(context).logEvent("MessageList_Quick_Action", params);
		}
	}

	@Override
	public void onQuickActionSelected(QuickActionAdapter.QuickActionItem action) {
		super.onQuickActionSelected(action);
		// Tutorial and "Show" analytics run only for quick-action types the adapter treats as
		// selectable.
		if (getMailsAdapter().isSelectableType(action)) {
			tutorialDelegate.onSwipeItemAttached(action);
			sendQuickActionShownAnalytics();
		}
	}

	@Analytics
	private void sendQuickActionShownAnalytics() {
		final ContextWrapper context = isAdded() ? getActivity()
				: new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", "Show");
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		params.put("metathread", String.valueOf(isMetaThreadFolder()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.analytics(context).logEvent("MessageList_Quick_Action", params);
		}
	}

	@Override
	public void onQuickActionDeselected(QuickActionAdapter.QuickActionItem action) {
		super.onQuickActionDeselected(action);
		if (getMailsAdapter().isSelectableType(action)) {
			// The tutorial is told the swipe item is gone only once the inherited quick-action
			// state reports the action hidden.
			if (quickActionState.isActionHidden()) {
				tutorialDelegate.onSwipeItemDetached();
			}
		}
	}

	/**
	 * Unlike the other quick actions, the tutorial name and the Action value both come from the
	 * mark operation's logger name.
	 */
	@Analytics
	@Override
	protected void applyMarkOperation(MarkOperation markOperation,
			String actionTypeInval) {
		super.applyMarkOperation(markOperation, actionTypeInval);
		tutorialDelegate.onTutorialAction(markOperation.getNameForLogger());
		final ContextWrapper context = isAdded() ? getActivity()
				: new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		params.put("metathread", String.valueOf(isMetaThreadFolder()));
		params.put("Action", String.valueOf(markOperation.getNameForLogger()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.analytics(context).logEvent("MessageList_Quick_Action", params);
		}
	}

	/**
	 * Result of the counter event created in registerEventListener.
	 */
	@Override
	public void onCounted(int count) {
		updateCounter(count);
	}

	/**
	 * Filters are subscribed on start and unsubscribed on stop, so push-filter callbacks only
	 * arrive while the fragment is visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		pushFilterHelper.subscribeFilters();
		pushFilterHelper.refreshObserving();
	}

	@Override
	public void onStop() {
		pushFilterHelper.unsubscribeFilters();
		super.onStop();
	}

	/**
	 * Finds the push filter for the current folder; the folder may be null here.
	 */
	@Override
	public PushFilter getFolderPushFilter() {
		return pushFilterHelper.findFolderFilter(getCurrentFolder());
	}

	@Override
	public void update() {
		pushFilterHelper.startObserving();
	}

	/**
	 * Called when push filters change. The item count is passed as both flags, so an empty list
	 * hides the toolbar (neither loaded nor initial loading) and a non-empty one shows it enabled.
	 */
	@Override
	public void onFiltersChanged() {
		if (isAdded()) {
			boolean hasMessages = getMailsAdapter().getItemCount() > 0;
			updateToolbar(hasMessages, hasMessages, advertisingEnabled);
		}
	}

	@Override
	protected void onFolderAttached(BaseMailItemsController<?, ?, ?> controller) {
		super.onFolderAttached(controller);
		// The tutorial follows the edit-mode controller of whichever controller was just attached.
		tutorialDelegate.onControllerChanged(getItemsController().getEditModeController());
	}

	/**
	 * Reuses the single adapter when it exists but always sets the folder, so a reused adapter
	 * describes the folder passed in.
	 */
	private MailListFiltersAdapter obtainFiltersAdapter(MailBoxFolder folder) {
		if (filtersAdapter == null) {
			filtersAdapter = new MailListFiltersAdapter(getActivity(), folder);
		}
		filtersAdapter.setFolder(folder);
		return filtersAdapter;
	}

	@Override
	public void onPause() {
        log.d("onPause");
		super.onPause();
		tutorialDelegate.onPause();
		// Queued on every pause; the event notifies the selection adapter when the main profile
		// has a profile.
		getAccessProvider().execute(new CheckProfileAllowedEvent(this));
	}

	/**
	 * Statistics name for the current folder, or for the placeholder folder when none is selected.
	 */
	@Override
	protected String getFolder() {
		return MailBoxFolder.getStatisticName(getCurrentFolderOrDefault().getId());
	}

	/**
	 * Shows the host's loading state; also used before a synced folder is moved by
	 * DeleteAllEmailsEvent.
	 */
	public void detachDecoration() {
		getHostCallbacks().showLoading();
	}

	/**
	 * After the superclass handles the refresh, a "Pull_to_Refresh" action is logged while
	 * attached.
	 */
	@Analytics
	@Override
	protected void onRefreshRequested() {
		super.onRefreshRequested();
		final ContextWrapper context = isAdded() ? getActivity()
                : new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", "Pull_to_Refresh");
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.analytics(context).logEvent("MessageList_Action", params);
		}
    }

	@Override
	public void onSelectionChanged(int selectedItems, int previousSelectedItems,
			@NonNull OnMailItemSelectedListener.SelectionChangedReason reason, boolean selectedRead) {
		super.onSelectionChanged(selectedItems, previousSelectedItems, reason,
				selectedRead);
		// While the list tutorial is shown, any change in the number of selected items hides its
		// quick-action hint.
		if (tutorialDelegate.isListTutorialShown()) {
			if (selectedItems != previousSelectedItems) {
				tutorialDelegate.setQuickActionsVisible(false);
			}
		}
		// The activity must implement OnMailItemSelectedListener; the call is skipped when
		// detached.
		if (getActivity() != null) {
			((OnMailItemSelectedListener) getActivity()).onSelectionChanged(selectedItems,
					previousSelectedItems, reason, selectedRead);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.toolbar_action_search:
			openSearch();
			return true;
		case R.id.toolbar_action_new:
			openNewMail();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Opens search with an empty query, the current folder and the current filter index (0 without
	 * filters). The open animation is used only when a folder is selected, and the search action's
	 * screen x offset is passed along so the search view can start there.
	 */
	@Analytics
	private void openSearch() {
		Intent search = new Intent(getActivity(), SearchActivity.class);
		search.putExtra("extra_search_query",
				(Serializable) new MailboxSearch.Builder().setSearchText("")
						.build());
		MailBoxFolder folder = getCurrentFolder();
		search.putExtra("use_open_animation", folder != null);
		search.putExtra("extra_folder", (Serializable) folder);
		search.putExtra(
                "extra_prev_orientation", ((BaseMailActivity) getActivity()).getOrientation());
        search.putExtra("extra_search_view_left_offset",
                createContentInfo());
		search.putExtra("extra_folder_filter_index",
                filtersAdapter != null ? filtersAdapter.getSelectedPosition() : 0);
		search.putExtra(
                "exta_use_arrow_as_nav_icon",
                getHostCallbacks().isLoaded());
		startActivity(search);
		final ContextWrapper context = isAdded() ? getActivity()
				: new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", "Search");
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.analytics(context).logEvent("MessageList_Action", params);
		}
	}

    @Analytics
	private void openNewMail() {
        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_new_mail));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
		startActivity(intent);
		final ContextWrapper context = isAdded() ? getActivity()
				: new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", "New");
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.analytics(context).logEvent("MessageList_Action", params);
		}
	}

	/**
	 * Returns the left edge, in screen coordinates, of the visible part of the search action
	 * inside the activity's toolbar; both views must exist, or this throws.
	 */
	public int createContentInfo() {
        View anchor = getActivity().findViewById(R.id.toolbar).findViewById(
                R.id.toolbar_action_search);
        Rect rect = new Rect();
		anchor.getGlobalVisibleRect(rect);
		return rect.left;
	}

    private Configuration getConfiguration() {
        return ConfigurationProvider.getProvider(getContext()).getConfiguration();
    }

    /**
     * The toolbar is hidden when the folder's configuration disables it, when no folder is
     * selected, or when messages are neither loaded nor initially loading. Otherwise it is shown,
     * disabled when only initial loading is true: for example messagesLoaded=false,
     * initialLoading=true gives messagesEmpty=true.
     */
    private void updateToolbar(boolean messagesLoaded, boolean initialLoading, boolean hasAds) {
        MailBoxFolder folder = getCurrentFolder();
        if (!isToolbarEnabledForFolder() || folder == null || !(messagesLoaded || initialLoading)) {
            hideToolbar();
        } else {
            boolean messagesEmpty = initialLoading && !messagesLoaded;
            MassOperationsSelection state = buildToolbarState(folder, hasAds, messagesEmpty);
            showToolbarState(state);
        }
    }

    private MassOperationsSelection buildToolbarState(MailBoxFolder folder, boolean hasAds, boolean messagesEmpty) {
        // Ads count as something to act on, so a folder with 0 unread but ads enabled still
        // reports hasMessages=true.
        boolean hasMessages = hasAds || folder.getUnreadMessagesCount() > 0;
        // In edit mode the alternate actions show (Cancel instead of Edit); an empty list
        // disables them.
        return FolderSelection.of(folder).setAlternate(isEditMode())
                .apply(getConfiguration(), hasMessages).setDisabled(messagesEmpty);
    }

    /**
     * The superclass switches edit mode first, so isEditMode() inside buildToolbarState already
     * reflects the new mode and the alternate button set is chosen from it.
     */
    @Override
    protected void startEditMode(EnablingEditModeReason reason, boolean loadAllIds) {
        super.startEditMode(reason, loadAllIds);
        if (getCurrentFolder() != null) {
            // Here emptiness comes from the adapter's current item count, not from a load flag.
            boolean messagesEmpty = getMailsAdapter().getItemCount() == 0;
            MassOperationsSelection state = buildToolbarState(getCurrentFolder(), advertisingEnabled, messagesEmpty);
            applyToolbarState(state);
        }
    }

    /**
     * Same rebuild as startEditMode after leaving edit mode; both only apply the state and do not
     * register or unregister the toolbar with the slide controller.
     */
    @Override
    protected void stopEditMode(DisablingEditModeReason reason, boolean closeToolbar) {
        super.stopEditMode(reason, closeToolbar);
        if (getCurrentFolder() != null) {
            boolean messagesEmpty = getMailsAdapter().getItemCount() == 0;
            MassOperationsSelection state = buildToolbarState(getCurrentFolder(), advertisingEnabled, messagesEmpty);
            applyToolbarState(state);
        }
    }

    /**
     * Skipped when the layout has no toolbar.
     */
    private void applyToolbarState(MassOperationsSelection state) {
        if (massOperationsToolbar != null) {
            selectionPresenter.apply(massOperationsToolbar, state);
        }
    }

    /**
     * Besides applying the state, registers the toolbar state holder with the host's slide
     * controller; the toolbar is hidden unless the holder reports a pending state.
     */
    private void showToolbarState(MassOperationsSelection state) {
        if (massOperationsToolbar != null && toolbarPresenter != null) {
            applyToolbarState(state);
            SlideController slidingController = getEditModeListener();
            if (slidingController != null) {
                slidingController.addShowFactory(toolbarPresenter);
            }
            if (!toolbarPresenter.isPending()) {
                massOperationsToolbar.hide();
            }
        }
    }

    /**
     * Resets the state holder and unregisters it from the host's slide controller, undoing
     * showToolbarState.
     */
    private void hideToolbar() {
        if (massOperationsToolbar != null && toolbarPresenter != null) {
            massOperationsToolbar.show();
            toolbarPresenter.reset();
            SlideController slidingController = getEditModeListener();
            if (slidingController != null) {
                slidingController.removeFactory(toolbarPresenter);
            }
        }
    }

    /**
     * The host must implement ActionBarHost; null is returned when the fragment is detached, and
     * callers check for it.
     */
    private SlideController getEditModeListener() {
        if (getActivity() != null) {
            return ((ActionBarHost) getActivity()).getToolbarController();
        }
        return null;
    }

    /**
     * Meta folders follow the edit-mode setting of the configuration, other folders follow the
     * select-mode setting, and no folder means no toolbar.
     */
    private boolean isToolbarEnabledForFolder() {
        final MailBoxFolder folder = getCurrentFolder();
        if (folder != null) {
            if (MailBoxFolder.isMetaFolder(folder.getId())) {
                return getConfiguration().isEditModeEnabled();
            }
            return getConfiguration().isSelectModeEnabled();
        }
        return false;
    }

    /**
     * Sent by ListReadyListener once, on the first layout that has items.
     */
    @Analytics
    private void sendNonEmptyListAnalytics() {
        final ContextWrapper context = isAdded() ? getActivity()
                : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "NonEmptyListDisplayed");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.analytics(context).logEvent("MessageList_Action", params);
        }
    }

    @Keep
    @Analytics
	private void sendAnalyticToolbarShown() {
		final ContextWrapper context = isAdded() ? getActivity()
				: new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("unread", String.valueOf(hasUnreadMessages()));
		params.put("screen", String.valueOf(getScreen()));
		params.put("folder", String.valueOf(getFolderAnalyticsId()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.analytics(context).logEvent("MetaThreadToolbar_View", params);
		}
    }

    /**
     * False when no folder is selected.
     */
    @Keep
    public boolean hasUnreadMessages() {
		return getCurrentFolder() != null
                && getCurrentFolder().getUnreadMessagesCount() > 0;
    }

    /**
     * "metathread" for meta folders, "folder" for every other folder id.
     */
    @Keep
    public String getScreen() {
        return MailBoxFolder.isMetaFolder(getFolderId()) ? "metathread" : "folder";
    }

    /**
     * Clears the whole folder from the toolbar's delete-all button. A synced folder is moved as a
     * whole by the data manager, with this event as its callback; otherwise every item id the
     * fragment knows is moved to a fixed folder id through the edit-mode controller.
     */
    private static class DeleteAllEmailsEvent extends FragmentAccessEvent<MailsFragment, MailContentApi.CompletedCallback> {
        private static final long serialVersionUID = -1716348520671284641L;

        DeleteAllEmailsEvent(MailsFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // getOwnerOrThrow and getDataManagerOrThrow throw AccessibilityException when the
            // fragment or data manager can no longer be reached, so the event does nothing
            // further.
            MailsFragment fragment = getOwnerOrThrow();
            MailBoxFolder folder = fragment.getCurrentFolder();
            if (folder != null && folder.isSynced()) {
                fragment.detachDecoration();
                getDataManagerOrThrow().moveFolder(folder, this);
            } else {
                // The list is converted to an array sized to its length; an empty list yields an
                // empty array.
                List<String> allItemIds = fragment.getAllItemIds();
                fragment.getItemsController().getEditModeController().createEditorFactory(allItemIds.toArray(new String[allItemIds.size()]))
                        .edit(getDataManagerOrThrow()).moveToFolder(500002L);
            }
        }

        @NonNull
        @Override
        protected MailContentApi.CompletedCallback getCallHandler(@NonNull final MailsFragment fragment) {
            // After completion an offline sync of the current login sends the folder's move to the
            // server. This assumes the data manager is a DefaultDataManagerImpl; the cast throws
            // otherwise.
            return new MailContentApi.CompletedCallback() {
                @Override
                public void onCompleted() {
                    DefaultDataManagerImpl dataManager = getDefaultDataManager(fragment);
                    dataManager.requestOfflineSync(dataManager.getCurrentLogin());
                }
            };
        }

        /**
         * The cast throws ClassCastException if the data manager is any other implementation.
         */
        private DefaultDataManagerImpl getDefaultDataManager(MailsFragment fragment) {
            return (DefaultDataManagerImpl) fragment.getDataManager();
        }
    }

    /**
     * Marks the whole folder read: a synced folder through the data manager with this event as
     * callback, otherwise by unsetting the unread flag on the ids the fragment reports as unread.
     */
    private static class MarkAllEmailsReadEvent extends FragmentAccessEvent<MailsFragment, MailContentApi.CompletedCallback> {
        private static final long serialVersionUID = 6695109406749086675L;

        MarkAllEmailsReadEvent(MailsFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            MailsFragment fragment = getOwnerOrThrow();
            MailBoxFolder folder = fragment.getCurrentFolder();
            if (folder != null && folder.isSynced()) {
                getDataManagerOrThrow().markFolderRead(folder, this);
            } else {
                List<String> allItemIds = fragment.getUnreadIds();
                fragment.getItemsController().getEditModeController().createEditorFactory(allItemIds.toArray(new String[allItemIds.size()]))
                        .edit(getDataManagerOrThrow()).mark(MarkOperation.UNREAD_UNSET);
            }
            // Runs in both branches, so the selection is cleared even when the work finishes later
            // through the callback.
            fragment.getMailsAdapter().unselectAll();
        }

        private DefaultDataManagerImpl getDefaultDataManager(MailsFragment fragment) {
            return (DefaultDataManagerImpl) fragment.getDataManager();
        }

        @NonNull
        @Override
        protected MailContentApi.CompletedCallback getCallHandler(@NonNull final MailsFragment fragment) {
            return new MailContentApi.CompletedCallback() {
                @Override
                public void onCompleted() {
                    DefaultDataManagerImpl dataManager = getDefaultDataManager(fragment);
                    dataManager.requestOfflineSync(dataManager.getCurrentLogin());
                }
            };
        }
    }

    /**
     * Run on every resume; the folder id of the clear-notification parameters is set to the main
     * profile's account id.
     */
    private static class ResetPushNotificationsEvent extends BaseResetPushNotificationsEvent<MailsFragment> {

        private static final long serialVersionUID = -8885928548075568948L;

        protected ResetPushNotificationsEvent(MailsFragment owner) {
            super(owner);
        }

        @Override
        protected void appendClearPushParams(ClearNotificationParams.Builder builder, CommonDataManager manager, MailsFragment fragment) {
            builder.setFolderId(manager.getMainProfile().getAccountId());
        }
    }

	/**
	 * Typed on MailsAbstractFragment, so it only needs the base fragment's selection adapter.
	 */
	private static final class CheckProfileAllowedEvent extends
			FragmentAccessEvent<MailsAbstractFragment, EmptyHolder> {

        private static final long serialVersionUID = 2311850457046629062L;

		protected CheckProfileAllowedEvent(MailsAbstractFragment owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder holder)
				throws AccessibilityException {
			// The selection adapter is notified only when the main profile has a profile, but
			// onEventComplete runs either way so the event always finishes.
			if (getDataManagerOrThrow().getMainProfile()
					.getProfile() != null) {
				getOwnerOrThrow().getSelectionAdapter().onProfileChecked();
			}
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyHolder getCallHandler(@NonNull MailsAbstractFragment owner) {
			return new EmptyHolder();
		}
	}

	/**
	 * Reacts to changes of three preference keys; getOwner can return null once the fragment is
	 * gone, and each branch checks for that.
	 */
	private static class PreferenceChangeListener extends
			FragmentPreferenceListener<MailsFragment> {

		protected PreferenceChangeListener(MailsFragment owner) {
			super(owner);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// A change of this key reloads the selection adapter.
			if ("dont_use_this_password_jgeVjtimgjvjxm".equals(key)) {
				MailsFragment fragment = getOwner();
                if (fragment == null) {
                    return;
                }
				fragment.getSelectionAdapter().reload();
			}
            // Changing snippet or avatar appearance cancels edit mode.
            if ("prefs_key_appearance_snippets".equals(key)
                    || "prefs_key_appearance_avatar".equals(key)) {
                MailsFragment fragment = getOwner();
                if (fragment != null) {
                    fragment.cancelEditMode();
                }
            }
		}
	}

    /**
     * Resets the list when the login preference changes to the main profile's login. Compared with
     * a mailbox context change, it does not clear access events, notifications or the filter
     * adapter, and it runs only while the fragment has an activity.
     */
    private static class LoginChangeListener extends ThreadPreferenceListener<MailsFragment> {

        protected LoginChangeListener(MailsFragment owner) {
			super(owner);
		}

		@Override
		protected void onPreferenceValueChanged(String newLogin) {
            MailsFragment owner = getOwner();
            if (owner == null) {
                return;
            }
            if (isCurrentAccount(newLogin, owner) && owner.getActivity() != null) {
				owner.getItemsController().resetState();
				owner.createCounterDrawable();
				owner.getAccessProvider().release();
				owner.registerEventListener();
				owner.reloadFolder();
				owner.cancelEditMode();
			}
		}

		/**
		 * True only for a non-empty login equal to the main profile's login; a main profile
		 * without a profile gives a null login, which never matches.
		 */
		private boolean isCurrentAccount(String newLogin, MailsFragment fragment) {
			MailboxProfile profile = fragment.getDataManager().getMainProfile().getProfile();
			String mainLogin = profile == null ? null : profile.getLogin();
			return !TextUtils.isEmpty(newLogin) && newLogin.equals(mainLogin);
		}
	}

	/**
	 * Called after each list layout: tutorials are updated every time, and the non-empty list
	 * analytics is sent at most once per listener, only on a layout that has at least one item.
	 */
	private class ListReadyListener implements MailList.OnLayoutListener {

		private boolean notified = false;

		@Override
		public void onLayoutCompleted() {
			tutorialDelegate.updateTutorials();
			if (!notified) {
				if (getMailsAdapter().getItemCount() > 0) {
					sendNonEmptyListAnalytics();
					notified = true;
				}
			}
		}
	}

	/**
	 * Callback for controllers that load mail batches: it fills the adapter, passes meta-thread
	 * details when the batch has them, then restores the selection so it applies to the new items.
	 */
	private class MailItemsCallback<T extends MailItem<?>> extends FolderOperationCallback<ItemBatch<T>> {

		@Override
		public void onDataLoaded(ItemBatch<T> items) {
			super.onDataLoaded(items);
			((BaseMailMessagesAdapter) getMailsAdapter()).setMailMessages(items.getItems());
			MetaThreadsBatch details = items.getDetails();
			if (details != null) {
				getSelectionAdapter().setMetaThreads(details.getThreads(), details.getIds(),
						details.getCount());
			}
			restoreSelectionState();
		}

		/**
		 * The flags map to updateToolbar's arguments: third is the ads flag (also stored for
		 * edit-mode toolbar updates), second is "messages loaded" and first is "initial loading".
		 */
		@Override
		public void onAdapterChanged(TripleFlags t) {
			advertisingEnabled = t.getThird();
			updateToolbar(t.getSecond(), t.getFirst(), advertisingEnabled);
		}
	}

	/**
	 * Same role for FolderMailItemsController, whose data is a list of visitable entities that can
	 * include ads; there are no meta-thread details to pass on.
	 */
	private class AdvertisingItemsCallback extends FolderOperationCallback<List<VisitableEntity<?>>> {

		@Override
		public void onDataLoaded(List<VisitableEntity<?>> items) {
			super.onDataLoaded(items);
			((BaseMailMessagesAdapter) getMailsAdapter()).setMailMessages(items);
			restoreSelectionState();
		}

		@Override
		public void onAdapterChanged(TripleFlags t) {
			advertisingEnabled = t.getThird();
			updateToolbar(t.getSecond(), t.getFirst(), advertisingEnabled);
		}
	}

	/**
	 * Handles the toolbar buttons. Each logs "MetaThreadToolbar_Action" only while attached, and
	 * the count-carrying ones also only when the CounterFormatter does not report its formatted
	 * count as limited.
	 */
	private class MassOperationsToolbarListener implements MassOperationsToolBar.ToolBarListener {

		@Analytics
		@Override
		public void onMarkAllRead() {
			// Exiting edit mode is tracked only when something was selected; the mark-all event
			// then runs through the access provider.
			if (getMailsAdapter().getSelectedCount() > 0) {
				trackEditModeExit(DisablingEditModeReason.META_THREAD_MARK_ALL_READ);
			}
			getAccessProvider().execute(new MarkAllEmailsReadEvent(MailsFragment.this));
			final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("action", "markread");
			params.put("unread", String.valueOf(hasUnreadMessages()));
			params.put("screen", String.valueOf(getScreen()));
			params.put("folder", String.valueOf(getFolderAnalyticsId()));
			CounterFormatter formatter = new CounterFormatter();
			params.put("CountBucket", String.valueOf(formatter.format(getUnreadMessagesCount())));
			boolean limited = formatter.isLimited();
			if (!(context instanceof AnalyticsContext) && !limited) {
				AnalyticsLoggers.analytics(context).logEvent("MetaThreadToolbar_Action", params);
			}
		}

		/**
		 * Enters meta-thread edit mode; the count bucket is built from the unread count.
		 */
		@Analytics
		@Override
		public void onEdit() {
			enterMetaThreadEdit();
			final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("action", "edit");
			params.put("unread", String.valueOf(hasUnreadMessages()));
			params.put("screen", String.valueOf(getScreen()));
			params.put("folder", String.valueOf(getFolderAnalyticsId()));
			CounterFormatter formatter = new CounterFormatter();
			params.put("CountBucket", String.valueOf(formatter.format(getUnreadMessagesCount())));
			boolean limited = formatter.isLimited();
			if (!(context instanceof AnalyticsContext) && !limited) {
				AnalyticsLoggers.analytics(context).logEvent("MetaThreadToolbar_Action", params);
			}
		}

		/**
		 * The delete-all event is queued through the access provider; the count bucket uses the
		 * folder's total message count rather than the unread count.
		 */
		@Analytics
		@Override
		public void onRemove() {
			if (getMailsAdapter().getSelectedCount() > 0) {
				trackEditModeExit(DisablingEditModeReason.META_THREAD_DELETE_ALL);
			}
			getAccessProvider().execute(new DeleteAllEmailsEvent(MailsFragment.this));
			final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("action", "deleteall");
			params.put("unread", String.valueOf(hasUnreadMessages()));
			params.put("screen", String.valueOf(getScreen()));
			params.put("folder", String.valueOf(getFolderAnalyticsId()));
			CounterFormatter formatter = new CounterFormatter();
			params.put("CountBucket", String.valueOf(formatter.format(getTotalMessagesCount())));
			boolean limited = formatter.isLimited();
			if (!(context instanceof AnalyticsContext) && !limited) {
				AnalyticsLoggers.analytics(context).logEvent("MetaThreadToolbar_Action", params);
			}
		}

		@Analytics
		@Override
		public void onSpam() {
			// Toggles select-all: when everything is selected it deselects everything, otherwise
			// it selects everything, tracking an edit-mode start only when nothing was selected
			// before.
			if (getMailsAdapter().isAllSelected()) {
				trackEditModeExit(DisablingEditModeReason.META_THREAD_UNSELECT_ALL);
				getMailsAdapter().unselectAll();
			} else {
				if (getMailsAdapter().getSelectedCount() == 0) {
					trackEditModeStart(EnablingEditModeReason.META_THREAD_SELECT_ALL);
				}
				getMailsAdapter().selectAll();
				// Selection mode is switched on only outside search mode.
				if (!getItemsController().getEditModeController().isSearchMode()) {
					getMailsAdapter().setSelectionMode(true);
				}
			}
			final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("action", "selectall");
			params.put("unread", String.valueOf(hasUnreadMessages()));
			params.put("screen", String.valueOf(getScreen()));
			params.put("folder", String.valueOf(getFolderAnalyticsId()));
			CounterFormatter formatter = new CounterFormatter();
			// The bucket here is built from the adapter's item count, the number of items actually
			// listed.
			params.put("CountBucket", String.valueOf(formatter.format(getAvailableMessagesCount())));
			boolean limited = formatter.isLimited();
			if (!(context instanceof AnalyticsContext) && !limited) {
				AnalyticsLoggers.analytics(context).logEvent("MetaThreadToolbar_Action", params);
			}
		}

		/**
		 * Cancels meta-thread edit mode and logs "canceledit" with the unread count bucket.
		 */
		@Analytics
		@Override
		public void onMove() {
			cancelMetaThreadEdit();
			final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("action", "canceledit");
			params.put("unread", String.valueOf(hasUnreadMessages()));
			params.put("screen", String.valueOf(getScreen()));
			params.put("folder", String.valueOf(getFolderAnalyticsId()));
			CounterFormatter formatter = new CounterFormatter();
			params.put("CountBucket", String.valueOf(formatter.format(getUnreadMessagesCount())));
			boolean limited = formatter.isLimited();
			if (!(context instanceof AnalyticsContext) && !limited) {
				AnalyticsLoggers.analytics(context).logEvent("MetaThreadToolbar_Action", params);
			}
		}

		/**
		 * Marks the folder's push filter false and logs "mute"; when the folder has no filter,
		 * only the event is logged.
		 */
		@Analytics
		@Override
		public void onArchive() {
			PushFilter filter = pushFilterHelper
					.findFolderFilter(getCurrentFolder());
			if (filter != null) {
				CommonDataManager
						.getInstance(getContext())
						.createPushFilterEditor()
						.mark(filter, false);
			}
			final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("action", "mute");
			params.put("screen", String.valueOf(getScreen()));
			params.put("folder", String.valueOf(getFolderAnalyticsId()));
			if (!(context instanceof AnalyticsContext)) {
				AnalyticsLoggers.analytics(context).logEvent("MetaThreadToolbar_Action", params);
			}
        }

		/**
		 * Counterpart of onArchive: marks the folder's push filter true and logs "unmute".
		 */
		@Analytics
		@Override
		public void onMarkRead() {
			PushFilter filter = pushFilterHelper
					.findFolderFilter(getCurrentFolder());
			if (filter != null) {
				CommonDataManager
						.getInstance(getContext())
						.createPushFilterEditor()
						.mark(filter, true);
			}
			final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("action", "unmute");
			params.put("screen", String.valueOf(getScreen()));
			params.put("folder", String.valueOf(getFolderAnalyticsId()));
			if (!(context instanceof AnalyticsContext)) {
				AnalyticsLoggers.analytics(context).logEvent("MetaThreadToolbar_Action", params);
			}
        }

		@Override
		public void onHidden() {
		}

		/**
		 * Logs the overflow click as "addition" without a count bucket.
		 */
		@Override
		@Analytics
		public void onOverflowClick() {
			final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("action", "addition");
			params.put("unread", String.valueOf(hasUnreadMessages()));
			params.put("screen", String.valueOf(getScreen()));
			params.put("folder", String.valueOf(getFolderAnalyticsId()));
			if (!(context instanceof AnalyticsContext)) {
				AnalyticsLoggers.analytics(context).logEvent("MetaThreadToolbar_Action", params);
			}
		}

		/**
		 * These getters return 0 when there is no folder or adapter, so the count buckets never
		 * see null.
		 */
		@Keep
		private Integer getTotalMessagesCount() {
			MailBoxFolder mailBoxFolder = getCurrentFolder();
			return (mailBoxFolder != null) ? mailBoxFolder.getMessagesCount() : 0;
		}

        @Keep
        private Integer getUnreadMessagesCount() {
            MailBoxFolder mailBoxFolder = getCurrentFolder();
            return (mailBoxFolder != null) ? mailBoxFolder.getUnreadMessagesCount() : 0;
        }

        @Keep
        private Integer getAvailableMessagesCount() {
            BaseMailMessagesAdapter adapter = getMailsAdapter();
            return adapter != null ? adapter.getItemCount() : 0;
        }
	}

	/**
	 * Serves both as a spinner item listener and as an action-bar navigation listener, and both
	 * paths go through selectFilter.
	 */
	private class FilterSelectionListener implements ActionBar.OnNavigationListener, AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			selectFilter(position);
		}

		/**
		 * Reloads only when the chosen filter differs from the current one, so a selection event
		 * for the already-selected filter, such as the one Spinner sends when it is first laid
		 * out, does not reload the list.
		 */
		public void selectFilter(int position) {
			Filter filter = filtersAdapter.getFilter(position);
			Filter currentFilter = filtersAdapter.getCurrentFilter();
			if (!currentFilter.equals(filter)) {
				filtersAdapter.setSelectedPosition(position);
				// Queued events are released before the reload, which builds a controller for the
				// new filter through createFolder.
				getAccessProvider().release();
				reloadFolder();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}

		@Override
		public boolean onNavigationItemSelected(int position, long itemId) {
			selectFilter(position);
			return true;
		}

	}

	/**
	 * Holds the activity it was created with and passes it to the Permission methods.
	 */
	public static class PlatePermissionHandler implements
			PlatePresenter.PermissionChecker {

		private final Activity activity;

		public PlatePermissionHandler(Activity activity) {
			this.activity = activity;
		}

		@Override
		public boolean isGranted(Permission permission) {
			return permission.shouldBeRequested(activity);
		}

		public void request(Permission permission, int requestCode) {
            permission.request(activity, RequestCode.GET_PERMISSIONS_FOR_ACTIVITY);
        }
	}

    /**
     * Layout inflated by the superclass for this fragment's content view.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.mails_list;
    }
}
