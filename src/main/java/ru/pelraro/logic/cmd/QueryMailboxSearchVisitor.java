/*
 * Turns the same visitor callbacks into a CacheIndex query instead of SQL. The constructor pins
 * the account column to the login. Each callback then adds its criterion to the one shared
 * builder, and callers take that builder from getQueryBuilder once the visit is done.
 */
package ru.pelraro.logic.cmd;

import ru.pelraro.data.cache.CacheIndex;
import ru.pelraro.data.cache.MailColumn;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * Turns the criteria of a search into a query over the cached messages of one account. The free
 * text matches any of subject, snippet, sender and recipients; every other criterion narrows the
 * result.
 */
public class QueryMailboxSearchVisitor implements MailboxSearch.Visitor {

    private final CacheIndex.CacheIndexBuilder queryBuilder;

    public QueryMailboxSearchVisitor(String login) {
        // The account entry is added before any criterion, so every query built here is limited to
        // this login.
        queryBuilder = new CacheIndex.CacheIndexBuilder().addEntity(MailColumn.ACCOUNT, login);
    }

    public CacheIndex.CacheIndexBuilder getQueryBuilder() {
        return queryBuilder;
    }

    @Override
    public void onSearchText(String text) {
        // the union of these lookups is the set the other criteria narrow
        queryBuilder.addEntityRef(MailColumn.SUBJECT, text)
                .addEntityRef(MailColumn.SNIPPET, text)
                .addEntityRef(MailColumn.FROM, text)
                .addEntityRef(MailColumn.TO, text);
    }

    @Override
    public void onSearchFrom(String from) {
        // Uses addEntity like the other narrowing criteria; only onSearchText uses addEntityRef.
        queryBuilder.addEntity(MailColumn.FROM, from);
    }

    @Override
    public void onSearchTo(String to) {
        queryBuilder.addEntity(MailColumn.TO, to);
    }

    @Override
    public void onSearchSubject(String subj) {
        queryBuilder.addEntity(MailColumn.SUBJECT, subj);
    }

    @Override
    public void onSearchWithAttachments() {
        queryBuilder.addEntity(MailColumn.HAS_ATTACH, true);
    }

    @Override
    public void onSearchFlagged() {
        queryBuilder.addEntity(MailColumn.IS_MARKED, true);
    }

    @Override
    public void onSearchUnread() {
        queryBuilder.addEntity(MailColumn.IS_NEW, true);
    }

    @Override
    public void onSearchTransactionCategory(MailItemTransactionCategory category) {
        queryBuilder.addEntity(MailColumn.TRANSACTION_CATEGORY, category);
    }

    @Override
    public void onSearchFolder(MailBoxFolder folder) {
        // Folders are matched by id only.
        queryBuilder.addEntity(MailColumn.FOLDER, folder.getId());
    }

    @Override
    public void onSearchBetweenDates(MailboxSearch.SearchBeginDate begin, MailboxSearch.SearchEndDate end) {
        // The range runs from the begin date to the end date on the message date column.
        queryBuilder.addRange(MailColumn.DATE, begin.getDate(), end.getDate());
    }

    @Override
    public void onVisitComplete() {
        // the query is complete once all criteria are visited
    }
}
