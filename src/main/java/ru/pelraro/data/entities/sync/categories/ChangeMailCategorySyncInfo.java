package ru.pelraro.data.entities.sync.categories;

import android.provider.BaseColumns;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import ru.pelraro.data.cache.Copyable;
import ru.pelraro.data.entities.Identifier;

/**
 * A change of a letter's category that waits to be sent to the server, row of change_mail_category_sync_info.
 */
@DatabaseTable(tableName = ChangeMailCategorySyncInfo.TABLE_NAME)
public class ChangeMailCategorySyncInfo implements BaseColumns, Serializable, Copyable<ChangeMailCategorySyncInfo>, Identifier<Integer> {

    private static final long serialVersionUID = 17141294428094303L;

    public static final String TABLE_NAME = "change_mail_category_sync_info";

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer mId;
    @DatabaseField(columnName = "login")
    private String mLogin;
    @DatabaseField(columnName = "mail_id")
    private String mMailId;
    @DatabaseField(columnName = "category_name")
    private String mCategoryName;
    @DatabaseField(columnName = "add_filter")
    private boolean mAddFilter;
    @DatabaseField(columnName = "drop_category")
    private boolean mDropCategory;

    @Override
    public Integer getId() {
        return mId;
    }

    public String getLogin() {
        return mLogin;
    }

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


    @Override
    public void setId(Integer id) {
        if (id == null) {
            throw new IllegalArgumentException("Value can't be null!");
        }
        mId = id;
    }

    public ChangeMailCategorySyncInfo() {
    }

    public ChangeMailCategorySyncInfo(String login, String mailId, String categoryName, boolean addFilter, boolean dropCategory) {
        mLogin = login;
        mMailId = mailId;
        mCategoryName = categoryName;
        mAddFilter = addFilter;
        mDropCategory = dropCategory;
    }

    @Override
    public ChangeMailCategorySyncInfo copy() {
        return new ChangeMailCategorySyncInfo(mLogin, mMailId, mCategoryName, mAddFilter, mDropCategory);
    }
}
