/*
 * Guards an operation on the activity being resumed, and throws NotResumedException naming the
 * activity class when it is not.
 */
package ru.pelraro.logic.content;

import ru.pelraro.ui.BaseMailActivity;

public class ActivityAccess {

    private BaseMailActivity mActivity;

    public ActivityAccess(BaseMailActivity activity) {
        mActivity = activity;
    }

    /**
     * Throws rather than returning a flag, so callers deal with a paused activity through the
     * AccessibilityException path.
     */
    public void ensureResumed() throws AccessibilityException {
        if (!mActivity.isActivityResumed()) {
            throw new NotResumedException(mActivity.getClass().getName());
        }
    }


    /**
     * Carries only the activity class name, which appears only in toString; no detail message is
     * passed to the superclass.
     */
    public static class NotResumedException extends AccessibilityException {
        private static final long serialVersionUID = 7382991207582821361L;
        private final String mActivityName;

        //used for logging ONLY
        public NotResumedException(String activityName) {
            mActivityName = activityName;
        }

        @Override
        public String toString() {
            return "NotResumedException{" +
                    "mActivityName='" + mActivityName + '\'' +
                    '}';
        }
    }
}
