/*
 * Holds one thumbnail's id, content Uri, size, optional dimensions, timestamp, orientation and
 * selection flag, and can travel in a Parcel. Identity is the id alone: equals and hashCode ignore
 * every other field, so models with the same id match in collections whatever their selection
 * state.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.graphics.Point;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class ThumbnailViewModel implements Parcelable {

    /**
     * Rebuilds models through the Parcel constructor, and newArray supplies typed arrays.
     */
    public static final Creator<ThumbnailViewModel> CREATOR = new Creator<ThumbnailViewModel>() {
        @Override
        public ThumbnailViewModel createFromParcel(Parcel in) {
            return new ThumbnailViewModel(in);
        }

        @Override
        public ThumbnailViewModel[] newArray(int size) {
            return new ThumbnailViewModel[size];
        }
    };
    private long id;
    private Uri uri;
    private long size;
    @Nullable
    private Point dimensions;
    private boolean selected;
    private long timestamp;
    private int orientation;

    /**
     * The selected flag is not a parameter here, so it starts false until setSelected changes it.
     */
    ThumbnailViewModel(long id, Uri uri, long size, @Nullable Point dimensions, long timestamp, int orientation) {
        this.id = id;
        this.uri = uri;
        this.size = size;
        this.dimensions = dimensions;
        this.timestamp = timestamp;
        this.orientation = orientation;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one side must
     * be mirrored in the other.
     */
    protected ThumbnailViewModel(Parcel in) {
        id = in.readLong();
        uri = in.readParcelable(Uri.class.getClassLoader());
        size = in.readLong();
        dimensions = in.readParcelable(Point.class.getClassLoader());
        timestamp = in.readLong();
        orientation = in.readInt();
        // The flag is stored as one byte, and any nonzero byte reads as true.
        selected = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public long getSize() {
        return size;
    }

    @Nullable
    public Point getDimensions() {
        return dimensions;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ThumbnailViewModel that = (ThumbnailViewModel) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves: id 0x100000002 gives
        // 0x100000002 ^ 0x1 = 0x100000003, which casts to 3.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(uri, flags);
        dest.writeLong(size);
        // dimensions may be null; writeParcelable records the null, and readParcelable returns it
        // as null.
        dest.writeParcelable(dimensions, flags);
        dest.writeLong(timestamp);
        dest.writeInt(orientation);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }
}
