/*
 * Immutable pair of a field name and an ErrorStatus.
 */
package ru.pelraro.registration.ui;

import java.io.Serializable;

/**
 * An error of the registration server: the field it is about (null for the whole form) and why.
 */
public class ErrorValue implements Serializable {

    /**
     * Field names an error can carry; ConfirmationQuestionFragment puts a field's name in front of
     * its message.
     */
    public static final String FIELD_LOGIN = "login";
    public static final String FIELD_PASSWORD = "password";
    public static final String FIELD_FIRST_NAME = "firstname";
    public static final String FIELD_LAST_NAME = "lastname";

    private final String mField;
    private final ErrorStatus mStatus;

    public ErrorValue(String field, ErrorStatus status) {
        mField = field;
        mStatus = status;
    }

    public String getField() {
        return mField;
    }

    public ErrorStatus getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        // For example "login:EXISTS"; a form-wide error prints as "null:SERVERERROR".
        return mField + ":" + mStatus;
    }
}
