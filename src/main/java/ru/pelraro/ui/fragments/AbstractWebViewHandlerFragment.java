/*
 * The final onCreateView hands view building to the subclass's onCreateContentView, run inside
 * UiRunner.runSafely. If the runnable does not complete, the array slot stays null and null is
 * returned as the fragment's view. initWebViewClient builds a client through the ViewModelFactory
 * tied to the context, passing this fragment, the message data, the attach source and the optional
 * fallback listener, and installs it on the given WebView.
 */
package ru.pelraro.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.pelraro.ui.fragments.mailbox.MailWebViewClient;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;
import ru.pelraro.ui.fragments.mailbox.ViewModelFactory;
import ru.pelraro.ui.fragments.mailbox.newmail.MessageData;
import ru.pelraro.ui.webview.UiRunner;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Base for the mailbox screens whose view holds a WebView. Inflating a WebView throws when the
 * system WebView is missing or being updated; the content view is therefore built through a
 * UiRunner, which reports the failure and closes the screen instead of crashing.
 */
@LogConfig(logLevel = Level.D, logTag = "AbstractWebViewHandlerFragment")
public abstract class AbstractWebViewHandlerFragment extends MailboxBaseFragment {

    private static final Log LOG = Log.getLog(AbstractWebViewHandlerFragment.class);

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // A one-element array lets the anonymous Runnable hand the view back, because captured
        // locals must be final.
        final View[] contentView = new View[1];
        new UiRunner(getActivity()).runSafely(new Runnable() {
            @Override
            public void run() {
                contentView[0] = onCreateContentView(inflater, container, savedInstanceState);
            }
        });
        if (contentView[0] == null) {
            // The runner has already shown the error and finished the activity.
            LOG.w("Content view was not created");
        }
        // Null here means the fragment has no view; the failure is only logged at warning level.
        return contentView[0];
    }

    /**
     * Gives the WebView that shows a letter's body the client made by the app's ViewModelFactory.
     */
    @SuppressWarnings("unchecked")
    protected void initWebViewClient(WebView webView, MessageData messageData,
                                     MailWebViewClient.AttachSource attachSource,
                                     @Nullable MailWebViewClient.FallbackListener fallbackListener) {
        // The client comes straight from the factory; no other client is kept or reused.
        webView.setWebViewClient(ViewModelFactory.from(getContext()).get(this, messageData, attachSource, fallbackListener));
    }

    /**
     * Builds the fragment's view, WebView included; takes the place of onCreateView.
     */
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
