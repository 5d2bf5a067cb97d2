package ru.pelraro.logic.shrink;

public abstract class Result2 {

    /**
     * Only a Success instance counts as success; a null result or a Failure counts as not
     * successful.
     */
    public static boolean isSuccess(Result2 result) {
        return result instanceof Success;
    }

    public static class Success extends Result2 {

    }

    public static class Failure extends Result2 {

        private final Exception exception;

        public Failure(Exception exception) {
            this.exception = exception;
        }

        public Exception getException() {
            return exception;
        }

        @Override
        public String toString() {
            // Throws a NullPointerException if the wrapped exception is null.
            return exception.toString();
        }
    }
}
