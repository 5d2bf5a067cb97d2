/*
 * Declares the contract for an activity-lifecycle callback that can also say whether the app is in
 * the background, which activity is resumed or on top, and can run a function against the current
 * foreground activity.
 */
package ru.pelraro.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public interface LifecycleHandler extends Application.ActivityLifecycleCallbacks {
    boolean isAllInBackground();

    <T> T applyToActivity(ActivityFunction<T> action);

    boolean isResumed(Activity activity);

    boolean isTopActivity(Activity activity);

    void addListener(StackedActivityLifecycleHandler.ForegroundListener listener);

    void removeListener(StackedActivityLifecycleHandler.ForegroundListener listener);

    interface ActivityFunction<T> {
        T apply(@Nullable WeakReference<Activity> actualActivity);
    }
}
