/*
 * Kinds of mail entity: a single message, a thread or a meta-thread.
 */
package ru.pelraro.logic.content;

public enum MailEntityType {
    MESSAGE,
    META_THREAD,
    THREAD
}
