package ru.pelraro.ui.fragments;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;

public class ContactsPermissionFragment extends PermissionRequestFragment {

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        ViewGroup root  = (ViewGroup) inflater.inflate(R.layout.contacts_permission_fragment, container, false);
        root.findViewById(R.id.button_grand_permission).setOnClickListener(new ContactsGrantListener());
        root.findViewById(R.id.button_skip).setOnClickListener(new ContactsSkipListener());
        return root;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other permission, or for several at once, are ignored after the parent
        // has handled them.
        if (permissions.length != 1 || !Permission.READ_CONTACTS.getName().equals(permissions[0])) {
            return;
        }
        // The grant state is read from the system again instead of from grantResults.
        if (Permission.READ_CONTACTS.isGranted(getActivity())) {
            trackFakeClick();
        } else if (Permission.READ_CONTACTS.cannotBeRequested(getActivity())) {
            // When the system will no longer show the dialog, the permanent-denial path runs
            // instead of a plain decline.
            showPermissionDescription(Permission.READ_CONTACTS);
        } else {
            onContactsDenied();
        }
    }

    /**
     * Reports the grant to the parent first, then logs a "Granted" resolution event.
     */
    @Analytics
    private void trackFakeClick() {
        notifyGranted();
        ContextWrapper context;
        // When detached, getActivity would be null, so a stub context stands in and the event is
        // skipped.
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Resolution", "Granted");
        // a stub context means the fragment is detached, so nothing is reported
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).logEvent("ContactAccess_View_Resolution_State", params);
        }
    }

    @Analytics
    private void onContactsDenied() {
        notifyDeclined();
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Resolution", "Denied");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).logEvent("ContactAccess_View_Resolution_State", params);
        }
    }

    private class ContactsGrantListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // The result comes back through onRequestPermissionsResult.
            requestPermissionsFor(Collections.singletonList(Permission.READ_CONTACTS), RequestCode.GET_CONTACTS_PERMISSION);
        }
    }

    private class ContactsSkipListener implements View.OnClickListener {

        @Analytics
        @Override
        public void onClick(final View v) {
            // Skipping counts as a decline for the parent but is logged as "Skipped", not
            // "Denied".
            notifyDeclined();
            ContextWrapper context;
            if (isAdded()) {
                context = getActivity();
            } else {
                context = new AnalyticsContext();
            }
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Resolution", "Skipped");
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsLoggers.from(context).logEvent("ContactAccess_View_Resolution_State", params);
            }
        }
    }
}
