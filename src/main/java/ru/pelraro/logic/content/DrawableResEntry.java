/*
 * Value object holding a key, a drawable URL and a screen-size type. It can be sent through a
 * Parcel or Java serialization and reports a weight through the Weighted interface. equals and
 * hashCode cover all three fields, so two entries with the same strings are interchangeable.
 */
package ru.pelraro.logic.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import ru.pelraro.data.cache.Weighted;

public class DrawableResEntry implements Parcelable, Serializable, Weighted {

	private static final long serialVersionUID = 2564681300543856846L;

	/**
	 * Any of these may be null: the no-arg constructor leaves all three unset, and equals and
	 * hashCode handle nulls.
	 */
	private String mKey;
	private String mDrawableUrl;
	private String mScreenSizeType;

    public DrawableResEntry() {
    }

    public DrawableResEntry(String key, String drawableUrl, String screenSizeType) {
        mKey = key;
        mDrawableUrl = drawableUrl;
        mScreenSizeType = screenSizeType;
    }

    public String getDrawableUrl() {
        return mDrawableUrl;
    }

    public String getKey() {
        return mKey;
    }

    public String getScreenSizeType() {
        return mScreenSizeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mDrawableUrl);
        dest.writeString(mScreenSizeType);
    }

    public static final Parcelable.Creator<DrawableResEntry> CREATOR = new Parcelable.Creator<DrawableResEntry>() {
        public DrawableResEntry createFromParcel(Parcel in) {
            return new DrawableResEntry(in);
        }

        public DrawableResEntry[] newArray(int size) {
            return new DrawableResEntry[size];
        }
    };

    private DrawableResEntry(Parcel in) {
        mKey = in.readString();
        mDrawableUrl = in.readString();
        mScreenSizeType = in.readString();
    }

    /**
     * Returns 1 when the screen-size type is null or empty and 0 otherwise. Example: ("k", "u",
     * null) weighs 1, while ("k", "u", "xl") weighs 0.
     */
    @Override
    public int getWeight() {
        return TextUtils.isEmpty(getScreenSizeType()) ? 1 : 0;
    }

    @Override
    public String toString() {
        return "DrawableResEntry{" +
                "mKey='" + mKey + '\'' +
                ", mDrawableUrl='" + mDrawableUrl + '\'' +
                ", mScreenSizeType='" + mScreenSizeType + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DrawableResEntry)) return false;

        DrawableResEntry that = (DrawableResEntry) o;

        // Each field is compared null-safely: two nulls match, and null against a value does not.
        if (mKey != null ? !mKey.equals(that.mKey) : that.mKey != null) return false;
        if (mDrawableUrl != null ? !mDrawableUrl.equals(that.mDrawableUrl) : that.mDrawableUrl != null)
            return false;
        return !(mScreenSizeType != null ? !mScreenSizeType.equals(that.mScreenSizeType) : that.mScreenSizeType != null);

    }

    @Override
    public int hashCode() {
        // Combines the same three fields with a factor of 31, a null counting as 0, so equal
        // entries hash equally. An entry with all fields null hashes to 0.
        int result = mKey != null ? mKey.hashCode() : 0;
        result = 31 * result + (mDrawableUrl != null ? mDrawableUrl.hashCode() : 0);
        result = 31 * result + (mScreenSizeType != null ? mScreenSizeType.hashCode() : 0);
        return result;
    }
}
