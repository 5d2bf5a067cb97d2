/*
 * Lists gallery thumbnails, either all of them, limited in count or restricted to buckets.
 */
package ru.pelraro.filemanager.thumbsource;

import android.support.annotation.NonNull;

import java.util.List;

public interface ThumbnailSource {
    @NonNull
    List<Thumbnail> getThumbnails();

    @NonNull
    List<Thumbnail> getThumbnailsLimit(final int limit);

    @NonNull
    List<Thumbnail> getThumbnailsForBuckets(BucketFilter bucketFilter);


    /**
     * Bucket ids that the source turns into an SQL IN filter.
     */
    public static interface BucketFilter {
        Long[] getBucketIds();
    }

}
