/*
 * Connects a WebView's page scripts to the app: the page reports the rendered content height, and
 * the bridge passes it to a CounterListener on the main thread. getPreparedScripts returns script
 * text that registers a DOMContentLoaded listener and defines contentLoaded.
 * getAssetsNamesWithScripts names the asset scripts that go with it. The scripts address the
 * bridge by the global name MessageRenderJsBridge, so the object must be exposed to JavaScript
 * under JS_CLASS_NAME.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "MessageRenderJsBridge")
public class MessageRenderJsBridge {
    /**
     * Heights are CSS pixels multiplied by devicePixelRatio: an offsetHeight of 500 at ratio 2
     * reaches the bridge as 1000.
     */
    private static final String ADD_LISTENERS_SCRIPT = "window.addEventListener('DOMContentLoaded', " +
            "(function() { return MessageRenderJsBridge.messageHeightComputed(document.documentElement.offsetHeight* window.devicePixelRatio);})); ";
    private final static String ON_LOADED_CALLBACK = "function contentLoaded() {MessageRenderJsBridge.messageLoaded(document.documentElement.offsetHeight*window.devicePixelRatio);}";
    private final static String ON_HEIGHT_COMPUTED_CALLBACK = "(function() { return MessageRenderJsBridge.messageHeightComputed(document.documentElement.offsetHeight* window.devicePixelRatio);})";
    private final static String JS_RENDERER_FILE_NAME = "renderer_compressed.js";
    private final static String JS_PURIFY = "purify.min.js";
    public final static String JS_CLASS_NAME = "MessageRenderJsBridge";
    private static final Log LOG = Log.getLog(MessageRenderJsBridge.class);

    /**
     * JavaScript interface calls do not arrive on the main thread, so each one is posted here
     * before the listener runs.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private final CounterListener mRenderStatusListener;

    public MessageRenderJsBridge(CounterListener renderStatusListener) {
        this.mRenderStatusListener = renderStatusListener;
    }


    @android.webkit.JavascriptInterface
    public void messageHeightComputed(final int height) {
        LOG.d("onMessageHeightComputed. height=" + height);
        // A computed height is reported as onCounterIncreased, and a finished load, below, as
        // onCounterDecreased.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onCounterIncreased(height);
            }
        });

    }

    @android.webkit.JavascriptInterface
    public void messageLoaded(final int height) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onCounterDecreased(height);
            }
        });
    }

    @NonNull
    public static List<String> getAssetsNamesWithScripts() {
        List<String> names = new ArrayList<>();
        names.add(JS_RENDERER_FILE_NAME);
        names.add(JS_PURIFY);
        return names;
    }

    @NonNull
    public static List<String> getPreparedScripts() {
        List<String> scripts = new ArrayList<>();
        // Both parts go in one string, so the listener registration and the contentLoaded
        // definition are injected together.
        scripts.add(ADD_LISTENERS_SCRIPT + ON_LOADED_CALLBACK);
        return scripts;
    }
}
