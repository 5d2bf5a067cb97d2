/*
 * Loader that starts the print of its PrintHelper at most once and delivers the subject on every
 * start.
 */
package ru.pelraro.util.loading;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;

import ru.pelraro.util.print.PrintHelper;

/**
 * Hands the laid-out message to the print service once, under the message subject, and delivers
 * the subject. A loader kept over a configuration change delivers again without printing again.
 */
public class SubjectLoader extends Loader<String> {

    @Nullable
    private final PrintHelper printHelper;
    private final String subject;
    private boolean printed;

    public SubjectLoader(Context context, @Nullable PrintHelper printHelper, String subject) {
        super(context);
        this.printHelper = printHelper;
        this.subject = subject;
    }

    @Override
    protected void onStartLoading() {
        // The flag lives in the loader and is set before the call, so the print is tried once
        // whatever print returns, and later starts only deliver; with no helper only the subject
        // is delivered.
        if (!printed && printHelper != null) {
            printed = true;
            printHelper.print(subject);
        }
        deliverResult(subject);
    }
}
