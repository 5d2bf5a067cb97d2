/*
 * Shows one mailbox folder's mails in a RecyclerView with pull-to-refresh, and switches into a
 * selection-driven edit mode with its own menu, navigation icon and counter title. onCreateView
 * builds the list and then the items controller from the subclass's createFolder; that controller
 * supplies the mail and meta-thread adapters, the edit-mode controller, the item decoration and
 * the event source. Selection changes come back through onSelectionChanged and start or stop edit
 * mode, which refreshes the menu, the counter and the title through access events run by the
 * access provider. onResume and onPause must pair up to add and remove the scroll listener and the
 * menu condition. Selection survives recreation through bundle keys written in onSaveInstanceState
 * and read in onViewCreated.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.android.internal.util.Predicate;
import com.my.mail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AccessChecks;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.content.impl.ContentActionBuilder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.ResultListener;
import ru.pelraro.logic.folders.BaseMailItemsController;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.ActionBarHost;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.MailViewHost;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.Selectable;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.StringListener;
import ru.pelraro.ui.ValueChangeListener;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.fragments.MailList;
import ru.pelraro.ui.fragments.adapter.AbstractCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.BannerSlotHost;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.holder.ClickableMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.SnippetFolderViewHolder;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.tutorial.TutorialManager;
import ru.pelraro.ui.fragments.view.CounterDrawable;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionAdapter;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.uikit.slide.SlideController.AnimatorFactory;
import ru.pelraro.uikit.slide.SlideController.ConditionHost;
import ru.pelraro.uikit.slide.SlideController.Condition;
import ru.pelraro.uikit.slide.ScrollListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.reporter.DefaultAppReporter;
import ru.pelraro.utils.ActivityLocator;

@LogConfig(logLevel = Level.V, logTag = "MailsAbstractFragment")
public abstract class MailsAbstractFragment extends TypedMailboxFragment<ResultListener<?>>
        implements OnMailItemSelectedListener, CommonMailListAdapter.ItemClickListener, ItemClickListener, BannerSlotHost.QuickActionListener, Selectable {

    /**
     * Tracks whether a quick action opened on a row ended in an applied action, so that closing
     * the row without one can be logged.
     */
    QuickActionState quickActionState = new QuickActionState();
    private static final Log log = Log.getLog(MailsAbstractFragment.class);
    private SwipeRefreshLayout refreshLayout;
    private ViewGroup containerView;
    private CommonDataManager dataManager;
    /**
     * Bundle from the last recreation; kept until restoreSelectionState manages to apply it, and
     * while set its "edit_state" flag keeps isEditMode true.
     */
    private Bundle savedState;
    /**
     * Edit mode entered for meta threads; keeps isEditMode true even when nothing is selected.
     */
    private boolean metaThreadEditMode;
    private MailViewHost hostCallbacks;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View rootView;
    /**
     * Items controller built by createFolder; null until the first getItemsController or update
     * call, and again after releaseFolder.
     */
    private BaseMailItemsController<?, ?, ?> folder;
    private Condition loadMoreCondition;
    private CounterDrawable counterDrawable;
    private SlideController actionBarController;
    private AnimatorFactory actionModeCallback;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private HeaderInfoFinder editModeHelper;
    private PrefetchScrollListener scrollListener;
    /**
     * Header info set before a controller existed; onFolderAttached applies it once one is
     * created.
     */
    private HeaderInfo pendingHeaderInfo;
    /**
     * Lets the MailList act only while no edit mode is active; once anything is selected the
     * condition is no longer met.
     */
    private final MailList.Condition selectionListener = new MailList.Condition() {
        @Override
        public boolean isMet() {
            return !isEditMode();
        }
    };
    /**
     * Pushes only the first row down by the header offset, so the list starts below the host's
     * header while the other rows stay flush.
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Example: with a header offset of 56 px, position 0 gets top 56 and every later row
            // gets 0 on both sides.
            final int position = parent.getChildViewHolder(view).getPosition();
            if (position == 0) {
                outRect.top = getHeaderOffset();
                outRect.bottom = 0;
            } else {
                outRect.top = 0;
                outRect.bottom = 0;
            }
        }
    };
    /**
     * Runs before every frame while a controller is attached, keeping the controller's decoration
     * in step with the current header offset; returning true lets the frame draw.
     */
    private ViewTreeObserver.OnPreDrawListener offsetPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            getItemsController().getItemDecoration().setTopOffset(getHeaderOffset());
            return true;
        }
    };
    private VisibleMailIdsCollector visibleIdsCollector;
    /**
     * Builds the click listeners for a row's quick-action buttons; each listener holds one mail id
     * and calls back into this fragment's apply methods.
     */
    private final ActionClickListenerFactory clickListenerFactory = new ActionClickListenerFactory() {
        @Override
        public View.OnClickListener getMarkClickListener(MarkOperation operation, String mailId) {
            return markListener(operation, mailId);
        }

        @Override
        public View.OnClickListener getMarkAllClickListener(MarkOperation operation, String mailId) {
            return markAllListener(operation, mailId);
        }

        @Override
        public View.OnClickListener getActionSelectionClickListener(String mailId) {
            return actionSelectionListener(mailId);
        }

        @Override
        public View.OnClickListener getFlagClickListener(String mailId) {
            return flagActionListener(mailId);
        }

        @Override
        public View.OnClickListener getSecondaryClickListener(String mailId) {
            return secondaryActionListener(mailId);
        }

        @Override
        public View.OnClickListener getFolderActionClickListener(String mailId) {
            return folderActionListener(mailId);
        }

        @Override
        public View.OnClickListener getArchiveClickListener(String mailId) {
            return archiveActionListener(mailId);
        }

        // Same listener type as markListener; both build a MarkOperationClickListener for the
        // given operation.
        public MailActionClickListener markAllListener(MarkOperation operation, String mailId) {
            return new MarkOperationClickListener(operation, mailId);
        }

        public MailActionClickListener markListener(MarkOperation operation, String mailId) {
            return new MarkOperationClickListener(operation, mailId);
        }

        public MailActionClickListener folderActionListener(String mailId) {
            return new FolderActionClickListener(mailId);
        }

        public MailActionClickListener secondaryActionListener(String mailId) {
            return new SecondaryActionClickListener(mailId);
        }

        public MailActionClickListener flagActionListener(String mailId) {
            return new FlagActionClickListener(mailId);
        }

        public MailActionClickListener archiveActionListener(String mailId) {
            return new ArchiveActionClickListener(mailId);
        }

        public MailActionClickListener actionSelectionListener(String mailId) {
            return new ActionSelectionClickListener(mailId);
        }
    };

    ActionClickListenerFactory getClickListenerFactory() {
        return clickListenerFactory;
    }

    /**
     * Calling this may create the items controller, because getItemsController builds one when
     * none exists.
     */
    public BaseMailMessagesAdapter<? extends VisitableEntity<?>, ?> getMailsAdapter() {
        return getItemsController().getAdapter();
    }

    private final SlideStackActivity.SlideListener slideListener = new SlideStackActivity.SlideListener() {
        @Override
        public void onSlide(float offset) {
            // The folder check keeps a slide from creating a controller through getMailsAdapter
            // when none is attached.
            if (offset > 0 && folder != null) {
                getMailsAdapter().clearSelection();
                getItemsController().getMetaThreadsAdapter().clearSelection();
            }
        }
    };

    /**
     * Gets the shared data manager from the application and locates the MailViewHost among the
     * activity's parents; the host is needed by getHeaderOffset and openMessage until onDetach
     * clears it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dataManager = ((MailApplication) activity.getApplicationContext()).getDataManager();
        visibleIdsCollector = new VisibleMailIdsCollector();
        hostCallbacks = ActivityLocator.locate(activity, MailViewHost.class);
        registerSlideListener();
    }

    /**
     * Hook for the lists whose host slides the folder list over them (SlideStackActivity); this
     * base has nothing to register.
     */
    protected void registerSlideListener() {
    }

    /**
     * Closes a row left open with its quick actions as soon as the folder list slides over the
     * list.
     */
    protected SlideStackActivity.SlideListener getSlideListener() {
        return slideListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostCallbacks = null;
    }

    /**
     * Builds the list: fixed size, change animations and predictive animations off, no overscroll
     * glow, and the first-row decoration; the RecyclerView in the layout must be a MailList for
     * the cast below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        refreshLayout.setColorScheme(R.color.swipe1, R.color.swipe2, R.color.swipe3, R.color.swipe4);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        log.d("onCreateView " + ", mRecyclerView = " + recyclerView);
        recyclerView.setHasFixedSize(true);
        ContentProgress itemAnimator = new ContentProgress();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(itemDecoration);
        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((MailList)recyclerView).setCondition(selectionListener);
        // The controller is created here, after recyclerView exists, because onFolderAttached
        // registers a pre-draw listener on it.
        update();
        this.containerView = container;
        // Swipe progress offsets depend on measured header sizes, so they are set on the next draw
        // rather than now.
        installProgressOffsetListener(containerView);
        return rootView;
    }

    private void installProgressOffsetListener(final ViewGroup container) {
        // One-shot listener: it removes itself first, then skips the work if the host is already
        // detached, since getHeaderOffset reads the host.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                container.getViewTreeObserver().removeOnPreDrawListener(this);
                if (hostCallbacks == null) {
                    return true;
                }
                int offsetStart  = 0;
                // The spinner stops below the header, its shadow and the list padding; with 56, 4
                // and 8 px the end offset is 68 px.
                int offsetEnd = getHeaderOffset()
                        + getContext().getResources().getDimensionPixelSize(R.dimen.shadow_height)
                        + getContext().getResources().getDimensionPixelSize(R.dimen.list_boundary_padding);
                refreshLayout.setProgressViewOffset(false, offsetStart, offsetEnd);
                return true;
            }
        };
        container.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Restores the meta-thread flag and selections from a saved bundle, then enters or leaves edit
     * mode to match; the reason is null, so no analytics event is logged.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
            metaThreadEditMode = savedInstanceState.getBoolean("extra_meta_thread_edit_tutorial");
            restoreSelectionState();
        }
        boolean needEditMode = metaThreadEditMode ||
                getItemsController().getAdapter().getSelectedCount() > 0 ||
                getItemsController().getMetaThreadsAdapter().getSelectedCount() > 0;
        if (needEditMode) {
            startEditMode(null, true);
        } else {
            stopEditMode(null, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pre-draw listener is removed before the container reference is dropped; releasing
        // the controller then detaches its listeners and adapter registration.
        containerView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        containerView = null;
        releaseFolder();
    }

    protected View getCoordinatorLayout() {
        return getActivity().findViewById(R.id.coordinator_layout);
    }

    /**
     * Re-applies saved selection: select-all state goes through enableSelection, a plain edit
     * state through restoreState; the local savedState holds the serialized StateList while the
     * qualified field refers to the bundle.
     */
    protected void restoreSelectionState() {
        if (savedState != null) {
            boolean editSelectAll = savedState.getBoolean("edit_state_select_all");
            boolean realEditSelectAll = savedState.getBoolean("real_edit_state_select_all");
            boolean editEditMode = savedState.getBoolean("edit_state");
            BaseMailMessagesAdapter.StateList savedState = (BaseMailMessagesAdapter.StateList) MailsAbstractFragment.this.savedState.getSerializable("extra_selected_state");
            boolean restored = false;

            BaseMailMessagesAdapter adapter = getMailsAdapter();
            if (editSelectAll) {
                // Only the mail adapter's result decides whether the bundle is dropped; the
                // meta-thread and selection-mode restores below run either way.
                restored = adapter.enableSelection(savedState);
            } else if (editEditMode) {
                restored = adapter.restoreState(savedState);
            }
            getItemsController().getMetaThreadsAdapter().restoreState(MailsAbstractFragment.this.savedState);
            adapter.applySelectionMode(realEditSelectAll);

            // The bundle is released only after a successful restore, so a restore that fails now
            // can run again later and isEditMode keeps the saved edit state until then.
            if (restored) {
                getMailsAdapter().notifyDataSetChanged();
                MailsAbstractFragment.this.savedState = null;
            }
        }
    }

    @Override
    public ResultListener<?> getEventSource() {
        return getItemsController().getEventListener();
    }

    /**
     * Lazily builds the controller, so callers never get null; this rebuild runs onFolderAttached,
     * which needs recyclerView already set.
     */
    protected BaseMailItemsController<?, ?, ?> getItemsController() {
        if (folder == null) {
            reloadFolder();
        }
        return folder;
    }

    /**
     * Meta-thread edit mode can exist with no selection, so the flag is set before startEditMode
     * lets isEditMode report true.
     */
    protected void enterMetaThreadEdit() {
        setMetaThreadEditMode(true);
        startEditMode(EnablingEditModeReason.META_THREAD_EDIT, true);
    }

    /**
     * Selection is cleared and the flag reset before stopEditMode, so refreshEditState sees edit
     * mode as off.
     */
    protected void cancelMetaThreadEdit() {
        getMailsAdapter().unselectAll();
        setMetaThreadEditMode(false);
        stopEditMode(DisablingEditModeReason.META_THREAD_CANCEL_EDIT, true);
    }

    private void setMetaThreadEditMode(boolean value) {
        metaThreadEditMode = value;
    }

    private EditModeController hide() {
        return getItemsController().getEditModeController();
    }

    /**
     * Detaches the old controller's events, then rebuilds it through update.
     */
    final void reloadFolder() {
        if (folder != null) {
            folder.detachEvent();
        }
        update();
    }

    /**
     * Order matters: the old controller is released and unregistered before a new one is created,
     * attached and only then given its events.
     */
    private void update() {
        releaseFolder();
        folder = createFolder();
        onFolderAttached(folder);
        folder.initEvent();
    }

    /**
     * Lazily creates the header finder over the current controller; it keeps that controller even
     * if the folder is later rebuilt.
     */
    private HeaderInfoFinder onFiltersChanged() {
        if (editModeHelper == null) {
            editModeHelper = new HeaderInfoFinder(getItemsController());
        }
        return editModeHelper;
    }

    protected abstract BaseMailItemsController<?, ?, ?> createFolder();

    protected abstract int getLayoutResId();

    /**
     * Runs the detach hook before release so listeners are removed while the controller and its
     * adapters still exist.
     */
    private void releaseFolder() {
        if (folder != null) {
            onFolderDetached(folder);
            folder.release();
            folder = null;
        }
    }

    /**
     * Applies pending header info, starts the per-frame offset update and registers this fragment
     * with the selection adapter; a saved bundle is handed to that adapter too.
     */
    protected void onFolderAttached(BaseMailItemsController<?, ?, ?> controller) {
        setHeaderInfo(pendingHeaderInfo);
        recyclerView.getViewTreeObserver().addOnPreDrawListener(offsetPreDrawListener);
        getSelectionAdapter().register(this);
        if (savedState != null) {
            getSelectionAdapter().restoreState(savedState);
        }
    }

    protected void onFolderDetached(BaseMailItemsController controller) {
        recyclerView.getViewTreeObserver().removeOnPreDrawListener(offsetPreDrawListener);
        getSelectionAdapter().unregister(this);
    }

    /**
     * Finds the header that follows the given one through the lazily created HeaderInfoFinder.
     */
    public HeaderInfo resolveHeaderInfo(HeaderInfo headerInfo, EditorFactory editorFactory) {
        return onFiltersChanged().findNextHeader(headerInfo, editorFactory);
    }

    private <T extends VisitableEntity<?>> HeaderInfo buildHeaderInfo(BaseMailItemsController<T, ?, ?> controller, MailItem<?> mailMessage) {
        // Unchecked cast: the mail item must be of the controller's entity type, or the
        // controller's own code fails on it.
        return controller.getHeaderInfo((T) mailMessage);
    }

    public abstract String formatCounter(int selectedPosition, int totalCount);

    protected abstract void onFolderLoaded(MailBoxFolder folder);

    /**
     * Forwards quick-action selection to the activity when it listens too, then records the item
     * so a later close can tell whether an action followed.
     */
    @Override
    public void onQuickActionSelected(QuickActionAdapter.QuickActionItem item) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BannerSlotHost.QuickActionListener) {
            ((BannerSlotHost.QuickActionListener)activity).onQuickActionSelected(item);
        }
        quickActionState.recordAction(item);
    }

    @Override
    public void onQuickActionDeselected(QuickActionAdapter.QuickActionItem item) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BannerSlotHost.QuickActionListener) {
            ((BannerSlotHost.QuickActionListener)activity).onQuickActionDeselected(item);
        }
        quickActionState.hideIfNoAction();
    }

    /**
     * Lazily built condition for the menu holder: satisfied only outside edit mode and while the
     * list is scrolled somewhere between its first and last rows.
     */
    Condition getSelectionCallback() {
        if (loadMoreCondition == null) {
            loadMoreCondition = new Condition() {
                @Override
                public boolean isSatisfied() {
                    return !isEditMode() && !isAtTop(recyclerView) && !isAtBottom(recyclerView);
                }

                public boolean isAtTop(RecyclerView view) {
                    final View firstChild = view.getChildAt(0);

                    // An empty adapter, no children or position 0 as the first child all count as
                    // the top.
                    return view.getAdapter().getItemCount() == 0
                            || firstChild == null || view.getChildViewHolder(firstChild).getPosition() == 0;
                }

                public boolean isAtBottom(RecyclerView view) {
                    final View lastChild = view.getChildAt(view.getChildCount() - 1);

                    // The last row counts as the bottom only if the last child is at position
                    // count - 1 and that item's view type is not 0.
                    boolean possiblyBottom = lastChild != null && view.getChildViewHolder(lastChild).getPosition() ==
                            view.getAdapter().getItemCount() - 1;
                    int lastFooter = view.getAdapter().getItemViewType(view.getAdapter().getItemCount() - 1);
                    return possiblyBottom && lastFooter != 0;
                }
            };
        }
        return loadMoreCondition;
    }

    /**
     * Defers notifyDataSetChanged to the next draw and removes itself after one run; the folder
     * check skips it if the controller has been released meanwhile.
     */
    protected void scheduleAdapterRefresh() {
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (folder != null) {
                    getMailsAdapter().notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    /**
     * Depends on hostCallbacks, so it must only run between onAttach and onDetach.
     */
    protected int getHeaderOffset() {
        return hostCallbacks.getPosition();
    }

    /**
     * Takes the toolbar controller, adds the scroll listener (which also adds the menu condition),
     * refreshes the adapter on the next draw, and stops the two performance traces; onPause undoes
     * the listener and condition.
     */
    @Override
    public void onResume() {
        super.onResume();
        SlideController mActionBarController = ((ActionBarHost) getActivity()).getToolbarController();
        actionBarController = mActionBarController;
        scrollListener = createScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        scheduleAdapterRefresh();
        setMenuVisibility(true);
        PerformanceMonitor performanceMonitor = PerformanceMonitor.from(folder.getContext());
        performanceMonitor.getLoginAccountTrace().stop();
        performanceMonitor.getPermissionsTrace().stop();
    }

    /**
     * Every key written here is read back in onViewCreated or restoreSelectionState; renaming one
     * on only one side loses the saved selection.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("edit_state", isEditMode());
        outState.putBoolean("extra_meta_thread_edit_tutorial", metaThreadEditMode);
        outState.putBoolean("edit_state_select_all", getMailsAdapter().isAllSelected());
        outState.putBoolean("real_edit_state_select_all", getMailsAdapter().isSelectionMode());
        outState.putSerializable("extra_selected_state", getItemsController().getAdapter().getSerializableState());
        getItemsController().getMetaThreadsAdapter().saveState(outState);
        getSelectionAdapter().saveState(outState);
    }

    /**
     * Removes what onResume added and cancels any pending prefetch so it cannot run while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        ((ActionBarHost) getActivity()).getMenuHolder().removeCondition(getSelectionCallback());
        if (actionBarController != null) {
            actionBarController.removeFactory(actionModeCallback);
        }
        if (scrollListener != null) {
            scrollListener.cancelDelayedPrefetch();
            recyclerView.removeOnScrollListener(scrollListener);
        }
        actionBarController = null;
        super.onPause();
    }

    /**
     * Adding the condition to the menu holder here pairs with its removal in onPause.
     */
    protected PrefetchScrollListener createScrollListener() {
        ConditionHost menuHolder = ((ActionBarHost) getActivity()).getMenuHolder();
        menuHolder.addCondition(getSelectionCallback());
        return new PrefetchScrollListener(this, menuHolder);
    }

    public CommonDataManager getCommonDataManager() {
        return dataManager;
    }

    public boolean canUseDataManager() {
        return dataManager.isSettingsEnabled();
    }

    public void setHostTitle(String title) {
        ((StringListener)getActivity()).onValue(title);
    }

    public void invalidateDecorations() {
        if (recyclerView != null) {
            recyclerView.invalidateItemDecorations();
        }
    }

    /**
     * Header info goes to the adapter only when the host reports ready; otherwise the adapter gets
     * null. Without a controller it waits in pendingHeaderInfo.
     */
    public void setHeaderInfo(HeaderInfo headerInfo) {
        if (folder == null) {
            pendingHeaderInfo = headerInfo;
        } else {
            pendingHeaderInfo = null;
            folder.getAdapter().setHeaderInfo(isHostReady() ? headerInfo : null);
        }
    }

    private boolean isHostReady() {
        return ((MailViewHost)getActivity()).isReady();
    }

    public void refreshAdapter() {
        getMailsAdapter().notifyDataSetChanged();
    }

    /**
     * Reacts to a selection change from the adapter: a move from 0 to a non-zero count enters edit
     * mode, a move from non-zero to 0 leaves it, and any other change only refreshes the title.
     */
    @Override
    public void onSelectionChanged(int selCount,
                                   int total,
                                   @NonNull SelectionChangedReason cause,
                                   boolean update) {
        // A falling count in select-all mode turns select-all off; for example 5 then 4 means one
        // item was deselected.
        if ((selCount - total) > 0 && isSelectAllMode()) {
            getMailsAdapter().setSelectionMode(false);
        }
        // Example: 0 then 1 enters edit mode and logs the avatar or long-click reason unless
        // meta-thread editing is already active.
        if (selCount == 0 && total != 0) {
            enterEditMode(update);
            if (!metaThreadEditMode) {
                switch (cause) {
                    case AVATAR_CLICK:
                        trackEditModeStart(EnablingEditModeReason.AVATAR_TAP);
                        TutorialManager.getInstance(getContext()).onUserInteraction();
                        break;
                    case LONG_ITEM_CLICK:
                        trackEditModeStart(EnablingEditModeReason.LONG_ITEM_CLICK);
                        TutorialManager.getInstance(getContext()).onUserInteraction();
                        break;
                    default:
                        break;
                }
            }
        } else if (selCount != 0 && total == 0) {
            setMetaThreadEditMode(false);
            stopEditMode(null, update);
            switch (cause) {
                case AVATAR_CLICK:
                case LONG_ITEM_CLICK:
                case ITEM_CLICK:
                    trackEditModeExit(DisablingEditModeReason.LAST_ITEM_CLICK);
                    break;
                default:
                    break;
            }
        } else {
            updateActionBarTitle();
        }
    }

    @Override
    public void onSelectAll(boolean selected) {
        if (hide().isEditing()) {
            updateActionBarTitle();
        }
    }

    /**
     * Starts edit mode without a reason and logs a generic Edit action with the meta-thread flag.
     */
    @Analytics
    private void enterEditMode(boolean animate) {
        startEditMode(null, animate);
        // When the fragment is not added, a throwaway AnalyticsContext is used and the instanceof
        // check below skips logging.
        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("Action", String.valueOf("Edit"));
        properties.put("metathread", String.valueOf(isMetaThreadFolder()));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(analyticsContext)
                    .logEvent("MessageList_Action", properties);
        }
    }

    @Analytics
    protected final void trackEditModeStart(EnablingEditModeReason reason) {
        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("Folder", String.valueOf(getFolderAnalyticsId()));
        properties.put("Reason", String.valueOf(reason));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(analyticsContext)
                    .logEvent("EditModeStart_Action", properties);
        }
    }

    @Analytics
    protected final void trackEditModeExit(DisablingEditModeReason reason) {
        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("Folder", String.valueOf(getFolderAnalyticsId()));
        properties.put("Reason", String.valueOf(reason));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(analyticsContext)
                    .logEvent("EditModeExit_Action", properties);
        }
    }

    /**
     * Analytics label: the numeric id for system folders, "user" for others, and null when the
     * folder cannot be found.
     */
    protected String getFolderAnalyticsId(){
        MailBoxFolder currentFolder = getCurrentFolder();
        if (currentFolder != null){
            if (currentFolder.isSystem()){
                return String.valueOf(currentFolder.getId());
            }else{
                return "user";
            }
        }
        return null;
    }

    /**
     * Title and counters are read through an access event, since folder data is reached through
     * the data manager's access checks.
     */
    protected void updateActionBarTitle() {
        getAccessProvider().execute(new UpdateActionBarTitleEvent(this));
    }

    private static class UpdateActionBarTitleEvent extends FragmentAccessEvent<MailsAbstractFragment, EmptyHolder> {
        private static final long serialVersionUID = -1734998905594454374L;

        protected UpdateActionBarTitleEvent(MailsAbstractFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder cache) throws AccessibilityException {
            CommonDataManager dataManager = getDataManagerOrThrow();
            dataManager.checkAccessibility();
            MailBoxFolder folder = dataManager.getFolder(cache, dataManager.getCurrentProfileId());
            if (folder == null) {
                onEventComplete();
                return;
            }
            MailsAbstractFragment fragment = getOwnerOrThrow();
            if (fragment.getActivity() != null) {
                if (fragment.isEditMode()) {
                    int selectedCount;
                    int foldersCount;
                    if (fragment.isSelectAllMode()) {
                        foldersCount = folder.getMessagesCount();
                        // In select-all mode the count is the folder's message count plus the
                        // selected meta threads; 120 messages and 2 selected meta threads give
                        // 122.
                        selectedCount = folder.getMessagesCount() + fragment.getMailsAdapter().collectItems(MetaThread.class, Arrays.asList(fragment.getSelectedIds())).size();
                    } else {
                        foldersCount = folder.getMessagesCount();
                        selectedCount = fragment.getMailsAdapter().getSelectedCount();
                    }
                    fragment.updateCountersAndMenu(foldersCount, selectedCount);
                } else {
                    fragment.onFolderLoaded(folder);
                }
                fragment.setHostTitle(fragment.getFolderName());
            }
            log.d("remove access event " + this);
            onEventComplete();
        }

        @Override
        @NonNull
        protected EmptyHolder getCallHandler(@NonNull MailsAbstractFragment owner) {
            return new EmptyHolder();
        }
    }

    /**
     * Returns 1 when every selected mail is unread, 0 when none is, and -1 for a mix or no mail
     * selection.
     */
    int countUnread() {
        return countMatching(new Predicate<MailItem<?>>() {
            @Override
            public boolean apply(MailItem<?> item) {
                return item.isUnread();
            }
        });
    }

    // Returns 1 if all selected mail items match, 0 if none match, -1 if mixed or no mail items selected
    private int countMatching(Predicate<MailItem<?>> predicate) {
        int result = -1;
        // Non-mail entities among the selected items are skipped. Example: unread then read gives
        // 1 after the first item and -1 at the second.
        for(VisitableEntity<?> e : getMailsAdapter().getSelectedItems()) {
            if (e instanceof MailItem<?>) {
                final int foldersCount = predicate.apply((MailItem<?>) e) ? 1 : 0;

                if (result < 0) {
                    result = foldersCount;
                } else if (result == 0 && foldersCount != 0
                        || (result == 1 && foldersCount == 0)) {
                    return -1;
                }
            }
        }

        return result;
    }

    int countUnflagged() {
        return countMatching(new Predicate<MailItem<?>>() {
            @Override
            public boolean apply(MailItem<?> item) {
                return !item.isFlagged();
            }
        });
    }

    /**
     * Unsent means a send date of 0 outside the outbox; the result uses the same 1, 0 or -1 rule.
     */
    int countUnsent() {
        return countMatching(new Predicate<MailItem<?>>() {
            @Override
            public boolean apply(MailItem<?> item) {
                return (item.getSendDate() == 0) && !MailBoxFolder.isOutbox(item.getFolderId());
            }
        });
    }

    /**
     * Ids of every unread mail in the adapter, selected or not; entries that are not mail items
     * are left out.
     */
    List<String> getUnreadIds() {
        final List<? extends VisitableEntity<?>> mailMessages = getMailsAdapter().getMailMessages();
        List<String> ids = new ArrayList<String>(mailMessages.size());
        for (VisitableEntity<?> e : mailMessages) {
            if (e instanceof MailItem<?>
                    && ((MailItem<?>) e).isUnread()) {
                ids.add(e.getId().toString());
            }
        }

        return ids;
    }

    /**
     * Ids of every mail item in the adapter; other entity types are left out.
     */
    List<String> getAllItemIds() {
        final List<? extends VisitableEntity<?>> mailMessages = getMailsAdapter().getMailMessages();
        List<String> ids = new ArrayList<String>(mailMessages.size());
        for (VisitableEntity<?> e : mailMessages) {
            if (e instanceof MailItem<?>) {
                ids.add(e.getId().toString());
            }
        }

        return ids;
    }

    /**
     * The array is sized by the selected count, so toArray fills it in place when that count
     * matches the id collection's size.
     */
    public String[] getSelectedIds() {
        return getMailsAdapter().getSelectedIds().toArray(new String[getMailsAdapter().getSelectedCount()]);
    }

    @Override
    public void onMetaThreadClick(@NonNull MetaThread metaThread) {
    }

    public List<MetaThread> getMetaThreads() {
        return getItemsController().getMetaThreadsAdapter().getSelectedMetaThreads();
    }

    /**
     * True while meta-thread edit mode is on, while either adapter has a selection, or while an
     * unrestored bundle says edit mode was active.
     */
    public boolean isEditMode() {
        return metaThreadEditMode
                || (folder != null && (getMailsAdapter().getSelectedCount() > 0 || getItemsController().getMetaThreadsAdapter().getSelectedCount() > 0))
                || savedState != null && savedState.getBoolean("edit_state");
    }

    public boolean isSelectAllMode() {
        return isEditMode() && getMailsAdapter().isSelectionMode();
    }

    /**
     * False with no controller; otherwise true when either adapter reports changes.
     */
    public boolean hasPendingChanges() {
        return folder != null
                && (getMailsAdapter().isChanged()
                    || getItemsController().getMetaThreadsAdapter().isChanged());
    }

    /**
     * Looks up the folder whose id is the data manager's current profile id value; may return
     * null.
     */
    protected MailBoxFolder getCurrentFolder() {
        return dataManager.getFolder(new AccessCallBackHolder(getAuthenticator(), null), getFolderId());
    }

    /**
     * Only in select-all mode is the whole current folder a selected target; otherwise the list is
     * empty.
     */
    protected List<MailBoxFolder> getSelectedFolders() {
        if (getMailsAdapter().isSelectionMode()) {
            return Collections.singletonList(getCurrentFolder());
        } else {
            return Collections.emptyList();
        }
    }

    protected String getFolderName() {
        MailBoxFolder folder = getCurrentFolder();
        return folder != null ? folder.getName(getActivity()) : null;
    }

    /**
     * True when the folder holds more messages than the adapter's selected weight; false if the
     * folder cannot be found.
     */
    public boolean hasMoreMessages() {
        MailBoxFolder currentFolder = getCurrentFolder();
        return currentFolder != null
                && currentFolder.getMessagesCount() > getMailsAdapter().getSelectedWeight();
    }

    /**
     * A null reason skips analytics; the host is told edit mode is on and the UI is refreshed from
     * isEditMode, not from the call itself.
     */
    protected void startEditMode(@Nullable EnablingEditModeReason reason, boolean animate) {
        if (reason != null) {
            trackEditModeStart(reason);
        }
        if (getActivity() instanceof ValueChangeListener) {
            ((ValueChangeListener)getActivity()).onValueChanged(true);
        }
        refreshEditState();
    }

    protected void stopEditMode(@Nullable DisablingEditModeReason reason, boolean animate) {
        if (reason != null) {
            trackEditModeExit(reason);
        }
        if (getActivity() instanceof ValueChangeListener) {
            ((ValueChangeListener)getActivity()).onValueChanged(false);
        }
        refreshEditState();
    }

    @SuppressLint("RestrictedApi")
    protected void updateToolbarNavigation() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof SlideStackActivity) {
                ((SlideStackActivity)activity).setNavigationIcon(AppCompatResources.getDrawable(activity, R.drawable.ic_action_up_normal));
            }
            ((AppCompatActivity)activity).getSupportActionBar().invalidateOptionsMenu();
        }
    }

    /**
     * Edit mode resets the selection adapter and shows the up icon; both branches then refresh the
     * counter and title through updateActionBar.
     */
    public void refreshEditState() {
        if (isEditMode()) {
            notifyAdapterChanged();
            updateToolbarNavigation();
        } else {
            invalidateMenu();
        }
        updateActionBar();
    }

    /**
     * Only the edit-mode controller fills the menu, so outside edit mode this fragment adds no
     * items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isEditMode()) {
            hide().onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (isEditMode()) {
            hide().onPrepareOptionsMenu(menu);
        }
    }

    /**
     * The edit-mode controller handles items first; if its action ended edit mode, the exit is
     * logged as unselect-all or as an action performed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isEditMode() && hide().onOptionsItemSelected(item)) {
            if (!isEditMode()) {
                if (item.getItemId() == R.id.toolbar_action_select_all) {
                    trackEditModeExit(DisablingEditModeReason.TOOLBAR_UNSELECT_ALL);
                } else {
                    trackEditModeExit(DisablingEditModeReason.ACTION_PERFORMED);
                }
            }
            return true;
        }

        switch (item.getItemId()) {
            // Home cancels edit mode when active; otherwise it asks the host to hide loading.
            case android.R.id.home:
                if (isEditMode()) {
                    trackEditModeExit(DisablingEditModeReason.SOFT_BACK_BUTTON);
                    cancelEditMode();
                } else {
                    hostCallbacks.hideLoading();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void invalidateMenu() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    protected Drawable getCounterIcon() {
        return getCounterDrawable();
    }

    /**
     * Ignored before the view exists. A successful result clears all selections, hands dialog
     * results to the activity, shows a snackbar after archiving, and logs an edit-mode exit after
     * move or spam.
     */
    @Override
    public void onRequestResult(RequestCode code, int resultCode, Intent data) {
        if (rootView == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (isEditMode()) {
                getMailsAdapter().unselectAll();
                getItemsController().getMetaThreadsAdapter().unselectAll();
            }
            EntityAction action = EntityAction.from(code);
            if (action != null) {
                BaseMailActivity attachedActivity = (BaseMailActivity) getActivity();
                if (attachedActivity == null) {
                    // Having no activity here is treated as a state error carrying the ids from
                    // the intent's meta-data extra.
                    throw new NonAttachableFragmentException(data.getStringArrayListExtra("state_meta_data_key"));
                }
                attachedActivity.onDialogResult(code, resultCode, data);

                if (action == EntityAction.ARCHIVE) {
                    DefaultAppReporter.from(getContext())
                            .createSnackbar()
                            .withHost(getActivity() instanceof FolderLoginListener ? (FolderLoginListener) getActivity() : null)
                            .withMessage(R.string.message_archived)
                            .show();
                }
                if (action == EntityAction.MOVE || action == EntityAction.SPAM) {
                    trackEditModeExit(DisablingEditModeReason.ACTION_PERFORMED);
                }
            }
        }
        super.onRequestResult(code, resultCode, data);
    }

    /**
     * Returns the event's counter, which stays 0 unless access has run by the time execute
     * returns.
     */
    protected int getOrangeFolderCounter(long folderId) {
        GetOrangeFolderCounterEvent event = new GetOrangeFolderCounterEvent(this, folderId);
        getAccessProvider().execute(event);
        return event.getCounter();
    }

    protected void setupRefreshListener() {
        refreshLayout.setOnRefreshListener(getRefreshListener());
    }

    /**
     * Lazily creates one shared listener so repeated setup calls reuse it.
     */
    protected RefreshListener getRefreshListener() {
        if (refreshListener == null) {
            refreshListener = new RefreshListener();
        }
        return refreshListener;
    }

    private RefreshListener refreshListener;

    protected class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        /**
         * Resets the selection adapter, starts the refresh trace, stops the spinner at once when
         * the feature flag is off, requests a sync and clears this profile's notifications.
         */
        @Override public void onRefresh() {
            notifyAdapterChanged();
            PerformanceMonitor.from(getContext()
                    .getApplicationContext()).getPullToRefreshTrace().start();
            if (!FeatureFlags.isEnabled(getContext())) {
                refreshLayout.setRefreshing(false);
            }
            onRefreshRequested();
            clearNotifications(dataManager.getMainProfile());
        }
    }

    protected void onRefreshRequested() {
        requestSync();
    }

    protected void requestSync() {
        getItemsController().refresh();
    }

    protected void updateActionBar() {
        if (getActivity() != null) {
            updateCounter(getOrangeFolderCounter(getFolderId()));
        }
    }

    /**
     * Outside edit mode the toolbar counter shows the given count; the title is refreshed in both
     * modes.
     */
    protected void updateCounter(int counter) {
        if (getActivity() != null) {
            if (!isEditMode()) {
                applyCounterToToolbar(counter);
            }
            updateActionBarTitle();
        }
    }

    /**
     * Also tags the toolbar with the count so other code can read it from the view.
     */
    protected void applyCounterToToolbar(long counter) {
        getCounterDrawable().setCount(counter);
        FragmentActivity activity = getActivity();
        final Toolbar toolbar = activity == null ? null : (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTag(R.id.counter, counter);
        }
    }

    private CounterDrawable createCounterDrawable() {
        return new CounterDrawable(getActivity());
    }

    /**
     * Created once per fragment; the toolbar is tagged with it on creation so it can be found from
     * the toolbar.
     */
    protected CounterDrawable getCounterDrawable() {
        if (counterDrawable == null) {
            counterDrawable = createCounterDrawable();
            FragmentActivity activity = getActivity();
            final Toolbar toolbar = activity == null? null : (Toolbar) activity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTag(R.id.toolbar_counter_drawable_tag, counterDrawable);
            }
        }
        return counterDrawable;
    }

    /**
     * Back-press hook: returns true, after logging and cancelling edit mode, when edit mode was
     * active, and false so the press continues otherwise.
     */
    @Override
    public boolean isEditable() {
        if (isEditMode()) {
            trackEditModeExit(DisablingEditModeReason.SYSTEM_BACK_BUTTON);
            cancelEditMode();
            return true;
        }

        return false;
    }

    /**
     * The meta-thread flag is cleared first and both adapters emptied, so stopEditMode refreshes
     * with edit mode already off.
     */
    private void cancelEditMode() {
        setMetaThreadEditMode(false);

        getMailsAdapter().unselectAll();
        getItemsController().getMetaThreadsAdapter().unselectAll();
        stopEditMode(null, true);
    }

    public MailViewHost getHostCallbacks() {
        return hostCallbacks;
    }

    /**
     * Returns the data manager's current profile id, which the rest of this class uses as the
     * folder id.
     */
    public long getFolderId() {
        return dataManager.getCurrentProfileId();
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Unwraps the controller's adapter wrapper to its composite inner adapter and casts that
     * adapter's payload to a BannerSlotHost.
     */
    protected BannerSlotHost getSelectionAdapter() {
        return (BannerSlotHost)((AbstractCompositeAdapter) getItemsController().getAdapterWrapper().getInnerAdapter()).getPayload();
    }

    /**
     * Skipped until the list has an adapter, so early calls cannot reach into an unset adapter
     * chain.
     */
    public void notifyAdapterChanged() {
        if (recyclerView.getAdapter() != null) {
            getSelectionAdapter().reset();
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * The holder must be a ClickableMailHolder; the unchecked cast fails otherwise.
     */
    @Override
    public void onItemClick(Object holder) {
        onItemBound((ClickableMailHolder<SnippetFolderViewHolder, ? extends MailItem<?>>) holder);
    }

    public void onItemBound(ClickableMailHolder<SnippetFolderViewHolder, ? extends MailItem<?>> holder) {
        openMessage(holder.getItem());
    }

    @Override
    public void onMailMessageClick(@NonNull MailMessage mailMessage) {
        openMessage((MailItem<?>) mailMessage);
    }

    @Override
    public void onThreadRepresentationClick(@NonNull MailThreadRepresentation thread) {
        openMessage(thread);
    }

    /**
     * Builds header info for the clicked item from the current controller and asks the host to
     * show the message through a GetMessageEvent.
     */
    private void openMessage(MailItem<?> mailMessage) {
        HeaderInfo headerInfo = buildHeaderInfo(folder, mailMessage);
        MailViewFragment.GetMessageEvent event = new MailViewFragment.GetMessageEvent(this, headerInfo, false);
        hostCallbacks.onMessageEvent(event);
    }

    /**
     * Uses the holder's position as its key; isKeyEnabled always returns false.
     */
    public static class ItemKeyProvider implements Formatter<ClickableMailHolder<SnippetFolderViewHolder, ? extends MailItem<?>>> {
        @Override
        public String format(ClickableMailHolder<SnippetFolderViewHolder, ? extends MailItem<?>> holder) {
            return String.valueOf(holder.getHolderPosition());
        }

        public boolean isKeyEnabled() {
            return false;
        }
    }

    /**
     * Reads only the children currently laid out, so off-screen rows are never included; holders
     * other than mail holders are skipped.
     */
    public static class VisibleMailIdsCollector {
        public List<String> collectVisibleMailIds(RecyclerView recyclerView) {
            List<String> mailIds = new ArrayList<>();
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (holder instanceof ClickableMailHolder) {
                    mailIds.add(((ClickableMailHolder)holder).getItem().getMailMessageId());
                }
            }
            return mailIds;
        }
    }

    /**
     * Skips the prefetch if the fragment was removed before the delay ran out.
     */
    private class DelayedSnippetsPrefetch implements Runnable {
        @Override
        public void run() {
            if (isAdded()) {
                List<String> mailIds = visibleIdsCollector.collectVisibleMailIds(getRecyclerView());
                dataManager.prefetchLogins(mailIds);
            }
        }
    }

    private class PrefetchScrollListener extends ScrollListener {

        private DelayedSnippetsPrefetch prefetchTask;

        public PrefetchScrollListener(MailsAbstractFragment fragment, ConditionHost menuHolder) {
            super(fragment.getActivity(), menuHolder);
        }

        /**
         * Once scrolling stops, prefetch is scheduled; any other state cancels it and resets the
         * selection adapter.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (recyclerView.getAdapter() != null) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleDelayedPrefetch(recyclerView);
                } else {
                    cancelDelayedPrefetch();
                    notifyAdapterChanged();
                }
            }
        }

        /**
         * Cancelling first leaves at most one pending prefetch; it runs 1000 ms after the list
         * settles.
         */
        private void scheduleDelayedPrefetch(RecyclerView recyclerView) {
            cancelDelayedPrefetch();
            prefetchTask = new DelayedSnippetsPrefetch();
            recyclerView.postDelayed(prefetchTask, 1000);
        }

        public void cancelDelayedPrefetch() {
            if (getRecyclerView() != null && prefetchTask != null) {
                getRecyclerView().removeCallbacks(prefetchTask);
            }
        }
    }

    protected static class GetOrangeFolderCounterEvent extends FragmentAccessEvent<MailsAbstractFragment, EmptyHolder> {
        private static final long serialVersionUID = 6482791130592544109L;

        private final long mFolderId;

        protected GetOrangeFolderCounterEvent(MailsAbstractFragment fragment, long folderId) {
            super(fragment);
            mFolderId = folderId;
        }

        private int counter;

        @Override
        public void access(AccessCallBackHolder cache) throws AccessibilityException {
            // Counts unread mail in folders other than the given id through the data manager.
            counter = getDataManagerOrThrow().countUnreadInOtherFolders(cache, mFolderId);
            onEventComplete();
        }

        protected int getCounter() {
            return counter;
        }

        /**
         * When access is refused the owner's list is emptied rather than left showing stale rows.
         */
        @Override
        public void onAccessDenied() {
            MailsAbstractFragment owner = getOwner();
            if (owner != null) {
                owner.getMailsAdapter().clearItems();
            }
        }

        @Override
        @NonNull
        protected EmptyHolder getCallHandler(@NonNull MailsAbstractFragment owner) {
            return new EmptyHolder();
        }
    }

    /**
     * Base for row quick-action listeners: a null id is rejected at construction, and a click does
     * nothing once the adapter no longer holds that mail.
     */
    public abstract class MailActionClickListener implements View.OnClickListener {

        private String mailId;

        public MailActionClickListener(String mailId) {
            if (mailId == null){
                throw new IllegalArgumentException("mailId is empty");
            }
            this.mailId = mailId;
        }

        @Override
        public void onClick(View v) {
            if (isMailPresent()) {
                performAction(mailId);
            }
        }

        private boolean isMailPresent() {
            // Looks the id up in the current controller's adapter at click time, not at creation
            // time.
            return getItemsController().getAdapter().findFirst(MailItem.class, mailId) != null;
        }

        public abstract void performAction(String mailId);
    }

    public class MarkOperationClickListener extends MailActionClickListener {

        private final MarkOperation markOperation;

        public MarkOperationClickListener(MarkOperation markOperation, String mailId) {
            super(mailId);
            this.markOperation = markOperation;
        }

        @Override
        public void performAction(String mailId) {
            applyMarkOperation(markOperation, mailId);
        }

    }

    public final class FolderActionClickListener extends MailActionClickListener {

        public FolderActionClickListener(String mailId) {
            super(mailId);
        }

        @Override
        public void performAction(String mailId) {
            // folder 500002 archives instead of deleting
            if (getFolderId() == 500002L) {
                applyArchiveAction(mailId);
            } else {
                applyDeleteAction(mailId);
            }
        }

    }

    public final class ArchiveActionClickListener extends MailActionClickListener {

        public ArchiveActionClickListener(String mailId) {
            super(mailId);
        }

        /**
         * The archive listener applies the archive action, and the flag listener below applies the
         * flag action. The factory wires them under these names.
         */
        @Override
        public void performAction(String mailId) {
            applyArchiveAction(mailId);
        }

    }

    public class ActionSelectionClickListener extends MailActionClickListener {

        public ActionSelectionClickListener(String mailId) {
            super(mailId);
        }

        @Override
        public void performAction(String mailId) {
            hide().openActions(mailId);
        }
    }

    public class SecondaryActionClickListener extends MailActionClickListener {

        public SecondaryActionClickListener(String mailId) {
            super(mailId);
        }

        @Override
        public void performAction(String mailId) {
            applySpamAction(mailId);
        }

    }

    public class FlagActionClickListener extends MailActionClickListener {

        private FlagActionClickListener(String mailId) {
            super(mailId);
        }

        @Override
        public void performAction(String mailId) {
            applyFlagAction(mailId);
        }

    }

    /**
     * Each apply method hands the mail to the edit-mode controller, then marks that an action
     * happened so closing the quick actions is not logged as having none.
     */
    protected void applyMarkOperation(MarkOperation markOperation, String mailId) {
        hide().mark(markOperation, new String[] { mailId });
        quickActionState.markActionHidden();
    }

    protected void applyFlagAction(String mailId) {
        hide().flag(mailId);
        quickActionState.markActionHidden();
    }

    protected void applyDeleteAction(String mailId) {
        hide().delete(Collections.<String>emptyList(), mailId);
        quickActionState.markActionHidden();
    }

    protected void applyArchiveAction(String mailId) {
        hide().archive(mailId);
        quickActionState.markActionHidden();
    }

    protected void applyReadAction(String mailId) {
        hide().markRead(mailId);
        quickActionState.markActionHidden();
    }

    protected void applySpamAction(String mailId) {
        hide().moveToSpam(mailId);
        quickActionState.markActionHidden();
    }

    /**
     * Clears notifications for the profile's login limited to the context's account id.
     */
    protected void clearNotifications(MailboxContext mailboxContext) {
        String login = mailboxContext.getProfile().getLogin();
        ClearNotificationParams params = new ClearNotificationParams.Builder(login)
                .setFolderId(mailboxContext.getAccountId())
                .build();
        NotificationHandler.from(getActivity()).clearNotification(params);
    }

    /**
     * formatCounter turns the two counts into the title; the options menu is then rebuilt for the
     * new selection.
     */
    protected void updateCountersAndMenu(int foldersCount, int selectedCount) {
        String title = formatCounter(foldersCount, selectedCount);
        configureTitle(title);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Switches the action bar to a plain title with up navigation; an empty View replaces any
     * custom view.
     */
    protected void configureTitle(String title) {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(title);
        actionBar.setCustomView(new View(getActivity()));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }

    class QuickActionState {
        private boolean actionHidden;
        private boolean hasSelectedAction;

        boolean isActionHidden() {
            return actionHidden;
        }

        /**
         * A new quick action clears the hidden flag; only selectable item types can later be
         * logged as closed without an action.
         */
        void recordAction(QuickActionAdapter.QuickActionItem item) {
            actionHidden = false;
            hasSelectedAction = getItemsController().getAdapter().isSelectableType(item);
        }

        void markActionHidden() {
            actionHidden = true;
        }

        /**
         * Logs only when the row closes with no action since recordAction and the item was a
         * selectable type.
         */
        void hideIfNoAction() {
            if (!actionHidden && hasSelectedAction) {
                trackHideNoAction();
            }
        }

        @Analytics
        private void trackHideNoAction() {
            ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> properties = new LinkedHashMap<>();
            properties.put("action", String.valueOf("HideNoAction"));
            properties.put("metathread", String.valueOf(isMetaThreadFolder()));
            if (!(analyticsContext instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(analyticsContext)
                        .logEvent("MessageList_Quick_Action", properties);
            }
        }
    }

    @Keep
    protected boolean isThreadsEnabled() {
        return SettingsActivity.isThreadsEnabled(getContext());
    }

    /**
     * Clears push notifications for the main profile's login; subclasses add their own parameters
     * in appendClearPushParams.
     */
    protected abstract static class BaseResetPushNotificationsEvent<T extends MailsAbstractFragment> extends FragmentAccessEvent<T, EmptyHolder> implements AccessChecks.ThrowingRunnable {

        private static final long serialVersionUID = 7996808861722644763L;

        protected BaseResetPushNotificationsEvent(T fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder cache) throws AccessibilityException {
            FragmentActivity activity = getOwnerOrThrow().getActivity();
            CommonDataManager dataManager = getDataManagerOrThrow();
            ContentActionBuilder<?> actionBuilder = new ContentActionBuilder<>(activity, dataManager);
            // Passes itself as the runnable action to the content action builder, then completes
            // the event.
            actionBuilder.doAction(this);
            onEventComplete();
        }

        @Override
        public void run() {
            // The owner or data manager may be gone by the time this runs; either missing ends it
            // quietly.
            T fragment = getOwner();
            CommonDataManager dataManager = getDataManager();
            if (fragment == null || dataManager == null) {
                return;
            }
            String login = dataManager.getMainProfile().getProfile().getLogin();
            ClearNotificationParams.Builder builder = new ClearNotificationParams.Builder(login);
            appendClearPushParams(builder, dataManager, fragment);
            NotificationHandler.from(fragment.getActivity()).clearNotification(builder.build());
        }

        @Override
        @NonNull
        protected EmptyHolder getCallHandler(@NonNull T owner) {
            return new EmptyHolder();
        }

        protected abstract void appendClearPushParams(ClearNotificationParams.Builder builder, CommonDataManager dataManager, T fragment);
    }

    /**
     * Returns "yes" or "no" as a string for analytics properties.
     */
    @Keep
    protected String isMetaThreadFolder() {
        return MailBoxFolder.isMetaFolder(getFolderId()) ? "yes" : "no";
    }

    private static class NonAttachableFragmentException extends IllegalStateException {

        private static final long serialVersionUID = -1787818555918605528L;

        private final List<String> mMetaData;

        private NonAttachableFragmentException(List<String> metaData) {
            mMetaData = metaData;
        }

        /**
         * Appends the meta-data ids from the result intent; getMessage reuses this so logs carry
         * them.
         */
        @Override
        public String toString() {
            return super.toString() + " MetaData : " + Arrays.toString(mMetaData.toArray());
        }

        @Override
        public String getMessage() {
            return toString();
        }
    }

    protected abstract boolean supportsEditMode();

}
