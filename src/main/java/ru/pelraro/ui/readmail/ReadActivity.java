/*
 * ReadActivity shows mail messages one per page in a swipeable pager. It reads the current header
 * from saved state or the launch intent and builds the layout. It then fires an access event that,
 * once its checks pass and the activity is resumed, creates an EndlessViewPagerAdapter backed by a
 * headless headers accessor fragment. Page selection, adapter data changes and entity-action
 * results all move the current header through setCurrentHeader, which keeps the headerInfo field
 * and the adapter in step; onHeaderListChanged then realigns the pager with the adapter's
 * position. Toolbar sliding, the floating menu, swipe tutorials counted in default shared
 * preferences, clipboard listening, view timers and analytics all react to these page changes.
 */
package ru.pelraro.ui.readmail;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.my.mail.R;
import com.nobu_games.android.view.web.MailWebView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.cmd.database.InterstitialAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ActivityAccess;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.Recoverable;
import ru.pelraro.logic.content.SimpleAccessor;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentActionBuilder;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.plates.MuteNotificationPlate;
import ru.pelraro.ui.AccessActivityFragment;
import ru.pelraro.ui.ActionBarHost;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.HeaderInfoState;
import ru.pelraro.ui.MailViewProvider;
import ru.pelraro.ui.PageSwitchListener;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.fragments.adapter.AbstractCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.BannerSlotHost;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.adapter.EndlessViewPagerAdapter;
import ru.pelraro.ui.fragments.mailbox.AbstractMailItemsFragment;
import ru.pelraro.ui.fragments.mailbox.AbstractMailboxFragment;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.InterstitialsFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.ui.fragments.mailbox.PromoteMenuHelper;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.ScrollableViewPager;
import ru.pelraro.uikit.slide.HeightSlideController;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.DefaultAppReporter;

/**
 * Subclasses supply the headers accessor fragment through getViewIntent; everything else about
 * paging, menus and results is handled here.
 */
@LogConfig(logLevel = Level.D, logTag = "ReadActivity")
public abstract class ReadActivity extends ReadAnalyticsActivity implements MailWebView.ActionModeListener, MailViewProvider,
        InterstitialsFragment.ReturnListener, PromoteMenuHelper.PromoHost, AbstractMailboxFragment.FloatingMenuListener,
        FolderLoginListener, PageSwitchListener.PageSettledListener, ReadMailView, ActionBarHost {

    private static final Log LOG = Log.getLog(ReadActivity.class);
    protected CommonDataManager commonDataManager;
    private HeaderInfo headerInfo;
    /**
     * Set in onPageSelected when the selected position is at or past getHeadersCount, meaning a
     * page after the last header; onHeaderListChanged uses it to step onto a newly loaded header.
     */
    private boolean lastPageReached = false;
    private ScrollableViewPager viewPager;
    protected SimpleAccessor accessController;
    private EndlessViewPagerAdapter pagerAdapter;
    /**
     * Records what triggered the next page change: handlePageChangeTutorial counts SWIPE, runs the
     * tutorial check for BUTTON and ignores INTERNAL; onPageSelected resets it to SWIPE
     * afterwards.
     */
    private enum PageChangeMethod {
        SWIPE,
        BUTTON,
        INTERNAL
    }
    /**
     * Makes openMessage run the tutorial check at most once per activity instance.
     */
    private boolean tutorialShown;
    private PageChangeMethod pageChangeMethod = PageChangeMethod.SWIPE;
    /**
     * Replaced whenever action mode starts or finishes, so it always slides whichever bar is
     * currently on screen; created lazily by getToolbarController.
     */
    private SlideController actionModeHelper;
    private SlideController.ConditionHost actionModeCallback;
    private AbstractMailboxFragment floatingMenu;
    private ClipboardManager clipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;
    private SnackbarUpdater snackbarUpdater;

    /**
     * Registered only on the current pager adapter; every data change realigns the pager with the
     * adapter's current header.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            onHeaderListChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        enableActionBarOverlay();
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the intent, so after recreation the pager reopens on
        // the message last shown rather than the one originally launched.
        HeaderInfo intentExtra = extractHeaderInfo(savedInstanceState);
        setCurrentHeader(intentExtra);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Created here but registered only between onResume and onPause.
        clipChangeListener = new HyphenFreeClipListener(clipboardManager);
        // With no header there is nothing to page through: the activity closes and opens the list,
        // and the null header means no "selected_mail" extra is added.
        if (getHeaderInfo() == null) {
            finish();
            openSlideStack(null);
            return;
        }
        // intentExtra is non-null here, because getHeaderInfo returned the same object; its
        // message id is remembered for the mute plate and three open-mail traces are started.
        if (isLaunchFromPush()) {
            PerformanceMonitor monitor = PerformanceMonitor.from(getApplicationContext());
            monitor.getOpenMailByPushTrace().start();
            monitor.getOpenMailLoadContentTrace().start();
            monitor.getOpenMailDomLoadedTrace().start();
            String messageId = intentExtra.getMailMessageId();
            new MuteNotificationPlate(getApplicationContext()).rememberPlateMessage(messageId);
        }
        setContentView(R.layout.read_activity);
        ViewGroup coordinatorLayout = (ViewGroup) findViewById(R.id.coordinator_layout);
        snackbarUpdater = new SnackbarUpdater(coordinatorLayout, LayoutInflater.from(getHostContext()), getHostContext());
        setupToolbar();
        floatingMenu = (AbstractMailboxFragment) getSupportFragmentManager().findFragmentById(R.id.floating_menu_fragment_container);
        commonDataManager = CommonDataManager.getInstance(getHostContext());
        accessController = getAccessChecker();
        // The menu starts hidden; updateMenuState shows it once the current fragment reaches
        // LOADED_CONTENT_OK or RENDERED.
        updateFloatingMenu(false);//start gone
        sendAccessEvent(new BaseMailActivity.ChangeAccountAccessEvent(getAccessorFragment()));
        getSupportActionBar().setTitle("");
        setupViewPager();
        // The adapter is not set here. Until InitViewPagerAdapter runs, pagerAdapter is null, so
        // methods that call checkAdapterInitialized throw IllegalStateException.
        sendAccessEvent(new InitViewPagerAdapter(getAccessorFragment(), savedInstanceState, intentExtra));
        // onBackPressed later gives this interstitial a chance to show before the activity is
        // left.
        InterstitialsFragment.show(this, new InterstitialAdvertisingContentInfo(AdLocation.withType(AdLocation.Type.READ)), false);
    }

    private void enableActionBarOverlay() {
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    /**
     * A fresh start reads "extra_mail_header_info" from the intent; recreation reads
     * "current_header", which onSaveInstanceState writes.
     */
    private HeaderInfo extractHeaderInfo(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return getIntent().getParcelableExtra("extra_mail_header_info");
        } else {
            return savedInstanceState.getParcelable("current_header");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the newest intent; the displayed header is not changed here.
        setIntent(intent);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public SlideController getToolbarController() {
        // Until action mode starts, the controller slides the toolbar layout.
        if (actionModeHelper == null) {
            actionModeHelper = createActionModeHelper(false);
        }
        return actionModeHelper;
    }

    /**
     * With actionMode true it slides the action mode bar, otherwise the toolbar layout; both are
     * tied to the pager and use the same slide setting.
     */
    private SlideController createActionModeHelper(boolean actionMode) {
        return actionMode ?
                HeightSlideController.create(viewPager, findViewById(R.id.action_mode_bar), BaseSettingsActivity.getToolbarSlideSetting(this)) :
                HeightSlideController.create(viewPager, findToolbarLayout(), BaseSettingsActivity.getToolbarSlideSetting(this));
    }

    @Override
    public void onActionModeStarted() {
        // Swaps the controller to the action mode bar, then asks the current mail view to set up
        // its scroll listeners again and resets the floating menu before the new state is applied
        // on the next draw.
        getSupportActionBar().hide();
        actionModeHelper = createActionModeHelper(true);
        getMailViewFragment().setupScrollListeners();
        floatingMenu.reset();
        actionModeHelper.applyStateOnNextDraw();
    }

    @Override
    public void onActionModeFinished() {
        // This mirrors onActionModeStarted, putting the toolbar layout back in charge of sliding.
        getSupportActionBar().show();
        actionModeHelper = createActionModeHelper(false);
        getMailViewFragment().setupScrollListeners();
        floatingMenu.reset();
        actionModeHelper.applyStateOnNextDraw();
    }

    @Override
    public void onAccessResolveFailed() {
        // The denial reaches only the current page's fragment; with no current fragment nothing
        // further happens.
        super.onAccessResolveFailed();
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null) {
            fragment.onAccessDenied();
        }
    }

    private void setupViewPager() {
        viewPager = (ScrollableViewPager) findViewById(R.id.view_pager);
        configureViewPager(viewPager);
    }

    protected void configureViewPager(ScrollableViewPager viewPager) {
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_page_margin));
        // Keeps one page on each side of the current one alive, so the fragment manager holds the
        // neighbours that superOnBackPressed iterates over.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMarginDrawable(R.color.view_pager_page_margin_drawable);
        // Every layout change re-runs the view timers: the current mail resets its timer and every
        // other mail view reports its time.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right,
                                       final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                updateMailViewsState();
            }
        });
    }

    /**
     * Order matters. The old adapter is detached and reset first, so it no longer triggers
     * onHeaderListChanged. The headers accessor is ensured and initialised before the pager first
     * asks for pages. The observer is then called once by hand, so the pager opens on the current
     * header instead of position 0. Saved banner state is restored only after that.
     */
    protected void setPagerAdapter(EndlessViewPagerAdapter pagerAdapter, Bundle savedInstanceState) {
        if (this.pagerAdapter != null) {
            this.pagerAdapter.unregisterDataSetObserver(adapterObserver);
            this.pagerAdapter.resetState();
        }
        this.pagerAdapter = pagerAdapter;
        this.pagerAdapter.registerDataSetObserver(adapterObserver);
        getOrCreateHeadersAccessor(getHeaderInfo()).initEvent();
        viewPager.setAdapter(this.pagerAdapter);
        adapterObserver.onChanged();
        if (savedInstanceState != null) {
            getCurrentFragmentAdapter().restoreState(savedInstanceState);
        }

        // The title listener is added only when getDomain is false, that is, in single-pane
        // layout.
        if (!getDomain()) {
            viewPager.addOnPageChangeListener(new PageTitleChangeListener(this, this.pagerAdapter));
        }
    }

    /**
     * Decides when PageSwitchListener should snap. At position 0 it snaps only when the adapter's
     * current message id differs from the last one seen. For example, with lastTitle "a" and
     * current "b" it returns true and stores "b", and the next call with "b" returns false. At
     * other positions it only records the first id seen.
     */
    private static class PageTitleChangeListener extends PageSwitchListener {

        private final EndlessViewPagerAdapter adapter;
        private String lastTitle;

        public PageTitleChangeListener(PageSettledListener listener, EndlessViewPagerAdapter adapter) {
            super(listener);
            this.adapter = adapter;
        }

        @Override
        protected boolean shouldSnap(int position) {
            if (position == 0) {
                final String title = adapter.getCurrentMailMessageId();
                if (!TextUtils.equals(title, lastTitle)) {
                    lastTitle = title;
                    return true;
                }
            } else {
                if (lastTitle == null) {
                    lastTitle = adapter.getCurrentMailMessageId();
                }
            }
            return false;
        }

        @Override
        protected int getTargetPosition() {
            // The snap target is wherever the adapter currently places its current message id.
            final String title = adapter.getCurrentMailMessageId();
            return adapter.findPositionOf(title);
        }
    }


    /**
     * Access event that builds and installs the pager adapter. The bundle and header are
     * transient, so they are left out of the serialized form of the event and are only available
     * in the instance created in onCreate.
     */
    private static class InitViewPagerAdapter extends FragmentAccessEvent<AccessActivityFragment, EmptyHolder> {

        private static final long serialVersionUID = -4703733790540668149L;
        private final transient Bundle bundle;
        private final transient HeaderInfo headerInfo;

        protected InitViewPagerAdapter(AccessActivityFragment owner, Bundle bundle, HeaderInfo headerInfo) {
            super(owner, new Recoverable.False());
            this.bundle = bundle;
            this.headerInfo = headerInfo;
        }

        @Override
        public void access(AccessCallBackHolder callBack) throws AccessibilityException {
            Context context = getOwnerOrThrow().getContext();
            //noinspection ResourceType
            new ContentActionBuilder<>(context, getDataManagerOrThrow())
                    .withAccessCallBack(callBack)
                    .performChecks();

            ReadActivity activity = (ReadActivity) getOwnerOrThrow().getActivity();
            new ActivityAccess(activity).ensureResumed();

            CommonMailListAdapter adapter = new CommonMailListAdapter(context, null, null);//We no need adapter here
            AbstractMailItemsFragment headersAccessor = activity.getOrCreateHeadersAccessor(headerInfo);
            // Uses the header and bundle captured in onCreate, so restoreState in setPagerAdapter
            // applies the saved instance state.
            activity.setPagerAdapter(new EndlessViewPagerAdapter(activity.getApplicationContext(), activity.getSupportFragmentManager(), headerInfo, adapter, headersAccessor), bundle);
            onEventComplete();
        }

        /**
         * Access granted after a refusal (the activity was not resumed yet): the adapter is set now.
         */
        @Override
        protected void onAccess(@NonNull AccessActivityFragment owner) {
            super.onAccess(owner);
            // Re-executes this same event through the owner's access provider, so access runs
            // again now that access is granted.
            owner.getAccessProvider().execute(this);
        }

        @NonNull
        @Override
        protected EmptyHolder getCallHandler(@NonNull AccessActivityFragment owner) {
            return new EmptyHolder();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the toolbar slide state, resumes clipboard listening and restarts the current
        // mail's view timer.
        getToolbarController().applyStateOnNextDraw();
        registerClipListener();
        updateMailViewsState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterClipListener();
        // Each mail view reports its view time while the activity is paused.
        pauseMailViews();
    }

    private void registerClipListener() {
        clipboardManager.addPrimaryClipChangedListener(clipChangeListener);
    }

    private void unregisterClipListener() {
        clipboardManager.removePrimaryClipChangedListener(clipChangeListener);
    }

    @Override
    public void onEnterForeground() {
        super.onEnterForeground();
        // In two-pane layout the activity returns the current header and its state as RESULT_OK,
        // cancels folder access and leaves.
        if (getDomain()) {
            setResultWithHeader(RESULT_OK, getHeaderInfo());
            cancelFolderAccess();
            exitToSlideStack();
        }
    }

    /**
     * True when SlideStackActivity reports a two-pane layout for the current resources.
     */
    protected boolean getDomain() {
        return SlideStackActivity.hasTwoPanes(getResources());
    }

    /**
     * The result carries "current_header" and "current_header_state"; the cast selects the
     * Parcelable overload of putExtra.
     */
    private void setResultWithHeader(int resultCode, HeaderInfo headerInfo) {
        Intent resultData = new Intent();
        resultData.putExtra("current_header", (Parcelable) headerInfo);
        resultData.putExtra("current_header_state", getCurrentHeaderState());
        setResult(resultCode, resultData);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toolbar slide state is reapplied after the new configuration lays out.
        getToolbarController().applyStateOnNextDraw();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pagerAdapter is still null if the init event never completed, hence the check.
        if (pagerAdapter != null) {
            pagerAdapter.resetState();
        }
        LOG.d("onDestroy");
    }

    /**
     * Adds a headless fragment under "headers_accessor_fragment". commitAllowingStateLoss lets
     * this run even after state is saved, and executePendingTransactions makes the fragment
     * findable at once. Without it, a second call could add a duplicate.
     */
    private AbstractMailItemsFragment addHeadersAccessor(HeaderInfo headerInfo) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        AbstractMailItemsFragment accountFragment = getViewIntent(headerInfo);
        ft.add(accountFragment, "headers_accessor_fragment");
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        return accountFragment;
    }

    @NonNull
    protected AbstractMailItemsFragment getOrCreateHeadersAccessor(HeaderInfo headerInfo) {
        AbstractMailItemsFragment headersAccessor = findHeadersAccessor();
        if (headersAccessor == null) {
            headersAccessor = addHeadersAccessor(headerInfo);
        }
        return headersAccessor;
    }

    protected AbstractMailItemsFragment findHeadersAccessor() {
        return ((AbstractMailItemsFragment) (getSupportFragmentManager().findFragmentByTag("headers_accessor_fragment")));
    }

    protected abstract AbstractMailItemsFragment getViewIntent(HeaderInfo headerInfo);

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED is set first. If an added interstitial shows, leaving waits for
        // onReturn; if it is missing or not ready, the activity exits immediately.
        setResult(RESULT_CANCELED, null);
        InterstitialsFragment interstitial = (InterstitialsFragment) findFragment("INTERSTITIAL");
        if (interstitial != null && interstitial.isAdded()) {
            if (!interstitial.showIfReady()) {
                exitToSlideStack();
            }
        } else {
            exitToSlideStack();
        }
    }

    private void exitToSlideStack() {
        // Calls the superclass back handling directly, which bypasses the interstitial logic in
        // this class's override.
        super.onBackPressed();
        isErrorPush();
    }

    @Override
    public void onReturn() {
        finish();
        isErrorPush();
    }

    protected void isErrorPush() {
        // Opens the list only when shouldOpenParentActivity allows it, passing the current header
        // so a two-pane list can select it.
        if (shouldOpenParentActivity()) {
            openSlideStack(getHeaderInfo());
        }
    }

    /**
     * Whether closing goes on to the mail list: only after a launch from a push.
     */
    protected boolean shouldOpenParentActivity() {
        return isLaunchFromPush();
    }

    /**
     * CLEAR_TOP brings an existing list activity forward and closes the activities above it.
     * "selected_mail" is added only in two-pane layout with a non-null header.
     */
    public void openSlideStack(HeaderInfo headerInfo) {
        Intent intent = new Intent(this, SlideStackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (SlideStackActivity.hasTwoPanes(getResources()) && headerInfo != null) {
            intent.putExtra("selected_mail", (Parcelable) headerInfo);
        }
        startActivity(intent);
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        // The folder id is reset to 0. After a push launch the list is reopened without a
        // selection before this activity finishes.
        getCommonDataManager().setFolderId(0L);
        if (isLaunchFromPush()) {
            Intent intent = new Intent(this, SlideStackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public MailViewFragment getMailViewFragment() {
        if (pagerAdapter != null && viewPager.getCurrentItem() < pagerAdapter.getHeadersCount()) {
            HeaderInfo info = pagerAdapter.getHeaderAt(viewPager.getCurrentItem());
            for (MailViewFragment fragment : superOnBackPressed()) {
                if (fragment.getHeaderInfo() != null && info.equals(fragment.getHeaderInfo())) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Each iteration walks the fragment manager's list and yields only MailViewFragments.
     */
    public MailViewFragmentIterable superOnBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        return new MailViewFragmentIterable(fragments);
    }

    private static class MailViewFragmentIterable implements Iterable<MailViewFragment> {

        private final List<Fragment> fragments;

        private MailViewFragmentIterable(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Iterator<MailViewFragment> iterator() {
            return new MailViewFragmentIterator(fragments);
        }
    }

    /**
     * Look-ahead iterator. nextFragment holds the next match, found in the constructor and again
     * after each next. For [A mail, B other, C mail], it starts on A; next returns A and skips B
     * to C; next returns C and leaves null, so hasNext is false. Null entries fail instanceof and
     * are skipped.
     */
    public static class MailViewFragmentIterator implements Iterator<MailViewFragment> {

        private final Iterator<Fragment> fragments;
        private MailViewFragment nextFragment;

        public MailViewFragmentIterator(List<Fragment> fragments) {
            this.fragments = fragments.iterator();
            advance();
        }

        @Override
        public MailViewFragment next() {
            return nextFragment();
        }

        private void advance() {
            nextFragment = null;
            while (fragments.hasNext() && nextFragment == null) {
                Fragment next = fragments.next();
                if (next instanceof MailViewFragment) {
                    nextFragment = (MailViewFragment) next;
                }
            }
        }

        @Override
        public boolean hasNext() {
            return nextFragment != null;
        }

        public MailViewFragment nextFragment() {
            MailViewFragment current = nextFragment;
            advance();
            return current;
        }

    }

    @Override
    public void onDialogResult(RequestCode code, int result, Intent intent) {
        if (result == RESULT_OK) {
            handleEntityAction(code, result, intent);
        }
    }

    /**
     * True when there is a header before the current one; drives the left tutorial arrow.
     */
    protected boolean startSplashScreen() {
        return pagerAdapter != null && pagerAdapter.getCurrentHeaderPosition() > 0;
    }

    /**
     * Compares against the page count, not the header count, so pages after the headers count as a
     * next page.
     */
    protected boolean hasNextHeader() {
        return pagerAdapter != null && viewPager.getCurrentItem() < pagerAdapter.getCount() - 1;
    }

    /**
     * Unknown codes and results aimed at another message are ignored. Archiving shows a
     * confirmation. Otherwise the pager advances to the next header and passes the result to its
     * fragment, or, on the last header, finishes with RESULT_CANCELED and the result intent.
     */
    protected void handleEntityAction(RequestCode code, int result, Intent intent) {
        EntityAction entityAction = EntityAction.from(code);
        if (entityAction == null) {
            return;
        }
        if (isOpenMessagesFolderAction(intent)) {
            return;
        }
        if (entityAction == EntityAction.ARCHIVE) {
            DefaultAppReporter.from(getHostContext()).createBuilder().setMessage(R.string.message_archived).show();
        }
        if (hasNextMessage()) {
            showNextHeader();
            getMailViewFragment().onRequestResult(code, result, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
            finish();
            isErrorPush();
        }
    }

    private boolean isOpenMessagesFolderAction(Intent intent) {
        return !startReadActivity(intent);
    }

    /**
     * True when there is no current fragment, when "extra_msg_id_from_complete" is absent, or when
     * it equals the current message id. For example, current "m1" with extra "m2" gives false, so
     * the action is skipped.
     */
    private boolean startReadActivity(Intent intent) {
        MailViewFragment fragment = getMailViewFragment();
        if (fragment == null) {
            return true;
        }
        String messageId = intent.getStringExtra("extra_msg_id_from_complete");
        return fragment.getHeaderInfo().getMailMessageId().equals(messageId) || messageId == null;
    }

    /**
     * For 5 headers: position 3 gives true, position 4 gives false, and -1 (no current header)
     * gives false.
     */
    private boolean hasNextMessage() {
        EndlessViewPagerAdapter pagerAdapter = getPagerAdapter();
        if (pagerAdapter == null) {
            return false;
        }
        int currentHeaderPosition = getPagerAdapter().getCurrentHeaderPosition();
        return currentHeaderPosition >= 0 && currentHeaderPosition < getPagerAdapter().getHeadersCount() - 1;
    }

    /**
     * Requires an adapter. Notifying the adapter reaches adapterObserver, so onHeaderListChanged
     * moves the pager to the new current header before the read mark, reload and menu refresh.
     */
    protected void showNextHeader() {
        checkAdapterInitialized();
        int currentPosition = getPagerAdapter().getCurrentHeaderPosition();
        setCurrentHeader(getPagerAdapter().getHeaderAt(currentPosition + 1));
        pagerAdapter.notifyDataSetChanged();
        resetMailViewState();
        refreshCurrentMailView();
        getFloatingMenu().refresh();
    }

    /**
     * For example, swipe_count 1 and read_tutorial_count 9 gives true; after one more show the
     * count reaches 10 and the tutorial stops.
     */
    private boolean shouldShowSwipeTutorial() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getInt("swipe_count", 0) < 2 && prefs.getInt("read_tutorial_count", 0) < 10;
    }

    /**
     * Each arrow is animated independently, but the show count rises only once per call, and only
     * if at least one arrow was shown.
     */
    private void showTutorialIfNeeded() {
        if (shouldShowSwipeTutorial()) {
            if (startSplashScreen()) {
                startTutorialAnimation(findViewById(R.id.tutorial_left));
            }
            if (hasNextHeader()) {
                startTutorialAnimation(findViewById(R.id.tutorial_right));
            }
            if (startSplashScreen() || hasNextHeader()) {
                incrementTutorialCount();
            }
        }
    }

    @Override
    public void onPageSettled(int position) {
        if (getMailViewFragment() != null) {
            getMailViewFragment().reloadContent();
        }
    }

    private void handlePageChangeTutorial() {
        if (pageChangeMethod == PageChangeMethod.SWIPE) {
            incrementSwipeCount();
        } else if (pageChangeMethod == PageChangeMethod.BUTTON) {
            showTutorialIfNeeded();
        }
    }

    private void startTutorialAnimation(View objectView) {
        Animation tutorialAnim = AnimationUtils.loadAnimation(this, R.anim.read_tutorial_anim);
        tutorialAnim.setAnimationListener(new TutorialAnimationListener(objectView));
        objectView.startAnimation(tutorialAnim);
    }

    private void incrementTutorialCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int tutorialCount = prefs.getInt("read_tutorial_count", 0);
        prefs.edit().putInt("read_tutorial_count", tutorialCount + 1).apply();
    }

    private void incrementSwipeCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int swipeCount = prefs.getInt("swipe_count", 0);
        prefs.edit().putInt("swipe_count", swipeCount + 1).apply();
    }

    /**
     * Once any swipe is recorded, the show count is left as it is.
     */
    public static void resetTutorialCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int swipeCount = prefs.getInt("swipe_count", 0);
        if (swipeCount == 0) {
            //read_tutorial_count = max number of appearance = 10,
            // but swipe_count is incremented every time => setting read tutorial count to 0 will release possibilities to show tutorial
            prefs.edit().putInt("read_tutorial_count", 0).apply();
        }
    }

    /**
     * Keeps the arrow view visible only while its animation runs.
     */
    private static class TutorialAnimationListener implements Animation.AnimationListener {

        private View view;

        private TutorialAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    @Override
    public void showError(String messageId) {
        if (messageId != null && messageId.equals(getCurrentMailId())) {
            MailViewFragment fragment = getMailViewFragment();
            if (fragment != null && fragment.getMessageContent() != null) {
                if (getCurrentHeaderState() == null || !getCurrentHeaderState().getId().equals(messageId)) {
                    setCurrentHeaderState(new HeaderInfoState(messageId));
                }
                if (!getCurrentHeaderState().isTracked() && !isFinishing()) {
                    trackMessageView();
                    getCurrentHeaderState().setTracked(true);
                }
                fragment.markAsReadOnOpen();
                showTutorialIfNeeded();
            }
            invalidateOptionsMenu();
            updateMenuState();
        }
    }

    /**
     * Without a current fragment nothing changes. Otherwise the menu is visible only in
     * LOADED_CONTENT_OK or RENDERED and disabled for outbox headers.
     */
    private void updateMenuState() {
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null) {
            MailViewFragment.State state = fragment.getState();
            updateFloatingMenu(state == MailViewFragment.State.LOADED_CONTENT_OK || fragment.getState() == MailViewFragment.State.RENDERED);
            if (floatingMenu != null) {
                HeaderInfo headerInfo = getHeaderInfo();
                boolean isOutbox = headerInfo != null && MailBoxFolder.isOutbox(headerInfo.getFolderId());
                floatingMenu.setMenuEnabled(!isOutbox);
            }
        }
    }

    @Override
    public void startRequestPermissions(List<Permission> requiredPermissions) {
        requestPermissionsFor(requiredPermissions, RequestCode.GET_EXTERNAL_STORAGE_PERMISSION);
    }

    @Override
    public void openMessage(String messageId) {
        // The tutorial check runs for the first message opened, whatever its id; the menu updates
        // only for the current message.
        if (!tutorialShown) {
            showTutorialIfNeeded();
            tutorialShown = true;
        }
        if (messageId != null && messageId.equals(getCurrentMailId())) {
            updateMenuState();
        }
    }

    @Override
    public void removeMessage(String messageId) {
        if (messageId != null && messageId.equals(getCurrentMailId())) {
            updateMenuState();
        }
    }

    /**
     * Null-guarded because the floating menu fragment may be absent from the layout.
     */
    private void updateFloatingMenu(boolean visible) {
        if (floatingMenu != null) {
            floatingMenu.setMenuVisible(visible);
            floatingMenu.update();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        LOG.d("onPageScrolled, v = " + v + ", i2 = " + i2);
    }

    @Override
    public void onPageSettledForward() {
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null) {
            fragment.forwardMail();
        }
    }

    @Override
    public void onReplyAllClick() {
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null) {
            fragment.replyToAll();
        }
    }

    @Override
    public void onReplyClick() {
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null) {
            fragment.replyToSender();
        }
    }

    public View getPagerView() {
        return viewPager;
    }

    @Override
    @Analytics
    public void onPageSelected(int i) {
        checkAdapterInitialized();
        resetMailViewState();
        refreshCurrentMailView();


        // Positions below getHeadersCount are messages. The header and the activity result change
        // only when the id differs from the adapter's current one; positions at or past the count
        // flag the page after the last header.
        if (i < pagerAdapter.getHeadersCount()) {
            HeaderInfo newCurrentHeader = pagerAdapter.getHeaderAt(i);
            if (!newCurrentHeader.getMailMessageId().equals(pagerAdapter.getCurrentMailMessageId())) {
                setCurrentHeader(newCurrentHeader);
                setResultWithHeader(RESULT_OK, newCurrentHeader);
            }
            lastPageReached = false;
        } else {
            lastPageReached = true;
        }

        // The tutorial uses the method that caused this change; resetting it to SWIPE afterwards
        // makes the next change count as a swipe unless it is marked otherwise.
        handlePageChangeTutorial();

        // The same call that setExpanded(true) makes on ActionModeStateListener.
        getToolbarController().setState(true, true);
        pageChangeMethod = PageChangeMethod.SWIPE;
        updateMenuState();
        if (getMailViewFragment() != null) {
            getMailViewFragment().notifyMessageShown();
            // Tracks a view here when the page is already rendered. showError covers content that
            // arrives later, and the header state keeps the two paths from tracking the same
            // message twice.
            if (getMailViewFragment().getState() == MailViewFragment.State.RENDERED && isHeaderChanged()) {
                setCurrentHeaderState(new HeaderInfoState(getCurrentMailId()));
                getCurrentHeaderState().setTracked(true);
                trackMessageView();
            }
        }
        // Both maps carry Action and PageChangeMethod; only the details add message id and
        // account. They are logged only when this activity is not an AnalyticsContext.
        Map<String, String> eventAttributes = new LinkedHashMap<>();
        Map<String, String> eventDetails = new LinkedHashMap<>();
        String action = String.valueOf("PageChange");
        eventDetails.put("Action", action);
        eventAttributes.put("Action", action);
        String method = String.valueOf(getPageChangeMethod());
        eventDetails.put("PageChangeMethod", method);
        eventAttributes.put("PageChangeMethod", method);
        eventDetails.put("message_id", String.valueOf(getCurrentMailIdOrEmpty()));
        eventDetails.put("account", String.valueOf(getCurrentAccount()));
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(this);
            logger.logEvent("Message_Action", eventAttributes);
            logger.logEventDetails("Message_Action", eventDetails);
        }
    }

    /**
     * True with no header state or with a state for a different message.
     */
    private boolean isHeaderChanged() {
        return getCurrentHeaderState() == null || !getCurrentHeaderState().getId().equals(getCurrentMailId());
    }

    /**
     * Called by page-moving methods that need the adapter installed by InitViewPagerAdapter.
     */
    protected void checkAdapterInitialized() {
        if (pagerAdapter == null) {
            throw new IllegalStateException("adapter not initialized");
        }
    }

    @Keep
    private PageChangeMethod getPageChangeMethod() {
        return pageChangeMethod;
    }

    public AbstractMailboxFragment getFloatingMenu() {
        return floatingMenu;
    }

    /**
     * Marks read only once content has loaded; otherwise nothing happens.
     */
    protected void resetMailViewState() {
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null && fragment.isContentLoaded()) {
            fragment.markAsReadOnOpen();
        }
    }

    protected void refreshCurrentMailView() {
        if (getMailViewFragment() != null) {
            getMailViewFragment().reloadContentIfNeeded();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        //blank method
    }

    @Override
    public int computeIndex(boolean islandScape) {
        return getResources().getDimensionPixelSize(R.dimen.mailview_header_top_margin);
    }

    public EndlessViewPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * The mail list that the pager pages through; the headers accessor fragment fills it.
     */
    public BaseMailMessagesAdapter<?, ?> getMailMessagesAdapter() {
        return pagerAdapter.getEndlessAdapter().getWrappedAdapter();
    }

    /**
     * Null before the adapter exists. Otherwise it takes the payload of the endless adapter's
     * inner composite adapter, which saves and restores banner state.
     */
    public BannerSlotHost getCurrentFragmentAdapter() {
        if (pagerAdapter == null) {
            return null;
        }
        return ((BannerSlotHost) ((AbstractCompositeAdapter) pagerAdapter.getEndlessAdapter().getInnerAdapter()).getPayload());
    }

    /**
     * An index of -1 sends the pager to the last page. A matching pager item needs nothing.
     * Otherwise, if the last page was reached and a later header now exists, that header becomes
     * current. For example, with current 4, 8 headers and the pager past the end, header 5 is
     * selected. The pager is then moved to the adapter's current position.
     */
    protected void onHeaderListChanged() {
        checkAdapterInitialized();
        int currentHeaderIndex = pagerAdapter.getCurrentHeaderPosition();
        if (currentHeaderIndex == -1) {
            // No current header: move to the last page
            pageChangeMethod = PageChangeMethod.INTERNAL;
            viewPager.setCurrentItem(pagerAdapter.getCount() - 1, false);
        } else if (viewPager.getCurrentItem() != currentHeaderIndex) {
            if (lastPageReached && currentHeaderIndex + 1 < pagerAdapter.getHeadersCount()) {
                LOG.d("currentHeaderIndex  = " + currentHeaderIndex);
                viewPager.setCurrentItem(currentHeaderIndex + 1, false);
                HeaderInfo newCurrentHeader = pagerAdapter.getHeaderAt(currentHeaderIndex + 1);
                setCurrentHeader(newCurrentHeader);
                updateMenuState();
                setResultWithHeader(RESULT_OK, newCurrentHeader);
            }
            pageChangeMethod = PageChangeMethod.INTERNAL;
            viewPager.setCurrentItem(pagerAdapter.getCurrentHeaderPosition(), false);
        }
    }

    /**
     * With a null current id, every mail view reports its time.
     */
    private void updateMailViewsState() {
        String currentMailId = getCurrentMailId();
        for (MailViewFragment fragment : superOnBackPressed()) {
            if (currentMailId != null && currentMailId.equals(fragment.getMailMessageId())) {
                fragment.resetViewTimer();
            } else {
                fragment.reportViewTime();
            }
        }
    }

    private void pauseMailViews() {
        for (MailViewFragment fragment : superOnBackPressed()) {
            fragment.reportViewTime();
        }
    }

    /**
     * Only the floating menu is refreshed here.
     */
    @Override
    public void reloadContent() {
        floatingMenu.update();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getHeaderInfo() == null) {
            throw new IllegalArgumentException("OnSaveInstanceState mAdapter.getCurrentHeader is null");
        }
        outState.putParcelable("current_header", getHeaderInfo());
        BannerSlotHost fragmentAdapter = getCurrentFragmentAdapter();
        if (fragmentAdapter != null) {
            fragmentAdapter.saveState(outState);
        }
    }

    @Override
    public boolean hasMessage(String messageId) {
        return messageId.equals(getCurrentMailId());
    }

    @Override
    public HeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    /**
     * Keeps the field and the adapter's header in step; before the adapter exists, only the field
     * is set.
     */
    protected void setCurrentHeader(HeaderInfo header) {
        this.headerInfo = header;
        if (pagerAdapter != null) {
            pagerAdapter.setHeader(header);
        }
    }

    private View findToolbarLayout() {
        return findViewById(R.id.toolbar_layout);
    }

    @Override
    public SlideController.ConditionHost getMenuHolder() {
        if (actionModeCallback == null) {
            actionModeCallback = new ActionModeStateListener();
        }
        return actionModeCallback;
    }

    @Override
    public boolean showSnackbar(SnackbarMessage message) {
        if (snackbarUpdater != null) {
            snackbarUpdater.showMessage(message);
            return true;
        }
        return false;
    }

    @Override
    public PromoteMenuHelper.MenuToolbar getMenuToolbar() {
        return new PromoteMenuHelper.ToolbarMenuWrapper((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    public void scrollToTop() {
        //blank method
    }

    /**
     * As an inner class it reads actionModeHelper at call time, so after an action mode swap it
     * drives the new bar; the helper must already exist.
     */
    public class ActionModeStateListener extends SlideController.ConditionGroup {
        @Override
        public void setExpanded(boolean condition) {
            actionModeHelper.setState(condition, condition);
        }
    }


}
