/*
 * Pairs the integer raw id of RawId with a string mail message id.
 */
package ru.pelraro.logic.cmd;

import ru.pelraro.data.entities.RawId;

/**
 * A mail entity that has a database id of its own besides its mail message id.
 */
public interface MailEntityIdProvider extends RawId<Integer> {

    String getMailMessageId();
}
