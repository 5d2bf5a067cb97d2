/*
 * Lets the gallery use a bitmap pool as its data source. Gets and puts pass straight to the pool,
 * with every key first turned into a string. Decoding never offers a bitmap for reuse, and the
 * reported size is the pool's size, narrowed to an int.
 */
package ru.pelraro.imageloader.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import ru.pelraro.filemanager.GalleryDataSource;
import ru.pelraro.imageloader.ImageParameters;

/**
 * Gallery thumbnails kept in the memory part of a bitmap pool. Image parameters are keyed by their
 * table id, any other key by its string form.
 */
public class FileDataSource implements GalleryDataSource {

    private final BitmapPool pool;

    public FileDataSource(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public BitmapDrawable getBitmapDrawable(Object key) {
        return pool.get(keyOf(key));
    }

    @Override
    public void putBitmapDrawable(Object key, BitmapDrawable bitmapDrawable) {
        pool.put(keyOf(key), bitmapDrawable);
    }

    /**
     * The pool keeps no spare bitmaps, so a decode always gets a fresh one.
     */
    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
        return null;
    }

    /**
     * Bytes of the pool's files, capped at Integer.MAX_VALUE.
     */
    @Override
    public int getCacheSize() {
        // Taking the minimum before the cast keeps a size above Integer.MAX_VALUE from wrapping to
        // a negative int.
        return (int) Math.min(Integer.MAX_VALUE, pool.getSize());
    }

    /**
     * Two image parameters with the same table id share one slot. Any other key goes through
     * String.valueOf, so a null key becomes the string "null".
     */
    private static String keyOf(Object key) {
        return key instanceof ImageParameters ? ((ImageParameters) key).getTableId() : String.valueOf(key);
    }
}
