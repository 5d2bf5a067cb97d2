/*
 * Sends ACTION_APPWIDGET_UPDATE to each widget provider of this package, carrying the ids of that
 * provider's placed widgets, as the system does when it updates them.
 */
package ru.pelraro.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

/**
 * Asks every home screen widget of this app to redraw itself.
 */
public final class WidgetUpdater {

    private WidgetUpdater() {
    }

    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // With no manager there is nothing to redraw, so the call does nothing.
        if (manager == null) {
            return;
        }
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            // Installed providers include other apps' providers; only this package's own are
            // addressed.
            if (!context.getPackageName().equals(info.provider.getPackageName())) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(info.provider);
            // A provider with no widgets on the home screen gets no broadcast.
            if (ids.length > 0) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setComponent(info.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }
}
