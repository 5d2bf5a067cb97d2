/*
 * Runs two onboarding overlays inside the mail list: a pulsing circle added to the row at adapter
 * position 0, and a swipe hint view added to the second visible row, plus an avatar highlight
 * through the host's callbacks. Which overlay exists is kept only in fields: pulsarView non-null
 * means the list tutorial is up, and swipeTutorialView non-null means the swipe tutorial is
 * requested. The fragment must call attachHost before restoreState, because the tutorial
 * controller built there receives the current edit-mode listener. After that come onViewCreated,
 * which watches adapter changes, then the resume, pause, save and teardown calls. updateTutorials
 * decides whether the controller shows anything, and the controller calls back into the show and
 * hide methods here. Each first appearance or user action is logged to analytics unless the
 * context is an AnalyticsContext.
 */
package ru.pelraro.ui.fragments.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.Refreshable;
import ru.pelraro.ui.TutorialCallbacks;
import ru.pelraro.ui.TutorialOwner;
import ru.pelraro.ui.fragments.MailList;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.MailboxComponentsFactory;
import ru.pelraro.ui.fragments.mailbox.MailsFragment;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.tutorial.editmode.EditModeListener;
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionAdapter;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionView;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsTutorialView;
import ru.pelraro.utils.Locator;

/**
 * Class controls tutorial behavior inside mailsFragment
 */
public class MailsListTutorialDelegate implements EditModeListener, TutorialView.TutorialViewCallbacks, TutorialHost {

    /**
     * What the list draws above its first row while the list tutorial runs, and who takes that
     * header's clicks.
     */
    public interface TutorialHeaderProvider {
        /**
         * May return null; the result is handed straight to MailList.setTutorialHeader.
         */
        @Nullable
        View getTutorialHeader(RecyclerView recyclerView);

        /**
         * Receives this delegate while the list pulsar is up.
         */
        void setTutorialListener(@Nullable TutorialView.TutorialViewCallbacks listener);

        /**
         * Called before the pulsar fades out in showListTutorial and setQuickActionsVisible.
         */
        void clearTutorial();
    }

    /**
     * Obtained once from the fragment's context in the constructor.
     */
    private final TutorialManager tutorialManager;
    /**
     * Created in restoreState; saveState, onDestroyView and updateTutorials dereference it, so
     * restoreState must run before them.
     */
    private TutorialView tutorialController;

    /**
     * Its parent is the row carrying the swipe hint, which is how getSwipeTutorialView finds that
     * row.
     */
    @Nullable
    private QuickActionsTutorialView swipeTutorialView;
    /**
     * Its parent is the first row; non-null doubles as the "list tutorial shown" flag.
     */
    @Nullable
    private PulsarCircleView pulsarView;
    @Nullable
    private TutorialHeaderProvider mailsAdapter;
    /**
     * Added in showDesign and removed whenever the swipe hint is dismissed or removed.
     */
    @Nullable
    private TutorialScrollListener scrollListener;
    @Nullable
    private EditModeListener editModeListener;
    @Nullable
    private TutorialCallbacks avatarCallback;
    private final MailsFragment mailsFragment;
    /**
     * Reported by isTutorialVisible; set when the list or slide tutorial starts, cleared when the
     * pulsar or avatar highlight is shown.
     */
    private boolean editModeActive;
    /**
     * Threshold 1: the swipe hint is dismissed once the first visible position exceeds 1, that is,
     * from position 2 on.
     */
    private final ScrollThresholdCallback scrollCallback;
    /**
     * Starts true, is false from onResume until onPause, and updateTutorials only shows tutorials
     * while it is false.
     */
    private boolean tutorialEnabled;
    /**
     * Read from saved state, and saveState always writes true, so every restored instance skips
     * the swipe view event.
     */
    private boolean wasOrientationChanged;
    /**
     * Set when a row in tutorial mode is attached, so the hide event and swipe actions are logged
     * only for a hint that was seen.
     */
    private boolean swipeTutorialPending;
    private TutorialDataObserver adapterObserver;
    /**
     * Guards the one-time edit-mode view event, survives recreation, and gates showSlideTutorial.
     */
    private boolean editModeTutorialShown;

    @NonNull
    private QuickActionsTutorialView createSwipeTutorialView() {
        // Uses the fragment's context at call time.
        return QuickActionsTutorialView.inflate(LayoutInflater.from(mailsFragment.getContext()));
    }

    public MailsListTutorialDelegate(MailsFragment mailsFragment) {
        // Reaching the scroll threshold removes the swipe hint immediately, without animation.
        scrollCallback = new ScrollThresholdCallback() {
            @Override
            public void onScrollThresholdReached() {
                dismissSwipeTutorial();
            }

            @Override
            public int getScrollThreshold() {
                return 1;
            }
        };
        tutorialEnabled = true;
        wasOrientationChanged = false;
        swipeTutorialPending = false;
        editModeTutorialShown = false;
        this.mailsFragment = mailsFragment;
        // Reads the fragment's context here, so the delegate is built while that context is
        // available.
        tutorialManager = TutorialManager.getInstance(mailsFragment.getContext());
    }

    public void attachHost(TutorialOwner tutorialOwner) {
        editModeListener = tutorialOwner.getTutorialPresenter();
        avatarCallback = tutorialOwner.getTutorialCallbacks();
    }

    public void restoreState(@Nullable Bundle savedInstanceState) {
        // Must follow attachHost: the controller is given editModeListener as it is now.
        tutorialController = createTutorialController();
        if (savedInstanceState != null) {
            wasOrientationChanged = savedInstanceState.getBoolean("was_changed_screen_orientation");
            editModeTutorialShown = savedInstanceState.getBoolean("was_tutorial_edit_mode_shown");
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This delegate fills all three roles; the observer holds them weakly, so it does not keep
        // the delegate alive. The adapter must already be set on the recycler view.
        adapterObserver = new TutorialDataObserver(this, this, this);
        getRecyclerView().getAdapter().registerAdapterDataObserver(adapterObserver);
    }

    public void saveState(Bundle outState) {
        // Passes the bundle to the controller before this delegate adds its own keys.
        tutorialController.restoreState(outState);
        outState.putBoolean("was_changed_screen_orientation", true);
        outState.putBoolean("was_tutorial_edit_mode_shown", editModeTutorialShown);
    }

    public void onResume() {
        tutorialEnabled = false;
    }

    public void onPause() {
        tutorialEnabled = true;
    }

    public void onDestroyView() {
        adapterObserver = null;
        // Only drops the field and resets the controller.
        tutorialController.reset();
    }

    public void onDetach() {
        // After this, slide highlight and slide tutorial calls do nothing until attachHost runs
        // again.
        editModeListener = null;
        avatarCallback = null;
    }

    @Override
    public boolean isTutorialVisible() {
        return editModeActive;
    }

    @Override
    public void showEditModeTutorial(TutorialManager.EditModeTutorialType editModeTutorialType) {
        switch (editModeTutorialType) {
            case LIST:
                showListPulsar();
                break;
            case SLIDE:
                showSlideHighlight();
                break;
        }
        // Logged only the first time any edit-mode tutorial appears, whichever type it is.
        trackEditModeView(editModeTutorialType);
    }

    @Override
    public void showEditModeHint(TutorialManager.EditModeTutorialType editModeTutorialType) {
        switch (editModeTutorialType) {
            case LIST:
                // hideTutorial brings the pulsar back rather than removing it.
                hideTutorial();
                break;
            case SLIDE:
                hideSlideHighlight();
                break;
        }
    }

    public void showSlideHighlight() {
        if (avatarCallback != null) {
            AvatarParams avatarParams = getAvatarParams();
            // Cleared whenever the host callback exists, even when the first row yields no avatar
            // position and nothing is shown.
            editModeActive = false;
            if (avatarParams != null) {
                lockNavigation();
                avatarCallback.showAvatar(avatarParams);
            }
        }
    }

    public void hideSlideHighlight() {
        if (avatarCallback != null) {
            AvatarParams avatarParams = getAvatarParams();
            if (avatarParams != null) {
                avatarCallback.hideAvatar(avatarParams);
            }
        }
    }

    @Override
    public void showSlideTutorial() {
        // Runs only once the edit-mode tutorial has been seen, in this instance or one restored
        // from saved state.
        if (avatarCallback != null && editModeTutorialShown) {
            editModeActive = true;
            avatarCallback.onStartTutorial();
        }
    }

    public void setMailsAdapter(@NonNull TutorialHeaderProvider headerProvider) {
        mailsAdapter = headerProvider;
        RecyclerView recyclerView = getRecyclerView();
        ((MailList) recyclerView).setTutorialHeader(mailsAdapter.getTutorialHeader(recyclerView));
    }

    public void showListPulsar() {
        final View tutorialView = findQuickActionView(0);
        // The row at position 0 must be fully visible and carry the tutorial tag, or nothing
        // happens.
        if (tutorialView == null || tutorialView.getTag(R.id.tutorial_tag_key) == null) {
            return;
        }
        // Navigation is refreshed even when no adapter is set and no pulsar gets added.
        lockNavigation();
        AvatarParams avatarParams = createAvatarParams((QuickActionView)tutorialView);
        if (mailsAdapter != null) {
            if (pulsarView != null) {
                // An older pulsar is deactivated and taken out of its parent, so a row never holds
                // two of them.
                pulsarView.setActive(false);
                ((ViewGroup) pulsarView.getParent()).removeView(pulsarView);
            }
            pulsarView = new PulsarCircleView(mailsFragment.getContext());
            ((QuickActionView) tutorialView).setTutorialCallbacks(this);
            ((QuickActionView) tutorialView).addView(pulsarView);
            // The pulse geometry comes from the first row's avatar position and the current avatar
            // size.
            pulsarView.setStrategy(tutorialManager.createPulsarView(avatarParams));
            tutorialView.invalidate();
            mailsAdapter.setTutorialListener(this);
            editModeActive = false;
        }
    }

    @Override
    public void hideTutorial() {
        // The pulsar is rebuilt when the tutorial is active or the tagged first row lost its
        // pulsar, for example after recycling; otherwise the existing one is only reactivated.
        if (editModeActive) {
            showListPulsar();
        } else {
            View tutorialView = findQuickActionView(0);
            if (tutorialView != null && tutorialView.getTag(R.id.tutorial_tag_key) != null) {
                if (!((QuickActionView)tutorialView).hasPulsar()) {
                    showListPulsar();
                } else {
                    setPulsarVisible(true);
                }
            }
        }
    }

    @Override
    public void showListTutorial() {
        // Returns early only when the tutorial is active and the edit-mode tutorial has not been
        // seen yet.
        if (editModeActive && !editModeTutorialShown) {
            return;
        }
        editModeActive = true;
        if (mailsAdapter != null) {
            mailsAdapter.clearTutorial();
        }
        final QuickActionView listView = getListTutorialView();
        if (listView != null && pulsarView != null) {
            listView.setTutorialCallbacks(null);
            // 100 ms fade; pulsarView is nulled only when the fade ends, so isListTutorialShown
            // stays true until then.
            pulsarView.animate().setDuration(100).alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    listView.removeView(pulsarView);
                    pulsarView = null;
                }
            });
        }
    }

    @Override
    public void setQuickActionsVisible(final boolean dismiss) {
        // Same fade-out as showListTutorial, except editModeActive is left alone, the manager is
        // told nothing is showing, and a close is logged if dismiss is true.
        if (mailsAdapter != null) {
            mailsAdapter.clearTutorial();
        }
        final QuickActionView listView = getListTutorialView();
        if (listView != null && pulsarView != null) {
            listView.setTutorialCallbacks(null);
            pulsarView.animate().setDuration(100).alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    listView.removeView(pulsarView);
                    pulsarView = null;
                    tutorialManager.setShowing(false);
                    if (dismiss) {
                        MailsListTutorialDelegate.this.onTutorialClosed();
                    }
                }
            });
        }
    }

    public void setPulsarVisible(boolean visible) {
        if (pulsarView != null) {
            pulsarView.setActive(visible);
        }
    }

    @Override
    public void showDesign(TutorialDesignType tutorialDesignType) {
        // Index 1 counts from the first visible position, so this is the second visible row,
        // whatever its adapter position.
        QuickActionView swipeView = getQuickActionView(1);
        if (swipeView != null) {
            // A row already in tutorial mode only clears the manager's shown flag, and no second
            // hint is added.
            if (swipeView.isInTutorialMode()) {
                tutorialManager.setQuickActionsTutorialShown(false);
                return;
            }
            // Removes any hint left on another row first; this also nulls swipeTutorialView when
            // that hint has a parent, so a new view is inflated below.
            dismissSwipeTutorial();
            scrollListener = new TutorialScrollListener(scrollCallback);
            getRecyclerView().addOnScrollListener(scrollListener);
            lockNavigation();
            if (!isTutorialRequested()) {
                swipeTutorialView = createSwipeTutorialView();
                swipeTutorialView.setDesignType(tutorialDesignType);
                swipeTutorialView.setCallbacks(this);
            }
            swipeView.setTutorialCallbacks(this);
            swipeView.startTutorial();
            swipeView.addView(swipeTutorialView);
            tutorialManager.setQuickActionsTutorialShown(false);
            // Skipped after recreation, so rotating the screen does not log the view again.
            if (!wasOrientationChanged) {
                trackSwipeView();
            }
        }
    }

    @Override
    public void hideEditTutorial() {
        // Acts when the second visible row is not the one in tutorial mode but a hint exists, for
        // example after the data changed under it.
        QuickActionView actionView = getQuickActionView(1);
        if (actionView != null && !actionView.isInTutorialMode()) {
            QuickActionView tutorialView = getSwipeTutorialView();
            if (tutorialView != null) {
                // The design type is read before removal, because removeSwipeTutorial nulls
                // swipeTutorialView.
                TutorialDesignType currentType = swipeTutorialView.getDesignType();
                removeSwipeTutorial(tutorialView);
                showDesign(currentType);
            }
        }
    }

    @Override
    public void dismissTutorial() {
        // Unlike removeSwipeTutorial, this fades the hint out over 100 ms and leaves the row's
        // tutorial state untouched.
        getRecyclerView().removeOnScrollListener(scrollListener);
        final QuickActionView swipeView = getSwipeTutorialView();
        if (swipeView != null) {
            swipeView.setTutorialCallbacks(null);
            swipeTutorialView.cancelAnimation();
            swipeTutorialView.animate().setDuration(100).alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    swipeView.removeView(swipeTutorialView);
                    swipeTutorialView = null;
                }
            });
        }
    }

    private void dismissSwipeTutorial() {
        QuickActionView tutorialView = getSwipeTutorialView();
        if (tutorialView != null) {
            removeSwipeTutorial(tutorialView);
        }
    }

    private void removeSwipeTutorial(@NonNull QuickActionView tutorialView) {
        // Order matters: the animation is cancelled and the view detached while swipeTutorialView
        // still refers to it, and only then is the field cleared.
        getRecyclerView().removeOnScrollListener(scrollListener);
        tutorialView.setTutorialCallbacks(null);
        swipeTutorialView.cancelAnimation();
        tutorialView.stopTutorial();
        tutorialView.removeView(swipeTutorialView);
        swipeTutorialView = null;
        tutorialView.setTutorialMode(false);
    }

    @Override
    public boolean isListTutorialShown() {
        return pulsarView != null;
    }

    @Override
    public boolean isTutorialRequested() {
        return swipeTutorialView != null;
    }

    /**
     * Another folder's list was attached: the tutorials are weighed again for it, unless that list
     * is being edited.
     */
    public void onControllerChanged(@Nullable EditModeController controller) {
        // A null controller counts as "not editing".
        if (controller == null || !controller.isEditing()) {
            updateTutorials();
        }
    }

    public void updateTutorials() {
        // Despite its name, noEnoughItems is true only when there are more than two items: 3 items
        // give true, and 2 give false.
        boolean noEnoughItems = false;
        if (getItemCount() > 2) {
            noEnoughItems = true;
        }
        boolean tutorialPrefEnabled = tutorialManager.isAvatarPrefEnabled();
        // Example: the preference is on, the screen is resumed so tutorialEnabled is false, and
        // there are 5 items, so the controller shows.
        boolean mayShowTutorial = tutorialPrefEnabled && !tutorialEnabled && noEnoughItems;
        if (mayShowTutorial) {
            tutorialController.show();
            if (isListTutorialShown()) {
                hideTutorial();
                // The pulsar stays active only while the list is scrolled to its very top, with an
                // offset of 0.
                setPulsarVisible(getRecyclerView().computeVerticalScrollOffset() == 0);
            }
        } else if (tutorialManager.isShowing() && (!noEnoughItems || !tutorialPrefEnabled)) {
            tutorialController.onEditModeChanged();
        }
    }

    public void onSwipeItemAttached(QuickActionAdapter.QuickActionItem quickActionItem) {
        // Only rows that are QuickActionViews already in tutorial mode count as a shown swipe
        // hint.
        if ((quickActionItem.itemView instanceof QuickActionView) && ((QuickActionView)quickActionItem.itemView).isInTutorialMode()) {
            swipeTutorialPending = true;
            trackSwipeShown();
        }
    }

    public void onSwipeItemDetached() {
        // The flag is cleared, so one attach produces at most one "HideNoAction" event.
        if (swipeTutorialPending) {
            swipeTutorialPending = false;
            trackSwipeHidden();
        }
    }

    public void onTutorialAction(String str) {
        if (swipeTutorialPending) {
            trackSwipeAction(str);
        }
    }

    private void trackEditModeView(TutorialManager.EditModeTutorialType editModeTutorialType) {
        // The flag is set before logging and is never cleared here.
        if (!editModeTutorialShown) {
            editModeTutorialShown = true;
            switch (editModeTutorialType) {
                case LIST:
                    trackMultiSelectView();
                    break;
                case SLIDE:
                    trackMultiSelectSlideView();
                    break;
            }
        }
    }

    public void onTutorialClosed() {
        trackMultiSelectAction("Close");
    }

    @Analytics
    private void trackMultiSelectAction(String str) {
        // Like every track method below, the event is logged only when the context is not an
        // AnalyticsContext.
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Carries the given action, for example "Close" from onTutorialClosed.
        params.put("Action", String.valueOf(str));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MultiSelectTutorial_Action", params);
        }
    }

    @Analytics
    private void trackMultiSelectView() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MultiSelectTutorial_View", params);
        }
    }

    @Analytics
    private void trackMultiSelectSlideView() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MultiSelectTutorialSlide_View", params);
        }
    }

    @Analytics
    private void trackSwipeAction(String str) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf(str));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("SwipeTutorial_Action", params);
        }
    }

    @Analytics
    private void trackSwipeView() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("SwipeTutorial_View", params);
        }
    }

    @Analytics
    private void trackSwipeShown() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Show"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("SwipeTutorial_Action", params);
        }
    }

    @Analytics
    private void trackSwipeHidden() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("HideNoAction"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("SwipeTutorial_Action", params);
        }
    }

    private int getItemCount() {
        return mailsFragment.getMailsAdapter().getItemCount();
    }

    @Keep
    private Context getContext() {
        return mailsFragment.getContext();
    }

    @Nullable
    private QuickActionView getSwipeTutorialView() {
        // The hint's parent is cast to QuickActionView, so the hint must only ever be added to
        // such rows.
        return isTutorialRequested() ? (QuickActionView) swipeTutorialView.getParent() : null;
    }

    @Nullable
    private QuickActionView getListTutorialView() {
        return isListTutorialShown() ? (QuickActionView)pulsarView.getParent() : null;
    }

    private RecyclerView getRecyclerView() {
        return mailsFragment.getRecyclerView();
    }

    private TutorialView createTutorialController() {
        // The factory comes from the Locator; this delegate is passed as both view-side callback
        // and host.
        return Locator.from(mailsFragment.getContext()).locate(MailboxComponentsFactory.class).createTutorialView(this, editModeListener, this);
    }

    @Nullable
    public AvatarParams getAvatarParams() {
        AvatarParams avatarParams;
        // The avatar size follows the large-avatars setting.
        AvatarsSize avatarsSize = BaseSettingsActivity.isLargeAvatarsEnabled(mailsFragment.getContext()) ? AvatarsSize.LARGE : AvatarsSize.SMALL;
        View tutorialView = findQuickActionView(0);
        // Null when there is no fully visible first row, no tutorial tag, or no checkbox or icon
        // inside it.
        if (tutorialView == null) {
            avatarParams = null;
        } else if (tutorialView.getTag(R.id.tutorial_tag_key) == null) {
            avatarParams = null;
        } else {
            Point avatarPoint = getAvatarPoint((QuickActionView)tutorialView);
            if (avatarPoint != null) {
                avatarParams = new AvatarParams(avatarPoint, avatarsSize);
            } else {
                return null;
            }
        }
        return avatarParams;
    }

    private AvatarParams createAvatarParams(QuickActionView quickActionView) {
        // Unlike getAvatarParams, it skips the tag check and passes whatever point getAvatarPoint
        // returns, which may be null.
        return new AvatarParams(getAvatarPoint(quickActionView),
                BaseSettingsActivity.isLargeAvatarsEnabled(mailsFragment.getContext()) ? AvatarsSize.LARGE : AvatarsSize.SMALL);
    }

    @Nullable
    private QuickActionView getQuickActionView(int i) {
        LinearLayoutManager layoutManager = mailsFragment.getLayoutManager();
        // More than i children must be attached before a row is looked up.
        if (layoutManager != null && layoutManager.getChildCount() > i) {
            // Offset from the first visible item: with position 7 first visible and i = 1, the row
            // at position 8 is returned.
            View childAt = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition() + i);
            if (childAt instanceof QuickActionView) {
                return (QuickActionView)childAt;
            }
        }
        return null;
    }

    @Nullable
    public QuickActionView findQuickActionView(int i) {
        LinearLayoutManager layoutManager = mailsFragment.getLayoutManager();
        // Here i only feeds the child-count check; the lookup itself is always adapter position 0.
        if (layoutManager != null && layoutManager.getChildCount() > i) {
            int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            View childAt = layoutManager.findViewByPosition(0);
            // Returns a row only when position 0 is the first completely visible item.
            if (firstCompletelyVisiblePosition == 0 && childAt instanceof QuickActionView) {
                return (QuickActionView)childAt;
            }
        }
        return null;
    }

    @Nullable
    private Point getAvatarPoint(QuickActionView quickActionView) {
        Point point;
        // The checkbox is tried first, then the icon.
        View viewByIds = findViewByIds(quickActionView, R.id.checkbox, R.id.icon);
        if (viewByIds != null) {
            int[] recyclerViewLocation = new int[2];
            int[] avatarViewLocation = new int[2];
            getRecyclerView().getLocationInWindow(recyclerViewLocation);
            viewByIds.getLocationInWindow(avatarViewLocation);
            // Both locations are in window coordinates, so the difference is relative to the list:
            // a list at (0, 200) and an avatar at (16, 260) give (16, 60).
            point = new Point(avatarViewLocation[0] - recyclerViewLocation[0], avatarViewLocation[1] - recyclerViewLocation[1]);
        } else {
            return null;
        }
        return point;
    }

    @Nullable
    private View findViewByIds(@NonNull View view, @IdRes int... viewIds) {
        View targetView = null;
        // The first id that resolves wins; with no ids the result is null.
        for (int id : viewIds) {
            targetView = view.findViewById(id);
            if (targetView != null) {
                break;
            }
        }
        return targetView;
    }

    private void lockNavigation() {
        // The hosting activity must implement Refreshable; a detached fragment has no activity,
        // and the refresh is then skipped.
        Refreshable activity = (Refreshable) mailsFragment.getActivity();
        if (activity != null) {
            activity.refresh();
        }
    }

    /**
     * Reacts only to full data changes, onChanged, and not to range notifications. Each referent
     * is checked for collection before use.
     */
    private static class TutorialDataObserver extends RecyclerView.AdapterDataObserver {
        private final WeakReference<TutorialHost> delegateRef;
        private final WeakReference<EditModeListener> editModeRef;
        private final WeakReference<TutorialView.TutorialViewCallbacks> callbacksRef;

        private TutorialDataObserver(TutorialHost tutorialDelegate,
                                     EditModeListener editModeListener, TutorialView.TutorialViewCallbacks tutorialViewCallbacks) {
            delegateRef = new WeakReference<>(tutorialDelegate);
            editModeRef = new WeakReference<>(editModeListener);
            callbacksRef = new WeakReference<>(tutorialViewCallbacks);
        }

        @Override
        public void onChanged() {
            TutorialHost tutorialDelegate = this.delegateRef.get();
            EditModeListener editModeListener = this.editModeRef.get();
            TutorialView.TutorialViewCallbacks tutorialViewCallbacks = this.callbacksRef.get();
            if (tutorialDelegate != null && tutorialViewCallbacks != null && tutorialDelegate.isTutorialRequested()) {
                // A pending swipe hint is rebuilt on whatever row is now second visible.
                tutorialViewCallbacks.hideEditTutorial();
            }
            if (editModeListener != null && tutorialViewCallbacks != null && editModeListener.isListTutorialShown()) {
                // A shown pulsar is restored or rebuilt on the new first row.
                tutorialViewCallbacks.hideTutorial();
            }
        }
    }

    interface ScrollThresholdCallback {
        int getScrollThreshold();
        void onScrollThresholdReached();
    }

    public static class TutorialScrollListener extends RecyclerView.OnScrollListener {
        private final ScrollThresholdCallback callback;

        public TutorialScrollListener(ScrollThresholdCallback scrollThresholdCallback) {
            callback = scrollThresholdCallback;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int i, int i2) {
            super.onScrolled(recyclerView, i, i2);
            // Fires on every scroll event past the threshold, not once; the layout manager must be
            // a LinearLayoutManager.
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > callback.getScrollThreshold()) {
                callback.onScrollThresholdReached();
            }
        }
    }
}
