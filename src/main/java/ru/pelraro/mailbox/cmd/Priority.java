/*
 * Declared from lowest to highest, so ordinal order matches priority order.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Order in which queued work is taken by an executor.
 */
public enum Priority {
    LOW,
    MEDIUM,
    HIGH
}
