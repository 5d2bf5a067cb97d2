/*
 * A Parcelable pair of a message id and a tracked flag. writeToParcel and the Parcel constructor
 * must keep the same order: the id first, then the flag as one byte.
 */
package ru.pelraro.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the reading screen remembers of the opened message across recreation: its id, and whether
 * its view was already counted.
 */
public class HeaderInfoState implements Parcelable {

    private final String id;
    /**
     * False for a new state; only setTracked changes it, and the id never changes after
     * construction.
     */
    private boolean tracked;

    public HeaderInfoState(String id) {
        this.id = id;
    }

    protected HeaderInfoState(Parcel in) {
        id = in.readString();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        tracked = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (tracked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HeaderInfoState> CREATOR = new Creator<HeaderInfoState>() {
        @Override
        public HeaderInfoState createFromParcel(Parcel in) {
            return new HeaderInfoState(in);
        }

        @Override
        public HeaderInfoState[] newArray(int size) {
            return new HeaderInfoState[size];
        }
    };
}
