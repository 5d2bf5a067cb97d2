/*
 * Installs a process-wide uncaught exception handler. Whatever default handler exists when setUp
 * runs is wrapped first by Log and then by SessionTracker, and the result becomes the new default.
 */
package ru.pelraro.setup;

import android.support.annotation.NonNull;

import ru.pelraro.MailApplication;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.session.SessionTracker;

public class SetUpCrashHandler implements SetUpStep {

    @Override
    public void setUp(@NonNull MailApplication application) {
        // The current default is read before it is replaced, so a handler installed by any step
        // that ran earlier becomes the innermost one.
        Thread.setDefaultUncaughtExceptionHandler(SessionTracker.getInstance(application)
                .wrapUncaughtExceptionHandler(Log.createUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler())));
    }
}
