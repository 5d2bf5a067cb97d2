/*
 * Lists the outbox states of a queued letter and marks which failures are passed over.
 */
package ru.pelraro.logic.cmd.sendmessage;

/**
 * The state of a letter queued in the outbox.
 */
public enum SendMessageState {
    PENDING,
    SENDING,
    EDIT,
    OUTDATED,
    SENDING_EXCEPTION_ERROR,
    NO_AUTH_ERROR,
    BAD_MESSAGE_ERROR,
    SERVER_ERROR;

    /**
     * The letter failed for a reason that sending again will not cure, so the outbox passes over
     * it until the user acts.
     */
    public boolean isSkippable() {
        // SENDING_EXCEPTION_ERROR is not in this set, so a letter in that state is not skipped.
        return this == NO_AUTH_ERROR || this == BAD_MESSAGE_ERROR || this == SERVER_ERROR;
    }
}
