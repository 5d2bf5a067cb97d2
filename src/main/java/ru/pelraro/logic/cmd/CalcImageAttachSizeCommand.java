/*
 * Estimates the size of an image attachment after scaling it down to a chosen ScaleSize, and
 * returns that size with the power-of-two sample factor used. A bounds-only pass reads the image
 * dimensions, and a factor is picked from the longer side and the target size. When scaling is
 * needed, the image is decoded again at that factor and its JPEG encoding at quality 100 is
 * measured. The smaller of that measure and the original file size is reported. A read failure
 * falls back to the original size with factor 1. The work runs on the executor named FILE_IO
 * because it reads the attachment stream.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.utils.IoUtils;
import ru.pelraro.utils.io.ByteCounter;
import ru.pelraro.utils.resize.ImageResizeUtils;

public class CalcImageAttachSizeCommand extends Command<CalcImageAttachSizeCommand.Params, CalcImageAttachSizeCommand.Result> {

    private final Context context;

    @Override
    protected Result onExecute(CommandContext contextForExecute) {
        return calcSize(contextForExecute);
    }

    public CalcImageAttachSizeCommand(Context context, Params params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("FILE_IO");
    }

    protected Result calcSize(CommandContext contextForExecute) {
        InputStream inputStream = null;
        // The attachment's stored byte count is the answer for ACTUAL, for a factor of 1, on
        // IOException, and whenever re-encoding would not be smaller.
        double bytes = getParams().attache.getFileSizeInBytes();
        if (getParams().scaleSize == CalcImageAttachSizes.ScaleSize.ACTUAL) {
            return new Result(bytes, 1);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // first pass stays cheap.
        options.inJustDecodeBounds = true;

        try {
            inputStream = getParams().attache.getInputStreamBlocking(context);
            BitmapFactory.decodeStream(inputStream, new Rect(), options);
            // The longer of the two sides is compared with the target size, and the helper's
            // result becomes the sample factor for the second decode.
            options.inSampleSize = ImageResizeUtils.calculatePowerOfTwoSample(Math.max(options.outHeight, options.outWidth), getParams().scaleSize.getSize());

            options.inJustDecodeBounds = false;
            // A factor of 1 means no downscaling, so the file size is returned without decoding
            // pixels.
            if (options.inSampleSize == 1) {
                return new Result(bytes, options.inSampleSize);
            }

            // The bounds pass has already consumed the first stream, so it is closed and a fresh
            // one is opened for the full decode.
            inputStream.close();
            inputStream = getParams().attache.getInputStreamBlocking(context);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, new Rect(), options);
            double size = compressedSize(bitmap);

            // Re-encoding can come out larger than the file. For example, a measured 900000
            // against a 600000-byte file yields Result(600000, 1) rather than the sampled factor.
            return size < bytes ?
                    new Result(size, options.inSampleSize) : new Result(bytes, 1);
        } catch (IOException e) {
            return new Result(bytes, 1);
        } finally {
            // Closes whichever stream is current at exit, including after the early return inside
            // the try.
            IoUtils.close(inputStream);
        }
    }

    /**
     * The bitmap is written into the counter and the length is read from getCount. The bitmap is
     * recycled right after, so the caller's decoded bitmap must not be used again.
     */
    private double compressedSize(Bitmap bitmap) {
        ByteCounter byteCounter = new ByteCounter();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteCounter);
        bitmap.recycle();
        return byteCounter.getCount();
    }

    public static class Params {
        private final MailAttacheEntry attache;
        private final CalcImageAttachSizes.ScaleSize scaleSize;

        public Params(MailAttacheEntry attache, CalcImageAttachSizes.ScaleSize scaleSize) {
            this.attache = attache;
            this.scaleSize = scaleSize;
        }

        public CalcImageAttachSizes.ScaleSize getScaleSize() {
            return scaleSize;
        }

        public MailAttacheEntry getAttache() {
            return attache;
        }

        /**
         * Equality uses both the attachment and the scale size, matching hashCode, so the same
         * attachment at two sizes counts as two distinct requests.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Params)) {
                return false;
            }

            Params params = (Params) o;

            if (!attache.equals(params.attache)) {
                return false;
            }
            if (scaleSize != params.scaleSize) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = attache.hashCode();
            result = 31 * result + scaleSize.hashCode();
            return result;
        }
    }

    public static class Result {
        private final double size;
        private final int sampleSize;

        public Result(double size, int sampleSize) {
            this.size = size;
            this.sampleSize = sampleSize;
        }

        /**
         * Size in bytes: either the attachment's file size or the measured JPEG length.
         */
        double getSize() {
            return size;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }

}
