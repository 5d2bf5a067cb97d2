/*
 * Runs the simple sign-in experiment in two places. appendParams tags a login URI with the
 * experiment id and the branch taken. execute starts either the simple or the default sign-in on
 * the login activity and logs the choice. Both go through the same Experiment setup, backed by the
 * application context's preferences.
 */
package ru.pelraro.logic.experiment;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.ui.auth.MailRuLoginActivity;

public class LoginExperiment {

    public void appendParams(Context context, final Uri.Builder uri) {
        // The experiment branch gets true and the default branch gets false; only one of the two
        // actions runs.
        runExperiment(context, new AddParamAction(uri, true), new AddParamAction(uri, false));
    }

    public void execute(MailRuLoginActivity activity) {
        runExperiment(activity, new ExperimentAction(activity), new DefaultAction(activity));
    }

    private void runExperiment(Context context, Runnable experimentAction, Runnable defaultAction) {
        // The builder and its preference readers receive the application context; only the actions
        // keep the activity.
        Experiment.createBuilder(context.getApplicationContext())
                .setName("Experiment_simple_signin")
                .addDomainFilter("hotmail")
                .setDefaultAction(defaultAction)
                .setExperimentAction(experimentAction)
                .start();
    }

    private static class AddParamAction implements Runnable {
        private Uri.Builder mBuilder;
        private boolean mIsExperiment;

        AddParamAction(Uri.Builder uri, boolean isExperiment) {
            mBuilder = uri;
            mIsExperiment = isExperiment;
        }

        @Override
        public void run() {
            // Both branches add the same two query parameters, and isExperiment carries "true" or
            // "false".
            mBuilder.appendQueryParameter("ExperimentID", "Experiment_simple_signin");
            mBuilder.appendQueryParameter("isExperiment", String.valueOf(mIsExperiment));
        }
    }

    private static class ExperimentAction extends ActivityAction {
        ExperimentAction(MailRuLoginActivity activity) {
            super(activity);
        }

        @Override
        @Analytics
        public void run() {
            mActivity.startSimpleSignIn();
            Context context = getContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("isExperiment", String.valueOf("true"));
            // The event is logged through AnalyticsLoggers only when the activity is not an
            // AnalyticsContext.
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(context).logEvent("Experiment_simple_signin_Event", params);
            }
        }
    }

    private static class DefaultAction extends ActivityAction {
        DefaultAction(MailRuLoginActivity activity) {
            super(activity);
        }

        @Override
        @Analytics
        public void run() {
            mActivity.startDefaultSignIn();
            Context context = getContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("isExperiment", String.valueOf("false"));
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(context).logEvent("Experiment_simple_signin_Event", params);
            }
        }
    }

    private static abstract class ActivityAction implements Runnable {
        MailRuLoginActivity mActivity;

        ActivityAction(MailRuLoginActivity activity) {
            mActivity = activity;
        }

        /**
         * The activity itself serves as the Context for the analytics logger.
         */
        Context getContext() {
            return mActivity;
        }
    }
}
