/*
 * Maps each registration error reason to its message resource, and turns a server's reason name
 * into one of the constants.
 */
package ru.pelraro.registration.ui;

import android.support.annotation.StringRes;

import com.my.mail.R;

import java.util.Collections;
import java.util.List;

/**
 * Why the registration server refused a field; the server names it by the lower-case name.
 */
public enum ErrorStatus {
    EXISTS(R.string.mail_registration_email_exists),
    INVALID(R.string.registration_error_invalid),
    WEAK(R.string.registration_error_weak_password),
    REQUIRED(R.string.registration_error_required),
    SERVERERROR(R.string.registration_error_server);

    @StringRes
    private final int mMessage;

    ErrorStatus(@StringRes int message) {
        mMessage = message;
    }

    @StringRes
    public int getMessage() {
        return mMessage;
    }

    /**
     * The error as the list the registration screens show: one error of no particular field.
     */
    public List<ErrorValue> getErrorMsg() {
        // The error has a null field, so ConfirmationQuestionFragment shows its message with no
        // field prefix.
        return Collections.singletonList(new ErrorValue(null, this));
    }

    /**
     * Matches regardless of case, so "exists" and "EXISTS" both give EXISTS; an unknown name, or
     * null, gives INVALID.
     */
    public static ErrorStatus fromName(String name) {
        for (ErrorStatus status : values()) {
            if (status.name().equalsIgnoreCase(name)) {
                return status;
            }
        }
        return INVALID;
    }
}
