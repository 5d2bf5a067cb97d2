/*
 * Holds the mail error statuses as static nested subclasses of CommandStatus.ERROR or
 * SIMPLE_ERROR. Callers tell them apart with instanceof. Some carry data, such as a folder id, a
 * reply or a message, and the rest are markers built without data. SimpleErrorStatusFactory maps a
 * refusal name from the server to the matching status.
 */
package ru.pelraro.serverapi;

import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Failures of mail operations that callers tell apart. Each is an ERROR, so code that only asks
 * whether a command failed treats them alike.
 */
public class MailCommandStatus {

    private MailCommandStatus() {
    }

    public static class ADS_POST_EXECUTE_ERROR<V> extends CommandStatus.ERROR<V> {
        public ADS_POST_EXECUTE_ERROR(V data) {
            super(data);
        }
    }

    public static class ATTEMPTS_EXCEEDED<V> extends CommandStatus.ERROR<V> {
        /**
         * This status, like the other no-data ones below, uses ERROR's no-argument constructor, so
         * its data is whatever that constructor leaves.
         */
        public ATTEMPTS_EXCEEDED() {
        }
    }

    /**
     * No banner to show; the data is the reply, stored like any other.
     */
    public static class BANNERS_NOT_FOUND<V> extends CommandStatus.ERROR<V> {
        public BANNERS_NOT_FOUND(V data) {
            super(data);
        }
    }

    public static class EMPTY_RESULT_ERROR<V> extends CommandStatus.ERROR<V> {
        public EMPTY_RESULT_ERROR() {
        }
    }

    public static class ERROR_ATTACH_NOT_FOUND<V> extends CommandStatus.ERROR<V> {
        public ERROR_ATTACH_NOT_FOUND() {
        }
    }

    public static class ERROR_CLOUD_IS_FULL<V> extends CommandStatus.ERROR<V> {
        public ERROR_CLOUD_IS_FULL() {
        }
    }

    public static class ERROR_DATE_RANGE<V> extends CommandStatus.ERROR<V> {
        public ERROR_DATE_RANGE() {
        }
    }

    /**
     * The data is the id of the folder that is gone.
     */
    public static class ERROR_FOLDER_NOT_EXIST extends CommandStatus.ERROR<Long> {
        public ERROR_FOLDER_NOT_EXIST(long folderId) {
            super(folderId);
        }
    }

    /**
     * A message to show (the data) with the short error it stands for.
     */
    public static class EXPANDED_SIMPLE_ERROR extends CommandStatus.SIMPLE_ERROR<String> {
        /**
         * The short error name, kept apart from the message that SIMPLE_ERROR holds as its data.
         */
        private final String errorText;

        public EXPANDED_SIMPLE_ERROR(String errorText, String message) {
            super(message);
            this.errorText = errorText;
        }

        public String getErrorText() {
            return errorText;
        }
    }

    /**
     * The server failed to build the quote of the message being sent.
     */
    public static class FAILED_BACKEND_QUOTE extends EXPANDED_SIMPLE_ERROR {
        public FAILED_BACKEND_QUOTE(String errorText, String message) {
            super(errorText, message);
        }
    }

    public static class IMAP_ACTIVATION_NOT_READY<V> extends CommandStatus.ERROR<V> {
        public IMAP_ACTIVATION_NOT_READY() {
        }
    }

    public static class MESSAGE_NOT_EXIST<V> extends CommandStatus.ERROR<V> {
        public MESSAGE_NOT_EXIST() {
        }
    }

    public static class NO_BODY<V> extends CommandStatus.ERROR<V> {
        public NO_BODY() {
        }
    }

    public static class NO_HEADER<V> extends CommandStatus.ERROR<V> {
        public NO_HEADER() {
        }
    }

    /**
     * The message is gone; the data tags its id with the account's login.
     */
    public static class NO_MSG<V> extends CommandStatus.ERROR<V> {
        public NO_MSG(V data) {
            super(data);
        }
    }

    public static class SWITCH_TO_IMAP<V> extends CommandStatus.ERROR<V> {
        public SWITCH_TO_IMAP() {
        }
    }

    /**
     * Builds the error of a send that the server refused, from what it said.
     */
    public enum SimpleErrorStatusFactory {
        /**
         * The constant's name() becomes the error text, so each constant must be spelled as the
         * error it stands for.
         */
        FAILED_BACKEND_QUOTE {
            @Override
            public CommandStatus<?> getStatus(Object data) {
                // This is a subclass of EXPANDED_SIMPLE_ERROR, so callers can tell a quote failure
                // apart by instanceof and still read it as an expanded error.
                return new MailCommandStatus.FAILED_BACKEND_QUOTE(name(), String.valueOf(data));
            }
        },
        INVALID_SEND_DATE {
            @Override
            public CommandStatus<?> getStatus(Object data) {
                // Example: INVALID_SEND_DATE.getStatus("bad date") gives the error text
                // "INVALID_SEND_DATE" and the message "bad date". Null data becomes the text
                // "null" through String.valueOf.
                return new EXPANDED_SIMPLE_ERROR(name(), String.valueOf(data));
            }
        };

        public abstract CommandStatus<?> getStatus(Object data);
    }
}
