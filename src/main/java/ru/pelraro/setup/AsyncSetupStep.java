/*
 * Runs a setup step off the main thread: setUp starts an AsyncTask whose doInBackground calls the
 * subclass's runSetup.
 */
package ru.pelraro.setup;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import ru.pelraro.MailApplication;

public abstract class AsyncSetupStep implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        new BackgroundSetupTask(application).execute();
    }

    public abstract void runSetup(MailApplication application);

    private class BackgroundSetupTask extends AsyncTask {

        private final WeakReference<MailApplication> appRef;

        private BackgroundSetupTask(MailApplication application) {
            // The application is held weakly; if it has been collected by the time the task runs,
            // runSetup is skipped and the task returns null.
            this.appRef = new WeakReference<MailApplication>(application);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            final MailApplication application = appRef.get();
            if (application != null) {
                runSetup(application);
            }
            return null;
        }
    }
}
