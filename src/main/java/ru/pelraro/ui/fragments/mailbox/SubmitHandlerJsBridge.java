/*
 * Exposes methods to page JavaScript through @JavascriptInterface. A form-submit signal from the
 * page is moved to the main thread and passed to the callback. A query from the page returns the
 * submit-form flag from the app configuration.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.utils.Locator;

public class SubmitHandlerJsBridge {

    public static final String JS_CLASS_NAME = "SubmitHandlerJsBridge";
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final MainThreadCallback mSubmitHandlerListener;
    private final Context mAppContext;

    public SubmitHandlerJsBridge(MainThreadCallback mSubmitHandlerListener, Context appContext) {
        this.mSubmitHandlerListener = mSubmitHandlerListener;
        this.mAppContext = appContext;
    }

    @JavascriptInterface
    public void onFormSubmitPrevented() {
        // JavaScript interface calls do not run on the main thread, so the callback is posted to
        // the main looper.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mSubmitHandlerListener.onSubmitClick();
            }
        });
    }

    @JavascriptInterface
    public boolean isSubmitFormEnabled() {
        // Reads the configuration again on each call and answers on the calling thread.
        return Locator.from(mAppContext).locate(ConfigurationProvider.class).getConfiguration().isSubmitFormEnabled();
    }


}
