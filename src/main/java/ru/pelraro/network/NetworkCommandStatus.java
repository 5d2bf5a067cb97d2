/*
 * Defines network-specific result types that commands return alongside the base CommandStatus
 * ones. Each nested class is a distinct outcome told apart by its type, as statusRedirect tests
 * with instanceof, and several carry optional data through the CommandStatus constructor.
 */
package ru.pelraro.network;

import java.util.List;

import ru.pelraro.mailbox.cmd.CommandStatus;

public class NetworkCommandStatus<V> extends CommandStatus<V> {

    /**
     * Private constructors let only the nested classes extend NetworkCommandStatus directly.
     */
    private NetworkCommandStatus() {
    }

    private NetworkCommandStatus(V data) {
        super(data);
    }

    public static class NO_AUTH_MULTIPLE extends NetworkCommandStatus<List<NoAuthInfo>> {

        public NO_AUTH_MULTIPLE(List<NoAuthInfo> data) {
            super(data);
        }
    }

    public static class ERROR_INVALID_LOGIN extends CommandStatus<String> {

        public ERROR_INVALID_LOGIN(String login) {
            super(login);
        }

        public ERROR_INVALID_LOGIN() {
            super(null);
        }
    }

    public static class AUTH_CANCELLED<V> extends CommandStatus<V> {
    }

    /**
     * NetworkCommand.onExecute returns it with the first IOException as data when all attempts
     * fail, and getErrorResponse returns it without data for the timeout marker.
     */
    public static class ERROR_RETRY_LIMIT_EXCEEDED<V> extends CommandStatus<V> {

        public ERROR_RETRY_LIMIT_EXCEEDED() {
        }

        public ERROR_RETRY_LIMIT_EXCEEDED(V result) {
            super(result);
        }
    }

    /**
     * Passes null data to the base and keeps the NoAuthInfo in its own field; NO_AUTH and
     * BAD_SESSION differ only by type.
     */
    private static class BASE_NO_AUTH<T> extends NetworkCommandStatus<T> {
        private final NoAuthInfo authInfo;

        public BASE_NO_AUTH(NoAuthInfo authInfo) {
            super(null);
            this.authInfo = authInfo;
        }

        public NoAuthInfo getAuthInfo() {
            return authInfo;
        }
    }

    public static class NO_AUTH<T> extends BASE_NO_AUTH<T> {

        public NO_AUTH(NoAuthInfo authInfo) {
            super(authInfo);
        }
    }

    public static class BAD_SESSION<T> extends BASE_NO_AUTH<T> {

        public BAD_SESSION(NoAuthInfo authInfo) {
            super(authInfo);
        }
    }

    /**
     * Extends ERROR, so instanceof checks for ERROR also match it.
     */
    public static class BAD_REQUEST<V> extends ERROR<V> {

        public BAD_REQUEST(V data) {
            super(data);
        }

        public BAD_REQUEST() {
        }
    }

    public static class REDIRECT<V> extends CommandStatus<V> {
        public REDIRECT() {
        }

        public REDIRECT(V data) {
            super(data);
        }
    }

    public static class FOLDER_ACCESS_DENIED extends  CommandStatus<Long> {
        public FOLDER_ACCESS_DENIED(Long data) {super(data);}
    }
}
