/*
 * Has every widget of the app redraw so that it shows current unread counts. clear() first empties
 * the private widget_counters preferences file, which apply() commits asynchronously, and then
 * asks for the same redraw.
 */
package ru.pelraro.widget;

import android.content.Context;

/**
 * The unread counters the home screen widgets show. The widgets read the counters from the data
 * manager when they redraw, so recalculating asks them to redraw; clearing drops the counters the
 * widgets keep and redraws them empty.
 */
public final class WidgetCounters {

    private static final String PREFS = "widget_counters";

    private WidgetCounters() {
    }

    /**
     * @param widgetState the data manager's state of the widgets, which they read back on redraw
     */
    public static void recalculate(Context context, Object widgetState) {
        WidgetUpdater.updateWidgets(context);
    }

    public static void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        WidgetUpdater.updateWidgets(context);
    }
}
