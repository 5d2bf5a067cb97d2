/*
 * Chain of progress messages shown while an authorization waits on the server. Each step holds a
 * timeout, a string resource and the step that follows it. CONNECTING starts the chain, and
 * CHECK_YOUR_INTERNET ends it with no next step.
 */
package ru.pelraro.auth.request;

import javax.annotation.Nullable;

import ru.pelraro.auth.R;

public enum ProgressStep {
    /**
     * Constants run in reverse order because an enum constant can only refer to constants declared
     * before it.
     */
    CHECK_YOUR_INTERNET(40, R.string.check_your_internet, null),
    SOMETHING_GO_WRONG(10, R.string.something_go_wrong, CHECK_YOUR_INTERNET),
    STILL_WAITING_SERVER(5, R.string.still_waiting_server, SOMETHING_GO_WRONG),
    WAITING_SERVER(5, R.string.waiting_server, STILL_WAITING_SERVER),
    STILL_CHECKING(2, R.string.still_checking, WAITING_SERVER),
    CHECK_CREDENTIALS(2, R.string.check_credentials, STILL_CHECKING),
    CONNECTING(1, R.string.connecting, CHECK_CREDENTIALS);

    private int mTimeout;
    private int mStrRes;
    private ProgressStep mNextStep;

    ProgressStep(int timeout, int strRes, ProgressStep nextStep) {
        mTimeout = timeout;
        mStrRes = strRes;
        mNextStep = nextStep;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public int getStrRes() {
        return mStrRes;
    }

    /**
     * Null only for CHECK_YOUR_INTERNET, the last step in the chain.
     */
    @Nullable
    public ProgressStep getNextStep() {
        return mNextStep;
    }
}
