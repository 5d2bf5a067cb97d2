/*
 * Wraps a popup action callback so that each flag, move, spam, delete and archive action is first
 * logged, then forwarded to the wrapped callback. Each action is logged as a "ThreadEdit_Action"
 * event with the action name and its place. The two factory methods fix the place as "header" or
 * "toolbar".
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.ui.fragments.view.PopupStateCallback;

public class TrackingActionListener implements PopupStateCallback {

    private final Context context;
    private PopupStateCallback delegate;
    private final String place;

    public static PopupStateCallback forHeader(Context context, PopupStateCallback delegate) {
        return new TrackingActionListener(context, delegate, "header");
    }

    public static PopupStateCallback forToolbar(Context context, PopupStateCallback delegate) {
        return new TrackingActionListener(context, delegate, "toolbar");
    }

    private TrackingActionListener(Context context, PopupStateCallback delegate, String place) {
        this.context = context;
        this.delegate = delegate;
        this.place = place;
    }

    @Override
    public boolean onFiltersChanged() {
        // Passes straight through to the delegate, and onFlag also uses the result to label its
        // event.
        return delegate.onFiltersChanged();
    }

    @Override
    public void onFlag() {
        // A true result logs "Unflag", otherwise "Flag". The delegate's onFiltersChanged runs
        // before its onFlag.
        trackAction(context, onFiltersChanged() ? "Unflag" : "Flag", place);
        delegate.onFlag();
    }

    @Override
    public void onMove() {
        trackAction(context, "Move", place);
        delegate.onMove();
    }

    @Override
    public void onSpam() {
        trackAction(context, "Spam", place);
        delegate.onSpam();
    }

    @Override
    public void onDelete() {
        trackAction(context, "Delete", place);
        delegate.onDelete();
    }

    @Override
    public void onArchive() {
        trackAction(context, "Archive", place);
        delegate.onArchive();
    }

    @Analytics
    private void trackAction(Context context, String action, String place) {
        Map<String, String> params = new LinkedHashMap<>();
        // LinkedHashMap keeps "Action" ahead of "Place" in the logged parameters.
        params.put("Action", String.valueOf(action));
        params.put("Place", String.valueOf(place));
        // Nothing is logged when the context is an AnalyticsContext.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("ThreadEdit_Action", params);
        }
    }
}
