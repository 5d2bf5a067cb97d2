/*
 * A reporter whose builders record each shown report in the session tracker and play the error
 * sound before the usual snackbar-or-toast display. A caller can turn the sound off per builder
 * with withoutPeriodicReport.
 */
package ru.pelraro.util.reporter;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.utils.session.SessionTracker;
import ru.pelraro.utils.lifecycle.LifecycleHandler;
import ru.pelraro.util.sound.SoundPresets;
import ru.pelraro.util.sound.SoundService;

public class SoundAppReporter extends AppReporter {

    @NonNull
    private final SessionTracker analytics;
    @NonNull
    private final SoundService soundService;

    @Override
    public AppReportBuilder createBuilder() {
        return createReportBuilder();
    }

    public SoundAppReporter(@NonNull Context context, @NonNull SessionTracker analytics, @NonNull SoundService soundService) {
        super(context);
        this.analytics = analytics;
        this.soundService = soundService;
    }


    @Override
    public void show() {
        // A fresh builder carries no message. This call records the report and plays the sound,
        // but the base show displays nothing because the message is null.
        createReportBuilder().show();
    }

    public AppReportBuilder createReportBuilder() {
        return new SoundReportBuilder(getContext(), getLifecycleHandler());
    }

    private class SoundReportBuilder extends ReportBuilderImpl<AppReportBuilder> implements AppReportBuilder {
        /**
         * Starts true, so the sound plays unless the caller opts out.
         */
        private boolean periodicallyReported = true;

        @Override
        protected AppReportBuilder self() {
            return asAppReportBuilder();
        }

        private SoundReportBuilder(Context context, LifecycleHandler lifecycleHandler) {
            super(context, lifecycleHandler);
        }

        protected AppReportBuilder asAppReportBuilder() {
            return this;
        }

        @Override
        public void show() {
            // Tracking and sound happen before super.show, whether or not a message is set and
            // whether or not a snackbar or toast appears.
            analytics.onReportShown();
            if (periodicallyReported) {
                soundService.play(SoundPresets.errorSound());
            }
            super.show();
        }

        @Override
        public AppReportBuilder withoutPeriodicReport() {
            periodicallyReported = false;
            return this;
        }
    }
}
