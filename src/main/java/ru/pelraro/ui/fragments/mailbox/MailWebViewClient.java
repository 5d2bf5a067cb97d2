/*
 * Handles the WebView of a letter's body. Requests for "cid:" URLs are answered from the letter's
 * attachments, clicked links go to the navigation through the owning fragment, and load errors
 * reach the optional fallback listener. The fragment is held weakly, so a click that comes after
 * the fragment is gone is dropped and does not keep it alive.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collection;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.AttachUriResolver;
import ru.pelraro.logic.navigation.NavigatorOpenUrlEvent;
import ru.pelraro.ui.fragments.mailbox.newmail.MessageData;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * WebViewClient of a letter's body: serves the inline attachments that the body names by "cid:",
 * hands the links clicked in it to the navigation (NavigatorOpenUrlEvent), and reports a failed
 * page to the fallback listener.
 */
@LogConfig(logLevel = Level.D, logTag = "MailWebViewClient")
public class MailWebViewClient<T extends AbstractAccessFragment> extends WebViewClient {

    private static final Log LOG = Log.getLog(MailWebViewClient.class);
    private static final String MAILTO = "mailto:";
    private static final String CID = "cid:";

    /**
     * The attachments that a letter's body may show inline.
     */
    public interface AttachSource {
        Collection<Attach> getAttaches();
    }

    /**
     * Told when the body could not be shown, so the screen can fall back to a simpler one.
     */
    public interface FallbackListener {
        void onFallback();
    }

    private final WeakReference<T> fragment;
    private final Context context;
    private final MessageData messageData;
    private final AttachSource attachSource;
    @Nullable
    private final FallbackListener fallbackListener;

    public MailWebViewClient(T fragment, MessageData messageData, AttachSource attachSource,
                             @Nullable FallbackListener fallbackListener) {
        this.fragment = new WeakReference<>(fragment);
        // The fragment must be attached here because its context is read once; the application
        // context is kept so that the client holds no activity.
        this.context = fragment.getContext().getApplicationContext();
        this.messageData = messageData;
        this.attachSource = attachSource;
        this.fallbackListener = fallbackListener;
    }

    /**
     * The "mailto:address" part of a link, without its query; null for any other link.
     */
    @Nullable
    public static String extractMailtoAddress(@Nullable String url) {
        if (url == null || !url.regionMatches(true, 0, MAILTO, 0, MAILTO.length())) {
            return null;
        }
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        T owner = fragment.get();
        if (owner == null || owner.getActivity() == null) {
            // Every branch returns true, so the WebView never loads a clicked link itself; when
            // there is no live, attached owner, the click is ignored.
            return true;
        }
        // The navigation's resolvers choose where the link goes (mailto links to the compose
        // screen, redirect links to their target, the rest to the browser).
        owner.getAccessProvider().execute(new NavigatorOpenUrlEvent<>(owner, url));
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This prefix match, unlike the mailto check, is case-sensitive; "cid:logo" looks up the
        // attachment whose cid is "logo".
        if (url != null && url.startsWith(CID)) {
            Attach attach = findInlineAttach(url.substring(CID.length()));
            if (attach != null) {
                Uri attachUri = new AttachUriResolver(context).resolveUri(attach);
                try {
                    // The open stream is handed to the WebView as the response body, with the
                    // encoding left null.
                    InputStream stream = new URL(attachUri.toString()).openStream();
                    return new WebResourceResponse(attach.getContentType(), null, stream);
                } catch (IOException e) {
                    // A failed open falls through to the default handling below, so the WebView
                    // treats the URL as usual.
                    LOG.w("Inline attach " + attach.getCid() + " not loaded", e);
                }
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Nullable
    private Attach findInlineAttach(String cid) {
        // A linear scan: when cids repeat, the first one in the source's order wins, and when
        // nothing matches the result is null.
        for (Attach attach : attachSource.getAttaches()) {
            if (cid.equals(attach.getCid())) {
                return attach;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LOG.w("Error " + errorCode + " " + description + " loading " + failingUrl);
        // The listener hears about every error reported through this callback, after the error is
        // logged.
        if (fallbackListener != null) {
            fallbackListener.onFallback();
        }
    }
}
