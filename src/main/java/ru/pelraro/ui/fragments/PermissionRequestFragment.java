/*
 * Base fragment that requests runtime permissions, times each request and passes the user's answer
 * to a Callback found for the host activity. requestPermissionsFor stores the request time.
 * onRequestPermissionsResult compares that time with the arrival of the result and logs a separate
 * analytics event when the answer came back too fast to have been given by the user. Subclasses
 * call notifyGranted or notifyDeclined once they have judged the result.
 */
package ru.pelraro.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.List;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.DeferredOptionsMenuFragment;
import ru.pelraro.utils.ActivityLocator;

public class PermissionRequestFragment extends DeferredOptionsMenuFragment {

    private Callback listener;

    /**
     * Wall-clock time of the latest request in milliseconds; it is 0 until the first request.
     */
    private long lastRequestTime;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // ActivityLocator finds a Callback for the host activity. onDetach clears it, so
        // notifications are dropped while detached.
        listener = ActivityLocator.locate(activity, Callback.class);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void requestPermissionsFor(List<Permission> permissions, RequestCode requestCode) {
        lastRequestTime = System.currentTimeMillis();
        super.requestPermissionsFor(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A result that arrives almost at once was not answered by the user
        if (System.currentTimeMillis() - lastRequestTime < 200) {
            // Example: a result 150 ms after the request logs the event, while one after 250 ms
            // does not.
            trackFakeClick();
        }
    }

    @Analytics
    private void trackFakeClick() {
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent("PermissionReqInstrFakeClk_Action", params);
        }
    }

    protected void notifyGranted() {
        if (listener != null) {
            listener.onAccepted();
        }
    }

    protected void notifyDeclined() {
        if (listener != null) {
            listener.onDeclined();
        }
    }

    public interface Callback {
        void onAccepted();

        void onDeclined();
    }
}
