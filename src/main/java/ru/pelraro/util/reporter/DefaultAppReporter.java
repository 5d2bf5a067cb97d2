/*
 * A plain reporter whose builders are ReportBuilderImpl instances built on the reporter's context
 * and lifecycle handler. from fetches the registered instance from the context's Locator instead
 * of constructing one.
 */
package ru.pelraro.util.reporter;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.utils.Locator;

public class DefaultAppReporter extends BaseAppReporter {

    public DefaultAppReporter(@NonNull Context context) {
        super(context);
    }

    @Override
    public ReportBuilder createBuilder() {
        return new ReportBuilderImpl(getContext(), getLifecycleHandler());
    }

    public static DefaultAppReporter from(Context context) {
        return Locator.from(context).locate(DefaultAppReporter.class);
    }
}
