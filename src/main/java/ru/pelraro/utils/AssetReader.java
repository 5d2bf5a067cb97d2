/*
 * Reads a whole asset into memory in 8 KB chunks and decodes it as UTF-8; read is another name for
 * readAsset.
 */
package ru.pelraro.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text file from the app's assets.
 */
public class AssetReader {
    private static final int BUFFER_SIZE = 8192;

    private AssetReader() {
    }

    public static String readAsset(Context context, String fileName) throws IOException {
        // If opening throws, the IOException leaves before the try, so there is no stream to
        // close.
        InputStream in = context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs whether reading finished or threw, so the asset stream is always closed once
            // opened.
            IoUtils.close(in);
        }
    }

    public static String read(Context context, String fileName) throws IOException {
        return readAsset(context, fileName);
    }
}
