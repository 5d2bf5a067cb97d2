/*
 * Extends the base merger so that each insert, replacement and removal it performs is also
 * recorded as an event in an ordered list; listeners later replay the list through dispatch. After
 * data loads, it computes the highest known message id from the account's newest message row and
 * newest thread representation. Each later insert is tagged ABOVE_ALL when its id sorts above that
 * value and BELOW_NEWEST otherwise; before any load, or after reset, the tag is UNKNOWN. Events
 * are appended while holding this object's lock, and getItems returns a read-only view of the
 * list.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ObservableMessagesMergerDelegate")
class ObservableMessagesMerger extends MailMergerDelegate {

    private static final Log log = Log.getLog(ObservableMessagesMerger.class);

    /**
     * Events in the order the merge produced them. Appends hold this object's lock; getItems hands
     * out a read-only view.
     */
    private final List<ItemEvent<MailMessage>> items = new LinkedList<ItemEvent<MailMessage>>();

    private final Dao<MailMessage, Integer> messageDao;

    private final Dao<MailThreadRepresentation, Integer> threadRepresentationDao;

    private final Dao<MailThread, Integer> threadDao;

    /**
     * Highest message id known at load time. It is null until onDataLoaded runs and again after
     * reset, and while null every insert is tagged UNKNOWN.
     */
    private String lastMessageId;

    public ObservableMessagesMerger(Dao<MailMessage, Integer> messageDao, Dao<MailMessageContent, Integer> messageContentDao, Dao<MailThreadRepresentation, Integer> threadRepresentationDao, Dao<MailThread, Integer> threadDao, String account, Long folderId, String folderName, String containerId) {
        super(messageDao, messageContentDao, threadRepresentationDao, threadDao, account, folderId, folderName, containerId);
        this.messageDao = messageDao;
        this.threadRepresentationDao = threadRepresentationDao;
        this.threadDao = threadDao;
    }

    @Override
    public void onDataLoaded(List<MailMessage> data) {
        super.onDataLoaded(data);
        this.lastMessageId = computeLastMessageId();
    }

    @Override
    public void addMessage(MailMessage element, int position) {
        super.addMessage(element, position);
        // Example with lastMessageId "500": id "600" gives ABOVE_ALL, while "500" or "400" gives
        // BELOW_NEWEST. Ids are compared as Strings, so "9" sorts above "10".
        enqueueInsert(element, lastMessageId != null
                ? isAboveAllMessage(element) ? InsertPosition.ABOVE_ALL : InsertPosition.BELOW_NEWEST
                : InsertPosition.UNKNOWN);
    }

    @Override
    public void replaceMessage(MailMessage newElement, MailMessage oldElement, int position) {
        enqueueChange(oldElement, newElement);
        super.replaceMessage(newElement, oldElement, position);
    }

    @Override
    protected int removeMessages(List<MailMessage> messages) throws SQLException {
        // Delete events are queued before the base removal runs, so they stay recorded even if
        // super.removeMessages throws SQLException.
        for (MailMessage message : messages) {
            enqueueDelete(message);
        }
        return super.removeMessages(messages);
    }

    @Override
    public void reset() {
        super.reset();
        this.lastMessageId = null;
    }

    private boolean isAboveAllMessage(MailMessage message) {
        // This is only called when lastMessageId is non-null, so maxId is never null here. The
        // result is true only for an id strictly greater than lastMessageId; an equal id gives
        // false.
        String maxId = maxNullable(message.getId(), lastMessageId);
        return maxId.equals(message.getId()) && (lastMessageId == null || !lastMessageId.equals(message.getId()));
    }

    private String computeLastMessageId() {
        MailMessage latestMessage = findLastMessage();
        MailThreadRepresentation lastThreadRepresentation = findLastThreadRepresentation();
        // Either source may be missing or fail with an SQL error. The result is null only when
        // both are null; otherwise it is the larger of the two ids.
        String messageId = maxNullable(lastThreadRepresentation == null ? null : lastThreadRepresentation.getLastMessageId(), latestMessage == null ? null : latestMessage.getMailMessageId());
        return messageId;
    }

    protected MailMessage findLastMessage() {
        try {
            // Picks the account's row with the highest local _id, not the highest message id. An
            // SQL error becomes null, which computeLastMessageId treats as having no message.
            return messageDao.queryBuilder().orderBy("_id", false).where().eq("account", getAccount()).queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    private MailThreadRepresentation findLastThreadRepresentation() {
        try {
            QueryBuilder<MailThread, Integer> qb = threadDao.queryBuilder();
            // A correlated subquery keeps only representations whose mail_thread points at a
            // thread of this account. The newest by "last" is then taken.
            qb.where().eq("account", getAccount()).and().raw(String.format("%s = %s.%s", "id", "mail_thread_representation", "mail_thread"));
            return threadRepresentationDao.queryBuilder().orderBy("last", false).where().exists(qb).queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    public List<ItemEvent<MailMessage>> getItems() {
        return Collections.unmodifiableList(items);
    }

    public void enqueueInsert(MailMessage item, InsertPosition insertPosition) {
        log.v("Inserting. Position:" + insertPosition + ", item:" + item);
        // Each enqueue method logs outside the lock and appends inside it, so concurrent merges
        // add their events one at a time.
        synchronized (this) {
            items.add(new InsertEvent(item, insertPosition));
        }
    }

    public void enqueueDelete(MailMessage item) {
        log.v("Deleting. Item:" + item);
        synchronized (this) {
            items.add(new DeleteEvent(item));
        }
    }

    public void enqueueChange(MailMessage oldMessage, MailMessage newMessage) {
        log.v("Changing. Old item:" + oldMessage + ", new item:" + newMessage);
        synchronized (this) {
            items.add(new ChangeEvent(oldMessage, newMessage));
        }
    }

    // Returns the greater of two values; null counts as smaller than any value.
    public static <T extends Comparable<T>> T maxNullable(T a, T b) {
        if (a == null && b == null) {
            return null;
        }
        if (a != null && b == null) {
            return a;
        }
        if (a == null) {
            return b;
        }
        // On a tie b is returned; for example, maxNullable("b", "a") is "b" and maxNullable(null,
        // "a") is "a".
        return a.compareTo(b) > 0 ? a : b;
    }

    /**
     * Carries the insert position tag computed in addMessage through to the listener unchanged.
     */
    private static class InsertEvent implements ItemEvent<MailMessage> {

        private final MailMessage mItem;

        private final InsertPosition mPosition;

        private InsertEvent(MailMessage item, InsertPosition position) {
            this.mItem = item;
            this.mPosition = position;
        }

        @Override
        public void dispatch(ItemEvent.ItemListener<MailMessage> listener) {
            listener.onItemInserted(mItem, mPosition);
        }

        @Override
        public String toString() {
            return "InsertEvent{" +
                    "mItemId=" + mItem.getId() +
                    ", mPosition=" + mPosition +
                    '}';
        }
    }

    private static class DeleteEvent implements ItemEvent<MailMessage> {

        private final MailMessage mItem;

        private DeleteEvent(MailMessage item) {
            mItem = item;
        }

        @Override
        public void dispatch(ItemEvent.ItemListener<MailMessage> listener) {
            listener.onItemDeleted(mItem);
        }

        @Override
        public String toString() {
            return "DeleteEvent{" +
                    "mItemId=" + mItem.getId() +
                    '}';
        }
    }

    private static class ChangeEvent implements ItemEvent<MailMessage> {

        private final MailMessage oldItem;

        private final MailMessage newItem;

        private ChangeEvent(MailMessage oldItem, MailMessage newItem) {
            this.oldItem = oldItem;
            this.newItem = newItem;
        }

        @Override
        public void dispatch(ItemEvent.ItemListener<MailMessage> listener) {
            listener.onItemChanged(oldItem, newItem);
        }

        @Override
        public String toString() {
            // Only the old item's id is printed, although both items are dispatched.
            return "ChangeEvent{" +
                    "mItemId=" + oldItem.getId() +
                    '}';
        }
    }
}
