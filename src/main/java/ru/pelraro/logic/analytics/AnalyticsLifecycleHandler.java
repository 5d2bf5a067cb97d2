/*
 * Writes analytics each time an activity comes to the foreground, by delegating to the shared data
 * manager for that activity; going to the background does nothing.
 */
package ru.pelraro.logic.analytics;

import android.app.Activity;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

public class AnalyticsLifecycleHandler implements StackedActivityLifecycleHandler.ForegroundListener {
    @Override
    public void onForeground(Activity activity) {
        // Runs on every foreground transition, so logAnalytics may be called many times per
        // session.
        CommonDataManager.getInstance(activity).logAnalytics();
    }

    @Override
    public void onBackground(Activity activity) {
    }
}
