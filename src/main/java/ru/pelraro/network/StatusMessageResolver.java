/*
 * Turns a command status into a short message string, with null meaning this resolver gives no
 * message for that status. Most resolvers are MatchingStatusMapper subclasses: they compare the
 * status's exact class against a list of rules and return the first matching rule's message, which
 * defaults to the class's simple name. The status-code branch narrows ERROR_WITH_STATUS_CODE
 * further by the hundreds digit of its code. A fallback mapper claims the codes that none of the
 * 3xx, 4xx and 5xx mappers take.
 */
package ru.pelraro.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.CommandStatus;

public abstract class StatusMessageResolver {
    /**
     * A null status is allowed; a null result means no message from this resolver.
     */
    public abstract String toMessage(@Nullable CommandStatus<?> status);

    public static class NotModifiedStatusMapper extends MatchingStatusMapper {

        public NotModifiedStatusMapper() {
            super(new StatusMatchRule(CommandStatus.NOT_MODIFIED.class));
        }

    }

    public static class BadRequestStatusMapper extends MatchingStatusMapper {

        public BadRequestStatusMapper() {
            super(new StatusMatchRule(NetworkCommandStatus.BAD_REQUEST.class));
        }

    }

    public static class ErrorStatusMapper extends MatchingStatusMapper {

        public ErrorStatusMapper() {
            super(new StatusMatchRule(CommandStatus.ERROR.class));
        }

    }

    public static class AuthCancelledStatusMapper extends MatchingStatusMapper {

        public AuthCancelledStatusMapper() {
            super(new StatusMatchRule(NetworkCommandStatus.AUTH_CANCELLED.class));
        }

    }

    public static class NullStatusMapper extends StatusMessageResolver {

        @Override
        public String toMessage(@Nullable CommandStatus<?> status) {
            // The reverse of the matching mappers: it claims only a missing status, reporting
            // "NULL", and declines every real one.
            return status == null ? "NULL" : null;
        }

    }

    public static class NotExecutedStatusMapper extends MatchingStatusMapper {

        public NotExecutedStatusMapper() {
            // A cancelled status is reported with the same message as a not-executed one.
            super(new StatusMatchRule(CommandStatus.NOT_EXECUTED.class),
                    new StatusMatchRule(CommandStatus.CANCELLED.class, CommandStatus.NOT_EXECUTED.class.getSimpleName()));
        }

    }

    public static class RetryLimitStatusMapper extends MatchingStatusMapper {

        public RetryLimitStatusMapper() {
            super(new StatusMatchRule(NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED.class));
        }

    }

    public static class RetryLimitFallbackStatusMapper extends MatchingStatusMapper {

        public RetryLimitFallbackStatusMapper() {
            // Matches the same class as RetryLimitStatusMapper and gives the same message.
            super(new StatusMatchRule(NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED.class));
        }

    }

    public static class SimpleErrorStatusMapper extends MatchingStatusMapper {

        public SimpleErrorStatusMapper() {
            super(new StatusMatchRule(CommandStatus.SIMPLE_ERROR.class));
        }

    }

    /**
     * Claims codes whose hundreds digit is 4.
     */
    public static class ClientErrorStatusCodeMapper extends StatusCodeGroupMapper {

        @Override
        protected String getGroupMessage() {
            return "ERROR_WITH_STATUS_CODE_40x";
        }

        @Override
        protected int getCode() {
            return 4;
        }
    }

    public static class ServerErrorStatusCodeMapper extends StatusCodeGroupMapper {

        @Override
        protected int getCode() {
            return 5;
        }

        @Override
        protected String getGroupMessage() {
            return "ERROR_WITH_STATUS_CODE_50x";
        }
    }

    public static class RedirectStatusCodeMapper extends StatusCodeGroupMapper {

        @Override
        protected int getCode() {
            return 3;
        }

        @Override
        protected String getGroupMessage() {
            return "ERROR_WITH_STATUS_CODE_30x";
        }
    }

    /**
     * Base for the per-group mappers; subclasses give the hundreds digit to match and the message
     * used when it matches.
     */
    public static abstract class StatusCodeGroupMapper extends ErrorWithStatusCodeMapper {

        @Override
        protected StatusMatchRule matchErrorWithStatusCode(CommandStatus.ERROR_WITH_STATUS_CODE errorWithStatus) {
            // Groups by the hundreds digit of the code: 404 / 100 = 4 matches
            // ClientErrorStatusCodeMapper. A miss returns null, so toMessage returns null.
            int hundreds = errorWithStatus.getData().intValue() / 100;
            return hundreds == getCode() ? new StatusMatchRule(CommandStatus.ERROR_WITH_STATUS_CODE.class, getGroupMessage()) : null;
        }

        protected abstract int getCode();

        protected abstract String getGroupMessage();

    }

    public static abstract class ErrorWithStatusCodeMapper extends MatchingStatusMapper {

        /**
         * The single rule makes the parent lookup in findRule match ERROR_WITH_STATUS_CODE only.
         */
        public ErrorWithStatusCodeMapper() {
            super(new StatusMatchRule(CommandStatus.ERROR_WITH_STATUS_CODE.class));
        }

        @Override
        @Nullable
        protected StatusMatchRule findRule(@NonNull CommandStatus<?> status) {
            // True when the status is not exactly ERROR_WITH_STATUS_CODE. In that case a rule with
            // a null message is returned, so toMessage yields null, and the cast is only reached
            // for a matching class.
            boolean match = super.findRule(status) == null;
            return match ? new StatusMatchRule(CommandStatus.ERROR_WITH_STATUS_CODE.class, null) : matchErrorWithStatusCode((CommandStatus.ERROR_WITH_STATUS_CODE) status);
        }

        protected abstract StatusMatchRule matchErrorWithStatusCode(CommandStatus.ERROR_WITH_STATUS_CODE statusCode);
    }

    public static class ErrorStatusCodeFallbackMapper extends ErrorWithStatusCodeMapper {

        private final ClientErrorStatusCodeMapper clientErrorMapper = new ClientErrorStatusCodeMapper();
        private final ServerErrorStatusCodeMapper serverErrorMapper = new ServerErrorStatusCodeMapper();
        private final RedirectStatusCodeMapper redirectMapper = new RedirectStatusCodeMapper();

        @Override
        protected StatusMatchRule matchErrorWithStatusCode(CommandStatus.ERROR_WITH_STATUS_CODE statusCode) {
            // Each group mapper goes through the full toMessage path, so a code reaches the
            // fallback only when its hundreds digit is not 3, 4 or 5. 503 is taken by the server
            // mapper and gives null here, while 200 or 600 give "ERROR_WITH_STATUS_CODE_OTHER".
            boolean fallback = clientErrorMapper.toMessage((CommandStatus) statusCode) == null
                    && serverErrorMapper.toMessage((CommandStatus) statusCode) == null
                    && redirectMapper.toMessage((CommandStatus) statusCode) == null;
            return fallback ? new StatusMatchRule(CommandStatus.ERROR_WITH_STATUS_CODE.class, "ERROR_WITH_STATUS_CODE_OTHER") : null;
        }

    }

    public static class BadSessionStatusMapper extends MatchingStatusMapper {

        public BadSessionStatusMapper() {
            super(new StatusMatchRule(NetworkCommandStatus.BAD_SESSION.class));
        }

    }

    public static class NoAuthStatusMapper extends MatchingStatusMapper {

        public NoAuthStatusMapper() {
            // NO_AUTH_MULTIPLE reports the same message as NO_AUTH.
            super(new StatusMatchRule(NetworkCommandStatus.NO_AUTH.class),
                    new StatusMatchRule(NetworkCommandStatus.NO_AUTH_MULTIPLE.class, NetworkCommandStatus.NO_AUTH.class.getSimpleName()));
        }

    }

    public static class OkStatusMapper extends MatchingStatusMapper {

        public OkStatusMapper() {
            super(new StatusMatchRule(CommandStatus.OK.class));
        }

    }

    public static abstract class MatchingStatusMapper extends StatusMessageResolver {

        /**
         * Checked in order; the first rule whose class equals the status class wins.
         */
        private final StatusMatchRule[] rules;

        protected MatchingStatusMapper(StatusMatchRule... rules) {
            this.rules = rules;
        }

        @Override
        @Nullable
        public String toMessage(@Nullable CommandStatus<?> status) {
            if (status == null) {
                return null;
            } else {
                StatusMatchRule rule = findRule(status);
                return rule == null ? null : rule.message;
            }
        }

        @Nullable
        protected StatusMatchRule findRule(@NonNull CommandStatus<?> status) {
            StatusMatchRule res = null;
            for (StatusMatchRule rule : rules) {
                // Exact class comparison, so a subclass of a rule's class does not match.
                if (rule.statusClass.equals(status.getClass())) {
                    res = rule;
                    break;
                }
            }
            return res;
        }

        /**
         * Pairs a status class with its message. The one-argument form uses the class's simple
         * name; the two-argument form may set null, which toMessage then returns.
         */
        public final static class StatusMatchRule {
            private final Class<?> statusClass;
            private final String message;

            public StatusMatchRule(Class<?> statusClass) {
                this.statusClass = statusClass;
                message = statusClass.getSimpleName();
            }

            public StatusMatchRule(Class<?> statusClass, String message) {
                this.statusClass = statusClass;
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }

    }

}
