/*
 * Adapts the generic content merger to the message table. Every read, count and delete goes
 * through createWhere, which embeds the condition from buildWhere as raw SQL, so a subclass that
 * narrows buildWhere narrows all of them. Stored rows are fetched by that condition and sorted in
 * memory with the merge comparator, and the range and removal checks then compare each row with
 * the page's ends. The item callbacks write each decision at once: inserts through createOrUpdate,
 * changes through an update that keeps the stored row's identity, and deletions by list. Read
 * failures give an empty list or 0; write failures throw IllegalStateException.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Merges a page of messages of one container (by default all the account's messages; subclasses
 * narrow the condition) into the message table, in the order of the comparator: new messages are
 * added, changed ones replace the stored row (which keeps its row id, content flag and pending
 * local changes), and stored ones the server no longer has in that range are deleted.
 */
@LogConfig(logLevel = Level.V, logTag = "MailMessagesMerger")
public class MailMessagesMerger extends ContentMerger.MergeAdapter<String, MailMessage> {

    private static final Log log = Log.getLog(MailMessagesMerger.class);

    private final Dao<MailMessage, Integer> messageDao;
    private final Dao<MailMessageContent, Integer> contentDao;
    private final Dao<MailThreadRepresentation, Integer> representationDao;
    private final Dao<MailThread, Integer> threadDao;
    private final String account;
    private final String fromId;
    private final String toId;

    public MailMessagesMerger(Dao<MailMessage, Integer> messageDao, Dao<MailMessageContent, Integer> contentDao,
                              Dao<MailThreadRepresentation, Integer> representationDao, Dao<MailThread, Integer> threadDao,
                              String account, String fromId, String toId) {
        this.messageDao = messageDao;
        this.contentDao = contentDao;
        this.representationDao = representationDao;
        this.threadDao = threadDao;
        this.account = account;
        this.fromId = fromId;
        this.toId = toId;
    }

    public Dao<MailMessage, Integer> getDao() {
        return messageDao;
    }

    public String getAccount() {
        return account;
    }

    public String getFromId() {
        return fromId;
    }

    public String getToId() {
        return toId;
    }

    /**
     * The rows of the container: all the account's messages here.
     */
    Where<MailMessage, Integer> buildWhere() throws SQLException {
        return messageDao.queryBuilder().where().eq(MailMessage.COL_NAME_ACCOUNT, account);
    }

    /**
     * The container's condition, to be written into another query as raw SQL.
     */
    protected Where<MailMessage, Integer> getCondition() {
        try {
            return buildWhere();
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot build the merge condition", e);
        }
    }

    /**
     * A where over the given query holding the container's condition.
     */
    protected Where<MailMessage, Integer> createWhere(QueryBuilder<MailMessage, Integer> builder) throws SQLException {
        // The condition is rendered to its SQL text and embedded, then the account test is added
        // again, so with the base class both parts test the same account.
        return builder.where().raw(getCondition().getStatement()).and().eq(MailMessage.COL_NAME_ACCOUNT, account);
    }

    /**
     * The stored rows the page may match; the comparator then picks those within its range.
     */
    protected PreparedQuery<MailMessage> buildQuery(QueryBuilder<MailMessage, Integer> builder, MailMessage first,
                                                    MailMessage last, List<MailMessage> skippable) throws SQLException {
        return createWhere(builder).prepare();
    }

    /**
     * Sorting in memory with the merge comparator gives the order the merger compares in, whatever
     * order the database returned.
     */
    private List<MailMessage> storedInOrder(PreparedQuery<MailMessage> query) throws SQLException {
        List<MailMessage> stored = new ArrayList<>(messageDao.query(query));
        Collections.sort(stored, getComparator());
        return stored;
    }

    @Override
    public List<MailMessage> getRangeByEntities(MailMessage first, MailMessage last, List<MailMessage> given) {
        try {
            // The server ids of the page's messages let a stored row match even when it sorts
            // outside first..last.
            Set<String> givenIds = new HashSet<>(MailMessage.extractIds(given));
            List<MailMessage> range = new ArrayList<>();
            for (MailMessage message : storedInOrder(buildQuery(messageDao.queryBuilder(), first, last, given))) {
                // The range test is inclusive at both ends; for example, a stored message 42 that
                // sorts past last but is present in given is still returned with the range.
                boolean inside = getComparator().compare(message, first) >= 0 && getComparator().compare(message, last) <= 0;
                if (inside || givenIds.contains(message.getId())) {
                    range.add(message);
                }
            }
            // The hook receives exactly the list that is returned.
            onDataLoaded(range);
            return range;
        } catch (SQLException e) {
            log.e("Cannot read the stored range", e);
            return new ArrayList<>();
        }
    }

    /**
     * Called with the stored rows a page is merged against.
     */
    public void onDataLoaded(List<MailMessage> data) {
        // Here it only logs the size; the method is public and can be overridden to inspect the
        // rows.
        log.v("stored range of " + data.size());
    }

    @Override
    public int removeTopEntity(MailMessage entity) {
        return removeTop(entity);
    }

    @Override
    public int removeBottomEntity(MailMessage entity) {
        return removeBottom(entity);
    }

    /**
     * Deletes the stored rows sorting before the given one (all of them for null).
     */
    public int removeTop(MailMessage element) {
        return removeOutside(element, true);
    }

    /**
     * Deletes the stored rows sorting after the given one (all of them for null); skippable rows
     * stay.
     */
    public int removeBottom(MailMessage element) {
        return removeOutside(element, false);
    }

    private int removeOutside(MailMessage element, boolean before) {
        try {
            // For null, every row of the container is deleted through removeAll, which does not
            // check isSkippable, unlike the per-row test below.
            if (element == null) {
                return removeAll();
            }
            List<MailMessage> removed = new ArrayList<>();
            for (MailMessage message : storedInOrder(createWhere(messageDao.queryBuilder()).prepare())) {
                int order = getComparator().compare(message, element);
                // before picks the side: rows sorting strictly before element for removeTop,
                // strictly after it for removeBottom. A row that compares equal stays, as does any
                // row that isSkippable accepts.
                if ((before ? order < 0 : order > 0) && !isSkippable(message)) {
                    removed.add(message);
                }
            }
            return removeMessages(removed);
        } catch (SQLException e) {
            log.e("Unable to remove " + (before ? "top" : "bottom"), e);
            return 0;
        }
    }

    /**
     * Unlike removeOutside, this lets a SQLException reach the caller.
     */
    public int removeAll() throws SQLException {
        return removeMessages(createWhere(messageDao.queryBuilder()).query());
    }

    protected int removeMessages(List<MailMessage> messages) throws SQLException {
        // An empty list returns 0 without a DAO call.
        if (messages.isEmpty()) {
            return 0;
        }
        return messageDao.delete(messages);
    }

    @Override
    public ContentMerger.Range getRange() {
        return ContentMerger.Range.ENTITY;
    }

    @Override
    public long getTotalCount() {
        try {
            // Counts through the same embedded condition as the reads, so a subclass's narrower
            // condition applies; a failure is logged and gives 0.
            return createWhere(messageDao.queryBuilder()).countOf();
        } catch (SQLException e) {
            log.e("Cannot count messages", e);
            return 0;
        }
    }

    @Override
    public void onItemsRemoved(List<MailMessage> removed, int index) {
        super.onItemsRemoved(removed, index);
        try {
            // Deletes the rows the merger dropped; the SQLException becomes unchecked because the
            // callback declares none.
            removeMessages(removed);
        } catch (SQLException e) {
            throw new IllegalStateException("Can't delete messages", e);
        }
    }

    @Override
    public void onItemInserted(MailMessage entity, int index) {
        super.onItemInserted(entity, index);
        addMessage(entity, index);
    }

    @Override
    public void onItemChanged(MailMessage received, MailMessage stored, int index) {
        super.onItemChanged(received, stored, index);
        // The received message replaces the stored row through updateElement, which passes the
        // arguments on to replaceMessage in the opposite order, new first.
        updateElement(stored, received, index);
    }

    public void updateElement(MailMessage oldItem, MailMessage newItem, int newItemPosition) {
        replaceMessage(newItem, oldItem, newItemPosition);
    }

    public void addMessage(MailMessage element, int position) {
        // The account is stamped before writing so the row falls under the account condition;
        // createOrUpdate updates instead of inserting when the object's database id is already
        // stored.
        element.setAccountName(account);
        try {
            messageDao.createOrUpdate(element);
        } catch (SQLException e) {
            throw new IllegalStateException("Can't add message " + element.getId(), e);
        }
    }

    /**
     * The new row takes the stored one's place: its row id, whether its body is stored, and the
     * local changes not yet sent.
     */
    public void replaceMessage(MailMessage newElement, MailMessage oldElement, int position) {
        // The account is stamped as in addMessage so the replaced row stays under the container
        // condition.
        newElement.setAccountName(account);
        newElement.setGeneratedId(oldElement.getGeneratedId());
        newElement.setHasContent(oldElement.hasContent());
        newElement.setLocalChangesBitmask(oldElement.getLocalChangesBitmask());
        try {
            messageDao.update(newElement);
        } catch (SQLException e) {
            throw new IllegalStateException("Can't update message " + newElement.getId(), e);
        }
    }

    /**
     * Forgets what was learnt from the last load.
     */
    public void reset() {
        // Only logs in this class; the method is public and can be overridden by a subclass that
        // keeps state from a load.
        log.v("reset");
    }

    /**
     * Exposes the DAO given at construction to subclasses; the two getters below do the same for
     * the representation and thread DAOs.
     */
    protected Dao<MailMessageContent, Integer> getContentDao() {
        return contentDao;
    }

    protected Dao<MailThreadRepresentation, Integer> getRepresentationDao() {
        return representationDao;
    }

    protected Dao<MailThread, Integer> getThreadDao() {
        return threadDao;
    }
}
