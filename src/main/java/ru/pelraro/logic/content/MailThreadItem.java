/*
 * Mail item that also reports the id of its thread.
 */
package ru.pelraro.logic.content;

public interface MailThreadItem<T extends Comparable<T>> extends MailItem<T> {
    public String getMailThreadId();
}
