/*
 * Looks up the path of the MINI_KIND thumbnail file that MediaStore keeps for an image or video
 * id. Each query returns a cursor with only the DATA column, which BitmapLoader reads as column 0
 * of the first row before closing it.
 */
package ru.pelraro.filemanager.thumbsource;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

public class ThumbnailQueries {

    public static class ImageThumbnailQuery implements ThumbnailQuery {
        private static final String[] PROJECTION = {
                MediaStore.Images.Thumbnails.DATA
        };
        private final ContentResolver resolver;

        public ImageThumbnailQuery(final ContentResolver resolver) {
            this.resolver = resolver;
        }

        /**
         * The kind constant is written into the selection, while the media id goes in as a bound
         * argument.
         */
        @Override
        public Cursor queryByMediaId(final long mediaId) {
            return resolver.query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    MediaStore.Images.Thumbnails.KIND + " = "
                            + MediaStore.Images.Thumbnails.MINI_KIND
                            + " AND "
                            + MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
                    new String[]{String.valueOf(mediaId)}, null
            );
        }
    }

    public static class VideoThumbnailQuery implements ThumbnailQuery {
        private static final String[] PROJECTION = {
                MediaStore.Video.Thumbnails.DATA
        };
        private final ContentResolver resolver;

        public VideoThumbnailQuery(final ContentResolver resolver) {
            this.resolver = resolver;
        }

        /**
         * Same shape as the image query, run against the video thumbnail table and matched on
         * VIDEO_ID.
         */
        @Override
        public Cursor queryByMediaId(final long mediaId) {
            return resolver.query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    MediaStore.Video.Thumbnails.KIND + " = "
                            + MediaStore.Video.Thumbnails.MINI_KIND
                            + " AND "
                            + MediaStore.Video.Thumbnails.VIDEO_ID + " = ?",
                    new String[]{String.valueOf(mediaId)}, null
            );
        }
    }
}
