/*
 * Wraps a UserDataValidator so a value can be checked with a yes or no answer while any error
 * message goes to a listener.
 */
package ru.pelraro.registration.ui;

import android.content.Context;

import ru.pelraro.registration.validator.UserDataValidator;

public class ValueChecker<V> {
    private final CheckResultListener mListener;
    private final UserDataValidator<V> mValidator;

    public ValueChecker(UserDataValidator<V> validator, CheckResultListener listener) {
        mValidator = validator;
        mListener = listener;
    }

    /**
     * Returns false only after passing the context-resolved error message to the listener; a valid
     * value returns true and the listener is not called.
     */
    public boolean isValid(Context context, V value) {
        final UserDataValidator.Result result = mValidator.getValidationResult(value);
        final boolean isError = result.isError();
        if (isError) {
            String errorMessage = result.getErrorMessage(context);
            mListener.onValueValidationError(errorMessage);
            return false;
        }
        return true;
    }

    public interface CheckResultListener {
        void onValueValidationError(String message);
    }
}
