/*
 * Defines the error statuses an authentication command can finish with, each a nested subclass of
 * CommandStatus.ERROR that hands one payload to super. Subclassing groups related outcomes: a
 * check against SEND_SMS_ERROR also matches ERROR_RATE_LIMIT, and a check against OAUTH_REQUIRED
 * matches all three provider-specific OAuth statuses. Some statuses add fields beside the payload,
 * such as rate-limit info, a message, or a token with a hint.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.auth.DoregistrationParameter;
import ru.pelraro.auth.request.SendSmsCode;
import ru.pelraro.auth.request.SendSmsCode.SendSmsError;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class AuthCommandStatus {
    public static class CODE_ERROR<V> extends CommandStatus.ERROR<V> {
        public CODE_ERROR(V param) {
            super(param);
        }
    }

    /**
     * Extends SEND_SMS_ERROR rather than ERROR directly, so code that handles any SMS sending
     * failure also receives rate limiting. The limit details are available through getRateLimit.
     */
    public static class ERROR_RATE_LIMIT extends SEND_SMS_ERROR {

        private final SendSmsCode.RateLimitInfo  rateLimit;

        public ERROR_RATE_LIMIT(SendSmsError result,  SendSmsCode.RateLimitInfo rateLimit) {
            super(result);
            this.rateLimit = rateLimit;
        }

        public SendSmsCode.RateLimitInfo getRateLimit() {
            return rateLimit;
        }
    }

    public static class SEND_SMS_ERROR extends CommandStatus.ERROR<SendSmsError> {
        public SEND_SMS_ERROR(SendSmsError param) {
            super(param);
        }
    }

    /**
     * Extends the shared status-code error and keeps a message beside the numeric status passed to
     * super.
     */
    public static class ERROR_WITH_STATUS_CODE extends CommandStatus.ERROR_WITH_STATUS_CODE {

        private final String message;

        public ERROR_WITH_STATUS_CODE(int status, String message) {
            super(status);
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class ERROR_INVALID_LOGIN extends CommandStatus.ERROR<String> {
        public ERROR_INVALID_LOGIN(String param) {
            super(param);
        }

        /**
         * No-argument form for when there is no login text to report; the payload is then null.
         */
        public ERROR_INVALID_LOGIN() {
            super(null);
        }
    }

    public static class OAUTH_REQUIRED extends CommandStatus.ERROR<String> {
        public OAUTH_REQUIRED(String param) {
            super(param);
        }
    }

    /**
     * The provider-specific OAuth statuses keep the payload of OAUTH_REQUIRED and differ only by
     * class, so callers tell providers apart with instanceof.
     */
    public static class OAUTH_YANDEX_REQUIRED extends OAUTH_REQUIRED {
        public OAUTH_YANDEX_REQUIRED(String param) {
            super(param);
        }
    }

    public static class OAUTH_YAHOO_REQUIRED extends OAUTH_REQUIRED {
        public OAUTH_YAHOO_REQUIRED(String param) {
            super(param);
        }
    }

    public static class OAUTH_OUTLOOK_REQUIRED extends OAUTH_REQUIRED {
        public OAUTH_OUTLOOK_REQUIRED(String param) {
            super(param);
        }
    }

    public static class MAIL_SERVER_SETTINGS_REQUIRED<V> extends CommandStatus.ERROR<V> {
        public MAIL_SERVER_SETTINGS_REQUIRED(V param) {
            super(param);
        }
    }

    /**
     * Typed with Void, so the payload is always null and the class alone carries the meaning.
     */
    public static class MRIM_DISABLED extends CommandStatus.ERROR<Void> {

        public MRIM_DISABLED() {
            super(null);
        }

    }

    public static class MAIL_SECOND_STEP_REQUIRED extends CommandStatus.ERROR<MAIL_SECOND_STEP_REQUIRED.SecondStepData> {

        public MAIL_SECOND_STEP_REQUIRED(SecondStepData param) {
            super(param);
        }

        /**
         * Immutable pair of token and hint, carried as the payload of a second-step requirement.
         */
        public static class SecondStepData {
            private final String token;
            private final String hint;

            public SecondStepData(String token, String hint) {
                this.token = token;
                this.hint = hint;
            }

            public String getToken() {
                return token;
            }

            public String getHint() {
                return hint;
            }
        }
    }

    public static class EXTERNAL_ACCOUNT_REGISTRATION_REQUIRED extends CommandStatus.ERROR<DoregistrationParameter> {

        public EXTERNAL_ACCOUNT_REGISTRATION_REQUIRED(DoregistrationParameter param) {
            super(param);
        }
    }

    public static class CAPTCHA<V> extends CommandStatus.ERROR<V> {
        public CAPTCHA(V param) {
            super(param);
        }
    }
}
