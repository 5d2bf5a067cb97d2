/*
 * Holds a row as parallel column and value arrays and renders parameterised SQL for it; callers
 * bind the values themselves. Table and column names are wrapped in backticks, and values only
 * ever appear as ? placeholders. The update, insert and replace statements take their parameters
 * in column order, with the update skipping the id column and binding it last. The select builds
 * its placeholders and its argument array from the same map.
 */
package ru.pelraro.data.cmd.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One exported row: the entity class and table it came from, its column names and their values
 * as strings. Builds the statements that write the row back; values go in as parameters, in
 * column order (for the update, the id value last).
 */
public class MailMessageMove<V> {

    private final Class<V> entityClass;
    private final String table;
    private final String[] columns;
    private final String[] values;

    public MailMessageMove(Class<V> entityClass, String table, String[] columns, String[] values) {
        this.entityClass = entityClass;
        this.table = table;
        this.columns = columns;
        this.values = values;
    }

    public Class<V> getEntityClass() {
        return entityClass;
    }

    public String getTable() {
        return table;
    }

    public String[] getColumns() {
        // A copy is returned so callers cannot alter the stored arrays; getValues does the same.
        return Arrays.copyOf(columns, columns.length);
    }

    public String[] getValues() {
        return Arrays.copyOf(values, values.length);
    }

    /**
     * Index of the column, or -1 when the row has no such column.
     */
    public int getColumnIndex(String column) {
        for (int i = 0; i < columns.length; i++) {
            // The first matching column wins, and a null argument matches nothing and gives -1.
            if (columns[i].equals(column)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * UPDATE of every other column, matched by the id column; takes the values with the id last.
     */
    public String getUpdateQuery(String idColumn) {
        // For columns _id, subject and flags with idColumn _id, this gives UPDATE `t` SET
        // `subject` = ?, `flags` = ? WHERE `_id` = ?, so the bound values are subject, flags and
        // then the id.
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table)).append(" SET ");
        boolean first = true;
        for (String column : columns) {
            // The id column is left out of SET because it is the match key; an idColumn that is
            // not among the columns leaves every column in SET.
            if (column.equals(idColumn)) {
                continue;
            }
            if (!first) {
                sql.append(", ");
            }
            sql.append(quote(column)).append(" = ?");
            first = false;
        }
        return sql.append(" WHERE ").append(quote(idColumn)).append(" = ?").toString();
    }

    public String getInsertQuery() {
        return insert("INSERT INTO ");
    }

    public String getReplaceQuery() {
        // SQLite's INSERT OR REPLACE deletes any row that clashes on a unique key and inserts this
        // one in its place.
        return insert("INSERT OR REPLACE INTO ");
    }

    /**
     * SELECT of the id of the row holding the given column values; takes as parameters the
     * non-null values from {@link #getSelectArguments(Map)} (a null value is matched by IS NULL).
     */
    public String getSelectQuery(String idColumn, Map<String, String> where) {
        // For example, {account: a, folder: null} gives SELECT `_id` FROM `t` WHERE `account` = ?
        // AND `folder` IS NULL, with arguments [a].
        StringBuilder sql = new StringBuilder("SELECT ").append(quote(idColumn)).append(" FROM ").append(quote(table)).append(" WHERE ");
        boolean first = true;
        // The placeholders follow the map's iteration order, which getSelectArguments repeats, so
        // the same unchanged map must be passed to both.
        for (Map.Entry<String, String> entry : where.entrySet()) {
            if (!first) {
                sql.append(" AND ");
            }
            sql.append(quote(entry.getKey()));
            if (entry.getValue() == null) {
                sql.append(" IS NULL");
            } else {
                sql.append(" = ?");
            }
            first = false;
        }
        return sql.toString();
    }

    /**
     * The parameters of {@link #getSelectQuery(String, Map)} for the same map, in its order.
     */
    public String[] getSelectArguments(Map<String, String> where) {
        List<String> arguments = new ArrayList<>();
        for (String value : where.values()) {
            // Null values are dropped because the query turned them into IS NULL, which has no
            // placeholder.
            if (value != null) {
                arguments.add(value);
            }
        }
        return arguments.toArray(new String[0]);
    }

    private String insert(String verb) {
        StringBuilder sql = new StringBuilder(verb).append(quote(table)).append(" (");
        StringBuilder params = new StringBuilder();
        // Two columns give INSERT INTO `t` (`a`, `b`) VALUES (?, ?); the verb is the only
        // difference between the insert and the replace.
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
                params.append(", ");
            }
            sql.append(quote(columns[i]));
            params.append('?');
        }
        return sql.append(") VALUES (").append(params).append(')').toString();
    }

    private static String quote(String name) {
        // SQLite accepts backticks as identifier quotes, so a column named like a keyword still
        // works.
        return '`' + name + '`';
    }

    @Override
    public String toString() {
        // The values are left out of the text form; only the table and the columns are shown.
        return "MailMessageMove{" + table + ", " + Arrays.toString(columns) + '}';
    }
}
