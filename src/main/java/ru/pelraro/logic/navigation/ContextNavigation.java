/*
 * Navigation for a Context that is not an Activity. Every launch and every Chrome tab forces a new
 * task, and reports are sent without a host. Each action does nothing once the weakly held context
 * is gone.
 */
package ru.pelraro.logic.navigation;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import ru.pelraro.logic.chrometabs.ChromeTabsLauncher;
import ru.pelraro.util.reporter.AppReporter;

/**
 * Executor for a plain Context, such as an application or service context.
 */
public class ContextNavigation extends NavigationCallback<Context> {

    /**
     * The context is held only through the WeakReference in NavigationCallback. An application
     * context stays reachable for the life of the process, so actions built on it keep working.
     */
    public ContextNavigation(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void startIntent(@NonNull Intent intent) {
        Context context = getContext();
        if (context != null) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context. The flag is added to the caller's Intent itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void openInChromeTabs(@NonNull String url) {
        Context context = getContext();
        if (context != null) {
            // Same reason as in startIntent: the tab is opened from a context without a task.
            ChromeTabsLauncher.forUrl(url).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open(context);
        }
    }

    @Override
    public void sendReport(String text) {
        Context context = getContext();
        if (context != null) {
            // Unlike ActivityNavigation, no host is attached, because a plain Context has no
            // listener to attach the report to.
            AppReporter.from(context).createReport().withText(text).withoutHost().report();
        }
    }
}
