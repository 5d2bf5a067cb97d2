/*
 * Undo listener factory for the single-message view. Each listener it makes logs a
 * "MessageUndo_Action" analytics event carrying its action label when undo runs.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.cmd.UndoPreparedListener;

public class UndoListenerMailViewFabric extends UndoListenerBaseFabric {

    @Override
    protected UndoPreparedListener getUndoLoggerListener(String action) {
        return new UndoMailViewLogger(action);
    }

    private static class UndoMailViewLogger extends UndoAnalyticLogAction {

        public UndoMailViewLogger(String action) {
            super(action);
        }

        @Override
        @Analytics
        public void onUndoRun(@NonNull Context context) {
            // LinkedHashMap keeps insertion order, and String.valueOf turns a null label into
            // "null".
            Map<String, String> details = new LinkedHashMap<>();
            details.put("Action", String.valueOf(getAction()));
            // No event is logged when the context is an AnalyticsContext.
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(context).logEvent("MessageUndo_Action", details);
            }
        }
    }
}
