/*
 * Loads images into bitmap results. It uses a RemoteImageSource when both a context and a source
 * are given, and otherwise downloads the URL directly over HTTP. createCacheEntry hands off to
 * loadImage, which downloads, writes cache headers into the ImageParameters, stores cache info
 * through a command when an expiry date is known, and then decodes. Decoding reads the bounds
 * first, fits the image into the requested box without changing its aspect ratio, picks a sample
 * size, checks memory, then decodes and rescales. An OutOfMemoryError is wrapped in a
 * HolderException internally and rethrown as the error built with the worker's settings.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.annotation.Nullable;

import com.google.api.client.util.IOUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.imageloader.cache.BitmapPool;
import ru.pelraro.imageloader.cmd.StoreCacheInfoCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.IoUtils;
import ru.pelraro.utils.io.stream.OutputStreamWrapper;

/**
 * A simple subclass of {@link ru.pelraro.imageloader.ImageWorker} that fetches images from a
 * URL.
 */
@LogConfig(logTag = "ImageFetcher", logLevel = Level.D)
/* package */ class ImageFetcher extends ImageWorker {

    private static final Log log = Log.getLog(ImageFetcher.class);

    public ImageFetcher(Context context, final SizedEntry sizedEntry) {
        super(context, sizedEntry);
    }

    /**
     * etag and maxAge are written to the parameters on every call, so a failed download or the
     * direct HTTP path overwrites them with null and 0. The download stream is closed in the
     * finally block whether decoding succeeds or throws.
     */
    @Nullable
    private BitmapPool.BitmapResult loadImage(final ImageParameters imageParameters, int width, int height, Context context, RemoteImageSource remoteImageSource) {
        String etag = null;
        boolean isLocal = false;
        long maxAge = 0L;
        final RemoteImageSource.DownloadResult downloadResult;
        Date expireDate = null;
        // Both a context and a source are needed for the source path; the source's metadata
        // getters are read only after it reports success.
        if(context != null && remoteImageSource != null){
            downloadResult = remoteImageSource.downloadToStream(imageParameters, context, width, height);
            if (downloadResult.isSuccessful()) {
                expireDate = remoteImageSource.getExpiredDate();
                isLocal = remoteImageSource.isLocalAvatar();
                etag = remoteImageSource.getEtag();
                maxAge = remoteImageSource.getMaxAge();
            }
        } else {
            // The direct path leaves expireDate null, so no cache info is ever stored for it; the
            // parameters' string form serves as the URL.
            downloadResult = downloadBitmap(imageParameters.toString(), width, height);
        }
        imageParameters.setEtag(etag);
        imageParameters.setMaxAge(maxAge);

        log.d("downloadResult = " + downloadResult);
        if(downloadResult.isSuccessful() && expireDate != null){
            imageParameters.setExpiredDate(expireDate);
            imageParameters.setLocal(isLocal);
            try {
                // get() blocks until the command finishes; an interruption or failure is only
                // logged, and decoding goes ahead anyway.
                new StoreCacheInfoCommand(imageParameters, context).execute(RequestArbiter.getInstance(context)).get();
            } catch (InterruptedException | ExecutionException e) {
                log.w("Failed in saving " + this, e);
            }
        }
        try{
            return decodeResult(downloadResult, width, height, imageParameters.getKey());
        } catch (DecodeBitmapFileMemoryError.HolderException e) {
            // Turns the checked holder into the memory error, built with this worker's settings,
            // that callers receive.
            throw e.getBuilder().build(getSettings());
        } finally {
            try {
                downloadResult.getStream().close();
            } catch (IOException e) {
                log.w("Cant close input stream");
            }
            // A file left behind by a failed download is deleted, so it never sits next to valid
            // cache entries.
            if (!downloadResult.isSuccessful() && downloadResult.getFile() != null) {
                if (downloadResult.getFile().delete()) {
                    log.d("file " +downloadResult.getFile() + " was deleted");
                } else {
                    log.d("can't delete file " +downloadResult.getFile());
                }
            }
        }
    }

    /**
     * Returns null for a failed download or an undecodable image; on success the bitmap is paired
     * with the downloaded file, which is null for in-memory downloads.
     */
    @Nullable
    private BitmapPool.BitmapResult decodeResult(final RemoteImageSource.DownloadResult downloadResult, int width, int height, String url) throws DecodeBitmapFileMemoryError.HolderException {
        if (downloadResult.isSuccessful()) {
            final Bitmap bitmap = decodeBitmap(downloadResult, width, height, url);
            if (bitmap == null) {
                return null;
            }
            return new BitmapPool.BitmapResult(bitmap, downloadResult.getFile());
        }
        return null;
    }

    /**
     * Emphasize in orientation
     */
    private Bitmap decodeBitmap(final RemoteImageSource.DownloadResult downloadResult, final int emphasizedWidth, final int emphasizedHeight, String url) throws DecodeBitmapFileMemoryError.HolderException {
        // Zero sizes and a sample size of 1 are kept as the values reported if memory runs out
        // before they are computed.
        byte[] bytes = new byte[0];
        int realWidth = 0;
        int realHeight = 0;
        int preProcessInSampleSize = 1;
        int scaledWidth = emphasizedWidth;
        int scaledHeight = emphasizedHeight;
        try {
            // Decode bitmap with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options;
            // Without a file the data exists only as a stream, which can be read once, so it is
            // buffered here for both the bounds pass and the decode pass.
            if (downloadResult.getFile() == null) {
                bytes = readBytes(downloadResult);
            }
            options = readBounds(downloadResult, bytes);
            realWidth = options.outWidth;
            realHeight = options.outHeight;
            // The smaller ratio fits the whole image inside the box. For example, a 200x100
            // request on an 800x200 image gives height ratio 0.5 and width ratio 0.25, so scale
            // 0.25 and a target of 200x50.
            double heightRatio = (double) emphasizedHeight / (double) realHeight;
            double widthRatio = (double) emphasizedWidth / (double) realWidth;
            double scaleRatio = Math.min(widthRatio, heightRatio);
            scaledHeight = (int) ((double) realHeight * scaleRatio);
            scaledWidth = (int) ((double) realWidth * scaleRatio);

            // Calculate inSampleSize
            options.inJustDecodeBounds = false;
            // The options object from the bounds pass is reused with bounds-only mode off. The
            // sample size lowers decode memory, and scaleBitmap then gives the exact target size.
            options.inSampleSize = ImageResizer.calculateInSampleSize(options, scaledWidth, scaledHeight);
            preProcessInSampleSize = options.inSampleSize;

            // When the memory check fails, null is returned and no decode is tried.
            if (BitmapMemoryUtils.isBitmapSafeForArea(options, scaledHeight, scaledWidth)) {
                Bitmap bitmap = decodeFile(downloadResult, options, bytes);
                return scaleBitmap(bitmap, scaledWidth, scaledHeight);
            } else {
                log.w("Not enough memory to process bitmap " + url);
                return null;
            }
        } catch (OutOfMemoryError e) {
            // The error report records the byte count of the image data plus whatever dimensions
            // were computed before the failure.
            final DecodeBitmapFileMemoryError.MemoryErrorBuilder memoryErrorBuilder = new DecodeBitmapFileMemoryError.MemoryErrorBuilder(e);
            memoryErrorBuilder.appendImageBytesSize(readBytes(downloadResult).length)
                    .appendBitmapDimensions(realHeight, realWidth, preProcessInSampleSize, scaledHeight, scaledWidth);
            throw new DecodeBitmapFileMemoryError.HolderException(memoryErrorBuilder);
        }
    }

    /**
     * Returns the input unchanged when it is null or a target side is not positive. The original
     * is recycled only when createScaledBitmap returned a different object, because for an equal
     * size it can return the same bitmap.
     */
    private Bitmap scaleBitmap(final Bitmap bitmap, final int width, final int height) {
        if (bitmap != null && width > 0 && height > 0) {
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (bitmap != scaledBitmap) {
                bitmap.recycle();
            }
            return scaledBitmap;
        }
        return bitmap;
    }

    /**
     * Decodes from the byte array when there is no file, otherwise from the file. With
     * inJustDecodeBounds set it only fills the options' out fields. An IOException such as a
     * missing file yields null, and the file stream is always closed.
     */
    @Nullable
    private Bitmap decodeFile(final RemoteImageSource.DownloadResult downloadResult, final BitmapFactory.Options options, final byte[] bytes) {
        FileInputStream fileInputStream = null;
        try {
            if (downloadResult.getFile() == null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            } else {
                fileInputStream = new FileInputStream(downloadResult.getFile());
                return  BitmapFactory.decodeStream(fileInputStream, new Rect(), options);
            }
        } catch (IOException e) {
            log.d("error", e);
            return null;
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Fills outWidth and outHeight without allocating pixels; the same options object is handed
     * back for the real decode.
     */
    private BitmapFactory.Options readBounds(final RemoteImageSource.DownloadResult downloadResult, final byte[] bytes) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(downloadResult, options, bytes);
        return options;
    }

    /**
     * Drains the download stream completely; on a read error it returns an empty array rather than
     * partial data.
     */
    private byte[] readBytes(final RemoteImageSource.DownloadResult downloadResult) {
        try {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            IOUtils.copy(downloadResult.getStream(), outputStream);
            return outputStream.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }


    /**
     * Loads the image described by the given parameters.
     *
     * @param data The parameters of the image to load
     * @return The downloaded and resized bitmap
     */
    @Nullable
    @Override
    protected BitmapPool.BitmapResult createCacheEntry(final ImageParameters data, int width, int height, Context context, RemoteImageSource remoteImageSource) {
        // Logs the cached etag, expiry and max age before loadImage overwrites them.
        log.d(String.format("etag. load image from web: etag=%s, expireDate=%s, maxAge=%s url=%s", data.getEtag(), data.getExpiredDate(), data.getMaxAge(), data.getKey()));
        return loadImage(data, width, height, context, remoteImageSource);
    }

    /**
     * Downloads the image from the given URL and re-encodes it as PNG. When a square size is
     * requested, the image is cropped to a centred square first.
     *
     * @param urlString The URL of the image
     * @return The download result
     */
    public RemoteImageSource.DownloadResult downloadBitmap(String urlString, int width, int height) {


        // The re-encoded PNG is written into this in-memory buffer, and the result's input stream
        // is taken from the wrapper around it.
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final OutputStreamWrapper wrapper = new OutputStreamWrapper(outputStream);
        HttpURLConnection urlConnection = null;
        BufferedInputStream stream = null;
        BufferedOutputStream out = null;

        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            stream = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // If decoding fails nothing is written to the buffer, yet the result below is still
            // marked successful; the later decode then yields no bitmap.
            if (bitmap == null) {
                log.w("Can't decode bitmap see log output for details. Bitmap url " + urlString);
            } else {
                // Square requests crop a centred square from the longer side. For example, a
                // 400x300 image gives startX = 50 and a 300x300 crop covering x = 50..349.
                if (width == height && bitmap.getWidth() > bitmap.getHeight()) {
                    int startX = (bitmap.getWidth() - bitmap.getHeight()) / 2;
                    int width1 = bitmap.getHeight();
                    bitmap = Bitmap.createBitmap(bitmap, startX, 0, width1, width1);
                }
                else if (width == height && bitmap.getHeight() > bitmap.getWidth()) {
                    int startY = (bitmap.getHeight() - bitmap.getWidth()) / 2;
                    int height1 = bitmap.getWidth();
                    bitmap = Bitmap.createBitmap(bitmap, 0, startY, height1, height1);
                }
                out = new BufferedOutputStream(outputStream, 8192);
                // PNG is lossless, so Bitmap.compress ignores the quality value.
                bitmap.compress(Bitmap.CompressFormat.PNG, 99, out);
            }
            if (out != null) {
                // Flushing pushes the buffered PNG bytes into outputStream before the wrapper
                // exposes them as a stream.
                out.flush();
            }

            return new RemoteImageSource.DownloadResult(true, wrapper.toInputStream());
        } catch (final IOException e) {
            // A malformed URL, a failed connection or a read error all end in an empty,
            // unsuccessful result.
            log.e("Error in downloadBitmap - ", e);
            return RemoteImageSource.DownloadResult.empty();
        } finally {
            // Close errors are ignored so the connection below is always disconnected.
            try {
                if (out != null) {
                    out.close();
                }
                wrapper.close();
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
