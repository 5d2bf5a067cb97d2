/*
 * Builds the ThumbnailSource service around the gallery data source of the default image loader.
 * The thumbnail loader from AsyncThumbnailLoaderImpl.getInstance gets that data source as its data
 * listener and a CenterCropTransformation as its event listener. The returned
 * ContentProviderSource reads the same data source, so the loader and the source share it.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.filemanager.GalleryDataSource;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoaderImpl;
import ru.pelraro.filemanager.loaders.ThumbnailLoader;
import ru.pelraro.filemanager.thumbsource.ContentProviderSource;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.CenterCropTransformation;
import ru.pelraro.utils.Locator;

public class ThumbnailSourceInitializer extends LazyServiceSetup {
    @Override
    public Object createService(MailApplication application) {
        return createSource(application);
    }

    protected ThumbnailSourceInitializer() {
        super(ThumbnailSource.class);
    }

    public ThumbnailSource createSource(MailApplication application) {
        // Requires ImageLoaderRepository to be in the Locator when this runs.
        GalleryDataSource dataSource = Locator.from(application).locate(ImageLoaderRepository.class).getDefaultLoader().getGalleryDataSource();
        ThumbnailLoader thumbnailLoader = AsyncThumbnailLoaderImpl.getInstance(application);
        thumbnailLoader.setDataListener(dataSource);
        thumbnailLoader.setEventListener(new CenterCropTransformation());
        return new ContentProviderSource(application.getApplicationContext(), dataSource);
    }
}
