/*
 * Maps each kind of image source to a new downloader instance. Each call builds a fresh object, so
 * no state is shared between loads; the avatar source also receives the parameters and wait
 * timeout.
 */
package ru.pelraro.imageloader.downloader;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageSourceProvider;
import ru.pelraro.imageloader.RemoteImageSource;

public class DownloaderFactory implements ImageSourceProvider {
    @Override
    public RemoteImageSource getSource(ImageParameters params, long timeout) {
        // A timeout of zero makes AvatarDownloader wait without a limit.
        return new AvatarDownloader(params, timeout);
    }

    @Override
    public RemoteImageSource getDefaultSource() {
        return new PreviewDownloader();
    }

    @Override
    public RemoteImageSource getAccountSource() {
        return new FileThumbnailsDownloader();
    }

    @Override
    public RemoteImageSource getWebSource() {
        return new CloudFileThumbnailsDownloader();
    }

    @Override
    public RemoteImageSource getFileSource() {
        return new CacheFirstDownloader();
    }
}
