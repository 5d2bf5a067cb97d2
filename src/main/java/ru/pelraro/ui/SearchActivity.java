/*
 * Hosts the mail search screen, which lives in a SearchMailsFragment. On a fresh start the
 * activity creates that fragment with a copy of the launching intent's extras. After recreation,
 * onAttachFragment picks up the restored fragment instead. The search field's editor action, undo
 * extras from new intents and request results, date range choices and snackbar requests are all
 * passed on to that fragment or depend on its presence. A toolbar slide controller and its
 * condition listener are built lazily on first request, and entering action mode forces the
 * toolbar open.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.uikit.dialog.DateRangeDialog;
import ru.pelraro.uikit.slide.HeightSlideController;
import ru.pelraro.uikit.slide.SlideController;

public class SearchActivity extends BaseMailActivity implements FolderLoginListener, ValueChangeListener, MailViewHost, StringListener, ActionBarHost,
        DateRangeDialog.DateRangeListener {

    /**
     * Built once in getToolbarController; ToolbarListener reads this field directly rather than
     * through that getter.
     */
    private SlideController toolbarController;
    SlideController.ConditionHost toolbarListener;
    /**
     * Assigned in onCreate on a fresh start or in onAttachFragment after recreation; the null
     * checks below cover calls that arrive before either.
     */
    private SearchMailsFragment searchFragment;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying the undo extra reach the fragment; other new intents are handled
        // by the base class alone.
        if (intent.hasExtra("extra_undo") &&
                searchFragment != null) {
            searchFragment.handleUndoExtra(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_mails);
        // After recreation the fragment manager restores the fragment itself, so adding another
        // here would put a second copy in the container.
        if (savedInstanceState == null) {
            searchFragment = new SearchMailsFragment();
            Bundle bundle = createFragmentArguments();

            searchFragment.setArguments(bundle);
            addFragment(R.id.fragment_container, searchFragment);
        }
        // The search field's search action looks for what was typed.
        ((TextView) findViewById(R.id.search_text)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Any editor action on the field starts a search, whatever its action id;
                // surrounding spaces are trimmed, and returning true consumes the action.
                searchFragment.onSearchTextEntered(view.getText().toString().trim());
                return true;
            }
        });
    }

    @Override
    protected void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        super.onRequestResult(requestCode, resultCode, data);
        // Every request result, whatever its code, is offered to the fragment's undo handling
        // after the base class has processed it.
        isOpenMessagesFolderAction(data);
    }

    private void isOpenMessagesFolderAction(Intent data) {
        if (searchFragment != null) {
            searchFragment.handleUndoExtra(data);
        }
    }

    private Bundle createFragmentArguments() {
        Bundle bundle = new Bundle();
        if (getIntent() != null) {
            // All launch extras are copied so the fragment is configured with the same parameters
            // the activity was started with.
            bundle.putAll(getIntent().getExtras());
        }
        return bundle;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Restores the reference on recreation, since onCreate assigns it only on a fresh start.
        if (fragment instanceof SearchMailsFragment) {
            searchFragment = (SearchMailsFragment) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        // While the fragment reports it is editable, back is consumed with no action here; only
        // otherwise does the default back handling run.
        if (!searchFragment.isEditable()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        // Cancelling the folder login closes the search screen.
        finish();
    }

    @Override
    public void onMessageEvent(MailViewFragment.GetMessageEvent event) {
        startReadingMessageEvent(event, null);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onValue(String value) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void hideLoading() {
        // Finishing the activity is the whole response to hideLoading here.
        finish();
    }

    @Override
    public int getPosition() {
        return getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
    }

    @Override
    public boolean isLoaded() {
        // Missing extra reads as false.
        return getIntent().getBooleanExtra("exta_use_arrow_as_nav_icon", false);
    }

    @Override
    public SlideController getToolbarController() {
        if (toolbarController == null) {
            // The controller is created once over the fragment container and the toolbar layout,
            // using the slide setting from settings, and then reused.
            toolbarController = HeightSlideController.create(findViewById(R.id.fragment_container), findViewById(R.id.toolbar_layout),
                    BaseSettingsActivity.getToolbarSlideSetting(this));
        }
        return toolbarController;
    }

    @Override
    public SlideController.ConditionHost getMenuHolder() {
        if (toolbarListener == null) {
            toolbarListener = new ToolbarListener();
        }
        return toolbarListener;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
    }


    public class ToolbarListener extends SlideController.ConditionGroup {

        @Override
        public void setExpanded(boolean value) {
            // The same flag is passed as both arguments, so expanding and collapsing affect both
            // parts of the state together.
            toolbarController.setState(value, value);
        }
    }

    @Override
    public void onDateRangeSelected(Date startDate, Date endDate) {
        // A range chosen before the fragment is known is dropped.
        if (searchFragment != null) {
            searchFragment.onDateRangeSelected(startDate, endDate);
        }
    }

    @Override
    public void onValueChanged(boolean isActionMode) {
        if (isActionMode) {
            // Entering action mode forces state (true, false); leaving it changes nothing here.
            getToolbarController().setState(true, false);
        }
    }

    @Override
    public boolean showSnackbar(SnackbarMessage message) {
        // A new SnackbarUpdater is built for each message; returning false when there is no
        // fragment tells the caller the message was not shown.
        if (searchFragment != null) {
            new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), getLayoutInflater(), this).showMessage(message);
            return true;
        }
        return false;
    }
}
