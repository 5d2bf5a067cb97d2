/*
 * Serves file previews from the preview image directory before using the network. downloadToStream
 * returns a stream over the file named by the table id when that file exists. Otherwise it
 * delegates to FileDownloader, which downloads into that same file through the
 * PreviewImageLoadCommand built here.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import ru.pelraro.data.cmd.server.PreviewImageLoadCommand;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.imageloader.cmd.PreviewStreamCommand;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.AppFileStore;

public class CacheFirstDownloader extends FileDownloader {
    @Override
    public DownloadResult downloadToStream(ImageParameters data, Context context, int width, int height) {
        File cachedFile = getCacheFile(context, data);
        // If opening the file fails, the exception is ignored and the parent downloads the file
        // again.
        if (cachedFile.exists()) {
            try {
                return new DownloadResult(true, new FileInputStream(cachedFile), cachedFile);
            } catch (FileNotFoundException ignored) {
            }
        }
        return super.downloadToStream(data, context, width, height);
    }

    /**
     * Matches the path FileDownloader builds, because both combine getCacheDirectory with the
     * table id, so a downloaded file is found on the next call.
     */
    protected File getCacheFile(Context context, ImageParameters data) {
        return new File(getCacheDirectory(context), data.getTableId());
    }

    @Override
    @NonNull
    protected PreviewStreamCommand createCommand(ImageParameters data, Context context, String login, Timestamp timestamp, FileOutputStream stream, int cacheTime) {
        // Only the key, login and timestamp are passed; no etag or max age.
        return new PreviewImageLoadCommand(stream, context, new LoadPreviewCommand.Params(data.getKey(), login, timestamp), cacheTime);
    }

    @Override
    @NonNull
    protected File getCacheDirectory(Context context) {
        return AppFileStore.getInstance(context).getPreviewImagesDir();
    }
}
