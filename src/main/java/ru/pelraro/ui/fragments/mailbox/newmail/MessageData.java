/*
 * Read-only view of a message's id, addresses, subject, plain and HTML bodies, full date and
 * inline-attachment flag.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

public interface MessageData {

    String getId();

    String getFromFull();

    String getFrom();

    String getTo();

    String getCC();

    String getBcc();

    String getSubject();

    String getBodyPlain();

    String getBodyHTML();

    long getFullDate();

    boolean hasInlineAttaches();

}
