/*
 * Produces a scaled-down PNG of a local image file as a download result. downloadToStream wraps
 * openThumbnailStream and turns an IOException into a logged empty result. openThumbnailStream
 * reads the file's bounds first, picks a sample size, then decodes again and compresses the bitmap
 * into an ImageRequest, whose input stream becomes the result. The caching getters report no etag,
 * expiry or max age.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.Date;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageResizer;
import ru.pelraro.imageloader.RemoteImageSource;
import ru.pelraro.utils.image.request.ImageRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Makes a thumbnail of a local image file, the key being its path: the file is decoded scaled down
 * to about the requested size and handed on as PNG. The file itself is never handed on, so the
 * loader cannot delete it as a downloaded source.
 */
@LogConfig(logLevel = Level.D, logTag = "FileThumbnailsDownloader")
public class FileThumbnailsDownloader implements RemoteImageSource {

    private static final Log LOG = Log.getLog(FileThumbnailsDownloader.class);

    @Override
    public DownloadResult downloadToStream(ImageParameters parameters, Context context, int width, int height) {
        ImageRequest imageRequest = new ImageRequest();
        try {
            return openThumbnailStream(context, parameters, imageRequest, width, height);
        } catch (IOException e) {
            LOG.w("Unable to make a thumbnail of " + parameters.getKey(), e);
            return DownloadResult.empty();
        }
    }

    protected DownloadResult openThumbnailStream(Context context, ImageParameters parameters, ImageRequest imageRequest, int srcWidth, int srcHeight) throws IOException {
        String path = parameters.getKey();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: no pixels are allocated, so the sample size can be chosen before the full
        // decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file leaves the bounds at zero or below, which gives an empty
        // result rather than an exception.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return DownloadResult.empty();
        }
        // The width and height are the ones downloadToStream received; the sample size taken from
        // them cuts the memory of the real decode.
        options.inSampleSize = ImageResizer.calculateInSampleSize(options, srcWidth, srcHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return DownloadResult.empty();
        }
        try {
            // PNG is lossless, so the quality of 100 has no effect on the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageRequest);
        } finally {
            // The bitmap is recycled once its bytes are written, even if compress throws. The
            // request is closed before its input stream is taken below.
            bitmap.recycle();
            imageRequest.close();
        }
        return new DownloadResult(true, imageRequest.getInputStream());
    }

    @Override
    public String getEtag() {
        return null;
    }

    @Override
    public Date getExpiredDate() {
        return null;
    }

    @Override
    public long getMaxAge() {
        return 0;
    }

    @Override
    public boolean isLocalAvatar() {
        return false;
    }
}
