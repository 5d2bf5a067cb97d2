/*
 * Holds a localized string resource value under a key, with qualifiers for language, country,
 * orientation, width and height. It travels as a Parcel or through Java serialization, and its
 * cache weight equals how many qualifiers are set. The constructor splits a locale string such as
 * "en_US" into the language "en" and, only for five-character input, the country "US". equals and
 * hashCode cover all seven fields, so two entries differing in any qualifier are distinct.
 */
package ru.pelraro.logic.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import ru.pelraro.data.cache.Weighted;

public class StringResEntry implements Parcelable, Serializable, Weighted {
    private static final long serialVersionUID = -6920723304753409590L;
    /**
     * Half-open substring bounds: [0,2) is the language and [3,5) the country; the character at
     * index 2 is skipped.
     */
    public static final int LANG_ISO_OFFSET_START = 0;
    public static final int LANG_ISO_OFFSET_END = 2;
    public static final int COUNTRY_ISO_OFFSET_START = 3;
    public static final int COUNTRY_ISO_OFFSET_END = 5;
    /**
     * Only a locale of exactly this length yields a country.
     */
    public static final int VALID_ISO_639_1_LOCALE_LEN = 5;


    private String mKey;
    private String mValue;
    private String mLang;
    private String mCountry;
    private String mHeight;
    private String mWidth;
    private String mOrientation;

    public StringResEntry(String key, String value, String lang, String orientation, String width, String height) {
        mKey = key;
        mValue = value;
        // A non-null lang shorter than two characters makes substring throw
        // StringIndexOutOfBoundsException. "en" gives language "en" and no country, and "eng"
        // gives "en" and no country, since its length is not 5.
        mLang = lang != null ? lang.substring(LANG_ISO_OFFSET_START, LANG_ISO_OFFSET_END) : null;
        mCountry = lang != null && lang.length() == VALID_ISO_639_1_LOCALE_LEN ? lang.substring(COUNTRY_ISO_OFFSET_START, COUNTRY_ISO_OFFSET_END) : null;
        mOrientation = orientation;
        mWidth = width;
        mHeight = height;
    }

    public String getLang() {
        return mLang;
    }

    public String getValue() {
        return mValue;
    }

    public String getKey() {
        return mKey;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getHeight() {
        return mHeight;
    }

    public String getWidth() {
        return mWidth;
    }

    public String getOrientation() {
        return mOrientation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StringResEntry)) {
            return false;
        }

        StringResEntry that = (StringResEntry) o;

        // Each field comparison is null-safe: two nulls count as equal, and a null never equals a
        // non-null value.
        if (mKey != null ? !mKey.equals(that.mKey) : that.mKey != null) {
            return false;
        }
        if (mValue != null ? !mValue.equals(that.mValue) : that.mValue != null) {
            return false;
        }
        if (mLang != null ? !mLang.equals(that.mLang) : that.mLang != null) {
            return false;
        }
        if (mCountry != null ? !mCountry.equals(that.mCountry) : that.mCountry != null) {
            return false;
        }
        if (mHeight != null ? !mHeight.equals(that.mHeight) : that.mHeight != null) {
            return false;
        }
        if (mWidth != null ? !mWidth.equals(that.mWidth) : that.mWidth != null) {
            return false;
        }
        // Returns true only if orientation also matches, after all earlier fields did.
        return !(mOrientation != null ? !mOrientation.equals(that.mOrientation) : that.mOrientation != null);

    }

    @Override
    public int hashCode() {
        // Combines the same seven fields that equals compares, with the usual 31 multiplier, so
        // equal entries get equal hashes.
        int result = mKey != null ? mKey.hashCode() : 0;
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        result = 31 * result + (mLang != null ? mLang.hashCode() : 0);
        result = 31 * result + (mCountry != null ? mCountry.hashCode() : 0);
        result = 31 * result + (mHeight != null ? mHeight.hashCode() : 0);
        result = 31 * result + (mWidth != null ? mWidth.hashCode() : 0);
        result = 31 * result + (mOrientation != null ? mOrientation.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StringResEntry{");
        sb.append("mKey='").append(mKey).append('\'');
        sb.append(", mValue='").append(mValue).append('\'');
        sb.append(", mLang='").append(mLang).append('\'');
        sb.append(", mCountry='").append(mCountry).append('\'');
        sb.append(", mHeight='").append(mHeight).append('\'');
        sb.append(", mWidth='").append(mWidth).append('\'');
        sb.append(", mOrientation='").append(mOrientation).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly. The
        // already-split language and country are stored, so reading back skips the locale parsing.
        dest.writeString(this.mKey);
        dest.writeString(this.mValue);
        dest.writeString(this.mLang);
        dest.writeString(this.mCountry);
        dest.writeString(this.mHeight);
        dest.writeString(this.mWidth);
        dest.writeString(this.mOrientation);
    }

    /**
     * Reads fields in the same order writeToParcel writes them and bypasses the parsing
     * constructor.
     */
    protected StringResEntry(Parcel in) {
        this.mKey = in.readString();
        this.mValue = in.readString();
        this.mLang = in.readString();
        this.mCountry = in.readString();
        this.mHeight = in.readString();
        this.mWidth = in.readString();
        this.mOrientation = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<StringResEntry> CREATOR = new Creator<StringResEntry>() {
        @Override
        public StringResEntry createFromParcel(Parcel source) {
            return new StringResEntry(source);
        }

        @Override
        public StringResEntry[] newArray(int size) {
            return new StringResEntry[size];
        }
    };

    @Override
    public int getWeight() {
        // The weight equals the number of non-empty qualifiers, from 0 to 5. For example, lang
        // "en" and orientation "land" with the rest empty gives 5 − 3 = 2, and nothing set gives 4
        // − 4 = 0.
        int k = TextUtils.isEmpty(getLang()) ? 4 : 5;
        k = TextUtils.isEmpty(getCountry()) ? k - 1 : k;
        k = TextUtils.isEmpty(getOrientation()) ? k - 1 : k;
        k = TextUtils.isEmpty(getWidth()) ? k - 1 : k;
        k = TextUtils.isEmpty(getHeight()) ? k - 1 : k;
        return k;
    }
}
