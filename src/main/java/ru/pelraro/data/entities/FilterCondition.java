/*
 * Stores one name/value condition of a Filter as an ORMLite row, linked through the filter_id
 * foreign column. getId and getGeneratedId both read and write the same generated key. Equality
 * and hashing ignore that key and use the parent filter's string id, the name and the value, so
 * rows from separate loads compare equal when they describe the same condition.
 */
package ru.pelraro.data.entities;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = FilterCondition.TABLE_NAME)
public class FilterCondition implements Serializable, Identifier<Integer>, RawId<Integer> {

    private static final long serialVersionUID = -8106188785961042686L;

    public static final String TABLE_NAME = "filter_conditions_table";

    private static final String COL_NAME_NAME = "name";
    private static final String COL_NAME_VALUE = "value";
    public static final String COL_NAME_FILTER = "filter_id";
    public static final String FILTER_INDEX = "filter_condition_index";

    public static final String CONTENT_URI_PATH = "filters";
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content.filter_conditions_table";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.filter_conditions_table";

    @DatabaseField(columnName = "id", generatedId = true)
    private int _id;

    @DatabaseField(columnName = COL_NAME_NAME)
    private String mName;

    @DatabaseField(columnName = COL_NAME_VALUE)
    private String mValue;

    /**
     * Not auto-refreshed, so when this row is loaded ORMLite fills only the key of the parent
     * Filter, not its other fields.
     */
    @DatabaseField(columnName = COL_NAME_FILTER, foreign = true, indexName = FILTER_INDEX)
    private Filter mFilter;

    public FilterCondition() {
    }

    /**
     * The generated key stays 0 until ORMLite assigns it on insert.
     */
    public FilterCondition(String name, String value, Filter filter) {
        mName = name;
        mValue = value;
        mFilter = filter;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public Integer getId() {
        return _id;
    }

    @Override
    public void setId(Integer id) {
        _id = id;
    }

    @Override
    public Integer getGeneratedId() {
        return _id;
    }

    @Override
    public void setGeneratedId(Integer generatedId) {
        _id = generatedId;
    }

    public boolean isFrom() {
        // Exact, case-sensitive match on "from"; a condition with a null name throws
        // NullPointerException here.
        return getName().equals("from");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilterCondition cond = (FilterCondition) o;

        // A condition with a parent never equals one without; if both lack a parent, only name and
        // value decide.
        if (mFilter == null && cond.mFilter != null
                || mFilter != null && cond.mFilter == null) return false;

        // Parents are compared by filter id only. A parent with no id matches only another
        // parent with no id.
        if (mFilter != null && (mFilter.getId() != null
                ? !mFilter.getId().equals(cond.mFilter.getId()) : cond.mFilter.getId() != null)) {
            return false;
        }

        if (mName != null ? !mName.equals(cond.mName) : cond.mName != null) return false;
        return mValue != null ? mValue.equals(cond.mValue) : cond.mValue == null;
    }

    @Override
    public int hashCode() {
        // Mirrors equals, with a parent lacking an id contributing 0: parent id hash h, name hash
        // n and value hash v give (h*31+n)*31+v.
        int result = (mFilter != null && mFilter.getId() != null ? mFilter.getId().hashCode() : 0);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }
}
