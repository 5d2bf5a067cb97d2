/*
 * Estimates how many bytes a decoded bitmap will take, from the dimensions and preferred config in
 * BitmapFactory.Options, and asks MemoryUtils whether that much memory is free.
 */
package ru.pelraro.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ru.pelraro.utils.MemoryUtils;

public class BitmapMemoryUtils {

    public static boolean isBitmapSafe(BitmapFactory.Options options) {
        return isBitmapSafeForSize(options, options.outHeight, options.outWidth);
    }

    public static boolean isBitmapSafeForSize(BitmapFactory.Options options, int reqHeight, int reqWidth) {
        int height = reqHeight <= 0 ? options.outHeight : reqHeight;
        int width = reqWidth <= 0 ? options.outWidth : reqWidth;
        // Uses the larger of the source area and the requested area, with a size of 0 or less
        // falling back to the source. For example, a 100x200 source asked at 50x50 in ARGB_8888
        // gives max(20000, 2500) * 4 = 80000 bytes.
        int bytes = Math.max(options.outWidth * options.outHeight, width * height) * getBytesPerPixel(options.inPreferredConfig);
        return MemoryUtils.hasEnoughMemory(bytes);
    }

    public static boolean isBitmapSafeForArea(BitmapFactory.Options options, int w, int h) {
        // Adds the two areas because both bitmaps are counted at once. For example, 10x10 plus
        // 100x200 gives 20100 pixels.
        int t = w * h + options.outWidth * options.outHeight;
        return MemoryUtils.hasEnoughMemory(t * getBytesPerPixel(options.inPreferredConfig));
    }

    private static int getBytesPerPixel(Bitmap.Config config) {
        switch (config) {
            case ARGB_8888:
                return 4;
            case ARGB_4444:
                return 2;
            case ALPHA_8:
                return 1;
            case RGB_565:
                return 2;
            // Any config not listed counts as zero bytes per pixel, so the estimate becomes 0.
            default:
                return 0;
        }
    }
}
