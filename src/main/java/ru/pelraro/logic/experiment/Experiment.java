/*
 * Chooses between an experiment action and a default action. run executes the experiment action
 * only when the user is in the stored segment and the filter accepts; otherwise it runs the
 * default. BuilderImpl collects the name, actions and domain filters and validates them in build.
 * It then wires in a segment backed by default shared preferences and a filter wrapped in
 * TestHookFilter.
 */
package ru.pelraro.logic.experiment;

import android.content.Context;
import android.text.TextUtils;

public class Experiment {
    private final Runnable defaultAction;

    private final Runnable experimentAction;

    private final SegmentCondition segment;

    private final Filter filter;

    private final String name;


    private Experiment(String name, Runnable defaultAction, Runnable experimentAction,
                       SegmentCondition segment, Filter filter) {
        this.defaultAction = defaultAction;
        this.experimentAction = experimentAction;
        this.segment = segment;
        this.filter = filter;
        this.name = name;
    }

    public static Builder createBuilder(Context context) {
        return new BuilderImpl(context);
    }

    public void run() {
        // The segment is checked first, so the filter is consulted only for users in the segment;
        // exactly one action runs per call.
        if(segment.isInSegment() && filter.accept()) {
            experimentAction.run();
        }
        else {
            defaultAction.run();
        }
    }

    public abstract static class Builder {
        public abstract Builder setName(String name);

        public abstract Builder addDomainFilter(String domainFilter);
        public abstract Builder setDefaultAction(Runnable action);
        public abstract Builder setExperimentAction(Runnable action);
        /**
         * Builds and runs immediately, so any validation error from build surfaces here.
         */
        public final void start() {
            build().run();
        }

        public abstract Experiment build();
    }

    private static class BuilderImpl extends Builder {
        private Context context;
        private Runnable defaultAction;
        private Runnable experimentAction;
        private Filter baseFilter;
        private Filter filter;
        private String name;

        public BuilderImpl(Context context) {
            // Both filters start as accept-all, so an experiment with no domain filters is limited
            // only by the segment and the test hook.
            baseFilter = new AcceptAllFilter();
            filter = new AcceptAllFilter();
            this.context = context;
        }

        @Override
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public Builder addDomainFilter(String domainFilter) {
            Filter des = new DomainFilter(domainFilter);
            // The first domain replaces the accept-all filter and later ones are ORed in, so
            // adding "a" then "b" gives OrFilter(DomainFilter a, DomainFilter b).
            filter = filter instanceof AcceptAllFilter ? des : new OrFilter(filter,des);
            return this;
        }

        @Override
        public Builder setDefaultAction(Runnable action) {
            this.defaultAction = action;
            return this;
        }

        @Override
        public Builder setExperimentAction(Runnable action) {
            this.experimentAction = action;
            return this;
        }

        @Override
        public Experiment build() {
            if(TextUtils.isEmpty(name)) {
                throw new IllegalStateException("Please set experiment name");
            }
            if(experimentAction == null) {
                throw new IllegalStateException("Please set experimental action");
            }
            // A missing default action becomes a no-op, so run has a non-null action on both
            // branches.
            if(defaultAction == null) {
                defaultAction = new Runnable() {
                    @Override
                    public void run() {

                    }
                };
            }
            // Segment membership and the test-hook policy are read from preferences here, at build
            // time. The segment key is shared by every experiment, so all experiments see the same
            // stored draw.
            return new Experiment(name, defaultAction, experimentAction,
                    new ExperimentSegment(new PreferencesSegmentStorage(context)),
                    new TestHookFilter(context, new AndFilter(baseFilter,filter)));
        }
    }
}
