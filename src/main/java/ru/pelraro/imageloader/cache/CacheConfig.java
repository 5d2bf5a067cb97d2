/*
 * Turns the heap share given for a bitmap pool into a memory cache size in kilobytes, and keeps
 * the directory the pool was given.
 */
package ru.pelraro.imageloader.cache;

import java.io.File;

/**
 * Where a bitmap pool keeps its files, and which share of the heap its memory part may take.
 */
public class CacheConfig {

    private final File dir;
    private final float memoryFraction;

    public CacheConfig(File dir, float memoryFraction) {
        this.dir = dir;
        this.memoryFraction = memoryFraction;
    }

    public File getDir() {
        return dir;
    }

    /**
     * In kilobytes, e.g. 0.05 of a 256 MB heap gives 13107.
     */
    public int getMemoryCacheSizeKb() {
        // maxMemory is in bytes, hence the division by 1024. The floor of 1 means a zero or
        // negative fraction still gives a size of 1 KB.
        return Math.max(1, Math.round(Runtime.getRuntime().maxMemory() * memoryFraction / 1024));
    }
}
