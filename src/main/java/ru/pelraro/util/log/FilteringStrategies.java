/*
 * Holds three process-wide strategy singletons that Log.ConstraintsMode chooses between:
 * pass-through, rewriting messages through registered constraints, and throwing when a constraint
 * would change a message. Constraints live in a concurrent map and are republished as a volatile
 * array snapshot after each new addition, so filter() iterates a fixed array without locking.
 * Because the instances are static, constraints persist for the process and are shared by all
 * loggers.
 */
package ru.pelraro.util.log;

import java.util.concurrent.ConcurrentHashMap;

class FilteringStrategies {
    private final static FilteringStrategy<Event> sNonModifyingFilteringStrategy = new NonModifyingStrategy();
    private final static FilteringStrategy<Event> sFilterSensitiveDataStrategy = new FilterSensitiveDataStrategy();
    private final static FilteringStrategy<Event> sFatalSensitiveDataStrategy = new FatalSensitiveDataStrategy();

    static FilteringStrategy<Event> getNonModifyingFilteringStrategy() {
        return sNonModifyingFilteringStrategy;
    }

    static FilteringStrategy<Event> getFilterSensitiveDataStrategy() {
        return sFilterSensitiveDataStrategy;
    }

    static FilteringStrategy<Event> getFatalSensitiveDataStrategy() {
        return sFatalSensitiveDataStrategy;
    }

    /**
     * Drops constraints, so any added while this strategy is active are not kept for a later
     * switch to FILTER or FATAL.
     */
    private static class NonModifyingStrategy implements FilteringStrategy<Event> {
        @Override
        public void addConstraint(Constraint constraint) {
        }

        @Override
        public Event filter(Event event) {
            return event;
        }
    }

    static class FilterSensitiveDataStrategy implements FilteringStrategy<Event> {
        /**
         * Keyed by hashCode: a constraint whose hash code equals that of a stored one is ignored.
         */
        private final ConcurrentHashMap<Integer, Constraint> mConstraints = new ConcurrentHashMap<Integer, Constraint>();
        private volatile Constraint[] mLatestConstraintsSnapshot = new Constraint[0];

        @Override
        public void addConstraint(Constraint constraint) {
            // The snapshot is rebuilt only when the put actually inserted.
            if (mConstraints.putIfAbsent(constraint.hashCode(), constraint) == null) {
                mLatestConstraintsSnapshot = mConstraints.values().toArray(new Constraint[0]);
            }
        }

        Constraint[] getConstraints() {
            return mLatestConstraintsSnapshot;
        }

        /**
         * Each constraint receives the previous one's output, in snapshot order, and setMessage
         * then re-truncates the result to the size limit. The event is changed in place; a null
         * message skips filtering.
         */
        @Override
        public Event filter(Event event) {
            String orig = event.getMessage();
            if (orig != null) {
                String msg = orig;
                for (Constraint constraint : mLatestConstraintsSnapshot) {
                    msg = constraint.apply(msg);
                }
                event.setMessage(msg);
            }
            return event;
        }
    }

    /**
     * Wraps each constraint. The wrapper keeps Object's hashCode, so registering the same
     * constraint twice stores two wrappers.
     */
    private static class FatalSensitiveDataStrategy extends FilterSensitiveDataStrategy {
        @Override
        public void addConstraint(Constraint constraint) {
            super.addConstraint(new PunishingConstraint(constraint));
        }

        private static class PunishingConstraint implements Constraint {
            private final Constraint mConstraint;

            private PunishingConstraint(Constraint constraint) {
                mConstraint = constraint;
            }

            /**
             * Returns the text only when the wrapped constraint leaves it equal. Any change is
             * logged under "SensitiveData" and thrown, which aborts filter() for that event.
             */
            @Override
            public String apply(String msg) {
                final String filterResult = mConstraint.apply(msg);
                if (!filterResult.equals(msg)) {
                    LogConstraintViolationException exception = new LogConstraintViolationException(msg, mConstraint);
                    android.util.Log.e("SensitiveData", "Violation", exception);
                    throw exception;
                }
                return filterResult;
            }
        }
    }

    public static class LogConstraintViolationException extends IllegalArgumentException {
        public LogConstraintViolationException(String msg, FilteringStrategy.Constraint constraint) {
            super("Log msg contains restricted value. " + constraint + " Log msg: {" + msg + "}");
        }
    }
}
