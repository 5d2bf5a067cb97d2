/*
 * Maps a pending change of one letter's category to its table through OrmLite. The login and the
 * generated id come from BaseSyncInfo, and copy makes a new object with the same login and fields.
 */
package ru.pelraro.data.entities.sync.categories;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import ru.pelraro.data.cache.Copyable;
import ru.pelraro.data.entities.sync.BaseSyncInfo;

/**
 * A change of a letter's category that waits to be sent to the server, row of change_mail_category_sync_info.
 */
@DatabaseTable(tableName = ChangeMailCategorySyncInfo.TABLE_NAME)
public class ChangeMailCategorySyncInfo extends BaseSyncInfo implements Copyable<ChangeMailCategorySyncInfo> {

    private static final long serialVersionUID = 17141294428094303L;

    public static final String TABLE_NAME = "change_mail_category_sync_info";

    /**
     * The letter's id is kept as plain text, with no foreign key to a message table.
     */
    @DatabaseField(columnName = "mail_id")
    private String mMailId;
    @DatabaseField(columnName = "category_name")
    private String mCategoryName;
    @DatabaseField(columnName = "add_filter")
    private boolean mAddFilter;
    @DatabaseField(columnName = "drop_category")
    private boolean mDropCategory;

    public String getMailId() {
        return mMailId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public boolean getAddFilter() {
        return mAddFilter;
    }

    public boolean getDropCategory() {
        return mDropCategory;
    }


    /**
     * OrmLite creates the object through this constructor, then fills the fields from the row.
     */
    public ChangeMailCategorySyncInfo() {
    }

    public ChangeMailCategorySyncInfo(String login, String mailId, String categoryName, boolean addFilter, boolean dropCategory) {
        super(login);
        mMailId = mailId;
        mCategoryName = categoryName;
        mAddFilter = addFilter;
        mDropCategory = dropCategory;
    }

    @Override
    public ChangeMailCategorySyncInfo copy() {
        // The copy carries no id. The constructor sets only the login and the four fields, so
        // getId returns null until an id is set.
        return new ChangeMailCategorySyncInfo(getLogin(), mMailId, mCategoryName, mAddFilter, mDropCategory);
    }
}
