/*
 * Screen that explains and requests the phone permissions, built on PermissionRequestFragment. The
 * accept button logs an action and requests CALL_PHONE and READ_PHONE_STATE together, while the
 * skip button logs and declines at once. The result handler checks READ_PHONE_STATE again on the
 * activity. It then reports acceptance, shows a description when the system will not prompt again,
 * or reports a decline, logging each outcome.
 */
package ru.pelraro.ui.fragments;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;

public class PhonePermissionFragment extends PermissionRequestFragment {

    public static PhonePermissionFragment newInstance() {
        return new PhonePermissionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the framework adds the returned view itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.reg_libverify_phone_state_permission, container, false);
        View grandPermissionBtn = view.findViewById(R.id.button_grand_permission);
        grandPermissionBtn.setOnClickListener(new AcceptClickListener());

        View skipBtn = view.findViewById(R.id.button_skip);
        skipBtn.setOnClickListener(new DeclineClickListener());

        // Logged on every view creation, including when the view is recreated.
        trackScreenView();
        return view;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass call runs first, so its timing check applies to every result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches only the two-permission request from AcceptClickListener, where READ_PHONE_STATE
        // sits at index 1. Any other result is ignored, and the request code is not checked.
        if (permissions.length == 2 && Permission.READ_PHONE_STATE.getName().equals(permissions[1])) {
            // The decision reads the current permission state from the activity instead of
            // grantResults, so the CALL_PHONE outcome has no effect.
            if (Permission.READ_PHONE_STATE.isGranted(getActivity())) {
                trackResult("Accept");
                notifyGranted();
            } else {
                // When the system will no longer prompt, a description is shown instead, and the
                // callback is not notified.
                if (Permission.READ_PHONE_STATE.cannotBeRequested(getActivity())) {
                    trackResult("ShowPermissionDescription");
                    showPermissionDescription(Permission.READ_PHONE_STATE);
                } else {
                    trackResult("Decline");
                    notifyDeclined();
                }
            }
        }
    }

    private class AcceptClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            trackAction("Accept");
            List<Permission> permissions = new ArrayList<>();
            // The order matters: the result handler looks for READ_PHONE_STATE in second place.
            permissions.add(Permission.CALL_PHONE);
            permissions.add(Permission.READ_PHONE_STATE);
            requestPermissionsFor(permissions, RequestCode.READ_PHONE_STATE_PERMISSION);
        }
    }

    private class DeclineClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            trackAction("Decline");
            notifyDeclined();
        }
    }

    @Analytics
    private void trackScreenView() {
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent("PhonePermissionRequest_View", params);
        }
    }

    @Analytics
    private void trackAction(String action) {
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        // Action events carry step "first" along with the action, while result events carry only
        // the outcome.
        params.put("step", String.valueOf("first"));
        params.put("Action", String.valueOf(action));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent("PhonePermissionRequest_Action", params);
        }
    }

    @Analytics
    private void trackResult(String result) {
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf(result));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent("PhonePermissionResult_Action", params);
        }
    }

}
