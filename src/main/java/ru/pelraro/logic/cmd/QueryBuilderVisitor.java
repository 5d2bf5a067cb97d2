/*
 * Builds an ORMLite where clause over the stored messages while a MailboxSearch is visited. The
 * constructor seeds the clause with an always-true raw condition. Each callback pushes its own
 * condition and folds it into the clause built so far with and(2), so between calls the builder
 * always holds one combined clause. After the visit, callers read the result through
 * getQueryBuilder or getWhere.
 */
package ru.pelraro.logic.cmd;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Locale;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * Turns the criteria of a search into a where clause over the stored messages. The clause always
 * holds at least one condition, so callers may go on with and().
 */
public class QueryBuilderVisitor implements MailboxSearch.Visitor {

    private final QueryBuilder<MailMessage, Integer> queryBuilder;
    private final Where<MailMessage, Integer> where;

    public QueryBuilderVisitor(Dao<MailMessage, Integer> dao) {
        queryBuilder = dao.queryBuilder();
        where = queryBuilder.where();
        where.raw("1 = 1");
    }

    public QueryBuilder<MailMessage, Integer> getQueryBuilder() {
        return queryBuilder;
    }

    public Where<MailMessage, Integer> getWhere() {
        return where;
    }

    /**
     * Lower-cases with the device locale and wraps the text in % for a substring match; for
     * example "Bob's" becomes "%bob''s%".
     */
    private static String contains(String text) {
        // The value is written into the SQL as a quoted literal, and the merge of search results
        // puts this clause's text into its own query, so single quotes are doubled.
        return "%" + text.toLowerCase(Locale.getDefault()).replace("'", "''") + "%";
    }

    /**
     * Pushes one LIKE per column, ORs them into one condition when there are several, then ANDs
     * that with the clause so far. With four columns, or(4) takes the four LIKEs, leaving two
     * conditions for and(2).
     */
    private void likeAny(String text, String... columns) {
        try {
            for (String column : columns) {
                where.like(column, contains(text));
            }
            // With a single column, its one LIKE is already the condition to combine, so no OR
            // step is taken.
            if (columns.length > 1) {
                where.or(columns.length);
            }
            where.and(2);
        } catch (SQLException e) {
            // The visitor callbacks declare no checked exceptions, so SQL errors raised while
            // building are rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Adds an equality condition and folds it into the clause the same way likeAny does.
     */
    private void equal(String column, Object value) {
        try {
            where.eq(column, value);
            where.and(2);
        } catch (SQLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void onSearchText(String text) {
        // Free text matches when any of these four indexed columns contains it.
        likeAny(text, "theme_index", "snippet_index", "from_full_index", "to_full_index");
    }

    @Override
    public void onSearchFrom(String from) {
        likeAny(from, "from_full_index");
    }

    @Override
    public void onSearchTo(String to) {
        likeAny(to, "to_full_index");
    }

    @Override
    public void onSearchSubject(String subj) {
        likeAny(subj, "theme_index");
    }

    @Override
    public void onSearchWithAttachments() {
        equal("has_attach", true);
    }

    @Override
    public void onSearchFlagged() {
        equal(MailMessage.COL_NAME_IS_FLAGGED, true);
    }

    @Override
    public void onSearchUnread() {
        equal(MailMessage.COL_NAME_IS_NEW, true);
    }

    @Override
    public void onSearchTransactionCategory(MailItemTransactionCategory category) {
        equal("transaction_category", category);
    }

    @Override
    public void onSearchFolder(MailBoxFolder folder) {
        // Folders are matched by id only.
        equal(MailMessage.COL_NAME_FOLDER, folder.getId());
    }

    @Override
    public void onSearchBetweenDates(MailboxSearch.SearchBeginDate begin, MailboxSearch.SearchEndDate end) {
        // SQL BETWEEN includes both bound dates.
        try {
            where.between(MailMessage.COL_NAME_DATE, begin.getDate(), end.getDate());
            where.and(2);
        } catch (SQLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void onVisitComplete() {
        // the clause is complete once all criteria are visited
    }
}
