/*
 * Base for input checks. getValidationResult returns a Result: either OkResult with no message, or
 * ResStrResult, whose message is read from a string resource only when getErrorMessage is called
 * with a Context.
 */
package ru.pelraro.registration.validator;

import android.content.Context;
import android.support.annotation.StringRes;

import java.io.Serializable;

/**
 * Checks a value the user entered and tells what is wrong with it, as a text from resources.
 */
public abstract class UserDataValidator<T> implements Serializable {

    public abstract Result getValidationResult(T data);

    /**
     * The outcome of a check.
     */
    public abstract static class Result {

        /**
         * Callers check this before asking for a message, since OkResult has none.
         */
        public abstract boolean isError();

        /**
         * The text shown for the error; null when there is none.
         */
        public abstract String getErrorMessage(Context context);
    }

    public static class OkResult extends Result {

        @Override
        public boolean isError() {
            return false;
        }

        @Override
        public String getErrorMessage(Context context) {
            return null;
        }
    }

    /**
     * An error whose text is a string resource.
     */
    public static class ResStrResult extends Result {

        @StringRes
        private final int mRes;

        public ResStrResult(@StringRes int res) {
            mRes = res;
        }

        @Override
        public boolean isError() {
            return true;
        }

        @Override
        public String getErrorMessage(Context context) {
            // The resource id is kept rather than the text, so the message is resolved in the
            // locale of the context passed here.
            return context.getString(mRes);
        }
    }
}
