/*
 * Merger delegate for search results that only ever adds rows. getRangeByEntities returns an empty
 * list, so nothing stored is matched against incoming items. Each inserted item is written through
 * the DAO with hasContent cleared and is counted in addedCount. The change, trim and removal hooks
 * do nothing or return 0. The untyped overrides cast their Identifier arguments to MailMessage and
 * forward them to typed methods; buildQuery and mapMessage throw UnsupportedOperationException, so
 * callers must not reach those paths.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.DbMergerDelegate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "SearchMailsMergerDelegate")
public class SearchMailsMergerDelegate extends DbMergerDelegate {

    private static final Log log = Log.getLog(SearchMailsMergerDelegate.class);

    public SearchMailsMergerDelegate(Dao dao) {
        super(dao);
    }

    @Override
    protected PreparedQuery buildQuery(QueryBuilder builder, Identifier opFirst, Identifier opLast, List skipOffset) throws SQLException {
        // Arguments are cast to MailMessage, so any other Identifier type fails with
        // ClassCastException before the typed overload runs.
        return buildQuery(builder, (MailMessage) opFirst, (MailMessage) opLast, skipOffset);
    }

    protected PreparedQuery<MailMessage> buildQuery(QueryBuilder<MailMessage, Integer> builder, MailMessage opFirst, MailMessage opLast, List<MailMessage> skipOffset) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onItemInserted(Identifier element, int position) {
        insertMessage((MailMessage) element, position);
    }

    public void insertMessage(MailMessage element, int position) {
        try {
            // The caller's object is changed so that the row is stored as having no loaded
            // content, whatever the search result carried.
            element.setHasContent(false);
            getDao().create(element);
            // The count rises only after create succeeds. A failed insert is logged at verbose
            // level and skipped, so later items are still tried.
            addedCount++;
            log.v("insertOK " + element + ", element.getId ==" + element.getId() + ",account = " + element.getAccountName());
        } catch (SQLException e) {
            log.v("unable to insert " + element + ", element.getId ==" + element.getId() + ",account = " + element.getAccountName(), e);
        }
    }

    @Override
    public void onItemChanged(Identifier oldElement, Identifier newElement, int position) {
        changeMessage((MailMessage) oldElement, (MailMessage) newElement, position);
    }

    @Override
    public int removeBottomEntity(Identifier element) {
        // Like removeTopEntity below, this forwards to a method that returns 0, reporting that
        // nothing was removed.
        return removeBottom((MailMessage) element);
    }

    @Override
    public int removeTopEntity(Identifier element) {
        return removeTop((MailMessage) element);
    }

    @Override
    public void mapFrom(Object from, Object obj) {
        mapMessage((MailMessage) from, (MailMessage) obj);
    }

    /**
     * Changes reported for search results are dropped.
     */
    public void changeMessage(MailMessage oldElement, MailMessage newElement, int position) {

    }

    public void mapMessage(MailMessage oldElement, MailMessage newElement) {
        throw new UnsupportedOperationException();
    }

    public int removeBottom(MailMessage element) {
        return 0;
    }

    public int removeTop(MailMessage element) {
        return 0;
    }


    /**
     * No stored range is matched, so every received result is inserted.
     */
    @Override
    public List getRangeByEntities(Identifier first, Identifier last, List given) {
        return new ArrayList();
    }

    @Override
    public ContentMerger.Range getRange() {
        return ContentMerger.Range.ENTITY;
    }

    @Override
    public void onItemsRemoved(List ids, int chunkSize) {
        // do nothing
    }

}
