/*
 * Lists what a refresh can report: success, IMAP activation still running, or one of three errors.
 */
package ru.pelraro.logic.content;

/**
 * The outcome of a list refresh as the screens show it.
 */
public enum RefreshResult {
    SUCCESS,
    IMAP_ACTIVATION_IN_PROGRESS,
    ERROR_CAN_RETRY,
    ERROR_UNEXPECTED,
    ERROR_NO_NETWORK
}
