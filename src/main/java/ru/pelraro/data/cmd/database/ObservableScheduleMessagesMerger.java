/*
 * Orders and pages scheduled messages by send date instead of by id: rows with send_date 0
 * (unscheduled) sort after every dated row, and ties are broken by _id descending. buildQuery,
 * removeTop, removeBottom and findLastMessage share this ordering, and they express window edges
 * as raw SQL bounds built from an edge message's send date and id. Insert, change and delete
 * events are still recorded by the parent class.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ObservableScheduleMessagesMergerDelegate")
class ObservableScheduleMessagesMerger extends ObservableMessagesMerger {

    private static final Log log = Log.getLog(ObservableScheduleMessagesMerger.class);

    private final Comparator<MailMessage> outboxComparator = new OutboxMessageComparator();

    public ObservableScheduleMessagesMerger(Dao<MailMessage, Integer> messageDao, Dao<MailMessageContent, Integer> messageContentDao, Dao<MailThreadRepresentation, Integer> threadRepresentationDao, Dao<MailThread, Integer> threadDao, String account, Long folderId) {
        super(messageDao, messageContentDao, threadRepresentationDao, threadDao, account, folderId, null, null);
    }

    @Override
    protected PreparedQuery<MailMessage> buildQuery(QueryBuilder<MailMessage, Integer> builder, MailMessage first, MailMessage last, List<MailMessage> skippable) throws SQLException {
        // The condition and account filter come first; the raw bound clauses are then ANDed on,
        // keeping rows from first through last inclusive.
        Where<MailMessage, Integer> where = builder.orderByRaw(sendDateOrder())
                .orderBy("_id", false)
                .where().raw(getCondition().getStatement()).and().eq("account", getAccount());

        applyTopBound(where, first, true);
        applyBottomBound(where, last, true);
        return where.prepare();
    }

    @Override
    public int removeTop(MailMessage element) {
        try {
            log.d("removeTop element: " + element);
            // A null edge clears every message instead of trimming relative to an edge.
            if (element == null) {
                return removeAll();
            }

            Where<MailMessage, Integer> where = createWhere(getDao().queryBuilder()
                    .orderByRaw(sendDateOrder())
                    .orderBy("_id", false));
            // The bottom bound without equality selects rows strictly before the element in sort
            // order, so the element itself stays.
            applyBottomBound(where, element, false);

            return removeMessages(where.query());
        } catch (SQLException e) {
            log.e("Unable to remove top", e);
            return 0;
        }
    }

    @Override
    public int removeBottom(MailMessage element) {
        try {
            log.d("removeBottom element: " + element);
            if (element == null) {
                return removeAll();
            }

            Where<MailMessage, Integer> where = createWhere(getDao().queryBuilder()
                    .orderByRaw(sendDateOrder())
                    .orderBy("_id", false));
            // The top bound without equality selects rows strictly after the element in sort
            // order. Of those, rows that isSkippable flags are kept.
            applyTopBound(where, element, false);

            List<MailMessage> messages = where.query();
            List<MailMessage> preservedMessages = new ArrayList<MailMessage>();

            for (MailMessage message : messages) {
                if (!isSkippable(message)) {
                    preservedMessages.add(message);
                }
            }

            return removeMessages(preservedMessages);
        } catch (SQLException e) {
            log.e("Unable to remove bottom", e);
            return 0;
        }
    }

    @Override
    public ContentMerger.Range getRange() {
        return ContentMerger.Range.ENTITY;
    }

    @Override
    protected MailMessage findLastMessage() {
        try {
            // Overrides the parent's highest-_id lookup so that "last" follows the send-date
            // ordering and the merger's condition.
            return getDao().queryBuilder().orderByRaw(sendDateOrder()).orderBy("_id", false).where().raw(getCondition().getStatement()).and().eq("account", getAccount()).queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    // Unscheduled messages (send date 0) go last, the rest by send date.
    private String sendDateOrder() {
        // Example: send dates 100, 300 and 0 sort as 100, 300, then 0.
        return String.format("CASE WHEN `%1$s` = 0 THEN 1 ELSE 0 END, `%1$s`", "send_date");
    }

    private void applyTopBound(Where<MailMessage, Integer> where, MailMessage edgeElement, boolean orEqual) {
        // Top bound keeps rows at or after the edge. Example: for an edge with date 1000 and id
        // "50", it keeps rows dated 1000 with _id below (or, with orEqual, equal to) '50', plus
        // every row dated after 1000 or with date 0.
        final String idCondition = idCondition(edgeElement.getId(), false, orEqual);
        // An edge with date 0 is already among the unscheduled rows at the end, so only later
        // unscheduled rows, those with smaller _id, qualify.
        if (edgeElement.getSendDate() > 0) {
            where.and().raw(String.format(Locale.ENGLISH, "(CASE WHEN `%1$s` = '%2$d' THEN %3$s ELSE (`%1$s` = 0 OR `%1$s` > '%2$d') END)", "send_date", edgeElement.getSendDate(), idCondition));
        } else {
            where.and().raw(String.format("(`%s` = 0 AND %s)", "send_date", idCondition));
        }
    }

    private void applyBottomBound(Where<MailMessage, Integer> where, MailMessage edgeElement, boolean orEqual) {
        // Bottom bound keeps rows at or before the edge: the same date with a larger _id, or any
        // earlier non-zero date. For an undated edge, that means every dated row plus undated rows
        // with a larger _id.
        final String idCondition = idCondition(edgeElement.getId(), true, orEqual);
        if (edgeElement.getSendDate() > 0) {
            where.and().raw(String.format(Locale.ENGLISH, "(CASE WHEN `%1$s` = '%2$d' THEN %3$s ELSE (`%1$s` != 0 AND `%1$s` < '%2$d') END)", "send_date", edgeElement.getSendDate(), idCondition));
        } else {
            where.and().raw(String.format("(`%s` > 0 OR %s)", "send_date", idCondition));
        }
    }

    private String idCondition(String id, boolean greater, boolean orEqual) {
        // quotes in the id are doubled so it stays a single SQL string literal
        String escapedId = id == null ? null : id.replace("'", "''");
        return String.format("`%s` %s%s '%s'", "_id", greater ? ">" : "<", orEqual ? "=" : "", escapedId);
    }

    @Override
    public Comparator<MailMessage> getComparator() {
        return outboxComparator;
    }
}
