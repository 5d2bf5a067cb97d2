/*
 * Exposes the server id that names a single mail message.
 */
package ru.pelraro.data.entities;

/**
 * Something that names one mail message by its server id.
 */
public interface MailMessageId {
    String getMailMessageId();
}
