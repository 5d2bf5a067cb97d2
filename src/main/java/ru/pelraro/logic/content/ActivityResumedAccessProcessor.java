/*
 * Holds callbacks that failed because the activity was not resumed and releases them through
 * retryAccess once the host is resumed.
 */
package ru.pelraro.logic.content;

public class ActivityResumedAccessProcessor extends AccessProcessor<ActivityResumedAccessProcessor.ResumedHost> {
    private static final long serialVersionUID = 4283355213919622117L;

    /**
     * If the host is already resumed when the failure arrives, the retry runs at once instead of
     * waiting for onActivityResumed.
     */
    public void onActivityNotResumed(AccessCallBack callBack) {
        addAccessCallback(callBack);
        if (getHost().isActivityResumed()) {
            retryAccess();
        }
    }

    public void onActivityResumed() {
        retryAccess();
    }

    @Override
    protected boolean isStateGoodEnoughForProblemResolve() {
        return super.isStateGoodEnoughForProblemResolve() && getHost().isActivityResumed();
    }

    public interface ResumedHost {
        boolean isActivityResumed();
    }
}
