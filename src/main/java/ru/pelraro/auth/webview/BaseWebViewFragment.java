/*
 * Base for fragments that show a web view inside the shared web-view layout. Subclasses build the
 * view in bindWebView and return it from getWebView. initWebView runs that binding, and if it
 * throws a RuntimeException it logs the error and shows a dialog. The dialog's Retry calls
 * initWebView again, while Cancel or dismissing it backs out of the activity. Toolbar back and
 * hardware back both step back through the web view's history before letting the caller handle the
 * press.
 */
package ru.pelraro.auth.webview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.pelraro.auth.BaseAuthFragment;
import ru.pelraro.auth.BaseToolbarActivity.BackPressedCallback;
import ru.pelraro.resources.R;
import ru.pelraro.uikit.dialog.AlertDialogBuilder;
import ru.pelraro.util.log.Log;

public abstract class BaseWebViewFragment extends BaseAuthFragment implements BackPressedCallback {
    private static final Log LOG = Log.getLog(BaseWebViewFragment.class);

    @Nullable
    public abstract WebView getWebView();

    /**
     * Called only through initWebView, so a RuntimeException thrown here ends in the error dialog
     * instead of a crash.
     */
    protected abstract void bindWebView(View view);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public boolean handleToolbarBack() {
        // Toolbar back behaves like hardware back unless a subclass overrides one of them.
        return handleHardwareBack();
    }

    @Override
    public boolean handleHardwareBack() {
        return tryGoBack();
    }

    protected void initWebView(View view) {
        try {
            bindWebView(view);
        } catch (RuntimeException e) {
            LOG.e("Web view init error", e);
            // The same root view is passed on, so a retry binds into it again.
            showErrorDialog(view);
        }
    }

    protected void showErrorDialog(final View view) {
        // Tints the container with the error colour behind the dialog.
        view.findViewById(R.id.web_view_container).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.web_view_error_background));
        final AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setTitle(R.string.web_view_error_title)
                .setMessage(R.string.web_view_error_message)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A retry that fails again shows a new dialog, so the user can keep
                        // retrying until binding succeeds or they cancel.
                        initWebView(view);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog leaves the screen the same way the Cancel button
                        // does.
                        getActivity().onBackPressed();
                    }
                });
        builder.create().show();
    }

    /**
     * Returns true after going back one page when the web view has history. It returns false when
     * there is no history or no web view is bound yet, so the caller handles back itself.
     */
    protected boolean tryGoBack() {
        final WebView webView = getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
