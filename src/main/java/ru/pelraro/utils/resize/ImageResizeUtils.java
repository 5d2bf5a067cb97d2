/*
 * Shrinks an image into a JPEG temp file in the cache directory, aiming at a maximum width and a
 * file size of 3145728 bytes (3 MiB). ImageCompressor.compress first reads only the bounds to
 * choose a power-of-two inSampleSize. compressRecursive then decodes with that sample, and
 * compressBitmap writes the JPEG with the source's EXIF orientation copied over. If the written
 * file still exceeds the limit, new options are computed from that file and the cycle repeats, for
 * at most three passes. Helpers for sample sizes, EXIF orientation and a rotate-and-fit matrix are
 * also public.
 */
package ru.pelraro.utils.resize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ImageResizeUtils", logLevel = Level.D)
public class ImageResizeUtils {
    private static final Log log = Log.getLog(ImageResizeUtils.class);

    public static int calculateSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = outHeight;
        int width = outWidth;
        int inSampleSize = 1;
        // Doubles the sample until half of each side divided by it no longer exceeds the request.
        // For example, 4000x3000 into 1000x1000 gives halves of 2000 and 1500; 1500 > 1000, so the
        // sample becomes 2, then 1000 and 750 fit and 2 is returned.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Double inSampleSize until both halves fit within the requested size.
            while ((halfHeight / inSampleSize) > reqHeight || (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static int calculateSizeRatio(long actualSize, long requiredSize) {
        // Adds 0.5 before rounding, which gives the ceiling or one above it. For example,
        // 7,000,000 bytes against 3145728 is about 2.23; adding 0.5 gives 2.73, which rounds to 3.
        // Sizes not above the limit give 1.
        return actualSize > requiredSize ? (int) Math.round((float) actualSize / requiredSize + 0.5) : 1;
    }

    public static int calculatePowerOfTwoSample(int currentSize, int actualSize) {
        int sampleSize = 1;
        // Keeps halving while the current size exceeds the target by more than the halved size
        // would miss it. For example, 1000 toward 300 goes to 500 (sample 2), then to 250 (sample
        // 4), and stops because 125 would miss by 175. A zero target returns 1.
        while (currentSize - actualSize > Math.abs(currentSize / 2 - actualSize) && actualSize != 0) {
            currentSize /= 2;
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Считаем значение inSampleSize по наибольшему отношению сторон изображения к требуемым.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final float heightRatio = (float) height / reqHeight;
            final float widthRatio = (float) width / reqWidth;

            // Choose the largest ratio as inSampleSize value
            final float ratio = heightRatio > widthRatio ? heightRatio : widthRatio;

            // Adds 0.5 before rounding, so whole ratios also move up by one. For example,
            // 4000x3000 into 1000x1000 gives ratios 3 and 4; the larger is 4, and round(4.5)
            // yields 5.
            inSampleSize = (int) Math.round(ratio + 0.5);
        }

        return inSampleSize;
    }

    public static BitmapFactory.Options readImageBounds(InputStreamWrapper source, Context context) throws IOException {
        final BitmapFactory.Options res = new BitmapFactory.Options();
        // Only the size fields are filled; the returned options still have inJustDecodeBounds set,
        // so callers clear it before a real decode.
        res.inJustDecodeBounds = true;
        InputStream stream = null;
        try {
            stream = source.openInputStream(context);
            BitmapFactory.decodeStream(stream, null, res);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return res;
    }

    private static BitmapFactory.Options computeDecodeOptions(InputStreamWrapper source,
                                                              Context context,
                                                              int maxWidth
    ) throws IOException {
        final BitmapFactory.Options res = ImageResizeUtils.readImageBounds(source, context);

        final int outWidth = res.outWidth;
        final int outHeight = res.outHeight;

        res.inSampleSize = 1;
        // BitmapFactory reports -1 for both sides when the stream cannot be decoded as an image.
        if (res.outWidth == -1 && res.outHeight == -1) {
            throw new IOException("not image file");
        }

        if (outWidth < 180 || outHeight < 180) { //small size
            // -1 is a marker that ImageCompressor turns into IMAGE_SIZE_TOO_SMALL.
            res.inSampleSize = -1;
        } else {
            final int inSampleSize = calculateInSampleSize(res, maxWidth, maxWidth);
            // Takes the larger of the dimension-based sample and the byte-size ratio, then rounds
            // it up to a power of two. For example, size 5 has log2 about 2.32, a nonzero
            // fraction, so it becomes 2^3 = 8; size 4 has no fraction and stays 4.
            int size = Math.max(calculateSizeRatio(source.getSize(), 3145728L), inSampleSize);
            final double log2Size = log2(size);
            res.inSampleSize = log2Size % 1 > 0 ? (int) Math.pow(2, (int) log2Size + 1) : size;
        }
        return res;
    }

    private static double log2(int size) {
        return Math.log(size) / Math.log(2);
    }

    /**
     * @param maxWidth maximum image width
     * @return absolute file path of resized image
     */
    public static String compressBitmap(Bitmap source, Context context, int maxWidth, int recurseLevel, int orientation) throws IOException {
        FileOutputStream scaledImageOut = null;
        try {
            File scaledImageFile = createTempImageFile(context);
            String filePath = scaledImageFile.getAbsolutePath();
            scaledImageOut = new FileOutputStream(scaledImageFile);

            // Written at quality 100, so any size reduction comes only from the decode sample
            // size.
            if (source.compress(Bitmap.CompressFormat.JPEG, 100, scaledImageOut)) {
                writeExifOrientation(filePath, orientation);
                // The bitmap is recycled after writing, so the caller must not use it again.
                source.recycle();
                log.d("compressImage scaledImageFile.length()=" + scaledImageFile.length());
                // A file still over the limit is closed first so it can be read back, then decoded
                // again from disk with fresh options at the next recursion level; each level
                // writes its own temp file.
                if (scaledImageFile.length() > 3145728L) {
                    scaledImageOut.close();
                    final InputStreamWrapper nextSource = new FileInputStreamWrapper(filePath);
                    final BitmapFactory.Options nextDecodeOptions = computeDecodeOptions(nextSource, context, maxWidth);
                    nextDecodeOptions.inJustDecodeBounds = false;
                    return compressRecursive(nextSource, nextDecodeOptions, context, maxWidth, recurseLevel + 1);
                } else {
                    scaledImageOut.close();
                    return filePath;
                }
            }
        } catch (FileNotFoundException e) {
        } finally {
            if (scaledImageOut != null) {
                // Closing an already closed FileOutputStream has no effect, so the earlier
                // explicit closes are harmless here.
                scaledImageOut.close();
            }
        }

        // Reached when compress returns false or the temp file cannot be opened; callers see null.
        return null;
    }

    public static String compressRecursive(InputStreamWrapper source,
                                           BitmapFactory.Options decodeOptions,
                                           Context context,
                                           int maxWidth,
                                           int recurseLevel
    ) throws IOException {
        log.d("compressImage recurseLevel=" + recurseLevel);
        // Levels 0 to 2 run, so there are at most three decode-and-write passes; a fourth level
        // yields null.
        if (recurseLevel > 2) {
            return null;
        }
        InputStream boundsInputStream = null;
        try {
            final String sourceFilePath = source.getFilePath();
            boundsInputStream = source.openInputStream(context);
            final Bitmap decodedBitmap = BitmapFactory.decodeStream(boundsInputStream,
                                                                    null,
                                                                    decodeOptions
            );
            if (decodedBitmap != null) {
                // Decoding drops EXIF data, so the orientation is read from the source file and
                // compressBitmap writes it to the output; a source without a path gets 1.
                final int orientation = (sourceFilePath == null) ? 1 : readExifOrientation(sourceFilePath);
                return compressBitmap(decodedBitmap, context, maxWidth, recurseLevel, orientation);
            }
        } finally {
            if (boundsInputStream != null) {
                boundsInputStream.close();
            }
        }
        return null;
    }

    public static File createTempImageFile(Context context) throws IOException {
        // createTempFile picks a unique name in the app cache directory.
        return File.createTempFile("temp-avatar-", ".jpg", context.getCacheDir());
    }

    public static int readExifOrientation(@Nullable String fileUri) {
        if (fileUri == null) {
            // A null path, an unreadable file or a missing tag all fall back to
            // ORIENTATION_NORMAL.
            return ExifInterface.ORIENTATION_NORMAL;
        }
        try {
            final ExifInterface exif = new ExifInterface(fileUri);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            //do nothing
        } catch (NullPointerException e) {
            //do nothing
        }
        return ExifInterface.ORIENTATION_NORMAL;
    }

    public static int readExifOrientationFromFile(@Nullable File file) {
        return readExifOrientation(file == null ? null : file.getAbsolutePath());
    }

    public static void writeExifOrientation(String filePath, int orientation) throws IOException {
        try {
            final ExifInterface exif = new ExifInterface(filePath);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        } catch (NullPointerException e) {
            // Only NullPointerException is caught here; an IOException from reading or saving the
            // file propagates to the caller.
            log.e("setImageOrientation error", e);
        }
    }

    public static Matrix createFitRotateMatrix(float srcWidth,
                                               float srcHeight,
                                               float dstWidth,
                                               float dstHeight,
                                               int degree
    ) {
        final RectF srcRect = new RectF(0, 0, srcWidth, srcHeight);
        final Matrix m = new Matrix();
        // Rotates the source rectangle about the origin, and mapRect replaces it with the bounding
        // box of the result. setRectToRect then scales and centres that box into the destination,
        // and postConcat applies the fit after the rotation. For example, 400x200 rotated 90
        // degrees becomes a 200x400 box, fitted into 100x100 at scale 0.25 as 50x100, centred
        // horizontally.
        m.postRotate(degree);
        m.mapRect(srcRect);

        final Matrix res = new Matrix();
        res.setRectToRect(srcRect,
                          new RectF(0, 0, dstWidth, dstHeight),
                          Matrix.ScaleToFit.CENTER
        );

        m.postConcat(res);
        return m;
    }

    public static int orientationToDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // 270 degrees is returned as the equivalent -90; flipped, transposed and unknown
                // orientations map to 0.
                return -90;
            default:
                return 0;
        }
    }

    public enum Status {
        NO_NEED_COMPRESS,
        COMPRESSED,
        ERROR_IN_COMPRESS_PROCESS,
        IMAGE_SIZE_TOO_SMALL,
        CANT_OPEN_SOURCE_FILE
    }

    public static class ImageCompressor {
        private final InputStreamWrapper source;
        /**
         * Holds the path returned by the last compressRecursive call in compress; null until one
         * of those calls has returned a file.
         */
        private String compressedPath = null;

        public ImageCompressor(InputStreamWrapper source) {
            this.source = source;
        }

        /**
         * Maps each outcome to a Status. A non-image or unopenable source gives
         * CANT_OPEN_SOURCE_FILE, and a side under 180 pixels gives IMAGE_SIZE_TOO_SMALL. A failure
         * after a sample above 1 was chosen gives ERROR_IN_COMPRESS_PROCESS, and a pass that
         * produces a file gives COMPRESSED.
         */
        public Status compress(Context context, final int maxWidth) {
            BitmapFactory.Options decodeOptions;
            try {
                decodeOptions = ImageResizeUtils.computeDecodeOptions(source, context, maxWidth);
            } catch (IOException e) {
                return Status.CANT_OPEN_SOURCE_FILE;
            }
            if (decodeOptions.inSampleSize == -1) {
                return Status.IMAGE_SIZE_TOO_SMALL;
            }
            // A sample of 1 means both sides are within maxWidth and the size is within the byte
            // limit, so a failed pass here is reported as NO_NEED_COMPRESS.
            if (decodeOptions.inSampleSize == 1) {
                boolean isTooLarge = false;
                try {
                    decodeOptions.inJustDecodeBounds = false;
                    compressedPath = ImageResizeUtils.compressRecursive(source, decodeOptions, context, maxWidth, 0);
                    if (compressedPath == null) {
                        isTooLarge = true;
                    }
                } catch (IOException e) {
                    isTooLarge = true;
                }
                return isTooLarge ? Status.NO_NEED_COMPRESS : Status.COMPRESSED;
            } else {
                try {
                    decodeOptions.inJustDecodeBounds = false;
                    compressedPath = ImageResizeUtils.compressRecursive(source, decodeOptions, context, maxWidth, 0);
                    if (compressedPath == null) {
                        return Status.ERROR_IN_COMPRESS_PROCESS;
                    }
                } catch (IOException e) {
                    return Status.ERROR_IN_COMPRESS_PROCESS;
                }
            }
            return Status.COMPRESSED;
        }

        public String getCompressedPath() {
            return compressedPath;
        }
    }
}
