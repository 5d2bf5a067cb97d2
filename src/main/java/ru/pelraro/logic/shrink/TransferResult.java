/*
 * Two results: Success carries nothing, and Failure carries an exception. isSuccess tells them
 * apart by their type.
 */
package ru.pelraro.logic.shrink;

public abstract class TransferResult {

    /**
     * Only a Success instance counts as success; a null result or a Failure counts as not
     * successful.
     */
    public static boolean isSuccess(TransferResult result) {
        return result instanceof Success;
    }

    public static class Success extends TransferResult {

    }

    public static class Failure extends TransferResult {

        /**
         * May be null; getException passes it on unchanged.
         */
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
