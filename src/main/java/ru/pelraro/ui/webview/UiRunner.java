/*
 * Runs a piece of UI work through a safe caller built from the application context. If the work
 * throws, the user sees a long toast and the hosting activity is closed.
 */
package ru.pelraro.ui.webview;

import android.app.Activity;
import android.widget.Toast;

import com.my.mail.R;

import java.util.concurrent.Callable;

import ru.pelraro.ui.fragments.utils.SafeCallerFactory;
import ru.pelraro.utils.safeutils.Callback;

public class UiRunner {

    private final Activity activity;

    public UiRunner(Activity activity) {
        this.activity = activity;
    }

    public void runSafely(final Runnable runnable) {
        SafeCallerFactory.create(activity.getApplicationContext())
                .safeCall(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        runnable.run();
                        return null;
                    }
                }).onError(new Callback<Throwable, Void>() {
            @Override
            public Void call(Throwable param) {
                // The error is not rethrown. The toast uses the application context, so it still
                // shows after finish() ends the activity on the next line.
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.webview_inflate_failed), Toast.LENGTH_LONG).show();
                activity.finish();
                return null;
            }
        }).execute();
    }
}
