package ru.pelraro.util.reporter;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.utils.Locator;

/**
 * Fixes the builder type to AppReportBuilder so subclasses can add withoutPeriodicReport to the
 * chain.
 */
public abstract class AppReporter extends BaseAppReporter<AppReporter.AppReportBuilder> {

    public AppReporter(@NonNull Context context) {
        super(context);
    }

    public static AppReporter from(@NonNull Context context) {
        // The Locator decides which concrete subclass is returned.
        return Locator.from(context).locate(AppReporter.class);
    }

    public interface AppReportBuilder extends BaseAppReporter.ReportBuilder<AppReporter.AppReportBuilder> {
        AppReportBuilder withoutPeriodicReport();
    }

    public abstract void show();

    /**
     * The name callers use for show: the error feedback of a report without a message.
     */
    public void dismissAll() {
        show();
    }
}
