/*
 * Unchecked error whose message collects diagnostics for a failed bitmap decode.
 * MemoryErrorBuilder accumulates text through fluent append calls that can run in any order: file
 * name and size, file descriptor, byte count, bitmap dimensions or options, and cache sizes.
 * build(SizedEntry) then adds cache figures and heap statistics and wraps the original cause.
 * HolderException lets a partly filled builder travel as a checked exception up to code that holds
 * the SizedEntry build needs.
 */
package ru.pelraro.imageloader;

import android.graphics.BitmapFactory;
import android.os.Debug;

import java.io.File;
import java.io.FileDescriptor;

import ru.pelraro.utils.MemoryUtils;

public class DecodeBitmapFileMemoryError extends RuntimeException {
    public DecodeBitmapFileMemoryError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public static class MemoryErrorBuilder {
        /**
         * Never reset, so each build call appends again to the same text.
         */
        private StringBuilder builder = new StringBuilder();
        private Throwable cause;

        public MemoryErrorBuilder(Throwable cause) {
            this.cause = cause;
        }

        /**
         * Size is added only when the file exists; file must be non-null.
         */
        public MemoryErrorBuilder appendFileInfo(File file) {
            builder.append(" FILE INFO: filename = ").append(file.getAbsoluteFile()).append(" ,");
            if (file.exists()) {
                builder.append(String.format(" size = %.2fMB", MemoryUtils.bytesToMegabytes((double) file.length())));
            }
            return this;
        }

        /**
         * fd must be non-null. There is no leading space, so the text runs straight on from the
         * previous append.
         */
        public MemoryErrorBuilder appendFileDescriptor(FileDescriptor fd) {
            builder.append("fileDescriptor = ").append(fd.toString());
            return this;
        }

        public MemoryErrorBuilder appendImageBytesSize(int bytesSize){
            builder.append("image bytes size = ").append(bytesSize);
            return this;
        }

        /**
         * Takes the size the decoder produced, the requested size and the chosen inSampleSize, so
         * a reader can compare decoded and requested dimensions.
         */
        public MemoryErrorBuilder appendBitmapDimensions(int outHeight, int outWidth,
                                               int inSampleSize, int requestedHeight,
                                               int requestedWidth) {
            builder.append(" BITMAP OPTIONS: ").append("outHeight = ").append(outHeight).
                    append(" outWidth = ").append(outWidth)
                    .append(" requestedSize().mHeight = ").
                            append(requestedHeight).append(" getRequestedSize().mWidth = ").
                            append(requestedWidth).append(" inSampleSize = ").append(inSampleSize);
            return this;
        }

        public MemoryErrorBuilder appendBitmapOptions(BitmapFactory.Options options) {
            builder.append(" BITMAP OPTIONS: ").append("outHeight = ").append(options.outHeight).
                    append(" outWidth = ").append(options.outWidth).
                    append(" inSampleSize = ").append(options.inSampleSize);
            return this;
        }

        public MemoryErrorBuilder appendCacheSize(String cacheName, long size) {
            builder.append(" CACHE SIZE: ").append("cache type: ").append(cacheName).
                    append(" cache size = ").append(size);
            return this;
        }

        /**
         * Reports native heap figures from Debug and Java heap figures from Runtime, in megabytes.
         * String.format uses the default locale, so the decimal separator can be a comma.
         */
        private String getMemoryInfo() {
            double nativeHeapAllocatedSizeInMb = MemoryUtils.bytesToMegabytes((double) Debug.getNativeHeapAllocatedSize());
            double nativeHeapSizeInMb = MemoryUtils.bytesToMegabytes((double) Debug.getNativeHeapSize());
            double nativeHeapFreeSizeInMb = MemoryUtils.bytesToMegabytes((double) Debug.getNativeHeapFreeSize());
            double totalMemorySizeInMb = MemoryUtils.bytesToMegabytes((double) Runtime.getRuntime().totalMemory());
            double maxMemorySizeInMb = MemoryUtils.bytesToMegabytes((double) Runtime.getRuntime().maxMemory());
            double allocatedSizeInMb = MemoryUtils.getAllocatedSizeInMb();

            return String.format(" MEMORY INFO: " +
                            "debug.heap native: allocated %.2fMB of %.2fMB ( %.2fMB free) " +
                            " debug.memory: allocated: %.2fMB of %.2fMB (%.2fMB free)", nativeHeapAllocatedSizeInMb,
                    nativeHeapSizeInMb, nativeHeapFreeSizeInMb, totalMemorySizeInMb, maxMemorySizeInMb,
                    allocatedSizeInMb);
        }

        /**
         * Records two figures from the same SizedEntry under two cache labels.
         */
        private MemoryErrorBuilder appendCacheInfo(SizedEntry memoryHelper) {
            appendCacheSize("mail cache", memoryHelper.getSize());
            appendCacheSize("image memory cache", memoryHelper.getTimestamp());
            return this;
        }

        /**
         * memoryHelper must be non-null. The cause passed to the builder's constructor becomes the
         * error's cause, so the original OutOfMemoryError or decode failure stays in the stack
         * trace.
         */
        public DecodeBitmapFileMemoryError build(SizedEntry memoryHelper) {
            appendCacheInfo(memoryHelper);
            builder.append(getMemoryInfo());
            return new DecodeBitmapFileMemoryError(builder.append(getMemoryInfo()).toString(), cause);
        }
    }

    /**
     * Checked wrapper that carries a partly filled builder up to a caller that has the
     * SizedEntry needed to build the error.
     */
    public static class HolderException extends Exception {
        /**
         * No message or cause goes to Exception, so getMessage returns null; the diagnostic text
         * lives only in the builder.
         */
        public HolderException(MemoryErrorBuilder builder) {
            mBuilder = builder;
        }

        private MemoryErrorBuilder mBuilder;

        public MemoryErrorBuilder getBuilder() {
            return mBuilder;
        }
    }
}
