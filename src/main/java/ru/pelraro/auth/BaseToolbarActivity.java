/*
 * Sends both the toolbar's up button and the device back key to the BackPressListener fragment in
 * android.R.id.content. When no such fragment consumes the press, the keyboard is hidden and the
 * normal back behaviour runs. initActionBar has to run after the layout is set, so that the
 * toolbar view can be found.
 */
package ru.pelraro.auth;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.my.mail.R;

/**
 * An activity with the app's toolbar whose back presses, from the toolbar and from the device, are
 * offered first to the fragment on screen.
 */
public class BaseToolbarActivity extends AppCompatActivity {

    /**
     * A screen that may consume a back press; true means it did.
     */
    public interface BackPressListener {
        boolean handleToolbarBack();

        boolean handleHardwareBack();
    }

    /**
     * Adds nothing to BackPressListener.
     */
    public interface BackPressedCallback extends BackPressListener {
    }

    /**
     * Takes the layout's toolbar as the action bar, when there is one, and shows the up arrow.
     */
    protected void initActionBar() {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) {
            setSupportActionBar((Toolbar) toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private BackPressListener getBackPressListener() {
        // Only the fragment in android.R.id.content is asked, and only while it is added.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof BackPressListener && fragment.isAdded()) {
            return (BackPressListener) fragment;
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            BackPressListener listener = getBackPressListener();
            // A true answer from the fragment means it handled the press; otherwise the keyboard
            // is hidden and the default back runs.
            if (listener == null || !listener.handleToolbarBack()) {
                hideKeyboard(this);
                // Calls super.onBackPressed directly, so the toolbar path does not ask the
                // fragment a second time through this class's onBackPressed.
                super.onBackPressed();
            }
            // The home item is reported as handled whether or not the fragment consumed it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        BackPressListener listener = getBackPressListener();
        if (listener == null || !listener.handleHardwareBack()) {
            hideKeyboard(this);
            super.onBackPressed();
        }
    }
}
