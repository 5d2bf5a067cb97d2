/*
 * Reports heap use in megabytes from Runtime totals, counting used memory as total minus free.
 */
package ru.pelraro.utils;

/**
 * How much of the Java heap is used and whether a new allocation fits.
 */
public class MemoryUtils {
    private static final double BYTES_IN_MEGABYTE = 1024 * 1024;

    private MemoryUtils() {
    }

    public static double bytesToMegabytes(double bytes) {
        return bytes / BYTES_IN_MEGABYTE;
    }

    public static double getAllocatedSizeInMb() {
        Runtime runtime = Runtime.getRuntime();
        return bytesToMegabytes((double) (runtime.totalMemory() - runtime.freeMemory()));
    }

    /**
     * True if that many bytes fit in the heap space the runtime can still give.
     */
    public static boolean hasEnoughMemory(long bytes) {
        Runtime runtime = Runtime.getRuntime();
        // E.g. max 256 MB, total 64 MB, free 16 MB: used is 48 MB, so 208 MB can still be given; a
        // request of exactly that size gives false.
        long available = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return bytes < available;
    }
}
