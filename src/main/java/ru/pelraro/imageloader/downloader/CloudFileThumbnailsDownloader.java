/*
 * Opens thumbnail streams for cloud file URIs. The URI is first resolved through the
 * ContentResolver to its MediaStore `DATA` value. If nothing resolves, the superclass download
 * runs on the URI's path component. Otherwise a strategy is picked by the scheme of the resolved
 * value: a `content` scheme is read directly through the ContentResolver into the `ImageRequest`,
 * and any other scheme, including none, goes to the superclass download.
 */
package ru.pelraro.imageloader.downloader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.RemoteImageSource.DownloadResult;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.utils.image.request.ImageRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag ="CloudFileThumbnailsDownloader")
public class CloudFileThumbnailsDownloader extends FileThumbnailsDownloader {
    private static final Log LOG = Log.getLog(CloudFileThumbnailsDownloader.class);

    @Override
    protected DownloadResult openThumbnailStream(Context context, ImageParameters parameters, ImageRequest imageRequest, int srcWidth, int srcHeight) throws IOException {
        ContentResolver cr = context.getContentResolver();
        String realPath = resolveDataPath(cr, parameters.toString());
        if (realPath == null) {
            ImageParameters imageParametersWorkAround = new ImageParameters(Uri.parse(parameters.getKey()).getPath());
            return GetCloudPreviewStrategy.LEGACY
                    .downloadToStream(this, imageParametersWorkAround, imageRequest, context, srcWidth, srcHeight);
        }
        return GetCloudPreviewStrategy.instantiate(Uri.parse(realPath).getScheme())
                .downloadToStream(this, new ImageParameters(realPath), imageRequest, context, srcWidth, srcHeight);
    }

    /**
     * `super.openThumbnailStream` can only be called from this class's own instance methods, so
     * this bridge lets the enum reach the inherited download; calling `openThumbnailStream` on the
     * downloader would run the override above.
     */
    private DownloadResult downloadFromSuper(Context context, ImageParameters parameters, ImageRequest imageRequest, int srcWidth, int srcHeight) throws IOException {
        return super.openThumbnailStream(context, parameters, imageRequest, srcWidth, srcHeight);
    }


    /**
     * Returns null when the query yields no cursor, an empty cursor, no `DATA` column or a null
     * value, or when a `SecurityException` is thrown. Other exceptions propagate to the caller.
     */
    private static String resolveDataPath(ContentResolver cr, String uri) {
        LOG.d("CloudFileThumbnailsDownloader" + " uri = " + uri);
        Cursor cursor = null;
        String data = null;
        try {
            cursor = cr.query(Uri.parse(uri), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // If the DATA column is absent, getColumnIndex returns -1 and data stays null.
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    data = cursor.getString(dataIndex);
                }
            }
        } catch (SecurityException e) {
            LOG.e("Unable to resolve uri = " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    private enum GetCloudPreviewStrategy {

        /**
         * A null scheme makes this the match for scheme-less values such as file paths; it is also
         * the default for unknown schemes.
         */
        LEGACY(null) {
            @Override
            public DownloadResult downloadToStream(CloudFileThumbnailsDownloader downloader, ImageParameters imageParameters, ImageRequest imageRequest, Context context,
                    int srcWidth, int srcHeight) throws IOException {
                return downloader.downloadFromSuper(context, imageParameters, imageRequest, srcWidth, srcHeight);
            }
        },

        /**
         * `EXTERNAL_CONTENT_URI` has the `content` scheme, so this strategy handles resolved
         * values that are themselves content URIs.
         */
        FROM_URI_DIRECTLY(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getScheme()) {
            @Override
            public DownloadResult downloadToStream(CloudFileThumbnailsDownloader downloader, ImageParameters imageParameters, ImageRequest imageRequest,
                    Context context, int srcWidth, int srcHeight) {
                Uri uri = Uri.parse(imageParameters.getKey());
                InputStream inputStream = null;
                try {
                    inputStream = context.getContentResolver().openInputStream(uri);
                    // The content is copied into the `ImageRequest`, and the returned result reads
                    // back from that request's own stream.
                    AttachmentHelper.copyStream(inputStream, imageRequest);
                    return new DownloadResult(true, imageRequest.getInputStream());
                } catch (IOException e) {
                    // `openInputStream` throws `FileNotFoundException`, which is an `IOException`,
                    // so a missing or unreadable source yields an empty result rather than an
                    // exception.
                    return DownloadResult.empty();
                } finally {
                    // Runs after the return value has been built and closes both the source stream
                    // and the request.
                    closeQuietly(inputStream, imageRequest);
                }
            }

            // Null entries are skipped, and close errors are only logged, so cleanup never
            // replaces the returned result with an exception.
            private void closeQuietly(Closeable... closeables) {
                for (Closeable closeable : closeables) {
                    if (closeable != null) {
                        try {
                            closeable.close();
                        } catch (IOException e) {
                            LOG.d("error", e);
                        }
                    }
                }
            }
        };

        /**
         * URI scheme this strategy serves; null stands for values that have no scheme.
         */
        private final String mScheme;

        GetCloudPreviewStrategy(String scheme) {
            mScheme = scheme;
        }

        public abstract DownloadResult downloadToStream(CloudFileThumbnailsDownloader downloader, ImageParameters imageParameters, ImageRequest imageRequest, Context context,
                int srcWidth, int srcHeight) throws IOException;

        public static GetCloudPreviewStrategy instantiate(String scheme) {
            for (GetCloudPreviewStrategy strategy : GetCloudPreviewStrategy.values()) {
                // `TextUtils.equals` treats two nulls as equal, so a null scheme picks `LEGACY`;
                // the first match in declaration order wins.
                if (TextUtils.equals(strategy.mScheme, scheme)) {
                    return strategy;
                }
            }
            // Any unlisted scheme, such as `file` or `http`, falls back to the superclass
            // download.
            return LEGACY;
        }
    }
}
