/*
 * Builds HeaderInfo values from the list's letters and threads, and derives variants from an
 * existing header. Every path ends in the HeaderInfo constructor. The intent creator chosen here
 * therefore decides which screen a header opens. Copies keep the multiple-letter answer by passing
 * 2 or 1 as the count.
 */
package ru.pelraro.logic.header;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.header.intent.IntentCreator;
import ru.pelraro.logic.header.intent.ReadFirstThreadMessageIntentCreator;
import ru.pelraro.logic.header.intent.ReadMessageIntentCreator;
import ru.pelraro.logic.header.intent.ReadThreadMessageIntentCreator;
import ru.pelraro.logic.header.intent.SearchIntentCreator;
import ru.pelraro.logic.header.intent.ViewThreadIntentCreator;

/**
 * Makes the HeaderInfo of a letter or a thread of a list, and its variants for a search result
 * or a letter opened inside a thread.
 */
public final class HeaderInfoFactory {

    private HeaderInfoFactory() {
    }

    /**
     * A letter of a folder list: it opens as one letter and has no thread id.
     */
    public static HeaderInfo fromMessage(MailMessage message) {
        // The date must be non-null, since its time is read directly. Unread becomes isNew, the
        // snooze date becomes the reminder, and the count is 1.
        return new HeaderInfo(message.getMailMessageId(), null, message.getFolderId(), message.getAccountName(),
                message.getFrom(), message.getSubject(), message.getDate().getTime(), message.isUnread(),
                message.isFlagged(), message.isNewsletter(), 1, message.getSnoozeDate(),
                message.getTransactionCategory(), new ReadMessageIntentCreator());
    }

    public static HeaderInfo fromMailMessage(MailMessage message) {
        return fromMessage(message);
    }

    public static HeaderInfo create(MailMessage message) {
        return fromMessage(message);
    }

    /**
     * A thread of a list stands for its last letter; a thread of several letters opens the thread
     * view, one of a single letter opens that letter.
     */
    public static HeaderInfo fromThread(MailThreadRepresentation thread) {
        int count = thread.getMessagesCount();
        // A count of 3 gets a ViewThreadIntentCreator holding the thread; 1, and also 0 or less,
        // opens the single letter.
        IntentCreator creator = count > 1 ? new ViewThreadIntentCreator(thread) : new ReadFirstThreadMessageIntentCreator();
        // A thread with no mail thread gives a null account, so the header equals only headers
        // whose account is also null.
        String account = thread.getMailThread() != null ? thread.getMailThread().getAccountName() : null;
        return new HeaderInfo(thread.getLastMessageId(), thread.getMailThreadId(), thread.getFolderId(), account,
                thread.getFrom(), thread.getSubject(), thread.getDate().getTime(), thread.isUnread(),
                thread.isFlagged(), thread.isNewsletter(), count, thread.getSnoozeDate(),
                thread.getTransactionCategory(), creator);
    }

    public static HeaderInfo create(MailThreadRepresentation thread) {
        return fromThread(thread);
    }

    /**
     * The header brought up to date with the loaded body: sender, subject, date and marks come
     * from the content, the rest stays.
     */
    public static HeaderInfo create(MailMessageContent content, HeaderInfo header) {
        // The account comes from the content unless that is null; isNew, thread id, folder,
        // reminder, category and creator stay from the header. A header of 5 letters gets count 2,
        // which still answers true for multiple letters.
        return new HeaderInfo(content.getMailMessageId(), header.getThreadId(), header.getFolderId(),
                content.getAccount() != null ? content.getAccount() : header.getAccountName(),
                content.getFrom(), content.getSubject(), content.getFullDate(), header.isNew(),
                content.isFlagged(), content.isNewsletter(), header.hasMultipleMessages() ? 2 : 1,
                header.getReminderTime(), header.getMailCategory(), header.getIntentCreator());
    }

    public static HeaderInfo createCopy(HeaderInfo header) {
        // Same fields and same creator, so the copy equals the header.
        return header.withIntentCreator(header.getIntentCreator());
    }

    /**
     * A letter found by a search opens in the search result pager.
     */
    public static HeaderInfo withSearch(HeaderInfo header, MailboxSearch search, boolean fromSearchActivity) {
        // Only the creator changes, so the result still equals the header it came from.
        return header.withIntentCreator(new SearchIntentCreator(search, fromSearchActivity));
    }

    /**
     * A letter opened inside a thread: it keeps the thread id and opens in the thread pager.
     */
    public static HeaderInfo withThreadId(HeaderInfo header, String threadId) {
        // Unlike the search variant, the new thread id enters equals, so the result differs from
        // the input when the ids differ. A non-empty id also makes isComparableWithMailMessage
        // false.
        return new HeaderInfo(header.getMailMessageId(), threadId, header.getFolderId(), header.getAccountName(),
                header.getFrom(), header.getSubject(), header.getTime(), header.isNew(), header.isFlagged(),
                header.isNewsletter(), header.hasMultipleMessages() ? 2 : 1, header.getReminderTime(),
                header.getMailCategory(), new ReadThreadMessageIntentCreator());
    }
}
