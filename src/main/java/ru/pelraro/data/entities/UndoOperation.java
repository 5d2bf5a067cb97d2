/*
 * Maps one saved row of an undoable change to the undo_operation table through OrmLite. Code
 * builds a row with the five-argument constructor and reads it back through the getters; the
 * no-argument constructor lets OrmLite make the object and fill its fields from a row.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A row saved before a change so the change can be undone, row of undo_operation; the rows of one
 * operation share its operation_id and are read back in _id order.
 */
@DatabaseTable(tableName = UndoOperation.TABLE_NAME)
public class UndoOperation implements Serializable {

    private static final long serialVersionUID = 94128418071507536L;

    public static final String TABLE_NAME = "undo_operation";

    /**
     * Null until the row is inserted; the database then assigns it.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mId;
    /**
     * Indexed because the rows of one operation are looked up by this value.
     */
    @DatabaseField(columnName = "operation_id", index = true)
    private String mOperationId;
    @DatabaseField(columnName = "columns")
    private String mColumns;
    @DatabaseField(columnName = "values")
    private String mValues;
    @DatabaseField(columnName = "table_name")
    private String mTable;
    @DatabaseField(columnName = "entity_class")
    private String mClazz;

    public Integer getId() {
        return mId;
    }

    public String getOperationId() {
        return mOperationId;
    }

    public String getColumns() {
        return mColumns;
    }

    public String getValues() {
        return mValues;
    }

    public String getTable() {
        return mTable;
    }

    public String getClazz() {
        return mClazz;
    }


    /**
     * OrmLite uses this constructor to create the object, then sets the fields from the row it
     * reads.
     */
    public UndoOperation() {
    }

    /**
     * One saved row: the column names and values as JSON arrays, the table and the entity class.
     */
    public UndoOperation(String operationId, String columns, String values, String table, String clazz) {
        mOperationId = operationId;
        mColumns = columns;
        mValues = values;
        mTable = table;
        mClazz = clazz;
    }
}
