/*
 * Stores one mail category name for an advertising content as its own row, linked back to that
 * content by a foreign column.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A mail category an advertising content is shown for, row of ads_mail_category.
 */
@DatabaseTable(tableName = AdsMailCategoryEntity.TABLE_NAME)
public class AdsMailCategoryEntity extends AdvertisingEntity {

    private static final long serialVersionUID = 8416176187933428L;

    public static final String TABLE_NAME = "ads_mail_category";

    @DatabaseField(columnName = "category")
    private String mCategory;
    /**
     * Foreign without auto refresh, so a loaded row holds only the content id; with no getter, the
     * field is only written through setContent before saving.
     */
    @DatabaseField(columnName = "content", foreign = true)
    private BannersContent mContent;

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String value) {
        mCategory = value;
    }

    public void setContent(BannersContent value) {
        mContent = value;
    }
}
