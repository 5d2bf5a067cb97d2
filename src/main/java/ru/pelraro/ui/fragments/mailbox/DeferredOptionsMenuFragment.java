/*
 * Lets setHasOptionsMenu be called while the fragment has no activity by remembering the flag and
 * applying it on the next attach. On detach the current flag is saved and the menu is switched
 * off, so a detach and attach cycle restores it. The class also wraps activity results and
 * permission requests in RequestCode values, hands out only the application context, and shows
 * permission descriptions as toasts.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;

/**
 * Fragment with deferred setHasOptionsMenu(), which can be called after fragment is detached from Activity
 */
public class DeferredOptionsMenuFragment extends Fragment {

    /**
     * Null means nothing is pending. A non-null value is the menu flag to apply on the next
     * onAttach.
     */
    private Boolean pendingOptionsMenu = null;

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        if (getActivity() == null) {
            pendingOptionsMenu = hasMenu;
        } else {
            super.setHasOptionsMenu(hasMenu);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Applies and clears any flag that was set while detached. It calls super so the flag is
        // not deferred a second time.
        if (pendingOptionsMenu != null) {
            super.setHasOptionsMenu(pendingOptionsMenu);
            pendingOptionsMenu = null;
        }
    }

    @Override
    public void onDetach() {
        // A flag requested while detached wins over the current state; otherwise the current state
        // is saved. For example, if the menu is shown at detach, pending becomes true, the menu is
        // switched off, and onAttach turns it back on.
        if (pendingOptionsMenu == null) {
            pendingOptionsMenu = hasOptionsMenu();
        }
        super.setHasOptionsMenu(false);
        super.onDetach();
    }

    public void startActivityForRequest(Intent intent, RequestCode requestCode) {
        startActivityForResult(intent, requestCode.id());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onRequestResult(RequestCode.from(requestCode), resultCode, data);
    }

    @TargetApi(23)
    protected void requestPermissionsFor(List<Permission> names, RequestCode requestCode) {
        // Permission names are resolved against the activity, so this needs an attached fragment.
        requestPermissions(Permission.permissionsToNames(getActivity(), names), requestCode.id());
    }

    @Override
    public Context getContext() {
        // Callers get the application context (or null while detached), never the activity, so
        // they cannot tie anything to the activity's lifetime.
        Context context = super.getContext();
        return context == null ? null : context.getApplicationContext();
    }

    protected void showPermissionDescription(Permission permission) {
        String app = getString(R.string.app_label_mail);
        final String description = getString(permission.getDescription());
        // The description string is a format pattern that takes the app label as its argument.
        Toast.makeText(getActivity(), String.format(description, app), Toast.LENGTH_LONG).show();
    }

    /**
     * Empty hook. Subclasses override it to react to results started via startActivityForRequest.
     */
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {

    }
}
