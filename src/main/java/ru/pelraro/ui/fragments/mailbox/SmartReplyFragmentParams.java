/*
 * Immutable holder of four smart-reply flags that can travel as a Parcelable or as a Serializable.
 * It is built through Builder or rebuilt from a Parcel. The Parcel form is four bytes, one per
 * flag, written and read in the same fixed order. Flags the builder never sets stay false.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SmartReplyFragmentParams implements Parcelable, Serializable {
    private static final long serialVersionUID = 268894037761997631L;

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel and to allocate
     * typed arrays.
     */
    public static final Creator<SmartReplyFragmentParams> CREATOR = new Creator<SmartReplyFragmentParams>() {
        @Override
        public SmartReplyFragmentParams createFromParcel(Parcel source) {
            return new SmartReplyFragmentParams(source);
        }

        @Override
        public SmartReplyFragmentParams[] newArray(int size) {
            return new SmartReplyFragmentParams[size];
        }
    };

    private final boolean mHasSmartReply;
    private final boolean mBeenViewedSmartReply;
    private final boolean mIsLaunchFromSmartReply;
    private final boolean mHasStageSmartReply;

    /**
     * Must read the bytes in the order writeToParcel writes them. Any non-zero byte reads back as
     * true.
     */
    protected SmartReplyFragmentParams(Parcel source) {
        mHasSmartReply = source.readByte() != 0;
        mBeenViewedSmartReply = source.readByte() != 0;
        mIsLaunchFromSmartReply = source.readByte() != 0;
        mHasStageSmartReply = source.readByte() != 0;
    }

    /**
     * Copies the builder's current values, so later builder changes do not reach this instance.
     */
    protected SmartReplyFragmentParams(Builder builder) {
        this.mHasSmartReply = builder.hasSmartReply;
        this.mBeenViewedSmartReply = builder.beenViewedSmartReply;
        this.mIsLaunchFromSmartReply = builder.isLaunchFromSmartReply;
        mHasStageSmartReply = builder.hasStageSmartReply;
    }

    /**
     * Zero, since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is one byte, 1 for true and 0 for false. Adding or reordering a flag here
        // needs the same change in the Parcel constructor.
        dest.writeByte((byte) (mHasSmartReply ? 1 : 0));
        dest.writeByte((byte) (mBeenViewedSmartReply ? 1 : 0));
        dest.writeByte((byte) (mIsLaunchFromSmartReply ? 1 : 0));
        dest.writeByte((byte) (mHasStageSmartReply ? 1 : 0));
    }

    public boolean hasSmartReply() {
        return mHasSmartReply;
    }

    public boolean beenViewedSmartReply() {
        return mBeenViewedSmartReply;
    }

    public boolean isLaunchFromSmartReply() {
        return mIsLaunchFromSmartReply;
    }

    public boolean hasStageSmartReply() {
        return mHasStageSmartReply;
    }

    @Override
    public String toString() {
        return "SmartReplyFragmentParams [mHasSmartReply=" + mHasSmartReply + ", mBeenViewedSmartReply=" + mBeenViewedSmartReply + ", mIsLaunchFromSmartReply=" + mIsLaunchFromSmartReply
                + "]";
    }

    /**
     * Each setter returns the builder so calls can be chained. Each build call creates a new
     * instance from the values set so far.
     */
    public static class Builder {
        private boolean hasSmartReply;
        private boolean beenViewedSmartReply;
        private boolean isLaunchFromSmartReply;
        private boolean hasStageSmartReply;

        public Builder setHasSmartReply(boolean hasSmartReply) {
            this.hasSmartReply = hasSmartReply;
            return this;
        }

        public Builder setBeenViewedSmartReply(boolean beenViewedSmartReply) {
            this.beenViewedSmartReply = beenViewedSmartReply;
            return this;
        }

        public Builder setLaunchFromSmartReply(boolean launchFromSmartReply) {
            this.isLaunchFromSmartReply = launchFromSmartReply;
            return this;
        }

        public Builder setHasStageSmartReply(boolean hasStageSmartReply) {
            this.hasStageSmartReply = hasStageSmartReply;
            return this;
        }

        public SmartReplyFragmentParams build() {
            return new SmartReplyFragmentParams(this);
        }
    }

}
