/*
 * Status codes carried in the replies; from maps a code back to its constant, and any code that no
 * constant holds, such as 7, becomes REMOTE_ERROR.
 */
package ru.pelraro.mailapp.service.oauth;

public enum OperationStatus {
    RESULT_OK(0),
    NO_ACCOUNTS(-2),
    ACCESS_DENIED(-1),
    REMOTE_ERROR(-3),
    MAIL_APP_ABSENT(-4),
    UNSUPPORTED_MAIL_APP(-5);

    private int mCode;

    OperationStatus(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    static OperationStatus from(int value) {
        for (OperationStatus status : values()) {
            if (status.mCode == value) {
                return status;
            }
        }
        return REMOTE_ERROR;
    }
}
