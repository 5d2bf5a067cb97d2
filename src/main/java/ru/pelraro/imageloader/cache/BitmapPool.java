/*
 * Caches decoded images in two layers: an LruCache in memory, sized in kilobytes, and one file per
 * key in the configured folder, named by the SHA-1 of the key. get looks in memory, then decodes
 * the file and keeps the result in memory. put with ImageParameters fills memory and then writes
 * the file through a ".part" file and a rename. Optional expiry dates are kept per key beside the
 * memory layer and dropped with it. clear, remove and put by key touch only memory, while add,
 * clearAll and flush also touch the files.
 */
package ru.pelraro.imageloader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.filemanager.drawable.FileStorage;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.resize.ImageResizeUtils;

/**
 * The image cache: decoded images in memory, bounded by size and evicting the least recently
 * used, and their files in the cache folder, one per key.
 */
@LogConfig(logLevel = Level.D, logTag = "BitmapPool")
public class BitmapPool {

    private static final Log LOG = Log.getLog(BitmapPool.class);

    /**
     * A flat folder of cache files; listing and deleting do not descend into subfolders.
     */
    private final File dir;
    /**
     * Capacity and entry sizes are both in kilobytes.
     */
    private final LruCache<String, BitmapDrawable> memory;
    /**
     * Guarded by this; the LruCache does its own locking.
     */
    private final Map<String, Date> expiredDates = new HashMap<String, Date>();
    @Nullable
    private FileListener fileListener;

    public BitmapPool(CacheConfig config) {
        dir = config.getDir();
        memory = new LruCache<String, BitmapDrawable>(config.getMemoryCacheSizeKb()) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // An entry counts its bitmap's bytes in KB, at least 1; e.g. a 96 x 96 ARGB_8888
                // bitmap is 36,864 bytes, so 36.
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public void setFileListener(@Nullable FileListener listener) {
        fileListener = listener;
    }

    /**
     * The image from memory, or decoded from its file and kept in memory; null when neither has
     * it.
     */
    @Nullable
    public BitmapDrawable get(String key) {
        BitmapDrawable drawable = memory.get(key);
        if (drawable == null) {
            File file = fileFor(key);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    // The drawable carries the file's EXIF orientation; no expiry date is restored
                    // with it.
                    drawable = new FileStorage(null, bitmap, ImageResizeUtils.readExifOrientationFromFile(file));
                    // Kept in memory so the next get skips decoding.
                    memory.put(key, drawable);
                }
            }
        }
        return drawable;
    }

    @Nullable
    public synchronized Date getExpiredDate(String key) {
        return expiredDates.get(key);
    }

    public void put(String key, BitmapDrawable drawable) {
        put(key, drawable, null);
    }

    public void put(String key, BitmapDrawable drawable, @Nullable Date expiredDate) {
        // Memory comes first so get sees the image before any file is written.
        memory.put(key, drawable);
        synchronized (this) {
            if (expiredDate != null) {
                expiredDates.put(key, expiredDate);
            } else {
                // A put without a date clears an older one, so the image no longer counts as
                // expiring.
                expiredDates.remove(key);
            }
        }
    }

    /**
     * Keeps the image for the parameters in memory and writes its file: the downloaded source
     * file is copied when there is one, otherwise the bitmap is written as PNG.
     */
    public void put(ImageParameters info, BitmapDrawable drawable, Context context, @Nullable File source) {
        String key = info.getTableId();
        // The key is the record's table id, and its expiry date goes with it.
        put(key, drawable, info.getExpiredDate());
        File target = fileFor(key);
        // Written aside and then moved in whole, so that get never decodes a file half written.
        File part = new File(dir, target.getName() + ".part");
        try {
            ensureDir();
            // The downloaded file is copied byte for byte, keeping its own format and EXIF data;
            // the bitmap is encoded only when there is no such file.
            if (source != null && source.exists()) {
                copy(source, part);
            } else if (drawable.getBitmap() != null) {
                OutputStream os = new FileOutputStream(part);
                try {
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
                } finally {
                    os.close();
                }
            } else {
                // With neither a source file nor a bitmap, the image stays in memory only.
                return;
            }
        } catch (IOException e) {
            LOG.e("Unable to save image " + key, e);
            // On a write failure the memory entry stays.
            return;
        }
        if (!part.renameTo(target)) {
            LOG.e("Unable to save image " + key);
            return;
        }
        // Read once into a local so that a listener cleared meanwhile is not called as null.
        FileListener listener = fileListener;
        if (listener != null) {
            listener.onFileSaved(target);
        }
    }

    /**
     * Hands an outdated record to the cache: its image leaves memory and its file is deleted.
     */
    public void add(ImageParameters info) {
        // Removes the memory entry and expiry date first, then deletes the file.
        remove(info.getTableId());
        File file = fileFor(info.getTableId());
        if (file.exists() && !file.delete()) {
            LOG.w("Unable to delete " + file);
        }
    }

    public void remove(String key) {
        // The file stays, so a later get decodes it again.
        memory.remove(key);
        synchronized (this) {
            expiredDates.remove(key);
        }
    }

    public boolean contains(String key) {
        // memory.get marks the entry as recently used, so checking also keeps it from being
        // evicted next.
        return memory.get(key) != null || fileFor(key).exists();
    }

    /**
     * Bytes taken by the files of the cache.
     */
    public long getSize() {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * Empties the memory part; the files stay.
     */
    public void clear() {
        memory.evictAll();
        synchronized (this) {
            expiredDates.clear();
        }
    }

    /**
     * Makes sure the files of the images in memory are on disk: writes those that are missing.
     */
    public void flush() throws IOException {
        ensureDir();
        // snapshot copies the entries, so other threads may use the cache while this loops.
        for (Map.Entry<String, BitmapDrawable> entry : memory.snapshot().entrySet()) {
            File target = fileFor(entry.getKey());
            Bitmap bitmap = entry.getValue().getBitmap();
            // Existing files are kept; only missing ones are written, straight to their final
            // name.
            if (!target.exists() && bitmap != null) {
                // An IOException ends the loop and reaches the caller; files written before it
                // stay.
                OutputStream os = new FileOutputStream(target);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                } finally {
                    os.close();
                }
            }
        }
    }

    /**
     * Empties memory and deletes every file of the cache.
     */
    public void clearAll(Context context) {
        clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // A failed delete is logged and the loop goes on.
                if (!f.delete()) {
                    LOG.w("Unable to delete " + f);
                }
            }
        }
    }

    public File fileFor(String key) {
        // The name depends only on the key, so the same key always maps to the same file.
        return new File(dir, hash(key));
    }

    private void ensureDir() throws IOException {
        // exists is checked first because mkdirs returns false for a folder that is already there.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Unable to create " + dir);
        }
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                // Copies in 8 KB blocks; each stream is closed in its own finally, so one failing
                // does not leave the other open.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte, e.g. 10 gives "0a" and -1 gives "ff"; the 20
                // SHA-1 bytes make 40 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Falls back to the decimal string hash, which can be negative, e.g. "-123".
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * A decoded image and the file it was decoded from, if any.
     */
    public static class BitmapResult {

        private final Bitmap bitmap;
        @Nullable
        private final File file;

        public BitmapResult(Bitmap bitmap, @Nullable File file) {
            this.bitmap = bitmap;
            this.file = file;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        @Nullable
        public File getFile() {
            return file;
        }
    }

    /**
     * An image read from the cache; it is invalid when its file could not be decoded.
     */
    public static class CachedImage extends BitmapResult {

        public CachedImage(Bitmap bitmap, @Nullable File file) {
            super(bitmap, file);
        }

        /**
         * Valid only when a bitmap was decoded.
         */
        public boolean isValid() {
            return getBitmap() != null;
        }
    }
}
