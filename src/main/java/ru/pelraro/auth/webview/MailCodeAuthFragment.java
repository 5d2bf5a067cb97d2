/*
 * Second-step authentication screen that opens a one-time-code web page for an account. It builds
 * the page URL from its arguments and sets the action bar title while its view exists. Only
 * hardware back walks the web history. Each outcome callback runs the base behaviour first. Then,
 * if the fragment is still added, it logs a OneTimeCode_Action analytics event carrying the
 * outcome and the extra_from argument as source.
 */
package ru.pelraro.auth.webview;

import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.resources.R;

public class MailCodeAuthFragment extends BaseSecondStepAuthFragment {

    @Override
    protected String buildUrl() {
        // Appends the authAccount argument as an email query parameter to the extra_url argument.
        // For example, a base page p and account name x give p?email=x, with Uri.Builder encoding
        // any reserved characters in x.
        return Uri.parse(getArguments().getString("extra_url")).buildUpon().appendQueryParameter("email", getArguments().getString("authAccount")).build().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set before the view is built and restored to the default in onDestroyView,
        // so it shows only while this screen's view exists.
        setActionBarTitle(R.string.mail_code_auth_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        setActionBarTitle(R.string.default_toolbar_title);
        super.onDestroyView();
    }

    private void setActionBarTitle(@StringRes int titleId) {
        final FragmentActivity activity = getActivity();
        // Only an AppCompatActivity exposes the support action bar; any other host keeps its own
        // title.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(getString(titleId));
        }
    }

    @Override
    public boolean handleToolbarBack() {
        // Returning false leaves toolbar back to the host, so it never steps through web history
        // as hardware back does.
        return false;
    }

    @Override
    public boolean handleHardwareBack() {
        return tryGoBack();
    }

    /**
     * Nothing extra runs here when the web view is ready.
     */
    @Override
    protected void onWebViewReady() {
    }

    @Analytics
    @Override
    protected void onSuccess(Uri uri) {
        super.onSuccess(uri);
        // A detached fragment gets a stand-in context, and nothing is logged for it
        final ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        final Map<String, String> dataMap = new LinkedHashMap<>();
        // The action value names the outcome; the four callbacks differ only in this value.
        dataMap.put("action", String.valueOf("success"));
        // A missing extra_from argument is logged as the text null, because String.valueOf turns
        // null into that string.
        dataMap.put("source", String.valueOf(getSource()));
        // A logger is fetched only from the host activity; when the fragment is detached the event
        // is dropped.
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(analyticsContext).log("OneTimeCode_Action", dataMap);
        }
    }

    @Analytics
    @Override
    protected void onFail(int errorCode) {
        // Base handling runs before the event is logged, as in the other outcome callbacks.
        super.onFail(errorCode);
        final ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        final Map<String, String> dataMap = new LinkedHashMap<>();
        dataMap.put("action", String.valueOf("fail"));
        dataMap.put("source", String.valueOf(getSource()));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(analyticsContext).log("OneTimeCode_Action", dataMap);
        }
    }

    @Analytics
    @Override
    protected void onWebViewClose() {
        super.onWebViewClose();
        final ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        final Map<String, String> dataMap = new LinkedHashMap<>();
        dataMap.put("action", String.valueOf("webview_close"));
        dataMap.put("source", String.valueOf(getSource()));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(analyticsContext).log("OneTimeCode_Action", dataMap);
        }
    }

    @Analytics
    @Override
    protected void onError(int errorCode) {
        super.onError(errorCode);
        final ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        final Map<String, String> dataMap = new LinkedHashMap<>();
        dataMap.put("action", String.valueOf("error"));
        dataMap.put("source", String.valueOf(getSource()));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(analyticsContext).log("OneTimeCode_Action", dataMap);
        }
    }

    @Keep
    private String getSource() {
        // Returns null when the extra_from argument was not set.
        return getArguments().getString("extra_from");
    }

}
