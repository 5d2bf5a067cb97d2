/*
 * Navigation bound to an Activity. Intents, Chrome tabs and reports all start from the weakly held
 * Activity itself, and each is silently dropped once the Activity has been collected.
 */
package ru.pelraro.logic.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import ru.pelraro.logic.chrometabs.ChromeTabsLauncher;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.util.reporter.AppReporter;

/**
 * Starts activities straight from the Activity, so no FLAG_ACTIVITY_NEW_TASK is added here, unlike
 * ContextNavigation.
 */
public class ActivityNavigation extends NavigationCallback<Activity> {

    public ActivityNavigation(@NonNull Activity context) {
        super(context);
    }

    @Override
    protected void startIntent(@NonNull Intent intent) {
        // The Activity is held weakly, so it may be gone; in that case the call does nothing.
        Activity activity = getContext();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void openInChromeTabs(@NonNull String url) {
        Activity activity = getContext();
        if (activity != null) {
            // The tab opens from the Activity, so no task flag is passed here, unlike in
            // ContextNavigation.
            ChromeTabsLauncher.forUrl(url).open(activity);
        }
    }

    @Override
    public void sendReport(String text) {
        Context context = getContext();
        if (context != null) {
            // The report is built with its text first. The optional host is attached next, and
            // only then is the report sent.
            AppReporter.AppReportBuilder reportRequest = AppReporter.from(getContext()).createReport().withText(text);

            // The report is attached to the Activity only when it implements FolderLoginListener;
            // otherwise it is sent without that attachment.
            if (context instanceof FolderLoginListener) {
                reportRequest.attachTo(((FolderLoginListener) context));
            }

            reportRequest.report();
        }
    }
}
