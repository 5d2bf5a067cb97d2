/*
 * Turns assertion reports into crash uploads. Each report becomes an AssertionError carrying the
 * header. That error is wrapped with the related lines into upload params and run as a command
 * through the RequestArbiter.
 */
package ru.pelraro.util.assertion;

import android.content.Context;

import ru.pelraro.data.cmd.server.HockeyappAssertReportParams;
import ru.pelraro.data.cmd.server.HockeyappCrashUploadCommand;
import ru.pelraro.arbiter.RequestArbiter;

public class HockeyappAsserter implements Asserter {

    private final Context appContext;

    public HockeyappAsserter(Context appContext) {
        // Keeps the application context so that the asserter does not hold on to an Activity
        // passed in.
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public void report(String header, Throwable error, MessageLines relatedErrors) {
        // AssertionError(Object) only treats a Throwable argument as the cause; a String header
        // leaves the cause unset, so initCause can attach the error here.
        AssertionError exception = new AssertionError(header);
        exception.initCause(error);
        reportToHockeyapp(exception, relatedErrors);
    }

    @Override
    public void report(String header, MessageLines relatedErrors) {
        reportToHockeyapp(new AssertionError(header), relatedErrors);
    }

    private void reportToHockeyapp(Throwable exception, Iterable<String> relatedErrors) {
        HockeyappAssertReportParams params =
                new HockeyappAssertReportParams(appContext, "YOUR_HOCKEYAPP_APP_ID", exception, relatedErrors);
        HockeyappCrashUploadCommand command = new HockeyappCrashUploadCommand(appContext, params);
        // The command is handed to the shared RequestArbiter for this application context.
        command.execute(RequestArbiter.getInstance(appContext));
    }
}
