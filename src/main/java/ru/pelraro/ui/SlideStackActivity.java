/*
 * Builds its layout in code: a DrawerLayout holding a CoordinatorLayout with the mail list and
 * tutorial containers, plus a start-side drawer for the folder list. Choices in the folder list go
 * through CommonDataManager (current profile or folder) and close the drawer. The screen answers
 * the list's host callbacks, mostly with fixed values, passes dialog results and snackbars on to
 * the MailsFragment, and, when opened for a meta thread's folder, sets the earlier folder back as
 * it finishes.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.Refreshable;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.RefreshFolderEvent;
import ru.pelraro.ui.fragments.mailbox.FoldersFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.MailsFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.ui.fragments.tutorial.editmode.EditModeListener;
import ru.pelraro.uikit.slide.HeightSlideController;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.util.log.Log;

/**
 * The main screen: the mail list of the current folder, with the folder list in a drawer beside
 * it.
 */
public class SlideStackActivity extends AccessActivity implements MailViewHost, ActionBarHost, OnMailItemSelectedListener,
        TutorialOwner, MailboxProfileCallback, IdListener, StringListener, Refreshable,
        ru.pelraro.ui.fragments.mailbox.FolderLoginListener, SnackbarHost {

    private static final Log LOG = Log.getLog(SlideStackActivity.class);

    /**
     * Screens this wide show the list and the mail side by side.
     */
    private static final int TWO_PANES_MIN_WIDTH_DP = 600;

    /**
     * Saved-state key for mFolderBeforeMetaThread; absent from the bundle whenever the field is
     * null, which is how onCreate tells the cases apart.
     */
    private static final String FOLDER_BEFORE_META_THREAD = "folder_before_meta_thread";

    /**
     * Notified from a copy, so a listener that adds another while being told causes no
     * ConcurrentModificationException.
     */
    private final List<SlideListener> mSlideListeners = new ArrayList<>();
    /**
     * Set by createContentView during onCreate; the container ids used for the fragments come from
     * these views.
     */
    private DrawerLayout mDrawerLayout;
    private View mFoldersView;
    private View mMailsView;
    /**
     * These are created lazily by their getters on first use and then reused.
     */
    private SlideController mToolbarController;
    private ToolbarListener mToolbarListener;
    private ActivityTutorialDelegate mTutorialDelegate;
    private SnackbarUpdater mSnackbarUpdater;
    /**
     * The current folder before this screen opened for a meta thread's folder; current again once it closes, as the
     * list below follows the data manager's current folder. Null on other screens.
     */
    private Long mFolderBeforeMetaThread;

    /**
     * Told how far the folder list is slid open, from 0 (closed) to 1 (open).
     */
    public interface SlideListener {
        void onSlide(float offset);
    }

    /**
     * Static so callers need no instance. Smallest width ignores orientation: a tablet of 800dp
     * gives true and a phone of 360dp false, either way up.
     */
    public static boolean hasTwoPanes(Resources resources) {
        return resources.getConfiguration().smallestScreenWidthDp >= TWO_PANES_MIN_WIDTH_DP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The containers must exist before any fragment is added, since the fragments are placed
        // by the containers' ids.
        setContentView(createContentView());
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and adding them again would double them.
        if (savedInstanceState == null) {
            if (getString(R.string.action_open_meta_thread_folder).equals(getIntent().getAction())) {
                // Read before handleIntent, so it still holds the folder that was current before
                // the intent's folder.
                mFolderBeforeMetaThread = CommonDataManager.getInstance(this).getCurrentFolderId();
            }
            try {
                // The account and folder the intent names (a push's, an open folder's, a meta
                // thread's) are the list's.
                handleIntent();
            } catch (AccessibilityException e) {
                // A failure is only logged; the list still opens on whichever account and folder
                // are current.
                LOG.w("The intent's account is not at hand", e);
            }
            MailsFragment mailsFragment = new MailsFragment();
            // A copy of the extras, or an empty bundle, so the fragment never gets null arguments
            // and its changes don't reach the intent.
            mailsFragment.setArguments(getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras()));
            addFragment(mMailsView.getId(), mailsFragment);
            addFragment(mFoldersView.getId(), new FoldersFragment());
        } else if (savedInstanceState.containsKey(FOLDER_BEFORE_META_THREAD)) {
            // After recreation only the saved earlier folder is restored; with no key the field
            // stays null.
            mFolderBeforeMetaThread = savedInstanceState.getLong(FOLDER_BEFORE_META_THREAD);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFolderBeforeMetaThread != null) {
            outState.putLong(FOLDER_BEFORE_META_THREAD, mFolderBeforeMetaThread);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the activity is really going away, not on every pause. Example: earlier folder
        // 5, meta thread folder 9; leaving the screen makes 5 current again.
        if (isFinishing() && mFolderBeforeMetaThread != null) {
            CommonDataManager.getInstance(this).setFolderId(mFolderBeforeMetaThread);
        }
    }

    private View createContentView() {
        // The views are built in code; the ids set on them are what the fragment transactions,
        // findFragmentById and view state restoring rely on.
        mDrawerLayout = new DrawerLayout(this);
        // The list's snackbars (undo offers, reports) stand at the bottom of this layout.
        CoordinatorLayout content = new CoordinatorLayout(this);
        content.setId(R.id.coordinator_layout);
        mMailsView = new FrameLayout(this);
        mMailsView.setId(R.id.mails_container);
        content.addView(mMailsView, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The edit mode tutorial's place, over the mail list.
        FrameLayout tutorialView = new FrameLayout(this);
        tutorialView.setId(R.id.container);
        content.addView(tutorialView, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDrawerLayout.addView(content, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFoldersView = new FrameLayout(this);
        mFoldersView.setId(R.id.folders_container);
        // Opaque white, so the list does not show through the open drawer.
        mFoldersView.setBackgroundColor(0xffffffff);
        // Four fifths of the screen, at most 320dp. Example: at 1080px and density 3, 864 is below
        // 960, so 864px; at 1440px, 1152 is above 960, so 960px.
        int drawerWidth = Math.min(getResources().getDisplayMetrics().widthPixels * 4 / 5,
                (int) (320 * getResources().getDisplayMetrics().density));
        // Gravity START makes this child the drawer, while the first child stays the main content.
        mDrawerLayout.addView(mFoldersView, new DrawerLayout.LayoutParams(drawerWidth,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                for (SlideListener listener : new ArrayList<>(mSlideListeners)) {
                    listener.onSlide(slideOffset);
                }
            }
        });
        return mDrawerLayout;
    }

    public void addSlideListener(SlideListener listener) {
        mSlideListeners.add(listener);
    }

    public boolean isDrawerOpen() {
        // The null check covers calls made before onCreate has built the layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void setNavigationIcon(Drawable icon) {
        // Without a support action bar this does nothing.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(icon);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with it closed does the default back handling
        // run.
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public SlideController getToolbarController() {
        // Built once on first request, so every caller drives the same controller.
        if (mToolbarController == null) {
            mToolbarController = HeightSlideController.create(mMailsView, mMailsView, 0);
        }
        return mToolbarController;
    }

    @Override
    public SlideController.ConditionHost getMenuHolder() {
        if (mToolbarListener == null) {
            mToolbarListener = new ToolbarListener();
        }
        return mToolbarListener;
    }

    @Override
    public void onMessageEvent(MailViewFragment.GetMessageEvent event) {
        LOG.d("onMessageEvent " + event);
        // Always passes null as the second argument of the inherited startReadingMessageEvent.
        startReadingMessageEvent(event, null);
    }

    @Override
    public boolean isLoaded() {
        // These host callbacks answer with fixed values: always loaded and ready, position 0,
        // loading indicators ignored; this screen keeps no loading state.
        return true;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    /**
     * The list fragment calls this as it resumes; the list screen has nothing to retry.
     */
    @Override
    public void onRetry() {
        LOG.d("onRetry");
    }

    @Override
    public void onSelectionChanged(int position, int selectedCount, @NonNull SelectionChangedReason reason, boolean isSelected) {
        // Selection changes are only logged; the screen keeps no selection state of its own.
        LOG.d("selection " + selectedCount + " by " + reason);
    }

    @Override
    public void onSelectAll(boolean isAll) {
    }

    @Override
    public EditModeListener getTutorialPresenter() {
        return getTutorialDelegate();
    }

    @Override
    public TutorialCallbacks getTutorialCallbacks() {
        return getTutorialDelegate();
    }

    /**
     * Both tutorial roles come from this one lazily made delegate, so the presenter and the
     * callbacks share its state.
     */
    private ActivityTutorialDelegate getTutorialDelegate() {
        if (mTutorialDelegate == null) {
            mTutorialDelegate = new ActivityTutorialDelegate(this);
        }
        return mTutorialDelegate;
    }

    /**
     * The mail list names its folder as the screen's title.
     */
    @Override
    public void onValue(String value) {
        setTitle(value);
    }

    /**
     * A mailbox chosen in the folder list becomes the current one.
     */
    @Override
    public void onMailboxProfileSelected(MailboxProfile profile) {
        // The drawer closes after the choice, leaving the list underneath in view.
        CommonDataManager.getInstance(this).setProfile(profile);
        closeDrawer();
    }

    /**
     * A folder chosen in the folder list is the one the mail list shows.
     */
    @Override
    public void onId(Long id) {
        // On a meta thread screen, a folder picked here is still replaced by
        // mFolderBeforeMetaThread once the screen finishes.
        CommonDataManager.getInstance(this).setFolderId(id);
        closeDrawer();
    }

    /**
     * A locked folder's password was accepted: its letters are read from the server, and the
     * list's loads that waited for it run again once they are in.
     */
    @Override
    public void showFolderLogin(MailBoxFolder folder) {
        // Sent through the accessor fragment, so the event runs under that fragment's lifecycle.
        sendAccessEvent(new RefreshFolderEvent(getAccessorFragment(), folder));
    }

    /**
     * A wrong (or no) password: the list opens its folder again, so a locked folder asks for the
     * password once more.
     */
    @Override
    public void onFolderLoginDenied() {
        super.onFolderLoginDenied();
        CommonDataManager dataManager = CommonDataManager.getInstance(this);
        // The id set is the one already current; the base class's handling runs before it.
        dataManager.setFolderId(dataManager.getCurrentFolderId());
    }

    private MailsFragment getMailsFragment() {
        // Found by container id, so it also returns the restored instance after recreation.
        return (MailsFragment) getSupportFragmentManager().findFragmentById(mMailsView.getId());
    }

    /**
     * A move, delete or spam made from the list's dialogs can be undone from the list's snackbar.
     */
    @Override
    public void onDialogResult(RequestCode requestCode, int resultCode, Intent data) {
        super.onDialogResult(requestCode, resultCode, data);
        MailsFragment mailsFragment = getMailsFragment();
        // The base handling runs first; the undo extras reach the list only while its fragment is
        // attached.
        if (mailsFragment != null) {
            mailsFragment.handleUndoExtra(data);
        }
    }

    @Override
    public boolean showSnackbar(SnackbarMessage message) {
        MailsFragment mailsFragment = getMailsFragment();
        // False when no list fragment is attached, so the caller learns the message was not shown.
        return mailsFragment != null && mailsFragment.showSnackbar(message);
    }

    /**
     * The sidebar's dialogs (emptying Spam or Trash) show their errors at the bottom of the screen.
     */
    @Override
    public SnackbarUpdater getSnackbarUpdater() {
        if (mSnackbarUpdater == null) {
            // Built on first request on the coordinator layout from createContentView, so it needs
            // onCreate to have run.
            mSnackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), getLayoutInflater(), this);
        }
        return mSnackbarUpdater;
    }

    /**
     * A tutorial shown over the mail list: the toolbar's menu is read again.
     */
    @Override
    public void refresh() {
        supportInvalidateOptionsMenu();
    }

    /**
     * Expanding or collapsing the menu condition drives both toolbar state flags with the same
     * value.
     */
    public class ToolbarListener extends SlideController.ConditionGroup {

        @Override
        public void setExpanded(boolean value) {
            // Goes through the outer activity's getter, so the controller is created if it does
            // not exist yet.
            getToolbarController().setState(value, value);
        }
    }
}
