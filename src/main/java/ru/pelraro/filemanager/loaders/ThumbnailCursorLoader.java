/*
 * Loads the thumbnail list from a ThumbnailSource in the background, either all of it or only the
 * given bucket filter, and keeps the last list for redelivery. On start it delivers any kept list
 * and registers one observer on the external image and video MediaStore URIs. It then forces a
 * load when no list is kept or content changed while stopped. A reset cancels loading, drops the
 * list and unregisters the observer.
 */
package ru.pelraro.filemanager.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import ru.pelraro.filemanager.thumbsource.Thumbnail;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;

public class ThumbnailCursorLoader extends AsyncTaskLoader<List<Thumbnail>> {
    @Nullable
    private List<Thumbnail> thumbnails;

    @Nullable
    private ContentObserver observer;

    @Nullable
    private ThumbnailSource.BucketFilter query;

    @NonNull
    private final ThumbnailSource source;

    @Override
    public void deliverResult(List<Thumbnail> data) {
        deliverThumbnails(data);
    }

    @Override
    public List<Thumbnail> loadInBackground() {
        return loadThumbnails();
    }

    public ThumbnailCursorLoader(Context context, @NonNull ThumbnailSource source,
                                 @Nullable ThumbnailSource.BucketFilter query) {
        super(context);
        this.source = source;
        this.query = query;
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        onStopLoading();
        thumbnails = null;

        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Sends the result of the load to the registered listener
     */
    public void deliverThumbnails(List<Thumbnail> thumbnails) {
        // A reset loader ignores late results, so the list dropped in onReset is not restored.
        if (isReset()) {
            return;
        }

        this.thumbnails = thumbnails;
        // A stopped loader keeps the list and hands it on only once started again.
        if (isStarted()) {
            super.deliverResult(thumbnails);
        }
    }

    /**
     * Fetch thumbnails in background.
     *
     * @return - list of thumbnails.
     */
    public List<Thumbnail> loadThumbnails() {
        // A null filter loads every thumbnail; otherwise only those in the filter's buckets.
        return query == null ? source.getThumbnails() : source.getThumbnailsForBuckets(query);
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (thumbnails != null) {
            deliverThumbnails(thumbnails);
        }

        // Registered once. The true flag also reports changes under these URIs, and one observer
        // serves both tables.
        if (observer == null) {
            observer = new ContentChangeObserver();
            getContext().getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
            getContext().getContentResolver().registerContentObserver(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
        }

        // takeContentChanged reports and clears a change flagged by onContentChanged while the
        // loader was stopped.
        if (takeContentChanged() || thumbnails == null) {
            forceLoad();
        }
    }

    /**
     * This loader will check for media changes as the
     * corresponding tables are changed
     */
    private class ContentChangeObserver extends ContentObserver {

        private ContentChangeObserver() {
            // new Handler() uses the looper of the thread that creates the observer, so onChange
            // runs on that thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }
}
