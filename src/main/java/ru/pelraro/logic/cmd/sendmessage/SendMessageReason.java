/*
 * Enumerates the three purposes a server upload of a letter can serve.
 */
package ru.pelraro.logic.cmd.sendmessage;

/**
 * Why a letter goes to the server: to be sent now, to be kept as a draft, or to be sent later at
 * a scheduled time.
 */
public enum SendMessageReason {
    NEW_MAIL,
    DRAFT,
    SCHEDULE
}
