/*
 * Decodes bitmaps from files or file descriptors, with a bounds-only pass first so dimensions are
 * known before pixels are allocated. File decoding scales down by the sample size from
 * calculateInSampleSize. Descriptor decoding keeps full resolution, may reuse a bitmap from a
 * pool, and skips decoding when a memory check fails. OutOfMemoryError is wrapped in
 * DecodeBitmapFileMemoryError.HolderException with file and size details, while the descriptor
 * path turns other failures into an unsuccessful BitmapResult.
 */
package ru.pelraro.imageloader;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileDescriptor;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ImageResizer")
public abstract class ImageResizer {
    private static final Log log = Log.getLog(ImageResizer.class);

    public static Bitmap decodeSampledFile(String filePath,
                                           int reqWidth, int reqHeight) throws DecodeBitmapFileMemoryError.HolderException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inMutable = true;
        options.inJustDecodeBounds = false;
        // Captured before the real decode so that the error report still has the source dimensions
        // and the chosen sample size if memory runs out.
        final int height = options.outHeight;
        final int width = options.outWidth;
        final int inSampleSize = options.inSampleSize;
        try {
            return BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError error) {
            final DecodeBitmapFileMemoryError.MemoryErrorBuilder builder = new DecodeBitmapFileMemoryError.MemoryErrorBuilder(error);
            builder.appendFileInfo(new File(filePath)).appendBitmapDimensions(height, width, inSampleSize, reqHeight, reqWidth);
            throw new DecodeBitmapFileMemoryError.HolderException(builder);
        }
    }

    @NonNull
    public static BitmapResult decodeSampledDescriptor(FileDescriptor fileDescriptor,
            ru.pelraro.filemanager.GalleryDataSource bitmapPool) throws DecodeBitmapFileMemoryError.HolderException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        log.v("decodeSampledBitmapFromDescriptor in : " + "w = " + options.outWidth + ", h = " + options.outHeight);
        options.inJustDecodeBounds = false;
        // A sample size of 1 decodes at full resolution, so only the reused bitmap and the memory
        // check limit the cost.
        options.inSampleSize = 1;
        applyReusableBitmap(options, bitmapPool);
        log.v("decodeSampledBitmapFromDescriptor sampleSize = " + options.inSampleSize);
        if (!BitmapMemoryUtils.isBitmapSafe(options)) {
            log.v("Not enough ram to decode bitmap from file");
            return new BitmapResult();
        }
        try {
            return new BitmapResult(BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options));
        } catch (OutOfMemoryError e) {
            final DecodeBitmapFileMemoryError.MemoryErrorBuilder builder = new DecodeBitmapFileMemoryError.MemoryErrorBuilder(e);
            builder.appendFileDescriptor(fileDescriptor).appendBitmapOptions(options);
            throw new DecodeBitmapFileMemoryError.HolderException(builder);
        } catch (Exception e) {
            log.e("error: " + "inSampleSize = " + options.inSampleSize + "; out w = "
                    + options.outWidth + ", out h = " + options.outHeight, e);
            return new BitmapResult();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static boolean applyReusableBitmap(BitmapFactory.Options options, ru.pelraro.filemanager.GalleryDataSource bitmapPool) {
        boolean success = false;

        // Reusing a bitmap through inBitmap needs a mutable decode target, so this is set even
        // when there is no pool.
        options.inMutable = true;
        if (bitmapPool != null) {
            final Bitmap inBitmap = bitmapPool.decodeBitmap(options);
            if (inBitmap != null) {
                options.inBitmap = inBitmap;
                success = true;
            }
        }
        return success;
    }

    /**
     * Starts from the smaller rounded ratio, then steps up by one until the sampled pixel count is
     * at most twice the requested area. For a 1000x1000 image and a 300x700 request, the ratios
     * round to 1 and 3, so it starts at 1. Because 1,000,000 exceeds 420,000, it tries 2, which
     * gives 250,000 and returns 2. An image already within both limits returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        float area;
        log.d("calculateInSampleSize[rawWidht=" + width + ", rawHeight=" + height + "]");
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round(height / (float) reqHeight);
            final int halfWidth = Math.round(width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value.
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;

            // Increase the sample size until the decoded pixel count is at most
            // twice the requested area.
            area = width * height;
            final float reqArea = reqWidth * reqHeight * 2;
            // With positive width and height, a ratio that rounds to 0 makes this division
            // infinite, so the loop still raises the value to at least 1.
            while (area / (inSampleSize * inSampleSize) > reqArea) {
                inSampleSize++;
            }
        }

        return inSampleSize;
    }

    /**
     * Pairs a decoded bitmap with a flag. isSuccess only records which constructor built the
     * result, so a successful result can still hold null when the decoder returned null. Equality
     * and hash use the bitmap alone.
     */
    public static class BitmapResult {
        private Bitmap bitmap;
        private boolean success;

        public BitmapResult(Bitmap bitmap) {
            this.bitmap = bitmap;
            success = true;
        }

        public BitmapResult() {
            bitmap = null;
            success = false;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public boolean isSuccess() {
            return success;
        }

        @Override
        public int hashCode() {
            return bitmap != null ? bitmap.hashCode() : 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            BitmapResult that = (BitmapResult) o;

            if (bitmap != null ? !bitmap.equals(that.bitmap) : that.bitmap != null) {
                return false;
            }

            return true;
        }
    }
}
