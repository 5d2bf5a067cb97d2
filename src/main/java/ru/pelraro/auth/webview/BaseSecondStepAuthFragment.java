/*
 * A web-view fragment for the second step of a login. Subclasses give the page address and react
 * when the page has loaded, and this class watches where the page navigates. onCreateView hands
 * the view to initWebView, and bindWebView makes a WebView with JavaScript on, installs StepClient
 * and loads buildUrl. StepClient turns a navigation whose query has token, error or close into
 * onSuccess, onFail or onWebViewClose, and a main-frame load error into onError. onSuccess hands
 * an AUTHENTICATE message to the message handler.
 */
package ru.pelraro.auth.webview;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.my.mail.R;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.Message;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The second step of a login done in a web page of the service. The page ends by going to an
 * address whose query says how: "token" (the step is done; the login goes on with that token),
 * "error" (a number: the step failed), or "close" (the user left it).
 */
@LogConfig(logLevel = Level.D, logTag = "BaseSecondStepAuthFragment")
public abstract class BaseSecondStepAuthFragment extends BaseWebViewFragment {

    private static final Log LOG = Log.getLog(BaseSecondStepAuthFragment.class);

    /**
     * Made in bindWebView and null until then; getWebView passes that null on.
     */
    private WebView mWebView;

    /**
     * The address of the page of the step.
     */
    protected abstract String buildUrl();

    /**
     * The page has been loaded.
     */
    protected abstract void onWebViewReady();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initWebView(view);
        return view;
    }

    @Nullable
    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void bindWebView(View view) {
        // The view must hold a ViewGroup with the id web_view_container, and the new WebView fills
        // it.
        ViewGroup container = (ViewGroup) view.findViewById(R.id.web_view_container);
        mWebView = new WebView(getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new StepClient());
        container.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The page is loaded last, after the client is set, so StepClient already watches the
        // first navigation.
        mWebView.loadUrl(buildUrl());
    }

    /**
     * The step is done: the login goes on with the token the page gave.
     */
    protected void onSuccess(Uri uri) {
        Bundle extra = new Bundle();
        // The token goes into extra_bundle under second_step_token. The account name comes from
        // the fragment's arguments under authAccount, so the fragment must be created with
        // arguments.
        extra.putString("second_step_token", uri.getQueryParameter("token"));
        Bundle authAccount = new Bundle();
        authAccount.putString("authAccount", getArguments().getString("authAccount"));
        authAccount.putString(Authenticator.KEY_ACCOUNT_TYPE, Authenticator.Type.DEFAULT.toString());
        authAccount.putBundle("extra_bundle", extra);
        // The message handler carries the login on from here; this fragment does not close itself.
        getMessageHandler().onMessageHandle(new Message(Message.Id.AUTHENTICATE, authAccount));
    }

    protected void onFail(int errorCode) {
        LOG.w("Second step failed: " + errorCode);
        showAuthFailedError();
    }

    protected void onWebViewClose() {
        if (getActivity() != null) {
            // Leaving is done as a back press of the activity; once the fragment is detached,
            // nothing happens.
            getActivity().onBackPressed();
        }
    }

    protected void onError(int errorCode) {
        LOG.w("Second step page error: " + errorCode);
        // The dialog needs the view, so an error that arrives after the view is gone is only
        // logged.
        if (getView() != null) {
            showErrorDialog(getView());
        }
    }

    /**
     * Reads the end of the step from the addresses the page goes to.
     */
    private class StepClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // An opaque uri, such as a mailto: address, has no query and loads as usual.
            if (!uri.isHierarchical()) {
                return false;
            }
            // The checks run in the order token, error, close, so a url that has both token and
            // error counts as success.
            if (uri.getQueryParameter("token") != null) {
                onSuccess(uri);
                // Returning true keeps the WebView from loading the end address itself.
                return true;
            }
            if (uri.getQueryParameter("error") != null) {
                int code;
                try {
                    code = Integer.parseInt(uri.getQueryParameter("error"));
                } catch (NumberFormatException e) {
                    // A non-numeric value such as "abc" is reported as -1.
                    code = -1;
                }
                onFail(code);
                return true;
            }
            if (uri.getQueryParameter("close") != null) {
                onWebViewClose();
                return true;
            }
            // Any other address loads in the WebView as usual.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs for every page that finishes. The isAdded check keeps onWebViewReady from
            // running after the fragment has been removed.
            if (isAdded()) {
                onWebViewReady();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failed images or scripts are ignored, and only a failed main page reaches onError.
            // This overload of onReceivedError exists only from API 23 on.
            if (request.isForMainFrame() && isAdded()) {
                onError(error.getErrorCode());
            }
        }
    }
}
