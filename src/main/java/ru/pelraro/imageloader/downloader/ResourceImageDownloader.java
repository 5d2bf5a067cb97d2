/*
 * Variant of FileDownloader that stores images in the resource images directory of AppFileStore
 * and fetches them with a plain PreviewStreamCommand. It does not check for an existing file
 * first, so each call goes to the network and overwrites the file.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.imageloader.cmd.PreviewStreamCommand;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ResourceImageDownloader")
public class ResourceImageDownloader extends FileDownloader {

    @Override
    @NonNull
    protected PreviewStreamCommand createCommand(ImageParameters data, Context context, String login, Timestamp timestamp, FileOutputStream stream, int cacheTime) {
        // The parameters carry only the key, login and timestamp, with no etag or max age.
        return new PreviewStreamCommand(stream, context, new LoadPreviewCommand.Params(data.getKey(), login, timestamp), cacheTime);
    }

    @Override
    @NonNull
    protected File getCacheDirectory(Context context) {
        // This directory combined with the table id gives the file path FileDownloader writes to.
        return AppFileStore.getInstance(context).getResourceImagesDir();
    }
}
