/*
 * Value object for one MediaStore row, filled through ThumbnailBuilder by ContentProviderSource.
 * The constructor copies the builder's fields, so one builder can produce many items. Identity is
 * the MediaStore id alone: equals and hashCode ignore the path, dates and dimensions, so two items
 * with the same id collapse into one entry in sets and map keys.
 */
package ru.pelraro.filemanager.thumbsource;

import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.File;

public class ThumbnailData implements Thumbnail {
    private final long id;
    private final String filePath;
    private final int orientation;
    private final long dateTaken;
    private final long dateModified;
    private final String displayName;
    @Nullable
    private Point dimensions;
    @Nullable
    private ThumbnailKey cacheKey;

    public ThumbnailData(final ThumbnailBuilder builder) {
        this.id = builder.id;
        this.dimensions = builder.dimensions;
        this.orientation = builder.orientation;
        this.dateTaken = builder.dateTaken;
        this.displayName = builder.displayName;
        this.cacheKey = builder.cacheKey;
        this.filePath = builder.filePath;
        this.dateModified = builder.dateModified;
    }

    public static ThumbnailBuilder builder() {
        return new ThumbnailBuilder();
    }

    @Override
    public long getId() {
        return id;
    }

    @Nullable
    @Override
    public Point getDimensions() {
        return dimensions;
    }

    /**
     * Builds a new file URI from the stored path on each call; a null path makes the File
     * constructor throw NullPointerException.
     */
    @Override
    public Uri getUri() {
        return Uri.fromFile(new File(filePath));
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public long getDateModified() {
        return dateModified;
    }

    @Nullable
    @Override
    public ThumbnailKey getCacheKey() {
        return cacheKey;
    }

    /**
     * Only the exact class and the id are compared, so an instance of a subclass never equals a
     * ThumbnailData.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ThumbnailData that = (ThumbnailData) o;

        if (id != that.id) {
            return false;
        }

        return true;
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its halves, consistent with the id-only equals.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Mutable builder. Fields left unset keep Java defaults (0 or null), and a missing cache key
     * marks the item as an image to BitmapLoader.
     */
    public static class ThumbnailBuilder {
        private long id;
        private String filePath;
        private Point dimensions;
        private int orientation;
        private long dateTaken;
        private String displayName;
        private ThumbnailKey cacheKey;
        private long dateModified;

        public ThumbnailBuilder setId(final long id) {
            this.id = id;
            return this;
        }

        public ThumbnailBuilder setFilePath(final String filePath) {
            this.filePath = filePath;
            return this;
        }

        public ThumbnailBuilder setDimensions(final Point dimensions) {
            this.dimensions = dimensions;
            return this;
        }

        public ThumbnailBuilder setDateModified(long dateModified) {
            this.dateModified = dateModified;
            return this;
        }

        public ThumbnailBuilder setOrientation(final int orientation) {
            this.orientation = orientation;
            return this;
        }

        public ThumbnailBuilder setDateTaken(final long dateTaken) {
            this.dateTaken = dateTaken;
            return this;
        }

        public ThumbnailBuilder setDisplayName(final String displayName) {
            this.displayName = displayName;
            return this;
        }

        public ThumbnailBuilder setCacheKey(final ThumbnailKey cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        /**
         * Each call returns a new ThumbnailData with the current field values and leaves the
         * builder unchanged for reuse.
         */
        public ThumbnailData build() {
            return new ThumbnailData(this);
        }
    }
}
