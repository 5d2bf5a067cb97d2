/*
 * Declares a visitor contract over stored access events, each paired with an ErrorState naming why
 * its access last failed, or OK.
 */
package ru.pelraro.logic.content;

/**
 * Holds access events and lets a visitor see each of them with the access error it ended with,
 * so a processor can retry the events whose access it can restore.
 */
public interface AccessStateVisitorAcceptor {

    void acceptVisitor(AccessStateVisitor visitor);

    interface AccessStateVisitor {
        /**
         * Receives one event together with its recorded outcome.
         */
        void onAccessEventVisited(AccessEvent accessEvent, ErrorState errorState);
    }

    /**
     * The last access outcome of an event.
     */
    enum ErrorState {
        OK,
        AUTH_ACCESS_DENIED,
        FOLDER_ACCESS_DENIED,
        FOLDER_NOT_RESOLVED,
        PIN_ACCESS_DENIED,
        ACTIVITY_NOT_RESUMED,
        PERMISSION_ACCESS_DENIED,
        DM_ACCESS_DENIED,
        UNRECOVERABLE_ACCESS_ERROR
    }
}
