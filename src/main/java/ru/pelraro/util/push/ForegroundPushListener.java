/*
 * Registered as a foreground listener, it asks the application to update its push transport each
 * time an activity brings the app to the foreground. Going to the background does nothing.
 */
package ru.pelraro.util.push;

import android.app.Activity;

import ru.pelraro.MailApplication;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

/**
 * Each time the app comes to the foreground, checks the push registration again (the push service
 * may have become available or the token may have been dropped meanwhile).
 */
@LogConfig(logLevel = Level.D, logTag = "ForegroundPushListener")
public class ForegroundPushListener implements StackedActivityLifecycleHandler.ForegroundListener {
    private static final Log LOG = Log.getLog(ForegroundPushListener.class);

    private final MailApplication mApplication;

    public ForegroundPushListener(MailApplication application) {
        mApplication = application;
    }

    @Override
    public void onForeground(Activity activity) {
        LOG.d("App in foreground, updating push transport");
        // Runs on every return to the foreground, not only the first one, so a change in
        // availability or a dropped token is picked up at the next resume.
        mApplication.updatePushTransport();
    }

    @Override
    public void onBackground(Activity activity) {
    }
}
