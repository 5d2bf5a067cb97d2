/*
 * Stores one tracking url and the action it reports. The row points through foreign columns at
 * whichever of provider, content, banner, card or interstitial owns it, and the owners' eager
 * collections are filled back from these columns. ActionType.from turns a server name into a
 * constant.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.logic.content.Interstitial;

/**
 * A tracking url of an advertisement and the action it reports, row of ads_statistic.
 */
@DatabaseTable(tableName = AdsStatistic.TABLE_NAME)
public class AdsStatistic extends AdvertisingEntity {

    private static final long serialVersionUID = 92308730994933747L;

    public static final String TABLE_NAME = "ads_statistic";

    @DatabaseField(columnName = "url")
    private String mUrl;
    /**
     * ENUM_STRING stores the constant's name, so renaming a constant leaves old rows unreadable as
     * that type. A new row starts as UNKNOWN.
     */
    @DatabaseField(columnName = "action_type", dataType = DataType.ENUM_STRING)
    private ActionType mActionType = ActionType.UNKNOWN;
    /**
     * None of the owner columns auto refresh, so on load each holds only the owner's id. Usually
     * only one is set per row.
     */
    @DatabaseField(columnName = "provider", foreign = true)
    private AdsProvider mProvider;
    @DatabaseField(columnName = "content", foreign = true)
    private BannersContent mContent;
    @DatabaseField(columnName = "banner", foreign = true)
    private AdvertisingBanner mBanner;
    @DatabaseField(columnName = "card", foreign = true)
    private AdsCard mCard;
    @DatabaseField(columnName = "interstitial", foreign = true)
    private Interstitial mInterstitial;

    public String getStatisticUrl() {
        return mUrl;
    }

    /**
     * Returns the same field as getStatisticUrl.
     */
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String value) {
        mUrl = value;
    }

    public ActionType getActionType() {
        return mActionType;
    }

    public void setActionType(ActionType value) {
        mActionType = value;
    }

    public AdsProvider getProvider() {
        return mProvider;
    }

    public void setProvider(AdsProvider value) {
        mProvider = value;
    }

    public void setContent(BannersContent value) {
        mContent = value;
    }

    public void setBanner(AdvertisingBanner value) {
        mBanner = value;
    }

    public void setCard(AdsCard value) {
        mCard = value;
    }

    public void setInterstitial(Interstitial value) {
        mInterstitial = value;
    }


    /**
     * What the statistic url is called for.
     */
    public enum ActionType {
        SHOWNONSCROLL,
        CLICK,
        ONDEEPLINKCLICK,
        CLOSEDBYUSER,
        EXTERNAL_PROVIDER_ERROR,
        INJECT_MIN_LETTER_ERROR,
        UNKNOWN;

        /**
         * The type the server names, ignoring case and underscores; UNKNOWN for any other name.
         */
        public static ActionType from(String name) {
            // Underscores are dropped on both sides before a case-insensitive match. For example
            // "on_deeplink_click" becomes "ondeeplinkclick" and matches ONDEEPLINKCLICK, while
            // "closed-by-user" keeps its hyphens and falls through to UNKNOWN, as null does.
            if (name != null) {
                String key = name.replace("_", "");
                for (ActionType type : values()) {
                    if (type.name().replace("_", "").equalsIgnoreCase(key)) {
                        return type;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    @Override
    public String toString() {
        return "AdsStatistic{actionType=" + mActionType + ", url='" + mUrl + "'}";
    }
}
