/*
 * Shared base of the phone number step fragments: the login comes from the host activity's intent,
 * the phone from the arguments or else the account's stored number, and the MailboxTracker is
 * located on the host activity. A request is wrapped in showProgress and hideProgress, which share
 * one dialog found by tag in the fragment manager, and a failed request goes to showError. Methods
 * that read getActivity need the fragment to be attached.
 */
package ru.pelraro.ui.fragments.settings;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.logic.content.RequestError;
import ru.pelraro.ui.dialogs.ProgressDialog;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxTracker;
import ru.pelraro.ui.settings.AccountPhoneSettingsActivity;
import ru.pelraro.utils.ActivityLocator;
import ru.pelraro.utils.NetworkUtils;

/**
 * A step of the phone number screens: the account ("account_login" of the screen's intent), the
 * phone the step is about ("phone" argument, else the account's), the host that leads to the
 * next step, a progress while a request runs, and the request's errors.
 */
public abstract class SettingsBaseFragment extends MailboxBaseFragment {

    /**
     * A single tag, so showProgress never stacks a second dialog and hideProgress finds it again.
     */
    private static final String PROGRESS_TAG = "settings_progress";

    protected String getTitle() {
        return getString(R.string.account_settings_change_phone_title);
    }

    /**
     * The screen's toolbar shows the step's title.
     */
    protected void setupToolbar(View root) {
        // The toolbar is looked up in the host activity; while detached, or in a layout without
        // it, nothing changes.
        Toolbar toolbar = getActivity() != null ? (Toolbar) getActivity().findViewById(R.id.toolbar) : null;
        if (toolbar != null) {
            toolbar.setTitle(getTitle());
        }
    }

    protected void setupAccountViews(View root) {
        TextView login = (TextView) root.findViewById(R.id.account_login);
        // Layouts without an account_login view are skipped.
        if (login != null) {
            login.setText(getLogin());
        }
    }

    public String getLogin() {
        return getActivity().getIntent().getStringExtra("account_login");
    }

    public String getPhone() {
        String phone = getArguments() != null ? getArguments().getString("phone") : null;
        // An argument phone, even an empty one, wins over the account's stored number.
        return phone != null ? phone : AccountPhoneSettingsActivity.getPhoneNumber(getActivity(), getLogin());
    }

    /**
     * Subclasses may override this to format the number; by default it is getPhone as is.
     */
    protected String getFormattedPhone() {
        return getPhone();
    }

    protected MailboxTracker getListener() {
        return ActivityLocator.locate(getActivity(), MailboxTracker.class);
    }

    /**
     * Says so when there is no network.
     */
    protected boolean checkNetworkAvailable(int noNetworkMessage) {
        // Returns false after showing the toast, so callers can stop before sending a request.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            return true;
        }
        Toast.makeText(getActivity(), noNetworkMessage, Toast.LENGTH_SHORT).show();
        return false;
    }

    protected void showProgress() {
        // A fragment that is not added has no fragment manager to use; an existing dialog under
        // the tag is kept instead of adding another.
        if (isAdded() && getFragmentManager().findFragmentByTag(PROGRESS_TAG) == null) {
            ProgressDialog.newInstance(getString(R.string.loading_progress)).show(getFragmentManager(), PROGRESS_TAG);
        }
    }

    protected void hideProgress() {
        if (isAdded()) {
            Fragment progress = getFragmentManager().findFragmentByTag(PROGRESS_TAG);
            // dismissAllowingStateLoss removes the dialog even after the activity has saved its
            // state, where a plain dismiss would throw.
            if (progress instanceof DialogFragment) {
                ((DialogFragment) progress).dismissAllowingStateLoss();
            }
        }
    }

    protected void showError(RequestError error) {
        if (!isAdded()) {
            return;
        }
        // A non-zero code is used as a string resource id and wins over the message; with code 0
        // the raw message is shown, and a null or empty message shows nothing.
        String message = error.getCode() != 0 ? getString(error.getCode()) : error.getMessage();
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
