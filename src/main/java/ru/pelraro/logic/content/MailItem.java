/*
 * Read-only view of a listed mail item: folder, subject, snippet, sender and recipient, dates,
 * flags, priority and transaction category. Its nested reminder state is derived from a reminder
 * time.
 */
package ru.pelraro.logic.content;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.Date;

import ru.pelraro.data.entities.MailMessageId;
import ru.pelraro.logic.cmd.CompositeCommandInterface;

public interface MailItem<ID extends Comparable<ID>> extends BaseColumns, Serializable, MailMessageId, CompositeCommandInterface, VisitableEntity<ID> {

    enum RemindState {
        NO_REMIND,
        WILL_REMIND,
        WAS_REMINDED;

        /**
         * Expects a timestamp in epoch milliseconds, compared with System.currentTimeMillis. A
         * value of 0 or less means no reminder, a future time gives WILL_REMIND, and now or
         * earlier gives WAS_REMINDED.
         */
        public static RemindState fromCurTime(long date) {
            if (date <= 0) {
                return NO_REMIND;
            }
            return System.currentTimeMillis() < date ? WILL_REMIND : WAS_REMINDED;
        }
    }

    long getFolderId();

    String getSubject();

    String getSnippet();

    String getFrom();

    ParsedAddress getParsedFrom();

    Date getDate();

    long getSendDate();

    boolean hasAttach();

    RemindState hasReminder();

    boolean isNewsletter();

    boolean isReplied();

    boolean isForwarded();

    MailPriority getPriority();

    MailItemTransactionCategory getTransactionCategory();

    String getTo();

    ParsedAddress getParsedTo();
}
