/*
 * Describes an image source that downloads into a DownloadResult and afterwards reports the cache
 * metadata of that download: etag, expiry date, max age and whether the avatar is local.
 * ImageFetcher reads these getters only after a successful download.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

public interface RemoteImageSource {
    DownloadResult downloadToStream(final ImageParameters imageParameters, final Context context, int width, int height);

    String getEtag();

    Date getExpiredDate();

    long getMaxAge();

    boolean isLocalAvatar();

    /**
     * Pairs a success flag with a stream that is never null and an optional file. The consumer
     * closes the stream, and ImageFetcher deletes the file when the download failed.
     */
    final class DownloadResult {
        private final boolean successful;
        @NonNull
        private final InputStream stream;
        @Nullable
        private final File file;

        public DownloadResult(final boolean successful, @NonNull final InputStream stream, @Nullable final File file) {
            this.successful = successful;
            this.stream = stream;
            this.file = file;
        }

        public DownloadResult(final boolean successful, @NonNull final InputStream stream) {
            this(successful, stream, null);
        }

        public boolean isSuccessful() {
            return successful;
        }

        @NonNull
        public InputStream getStream() {
            return stream;
        }

        @Nullable
        public File getFile() {
            return file;
        }

        /**
         * A failed result with a zero-length stream and no file, so callers can close the stream
         * and check the file without null checks on the stream.
         */
        public static DownloadResult empty() {
            return new DownloadResult(false, new ByteArrayInputStream(new byte[0]));
        }
    }

}
