/*
 * Stores one whitelist rule string of an advertising content as its own row, linked back to that
 * content by a foreign column.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A whitelist rule of an advertising content (no ads for letters it matches), row of ads_whitelist.
 */
@DatabaseTable(tableName = AdsWhitelistEntity.TABLE_NAME)
public class AdsWhitelistEntity extends AdvertisingEntity {

    private static final long serialVersionUID = 5561535536775064L;

    public static final String TABLE_NAME = "ads_whitelist";

    @DatabaseField(columnName = "rule")
    private String mRule;
    /**
     * Only an id on load, since there is no auto refresh; set through setContent before the row is
     * saved.
     */
    @DatabaseField(columnName = "content", foreign = true)
    private BannersContent mContent;

    public String getRule() {
        return mRule;
    }

    public void setRule(String value) {
        mRule = value;
    }

    public void setContent(BannersContent value) {
        mContent = value;
    }
}
