/*
 * Records message moves for one undo operation as UndoOperation rows, and later reads them back as
 * MailMessageMove objects. An instance takes a process-wide operation id on its first push. Pushes
 * are buffered and written in one batch by flush, which push also triggers once the buffer holds
 * more than 100 entries. iterator queries this operation's rows ordered by _id and rebuilds each
 * move from its class name, table, and JSON-encoded columns and values; callers close the returned
 * cursor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.UndoOperation;

public class UndoOperationStack implements FolderData {

    private final Dao<UndoOperation, ?> dao;
    private final List<MailMessageMove<?>> pending = new ArrayList<MailMessageMove<?>>();

    /**
     * Static and shared by all instances, so ids are unique only within the process. The first id
     * handed out is 1.
     */
    private static final AtomicInteger operationIdCounter = new AtomicInteger();

    /**
     * -1 means nothing has been pushed yet. An iterator requested before the first push queries
     * operation_id -1.
     */
    private int operationId = -1;

    public UndoOperationStack(Context context) {
        dao = MailContentProvider.getDao(context, UndoOperation.class);
    }

    @Override
    public void push(MailMessageMove<?> element) {
        if (operationId == -1) {
            operationId = operationIdCounter.incrementAndGet();
        }

        // The size is checked before the add, so the flush happens on the 102nd push, when 101
        // entries are waiting. After a successful flush the buffer starts again from empty.
        if (pending.size() > 100) {
            flush();
        }
        pending.add(element);
    }

    @Override
    public FolderData.CloseableCursor<MailMessageMove<?>> iterator(boolean ascending) {
        try {
            final QueryBuilder<UndoOperation, ?> queryBuilder = dao.queryBuilder();
            // Only flushed rows are visible; moves still in the pending list are not returned
            // until flush runs.
            queryBuilder.where().eq("operation_id", operationId);
            return new UndoIterator(queryBuilder.orderBy("_id", ascending).iterator());
        } catch (SQLException e) {
            return new EmptyIterator<MailMessageMove<?>>();
        }
    }

    @Override
    public void flush() {
        try {
            // All creates run as one batch. pending is cleared only after every row is written; on
            // any exception the buffer is kept and the error is swallowed.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (MailMessageMove<?> item : pending) {
                        dao.create(new UndoOperation(String.valueOf(operationId), toJsonArray(item.getColumns()).toString(), toJsonArray(item.getValues()).toString(), item.getTable(), item.getEntityClass().getName()));
                    }
                    pending.clear();
                    return null;
                }
            });
        } catch (Exception e) {
            // ignore
        }
    }

    private static class UndoIterator implements FolderData.CloseableCursor {
        CloseableIterator<UndoOperation> cursor;

        public UndoIterator(CloseableIterator<UndoOperation> cursor) {
            this.cursor = cursor;
        }

        @Override
        public boolean hasNext() {
            return cursor.hasNext();
        }

        @Override
        public Object next() {
            return nextCommand();
        }

        public MailMessageMove<?> nextCommand() {
            return toCommand(cursor.next());
        }

        private MailMessageMove<?> toCommand(UndoOperation operation) {
            // An unknown class name leaves the entity class null instead of failing the read.
            Class classClazz = null;
            try {
                classClazz = Class.forName(operation.getClazz());
            } catch (ClassNotFoundException e) {
                //ignore
            }
            return new MailMessageMove<>(classClazz, operation.getTable(), parseStringArray(operation.getColumns()), parseStringArray(operation.getValues()));
        }

        private String[] parseStringArray(String columns) {
            ArrayList<String> strings = new ArrayList<String>();
            try {
                JSONArray jsonArray = new JSONArray(columns);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // JSON null is turned back into a Java null, mirroring toJsonArray. Malformed
                    // JSON stops parsing, and the strings read so far, possibly none, are
                    // returned.
                    strings.add(jsonArray.get(i) == JSONObject.NULL ? null : jsonArray.getString(i));
                }
            } catch (JSONException e) {
                // ignore
            }
            return strings.toArray(new String[strings.size()]);
        }

        @Override
        public void close() {
            cursor.closeQuietly();
        }
    }

    private static JSONArray toJsonArray(String[] values) {
        JSONArray array = new JSONArray();
        for (String value : values) {
            // Nulls are stored as JSON null, so positions are kept and null values survive the
            // round trip.
            array.put(value == null ? JSONObject.NULL : value);
        }
        return array;
    }

    /**
     * Returned when the query fails, so callers see an empty cursor instead of an exception.
     */
    private static class EmptyIterator<T> implements FolderData.CloseableCursor<T> {
        @Override
        public void close() {

        }

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public T next() {
            throw new NoSuchElementException();
        }
    }
}
