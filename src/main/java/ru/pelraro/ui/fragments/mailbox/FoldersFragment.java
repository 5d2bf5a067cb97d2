/*
 * Builds and drives a navigation drawer: a list header with account controls, then one composite
 * list made of a folder section, four single-item menu sections and a trailing ad-section adapter.
 * A presenter from MailboxComponentsFactory receives this fragment as its view and calls back
 * through MailboxViewCallbacks; each callback retunes visibility, compact mode and row limits of
 * the menu sections and then refreshes the composite adapter. Clicks are routed by item type, and
 * folder clear requests open confirmation dialogs whose results return through onRequestResult.
 * Lifecycle order matters: onAttach builds accountsController for onCreateView and onResume, and
 * onCreate builds presenter, dataManager and headerAdapter before any view code uses them.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.my.mail.R;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cache.MailResources;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.bonus.BonusManager;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.SegueCallback;
import ru.pelraro.logic.navigation.SegueFinder;
import ru.pelraro.logic.navigation.ActivityNavigation;
import ru.pelraro.logic.promo.PromoFeatureRules;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.ui.ClearTaskActivity;
import ru.pelraro.ui.ExpandedDrawerLayout;
import ru.pelraro.ui.IdListener;
import ru.pelraro.ui.MailboxProfileCallback;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.account.AccountListView;
import ru.pelraro.ui.dialogs.ClearFolderConfirmDialog;
import ru.pelraro.ui.fragments.adapter.AdListAdapter;
import ru.pelraro.ui.fragments.adapter.AdSection;
import ru.pelraro.ui.fragments.adapter.BonusSidebarOptionView;
import ru.pelraro.ui.fragments.adapter.CompositeListAdapter;
import ru.pelraro.ui.fragments.adapter.MailCloudMenuAdapter;
import ru.pelraro.ui.fragments.adapter.SidebarFoldersAdapter;
import ru.pelraro.ui.fragments.adapter.MenuAdapter;
import ru.pelraro.ui.fragments.adapter.MenuItemFactory;
import ru.pelraro.ui.fragments.adapter.AppwallBannerItem;
import ru.pelraro.ui.fragments.adapter.ResourceMenuItemFactory;
import ru.pelraro.ui.fragments.adapter.SingleSourceAdapter;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.utils.SafeRunnerFactory;
import ru.pelraro.ui.fragments.view.ScaledBitmapDrawable;
import ru.pelraro.ui.fragments.view.ViewBackgroundLoader;
import ru.pelraro.uikit.view.PromoView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ActivityLocator;
import ru.pelraro.utils.Locator;

/**
 * Implements several listener interfaces so that the same instance can be handed to the list, the
 * folder adapter, the account controller and the presenter.
 */
@LogConfig(logLevel = Level.D, logTag = "FoldersFragment")
public class FoldersFragment extends AbstractAccessFragment implements AdapterView.OnItemClickListener,
        AccountListView.AccountNavigator, SidebarFoldersAdapter.FolderClickListener<Folder>, ItemsLoadedListener, MailboxView.MailboxViewCallbacks {

    private static final Log LOG = Log.getLog(FoldersFragment.class);
    protected ListView foldersList;
    private SidebarFoldersAdapter folderAdapter;
    /**
     * Composite adapter set on the ListView; section order is folders, the four menu sections,
     * then headerAdapter last.
     */
    private MenuAdapter mainAdapter;
    private BonusSidebarOptionView inboxItemAdapter;
    private MailCloudMenuAdapter clearItemAdapter;
    private SingleSourceAdapter settingsItemAdapter;
    private IdListener folderClickHandler;
    /**
     * Created in onCreate rather than onCreateView, so it exists before the view does and outlives
     * view recreation; being the last section, its count is used to find where the ad rows start.
     */
    private AdListAdapter headerAdapter;
    private CommonDataManager dataManager;

    private MailboxView presenter;
    private MailboxProfileCallback callbacks;
    /**
     * Gates meta-folder view reporting; set by startMetaThreadUpdate and cleared by
     * stopMetaThreadUpdate.
     */
    private boolean metaThreadUpdatePending;
    private ImageView restoreButton;
    private ImageView openSettingsButton;
    private ImageView promoShield;
    private PromoView promoView;
    private AccountListView accountsController;
    /**
     * Meta-folder ids already reported in the current update cycle, so each id is logged once
     * until startMetaThreadUpdate clears the set.
     */
    private Set<Long> shownMetaThreads = new HashSet<>();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows a failed cast with a message naming the interface the host activity lacks.
        try {
            callbacks = (MailboxProfileCallback) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    MailboxProfileCallback.class.getSimpleName());
        }
        folderClickHandler = ActivityLocator.locate(activity, IdListener.class);
        // Built here because onCreateView binds its header and onResume starts it; passing this
        // makes the fragment the navigator that receives openAddAccount.
        accountsController = new AccountListView(activity.getApplicationContext(), getStateHolder(),
                getVisitorHolder(), callbacks, getAuthenticator(), this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the activity-backed references means onFolderSelected, which dereferences
        // folderClickHandler, may only run while the fragment is attached.
        folderClickHandler = null;
        callbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavDrawerDataSourceProvider dataSourceProvider = new NavDrawerDataSourceProvider(this);
        // The presenter gets this fragment as its view plus a data source provider built around
        // it, so its callbacks arrive in the methods below.
        presenter = Locator.from(getContext().getApplicationContext()).locate(MailboxComponentsFactory.class)
                .createMailboxPresenter(getAuthenticator(), this, dataSourceProvider);
        // Binding with savedInstanceState lets the access listeners restore state for the
        // presenter after recreation.
        getAccessListeners().bind(presenter, savedInstanceState);
        dataManager = CommonDataManager.getInstance(getActivity());
        headerAdapter = new AdListAdapter(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        accountsController.start();
        refreshRestoreButton();
    }

    /**
     * Returns the ad-section adapter (headerAdapter), not the folder section.
     */
    public AdListAdapter getFolderAdapter() {
        return headerAdapter;
    }

    /**
     * Suppresses the API check for Context.getDrawable used on the add-account button.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_folders, container, false);
        // Inflated without a parent because the ListView attaches it as a header view, which then
        // occupies list position 0.
        View listHeader = inflater.inflate(R.layout.folder_fragment_list_header, null);
        accountsController.bindHeader(listHeader);
        restoreButton = (ImageView) listHeader.findViewById(R.id.restore_key);
        foldersList = (ListView) layout.findViewById(R.id.folder_list);
        foldersList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        foldersList.setOnScrollListener(scrollListener);
        mainAdapter = new MenuAdapter(getActivity());
        folderAdapter = new SidebarFoldersAdapter(getActivity(), this);
        // Sections are rendered in the order added, so the folder section comes first and
        // initFolderAdapters must run before headerAdapter is appended.
        mainAdapter.addSection(new CompositeListAdapter.AdapterSection(folderAdapter));
        initFolderAdapters();
        mainAdapter.addSection(new CompositeListAdapter.AdapterSection(headerAdapter));

        // The header is added before setAdapter, the order older platform versions require for
        // ListView headers.
        foldersList.addHeaderView(listHeader);

        foldersList.setAdapter(mainAdapter);
        foldersList.setOnItemClickListener(this);
        View buttonsContainer = listHeader.findViewById(R.id.accounts_and_settings_container);
        promoShield = (ImageView) listHeader.findViewById(R.id.promo_shield);
        setPromoShieldVisible(getCloudInfoProvider().shouldShowPromo());

        openSettingsButton = (ImageView) listHeader.findViewById(R.id.open_settings_screen_btn);
        openSettingsButton.setOnClickListener(new OpenSettingsClickListener());

        ImageView addAccountButton = (ImageView) listHeader.findViewById(R.id.request_add_acc_btn);
        addAccountButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_add));
        addAccountButton.setOnClickListener(new FoldersFragment.AddAccountClickListener());

        // May return a solid-colour placeholder while the real bitmap loads and is applied to the
        // container later.
        Drawable accountsBackground = createAccountsBackground(buttonsContainer);
        buttonsContainer.setBackgroundDrawable(accountsBackground);
        promoView = (PromoView) layout.findViewById(R.id.promo_view);
        promoView.setOnClickListener(new PromoClickListener());
        return layout;
    }

    /**
     * Needs promoShield, so it is only usable after onCreateView.
     */
    public void setPromoShieldVisible(boolean visible) {
        promoShield.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the four single-item menu sections in display order; each item carries one of the
     * runnable fields below as its action, which onItemClick runs. Only the first three adapters
     * are kept in fields, so the last section is never retuned by the presenter callbacks.
     */
    private void initFolderAdapters() {
        MenuItemFactory itemFactory = new ResourceMenuItemFactory(getContext());
        MenuAdapter.MenuItem bonusItem = itemFactory.createBonusItem(inboxRefreshRunnable);
        inboxItemAdapter = new BonusSidebarOptionView(getContext(), bonusItem);
        mainAdapter.addSection(new CompositeListAdapter.AdapterSection(inboxItemAdapter));

        MenuAdapter.MenuItem cloudItem = itemFactory.createCloudItem(clearItemRunnable);
        clearItemAdapter = new MailCloudMenuAdapter(getContext(), cloudItem);
        mainAdapter.addSection(new CompositeListAdapter.AdapterSection(clearItemAdapter));

        MenuAdapter.MenuItem quitItem = itemFactory.createQuitItem(cleanSpamRunnable);
        settingsItemAdapter = new SingleSourceAdapter(getContext(), quitItem);
        mainAdapter.addSection(new CompositeListAdapter.AdapterSection(settingsItemAdapter));

        MenuAdapter.MenuItem feedbackItem = itemFactory.createFeedbackItem(cleanBinRunnable);
        mainAdapter.addSection(new CompositeListAdapter.AdapterSection(new SingleSourceAdapter(getContext(), feedbackItem)));
    }

    /**
     * Looked up through Locator on every call rather than cached.
     */
    private PromoFeatureRules getCloudInfoProvider() {
        return Locator.from(getContext()).locate(PromoFeatureRules.class);
    }

    /**
     * Shows the button only when the profile passes the RESTORE_BY_CODE feature rule, and attaches
     * a fresh listener so the click always uses the current account name.
     */
    private void updateRestoreButton(@NonNull MailboxContext login, @NonNull String accountName) {
        if (login.check(FeatureRule.RESTORE_BY_CODE, getContext())) {
            restoreButton.setVisibility(View.VISIBLE);
            restoreButton.setOnClickListener(new RestoreByCodeClickListener(accountName));
        } else {
            restoreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFolderSelected(long folderId) {
        // Long.valueOf produces a boxed Long, so this calls the Long overload below rather than
        // itself; the folder list is then redrawn to reflect the selection.
        onFolderSelected(Long.valueOf(folderId));
        folderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemsShown(List<AdSection> items) {
        headerAdapter.setSections(items);
    }

    /**
     * Expanded layout: the bonus row is visible but compact with no extra rows, while the cloud
     * and settings rows are expanded with up to 8 rows. The promo view is only shown here, never
     * hidden.
     */
    @Override
    public void onMailAction(BonusManager.PromoInfo promoInfo) {
        if(promoInfo.getShouldPromoteWithPromoViewButton()) {
            promoView.setVisibility(View.VISIBLE);
        }
        inboxItemAdapter.setVisible(true);
        inboxItemAdapter.setPromoHighlighted(promoInfo.getShouldPromoteWithIconInSidebar());
        inboxItemAdapter.setCompact(true);
        inboxItemAdapter.setMaxItems(0);
        clearItemAdapter.setCompact(false);
        clearItemAdapter.setMaxItems(8);
        settingsItemAdapter.setCompact(false);
        settingsItemAdapter.setMaxItems(8);
        mainAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchOpened() {
        // Only removes the bonus highlight; section sizes stay as they are.
        inboxItemAdapter.setPromoHighlighted(false);
    }

    /**
     * Collapses the bonus row and makes compact whichever of the cloud or settings rows is
     * currently shown, e.g. with the cloud row hidden the settings row gets 0 rows and compact
     * mode.
     */
    @Override
    public void onSearchClosed() {
        promoView.setVisibility(View.GONE);
        inboxItemAdapter.setVisible(false);
        inboxItemAdapter.setCompact(false);
        inboxItemAdapter.setMaxItems(8);
        if (clearItemAdapter.isVisible()) {
            clearItemAdapter.setMaxItems(0);
            clearItemAdapter.setCompact(true);
        } else {
            settingsItemAdapter.setMaxItems(0);
            settingsItemAdapter.setCompact(true);
        }
        mainAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCloudInfo(@Nullable UserMailCloudInfo cloudInfo) {
        // Compact only when the bonus row is hidden. The possibly null cloudInfo is stored on the
        // adapter and later passed to the presenter by clearItemRunnable.
        clearItemAdapter.setCompact(!inboxItemAdapter.isVisible());
        settingsItemAdapter.setMaxItems(8);
        settingsItemAdapter.setCompact(false);
        clearItemAdapter.setVisible(true);
        clearItemAdapter.setCloudInfo(cloudInfo);
        mainAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        clearItemAdapter.setCompact(false);
        clearItemAdapter.setMaxItems(8);
        // With the bonus row visible settings get 8 rows and full mode; with it hidden they get 0
        // rows and compact mode.
        settingsItemAdapter.setMaxItems(inboxItemAdapter.isVisible() ? 8 : 0);
        settingsItemAdapter.setCompact(!inboxItemAdapter.isVisible());
        clearItemAdapter.setVisible(false);
        mainAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRetry() {
        refreshRestoreButton();
    }

    @Override
    public void onAccountsShown(List<Folder> accounts) {
        // Replaces the folder list, then reports any newly present meta folders if an update cycle
        // is active.
        folderAdapter.setFolders(accounts);
        trackMetaThreadViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        presenter.hideSearchPanel();
        // The presenter must also be a ResourceObserver or this cast throws; registration here and
        // removal in onDestroyView tie observation to the view's lifetime.
        dataManager.registerObserverSafely((ResourceObserver) presenter);
        refreshRestoreButton();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.refreshMailList();
    }


    @Override
    public void onDestroyView() {
        LOG.d("onDestroyView");
        dataManager.unregisterObserverSafely((ResourceObserver) presenter);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        LOG.d("onPause");
        super.onPause();
    }

    private void refreshRestoreButton() {
        // With no profile the restore button is left in its current state.
        MailboxProfile profile = dataManager.getMainProfile().getProfile();
        if (profile != null) {
            updateRestoreButton(dataManager.getMainProfile(), profile.getLogin());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object item = adapterView.getItemAtPosition(position);
        if (item instanceof MenuAdapter.MenuItem) {
            MenuAdapter.MenuItem menuItem = (MenuAdapter.MenuItem) item;
            menuItem.action.run();
        } else if (item instanceof AppwallBannerItem) {
            AppwallBannerItem navItem = (AppwallBannerItem) item;
            presenter.showItemAt(navItem, position);
        } else if (item instanceof AdSection) {
            AdSection adSection = (AdSection) item;
            presenter.showFolderName(adSection.getSectionId(), adSection.getName());
        } else if (item instanceof Folder) {
            if (folderAdapter != null) {
                // Reads the item again through the list's adapter, which yields the same element
                // as getItemAtPosition.
                Folder folder = (Folder) adapterView.getAdapter().getItem(position);
                if (folder != null) {
                    presenter.showMessageId(folder.getId());
                    // Meta-folder clicks are logged after the presenter has been told to show the
                    // folder.
                    if (MailBoxFolder.isMetaFolder(folder.getId())) {
                        trackMetaThreadClick();
                    }
                }
            }
        }
    }

    @Analytics
    private void trackMetaThreadClick() {
        // When not added, a new AnalyticsContext is used and the instanceof check below suppresses
        // logging, so the event is only sent while attached; every tracking method here follows
        // this pattern.
        ContextWrapper ctx = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(ctx instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(ctx).logEvent("MetaThread_Folder_Click_Action", params);
        }
    }

    /**
     * Action of the third menu item; like the other runnable fields it is initialised at
     * construction, so it is non-null when initFolderAdapters builds the items, and it defers to
     * SafeRunnerFactory with the activity current at click time.
     */
    private final Runnable cleanSpamRunnable = new Runnable() {
        @Override
        public void run() {
            SafeRunnerFactory.create(getActivity()).runSafely(new Runnable() {
                @Override
                public void run() {
                    presenter.showEmptyState();
                }
            }).execute();
        }
    };

    /**
     * Action of the fourth menu item; asks the presenter to hide its progress.
     */
    private final Runnable cleanBinRunnable = new Runnable() {
        @Override
        public void run() {
            SafeRunnerFactory.create(getActivity()).runSafely(new Runnable() {
                @Override
                public void run() {
                    presenter.hideProgress();
                }
            }).execute();
        }
    };

    /**
     * Action of the bonus item; logs whether the row was highlighted before asking the presenter
     * to hide its empty state.
     */
    private final Runnable inboxRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            SafeRunnerFactory.create(getActivity()).runSafely(new Runnable() {
                @Override
                public void run() {
                    trackOfflineSidebarHighlight(inboxItemAdapter.isPromoHighlighted());
                    presenter.hideEmptyState();
                }
            }).execute();
        }
    };

    /**
     * Action of the cloud item; passes the cloud info last stored by onCloudInfo, which may be
     * null.
     */
    private final Runnable clearItemRunnable = new Runnable() {
        @Override
        public void run() {
            SafeRunnerFactory.create(getActivity()).runSafely(new Runnable() {
                @Override
                public void run() {
                    presenter.showCloudInfo(clearItemAdapter.getCloudInfo());
                }
            }).execute();
        }
    };

    @Analytics
    public void onFolderSelected(Long folderId) {
        // Forwards the id to the activity first, then logs a FolderList_Action with the folder's
        // statistic name.
        folderClickHandler.onId(folderId);
        ContextWrapper ctx = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Folder_Click"));
        FolderStatisticNameProvider folderStatisticNameProvider = new FolderStatisticNameProvider();
        params.put("Folder_name", String.valueOf(folderStatisticNameProvider.format(folderId)));
        // The shown provider always returns false, so only the attached check gates this event.
        boolean trackingDisabled = folderStatisticNameProvider.isTrackingDisabled();
        if (!(ctx instanceof AnalyticsContext) && !trackingDisabled) {
            AnalyticsLoggers.getLogger(ctx).logEvent("FolderList_Action", params);
        }
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Only successful results are handled; any other result or request code falls through to
        // the superclass call, which always runs.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CLEAR_BIN:
                    trackClearBinFinished();
                    break;
                case CLEAR_SPAM:
                    trackClearSpamFinished();
                    break;
                case LOGOUT:
                    accountsController.refresh();
                    break;
            }
        }
        super.onRequestResult(requestCode, resultCode, data);
    }

    @Analytics
    private void trackClearBinFinished() {
        LOG.d("onClearBinActionFinished");
        ContextWrapper ctx = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("ClearBin"));
        if (!(ctx instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(ctx).logEvent("FolderList_Action", params);
        }
    }

    @Analytics
    private void trackClearSpamFinished() {
        LOG.d("onClearSpamActionFinished");
        ContextWrapper ctx = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("ClearSpam"));
        if (!(ctx instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(ctx).logEvent("FolderList_Action", params);
        }
    }

    @Override
    public void onFolderClick(Folder folder) {
        // Called by the folder adapter; an id of 950 opens the spam-clearing dialog, an id of
        // 500002 opens the bin-clearing dialog, and any other id does nothing.
        if (folder.getId() == 950L) {
            showClearSpamDialog();
        } else if (folder.getId() == 500002L) {
            showClearBinDialog();
        }
    }

    private void showClearSpamDialog() {
        ClearFolderConfirmDialog dialog = ClearFolderConfirmDialog.newInstance(950L);
        // Setting this fragment as target with a request code routes the dialog's result to
        // onRequestResult.
        dialog.setTarget(this, RequestCode.CLEAR_SPAM);

        // commitAllowingStateLoss lets the dialog be added even after state has been saved; both
        // dialogs share the same tag.
        getFragmentManager().beginTransaction().add(dialog, "CleanConfirmDialog").commitAllowingStateLoss();
    }

    private void showClearBinDialog() {
        ClearFolderConfirmDialog dialog = ClearFolderConfirmDialog.newInstance(500002L);
        dialog.setTarget(this, RequestCode.CLEAR_BIN);
        getFragmentManager().beginTransaction().add(dialog, "CleanConfirmDialog").commitAllowingStateLoss();
    }

    @Override
    public void onItemsLoaded(List<AdSection> items) {
        headerAdapter.setSections(items);
    }

    /**
     * Refreshes the ad rows, logs a promo view if the promo button is on screen, then logs
     * FolderList_View. Example: ads allowed and 3 sections present give adEnabled "true" and adQty
     * "3"; an unknown current folder gives CurrentFolder "null" through String.valueOf.
     */
    @Analytics
    public void refreshFolderList() {
        headerAdapter.notifyDataSetChanged();

        if (promoView.isShown()) {
            trackBonusOfflineNewView();
        }

        ContextWrapper ctx = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("adEnabled", String.valueOf(isAdvertisingEnabled()));
        params.put("CurrentFolder", String.valueOf(getCurrentFolderName()));
        params.put("adQty", String.valueOf(getBannersCount()));
        if (!(ctx instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(ctx).logEvent("FolderList_View", params);
        }
    }

    @Keep
    private String getCurrentFolderName() {
        // Returns null when the current folder id resolves to no folder.
        MailBoxFolder folder = dataManager.getFolder(new AccessCallBackHolder(getAuthenticator(), null), dataManager.getCurrentFolderId());
        return folder != null ? folder.getName() : null;
    }

    @Keep
    private boolean isAdvertisingEnabled() {
        // True only when both the user's advertising setting and the adman_enable resource flag
        // allow it.
        return BaseSettingsActivity.isAdvertisingAllowed(getActivity()) && getResources().getBoolean(R.bool.adman_enable);
    }

    @Keep
    private int getBannersCount() {
        return headerAdapter.getCount();
    }

    public void clearFolderItems() {
        // Passes an empty list rather than null, so the adapter always holds a list.
        headerAdapter.setSections(new java.util.ArrayList<AdSection>());
    }

    /**
     * Starts a new reporting cycle: forgets earlier reports, enables reporting and logs the meta
     * folders already in the list.
     */
    public void startMetaThreadUpdate() {
        shownMetaThreads.clear();
        metaThreadUpdatePending = true;
        trackMetaThreadViews();
    }

    public void stopMetaThreadUpdate() {
        // Stops further reports but keeps the set, so a later startMetaThreadUpdate is needed to
        // report the same folders again.
        metaThreadUpdatePending = false;
    }

    /**
     * For each listed folder, a meta folder not yet in shownMetaThreads is logged once and
     * recorded; with a list holding meta folder A twice and a plain folder B, only one event is
     * sent, and reloading the same list sends none.
     */
    private void trackMetaThreadViews() {
        if (metaThreadUpdatePending) {
            for (int i = 0; i < folderAdapter.getCount(); i++) {
                long id = folderAdapter.getFolder(i).getId();
                if (MailBoxFolder.isMetaFolder(id) &&
                        !shownMetaThreads.contains(id)) {
                    trackMetaThreadView();
                    shownMetaThreads.add(id);
                }
            }
        }
    }

    @Analytics
    private void trackMetaThreadView() {
        ContextWrapper ctx = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(ctx instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(ctx).logEvent("MetaThread_Folder_View", params);
        }
    }

    @Override
    public void openAddAccount() {
        // Skipped when not added because getActivity would be null.
        if (isAdded()) {
            Activity activity = getActivity();
            Intent addIntent = new Intent(activity, ClearTaskActivity.class);
            // CLEAR_TASK together with NEW_TASK clears the current task and starts
            // ClearTaskActivity as its new root; the current activity is then finished.
            addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activity.startActivity(addIntent);
            activity.finish();
        }
    }

    /**
     * Static helper; the application context must be a MailApplication. A cached bitmap is scaled
     * to the accounts container height and the drawer width; otherwise an asynchronous load is
     * started that sets the background on the view later, and a solid colour is returned
     * meanwhile. With no MailResources only the colour is returned and no load starts.
     */
    public static Drawable createAccountsBackground(View view) {
        MailResources mailResources = ((MailApplication) view.getContext().getApplicationContext()).getResources();
        if (mailResources != null) {
            BitmapDrawable bitmapDrawable = mailResources.getCachedDrawable(R.drawable.picture_background);
            if (bitmapDrawable != null) {
                ScaledBitmapDrawable scaledBitmapDrawable = ScaledBitmapDrawable.create(view.getContext(), bitmapDrawable.getBitmap());
                scaledBitmapDrawable.scaleTo(view.getResources().getDimensionPixelSize(R.dimen.accounts_container_height),
                        ExpandedDrawerLayout.getDrawerWidth(view.getContext()));
                return scaledBitmapDrawable;
            } else {
                mailResources.loadDrawable(R.drawable.picture_background, new ViewBackgroundLoader(view));
            }
        }
        return new ColorDrawable(ContextCompat.getColor(view.getContext(), R.color.main_background_color));
    }

    @Analytics
    private void trackNewAccountClick() {
        ContextWrapper ctx = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(ctx instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(ctx).logEvent("FolderList_New_Account_Click_Action", params);
        }
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any change of scroll state, including returning to idle, hides the promo view.
            hidePromo();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Prevents a second hide animation from starting while one is running.
     */
    private boolean promoHiding = false;

    private void hidePromo() {
        // isShown is false unless the view and all its ancestors are visible and attached, so a
        // hidden drawer starts no animation.
        if (!promoHiding && promoView.isShown()) {
            promoHiding = true;
            // Shrinks the view to zero scale over 200 ms, then marks it GONE and clears the guard
            // once the animation ends.
            promoView.animate().scaleX(0f).scaleY(0f).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    promoHiding = false;
                    promoView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    @Analytics
    private void trackOfflineSidebarHighlight(boolean highlighted) {
        ContextWrapper ctx = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("highlighted", String.valueOf(highlighted));
        if (!(ctx instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(ctx).logEvent("Bonus_Offline_Sidebar_Click_Action", params);
        }
    }

    private class PromoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hidePromo();
            // Posted so the scroll runs after the current message, once the hide has begun.
            foldersList.post(new Runnable() {
                @Override
                public void run() {
                    // ListView count includes the header row, so subtracting the ad-section count
                    // gives the first ad row, because that section is last; e.g. 20 rows with 3 ad
                    // rows scroll to position 17.
                    foldersList.smoothScrollToPosition(foldersList.getCount() - headerAdapter.getCount());
                }
            });
            trackBonusOfflineNewClick();
            // Tells BonusManager to clear the promo view button after the click is logged.
            BonusManager.LOCATOR.from(getContext()).clearPromoViewButton();
        }
    }

    @Analytics
    private void trackBonusOfflineNewView() {
        ContextWrapper ctx = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(ctx instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(ctx).logEvent("Bonus_Offline_Sidebar_New_View", params);
        }
    }

    @Analytics
    private void trackBonusOfflineNewClick() {
        ContextWrapper ctx = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(ctx instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(ctx).logEvent("Bonus_Offline_Sidebar_New_Clicked_Action", params);
        }
    }

    private class OpenSettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Asks the presenter to show its progress.
            presenter.showProgress();
        }
    }

    private class AddAccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Logs the click before asking the presenter to show its search panel.
            trackNewAccountClick();
            presenter.showSearchPanel();
        }
    }

    private class RestoreByCodeClickListener implements View.OnClickListener {
        /**
         * Account login captured when the listener is made; updateRestoreButton replaces the
         * listener to refresh it.
         */
        private final String login;

        private RestoreByCodeClickListener(String login) {
            this.login = login;
        }

        @Override
        @Analytics
        public void onClick(View v) {
            // The configured restore URL is resolved to a segue; the result is observed on the
            // main thread and SegueCallback navigates with the login placed in the extras.
            String segue = ConfigurationProvider.getProvider(getContext())
                    .getConfiguration().getRestoreAccessUrl();
            ActivityNavigation navigation = new ActivityNavigation(getActivity());
            navigation.getExtras().putString("account_login", login);
            Locator.from(getContext()).locate(SegueFinder.class)
                    .findSegue(segue).observe(Dispatchers.mainThread(), new SegueCallback(navigation));

            ContextWrapper ctx = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", String.valueOf("click"));
            if (!(ctx instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(ctx).logEvent("RestoreByCode_Action", params);
            }
        }
    }

    /**
     * Formatter that maps a folder id to its statistic name through
     * MailBoxFolder.getStatisticName, used for the Folder_name parameter.
     */
    public static class FolderStatisticNameProvider implements Formatter<Long> {
        @Override
        public String format(Long data) {
            return MailBoxFolder.getStatisticName(data);
        }

        public boolean isTrackingDisabled() {
            return false;
        }
    }

}
