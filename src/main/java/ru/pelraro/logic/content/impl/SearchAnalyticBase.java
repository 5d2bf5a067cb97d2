/*
 * Turns the search returned by the abstract getSearch into simple analytics values: whether there
 * are results, which field the search used, unread and attachment flags, date bounds, folder
 * presence and transaction category. Each value is read again on every call. @Keep stops code
 * shrinkers from removing these getters.
 */
package ru.pelraro.logic.content.impl;

import android.support.annotation.Keep;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.MailItemTransactionCategory;

public abstract class SearchAnalyticBase {


    @Keep
    protected boolean hasResult() {
        return getSearch().getServerItemsCount() > 0;
    }

    @Keep
    protected String getTab() {
        // Checks run in a fixed priority: from, then to, then subject. A search with both from and
        // subject set reports "from".
        if (getSearch().getFrom() != null)
            return "from";
        if (getSearch().getTo() != null)
            return "to";
        if (getSearch().getSubject() != null)
            return "subject";
        return "everywhere";
    }

    /**
     * A null Boolean counts as false.
     */
    private boolean orFalse(Boolean value) {
        if (value == null) {
            return false;
        }
        return value.booleanValue();
    }

    @Keep
    protected boolean getUnread() {
        return orFalse(getSearch().getUnread());
    }

    @Keep
    protected boolean getAttach() {
        return orFalse(getSearch().getWithAttachments());
    }

    @Keep
    protected String getDate() {
        boolean hasStart = getSearch().getBeginDate() != null;
        boolean hasEnd = getSearch().getEndDate() != null;
        if (hasStart && hasEnd) {
            return "both";
        }
        if (hasStart) {
            return "start";
        }
        if (hasEnd) {
            return "end";
        }
        return "none";
    }

    @Keep
    protected Boolean getFolder() {
        // The result is boxed but never null.
        return getSearch().getMailBoxFolder() != null;
    }

    @Keep
    protected String getCategory() {
        MailItemTransactionCategory transactionCategory = getSearch().getTransactionCategory();
        // The category name is lowercased with the default locale, and "without" is returned when
        // no category is set.
        return (transactionCategory != null ? transactionCategory.name().toLowerCase() : "without");
    }

    protected abstract MailboxSearch getSearch();
}
